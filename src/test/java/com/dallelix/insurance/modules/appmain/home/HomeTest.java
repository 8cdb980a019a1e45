package com.dallelix.insurance.modules.appmain.home;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;

import com.dallelix.insurance.TestServer;
import com.dallelix.insurance.modules.appmain.activity.MainActivity;
import com.dallelix.insurance.modules.appmain.activity.fragment.FragmentHome;
import com.dallelix.insurance.modules.appmain.activity.webview.WebViewActivity;
import com.dallelix.server.StubServer;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** An agent logged in through the app's own login, on MainActivity's home tab. */
abstract class HomeTest {
    final Application app = RuntimeEnvironment.getApplication();
    StubServer server;
    String phone;
    ActivityController<MainActivity> controller;
    MainActivity activity;
    FragmentHome home;

    @Before
    public void startServer() throws Exception {
        server = TestServer.get();
    }

    /** Adds an agent with the job number as person code ("" for none), logged in and saved as LoginActivity does. */
    void agent(String jobNo) throws Exception {
        phone = TestServer.logIn(jobNo);
    }

    /** Starts MainActivity with its permissions granted and waits for the home tab's view. */
    void openHome() throws Exception {
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        TestServer.waitFor(() -> (home = (FragmentHome) activity.getSupportFragmentManager()
                .findFragmentByTag(FragmentHome.class.getName())) != null && home.getView() != null);
    }

    <T extends View> T view(int id) {
        return home.getView().findViewById(id);
    }

    /** Clicks and lets the click's observers on the main thread run. */
    static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next activity the app started, or null. */
    Intent started() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** The app's next start is the web view on the URL. */
    void assertOpens(String url) {
        Intent intent = started();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(url, intent.getStringExtra("url"));
    }
}
