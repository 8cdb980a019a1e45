/*
 * Starts MainActivity against the shared stub server to check what the splash decides. It asks for
 * five permissions and checks the latest version, then opens login when no token is saved or the
 * tab screen when one is. The splash is a second child of the content view, on top of the main
 * layout: a child count of 2 means it is still showing, and 1 means it is gone. setUp clears the
 * token and tearDown puts the server back to version 1.0.0, not forced, so no test inherits
 * another's server version or login.
 */
package com.dallelix.insurance.modules.appmain;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallelix.insurance.R;
import com.dallelix.insurance.TestServer;
import com.dallelix.insurance.modules.appmain.activity.MainActivity;
import com.dallelix.insurance.modules.appmain.activity.fragment.FragmentHome;
import com.dallelix.insurance.modules.appmain.activity.fragment.HQWebViewFragment;
import com.dallelix.insurance.modules.appmain.activity.webview.WebViewActivity;
import com.dallelix.insurance.modules.usercenter.activity.LoginActivity;
import com.dallelix.insurance.modules.usercenter.jsonbean.UserProfile;
import com.dallelix.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J3-J7: splash with permissions and update check, routing, bottom tabs, double back. */
@RunWith(RobolectricTestRunner.class)
public class SplashRoutingTest {
    /**
     * The order must match the splash's own request, because the first test compares the two lists
     * element by element.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA};
    private StubServer server;
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = TestServer.get();
        // An empty token means nobody is logged in. Tests that need a session call
        // TestServer.logIn after this.
        UserProfile.saveFromToken("");
    }

    @After
    public void tearDown() {
        server.setLatestVersion("1.0.0", false);
        // Every test sets controller, directly or through startMain, before tearDown uses it.
        controller.pause().stop().destroy(); // no late home tab replies reach the next test
    }

    private ViewGroup content(Activity a) {
        return a.findViewById(android.R.id.content);
    }

    /** MainActivity with its splash over the content, until the splash ends or the update dialog shows. */
    private MainActivity startMain() throws Exception {
        // Permissions are granted before the activity is built, unlike the first test, which waits
        // for the request.
        shadowOf(app).grantPermissions(PERMISSIONS);
        MainActivity main = (controller = Robolectric.buildActivity(MainActivity.class).setup()).get();
        assertEquals(2, content(main).getChildCount());
        // The splash ends by removing itself, or it stays while the update dialog shows; either
        // one ends the wait.
        TestServer.waitFor(() -> content(main).getChildCount() == 1 || ShadowDialog.getLatestDialog() != null);
        return main;
    }

    @Test
    public void splashAsksPermissionsThenUpToDateAppWithoutTokenOpensLogin() throws Exception {
        MainActivity main = (controller = Robolectric.buildActivity(MainActivity.class).setup()).get();
        // The request is made asynchronously, so the test waits for it before reading it.
        TestServer.waitFor(() -> shadowOf(main).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(Arrays.asList(PERMISSIONS), Arrays.asList(asked.requestedPermissions));
        assertEquals(2, content(main).getChildCount());
        shadowOf(app).grantPermissions(PERMISSIONS);
        // An array of zeros means PERMISSION_GRANTED for every permission, which lets the splash
        // go on to the version check.
        main.onRequestPermissionsResult(asked.requestCode, PERMISSIONS, new int[PERMISSIONS.length]);
        // With no token saved, the splash routes to login and finishes MainActivity.
        TestServer.waitFor(main::isFinishing);
        assertEquals(1, content(main).getChildCount());
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void newerVersionShowsDialogAndLaterGoesOn() throws Exception {
        // The server offers 1.0.1 as optional (false), so the dialog keeps its later button.
        server.setLatestVersion("1.0.1", false);
        MainActivity main = startMain();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("1.0.1", ((TextView) dialog.findViewById(R.id.version_name)).getText().toString());
        assertTrue(((TextView) dialog.findViewById(R.id.explains)).getText().toString().contains("修复已知问题"));
        // The splash stays over the content while the dialog is up.
        assertEquals(2, content(main).getChildCount());
        dialog.findViewById(R.id.btn_update_late).performClick();
        TestServer.waitFor(main::isFinishing);
        assertFalse(dialog.isShowing());
        assertEquals(1, content(main).getChildCount());
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void forcedUpdateHidesLaterAndUpdateNowOpensTheDownload() throws Exception {
        server.setLatestVersion("2.0", true);
        MainActivity main = startMain();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A forced update (true) hides the later button, so the user can only update.
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_update_late).getVisibility());
        dialog.findViewById(R.id.btn_update).performClick();
        Intent download = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        // server.url() already ends with a slash, so the download path is appended directly.
        assertEquals(server.url() + "download/insurance.apk", download.getDataString());
        assertTrue(main.isFinishing());
    }

    @Test
    public void savedTokenOpensTabsAndTheBarSwitchesThem() throws Exception {
        // Adds a new agent and saves the profile, so the splash finds a token.
        TestServer.logIn(null);
        MainActivity main = startMain();
        TestServer.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(FragmentHome.class.getName()) != null);
        assertFalse(main.isFinishing());
        ViewGroup bar = main.findViewById(R.id.tab_bottom_layout);
        // Drops one trailing slash so that each expected URL joins host and path with exactly one
        // slash.
        String host = server.url().replaceAll("/$", "");
        // Indexed by tab position. Positions 0 and 2 are never clicked in the loop, so they hold
        // null.
        String[] urls = {null, host + "/learning/#/pages/index", null, host + "/msshtml/#/productList", host + "/h5/#/center"};
        for (int tab : new int[] {1, 3, 4}) {
            bar.getChildAt(tab).performClick();
            // All web tabs share one HQWebViewFragment tag. The fragment's last loaded URL is what
            // shows that a click reached it.
            TestServer.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(HQWebViewFragment.class.getName()) != null);
            HQWebViewFragment web = (HQWebViewFragment) main.getSupportFragmentManager().findFragmentByTag(HQWebViewFragment.class.getName());
            TestServer.waitFor(() -> web.getWebview() != null && urls[tab].equals(shadowOf(web.getWebview()).getLastLoadedUrl()));
            assertFalse(web.isHidden());
            // Home is only hidden, never removed, while a web tab shows.
            assertTrue(main.getSupportFragmentManager().findFragmentByTag(FragmentHome.class.getName()).isHidden());
        }
        bar.getChildAt(0).performClick();
        TestServer.waitFor(() -> !main.getSupportFragmentManager().findFragmentByTag(FragmentHome.class.getName()).isHidden());

        // The attendance button opens a separate WebViewActivity with the clock-in page instead of
        // switching tabs.
        main.findViewById(R.id.tab_attendance).performClick();
        Intent clockIn = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), clockIn.getComponent().getClassName());
        assertEquals(host + "/h5/#/clockIn?fromNative=true", clockIn.getStringExtra("url"));
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() throws Exception {
        TestServer.logIn(null);
        MainActivity main = startMain();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press is consumed and shows the quit hint instead of leaving.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(main.getString(R.string.onkeydown_quit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // No clock time passes between the two presses, so the second one falls within two seconds
        // and finishes the activity.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
    }
}
