/*
 * Robolectric tests of WebViewActivity around a page: the title and close item from intent extras,
 * back through history, the keyboard event, state restore, link handling in the WebViewClient, the
 * bridge's injected event, and the action bar, menus and screen that the page controls through its
 * calls. Action bar panels hold item views, each with a pannel_text and a pannel_icon, and the
 * helpers read them by child index. Panel clicks go through clickPanel, and the page's replies are
 * read from the last script run.
 */
package com.dallelix.insurance.webview;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dallelix.insurance.R;
import com.dallelix.insurance.TestServer;
import com.dallelix.insurance.modules.appmain.activity.MainActivity;
import com.dallelix.insurance.modules.appmain.activity.webview.WebViewActivity;
import com.dallelix.insurance.widget.dialog.ShareDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J36–J38: the shell around a page, its links, and the chrome the page sets. */
@RunWith(RobolectricTestRunner.class)
public class WebShellTest extends BridgeTestBase {

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private TextView item(int panelId, int i) {
        // Child i of the panel is one item view; the text and icon are looked up inside it.
        return ((ViewGroup) activity.findViewById(panelId)).getChildAt(i).findViewById(R.id.pannel_text);
    }

    private View icon(int panelId, int i) {
        return ((ViewGroup) activity.findViewById(panelId)).getChildAt(i).findViewById(R.id.pannel_icon);
    }

    private String panelText(int panelId, int i) {
        return item(panelId, i).getText().toString();
    }

    // J36
    @Test
    public void shellShowsThePageAndGoesBackThroughHistoryThenCloses() {
        Intent intent = new Intent(app(), WebViewActivity.class).putExtra("url", "http://h5.test/a")
                .putExtra("webview_title", "消息").putExtra("showclose", true);
        open(intent);
        ShadowWebView shadow = shadowOf(webview);
        assertEquals("http://h5.test/a", shadow.getLastLoadedUrl());
        assertEquals("消息", text(R.id.za_title_txt));
        assertEquals("返回", panelText(R.id.actionbar_left_panel, 0));
        // this build is not debuggable: no debugger reaches its pages
        assertFalse(PageScripts.contentsDebugging);

        // the keyboard takes the lower part of the window
        RuntimeEnvironment.setQualifiers("+h200dp");
        // The layout pass is dispatched by hand so the shell measures the smaller window.
        activity.findViewById(android.R.id.content).getViewTreeObserver().dispatchOnGlobalLayout();
        // The keyboard state reaches the page as a bubbling CustomEvent with isShow in its detail.
        assertEquals("document.dispatchEvent(new CustomEvent(\"onKeyboardChange\",{detail:{\"isShow\":true},bubbles:true}))", lastJs());

        // Two history entries let the back item go back instead of closing.
        shadow.pushEntryToHistory("http://h5.test/a");
        shadow.pushEntryToHistory("http://h5.test/b");
        clickPanel(R.id.actionbar_left_panel, 0);
        assertEquals(1, shadow.getGoBackInvocations());
        assertFalse(activity.isFinishing());
        // After one goBack a single entry is left, so the back key has no history to walk and
        // finishes the activity.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadow.getGoBackInvocations());
        assertTrue(activity.isFinishing());

        // the system recreates the shell from its saved state: the restored page is the only one
        WebViewActivity recreated = Robolectric.buildActivity(WebViewActivity.class, intent).setup().recreate().get();
        // The recreated shell holds only the restored fragment, not a second one beside it.
        assertEquals(1, recreated.getSupportFragmentManager().getFragments().size());

        open(intent);
        // The second shell, opened from the same intent, shows the close item.
        assertEquals("关闭", panelText(R.id.actionbar_right_panel, 0));
        clickPanel(R.id.actionbar_right_panel, 0);
        assertTrue(activity.isFinishing());
    }

    // J37
    @Test
    public void linksGoToTheSystemAndEachFinishedPageHearsTheBridge() {
        open("http://h5.test/pay");
        WebViewClient client = shadowOf(webview).getWebViewClient();
        // Each link is paired with the intent action it must be sent with.
        String[][] links = {{"tel:95500", Intent.ACTION_DIAL}, {"mailto:a@b.cn", Intent.ACTION_SENDTO},
                {"weixin://wap/pay?x=1", Intent.ACTION_VIEW}, {"alipays://platformapi/startapp", Intent.ACTION_VIEW}};
        for (String[] link : links) {
            // true means the WebView does not load the link itself.
            assertTrue(client.shouldOverrideUrlLoading(webview, link[0]));
            Intent sent = shadowApp().getNextStartedActivity();
            assertEquals(link[1], sent.getAction());
            assertEquals(Uri.parse(link[0]), sent.getData());
        }
        // a tablet with no dialer: the call link is still taken and the page stays
        shadowApp().checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(webview, "tel:95500"));
        // A tenpay https link is taken too, but loaded into the WebView with the current page as
        // Referer.
        assertTrue(client.shouldOverrideUrlLoading(webview, "https://wx.tenpay.com/pay?id=1"));
        assertEquals("https://wx.tenpay.com/pay?id=1", shadowOf(webview).getLastLoadedUrl());
        assertEquals("http://h5.test/pay", shadowOf(webview).getLastAdditionalHttpHeaders().get("Referer"));
        // An ordinary http link returns false and the WebView loads it normally.
        assertFalse(client.shouldOverrideUrlLoading(webview, "http://h5.test/next"));

        // From here the shadow runs the client's page callbacks on each loadUrl, so loading the
        // next page fires the finished callback.
        shadowOf(webview).performSuccessfulPageLoadClientCallbacks();
        webview.loadUrl("http://h5.test/next");
        // Each finished page receives the jsBridgeInjected event with null detail.
        assertEquals("document.dispatchEvent(new CustomEvent(\"jsBridgeInjected\",{detail:null,bubbles:true}))", lastJs());
    }

    // J38: the action bar that a page describes, and its items
    @Test
    public void pageSetsTitleBackItemAndMenus() {
        open("http://h5.test/list");
        // textColor -16776961 is 0xFF0000FF as a signed int, opaque blue, and it colours the
        // trailing item.
        page.setActionBar("{\"title\":\"产品\",\"theme\":{\"textColor\":-16776961},"
                + "\"leading\":{\"title\":\"上一步\",\"javascript\":\"goPrev\",\"params\":\"p1\"},"
                + "\"trailing\":[{\"title\":\"筛选\",\"javascript\":\"openFilter\",\"params\":\"all\"}]}");
        idle();
        assertEquals("产品", text(R.id.za_title_txt));
        assertEquals("上一步", panelText(R.id.actionbar_left_panel, 0));
        assertEquals(0xFF0000FF, item(R.id.actionbar_right_panel, 0).getCurrentTextColor());
        // a page that sends no bar and no theme changes nothing
        page.setActionBar(null);
        page.setWebviewTheme(null);
        idle();
        assertEquals("产品", text(R.id.za_title_txt));
        clickPanel(R.id.actionbar_right_panel, 0);
        // An item's click runs its javascript function with params as a JSON string.
        assertEquals("openFilter(\"all\")", lastJs());
        clickPanel(R.id.actionbar_left_panel, 0);
        assertEquals("goPrev(\"p1\")", lastJs());
        // The page's own leading item replaced the back item, so clicking it does not finish the
        // shell.
        assertFalse(activity.isFinishing());

        // An item with a url loads it in the WebView; one with attachData opens the share dialog.
        page.setWebViewMenus("[{\"title\":\"详情\",\"url\":\"http://h5.test/detail\"},"
                + "{\"title\":\"分享\",\"attachData\":{\"url\":\"http://h5.test/s\",\"title\":\"好产品\",\"callback\":\"shared\"}}]");
        idle();
        // setWebViewMenus replaces the right panel with these two items.
        assertEquals("分享", panelText(R.id.actionbar_right_panel, 1));
        clickPanel(R.id.actionbar_right_panel, 0);
        assertEquals("http://h5.test/detail", shadowOf(webview).getLastLoadedUrl());
        clickPanel(R.id.actionbar_right_panel, 1);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog && ShadowDialog.getLatestDialog().isShowing());
    }

    // J38: what else the page asks of the screen
    @Test
    public void pageDrivesTheScreen() throws Exception {
        open("http://h5.test/home");
        page.setWebViewMenu("{\"title\":\"搜索\",\"javascript\":\"search\"}");
        // "2" selects the right panel, whose first item is hidden.
        page.showActionBarPanel("2", false);
        idle();
        assertEquals(View.GONE, ((ViewGroup) activity.findViewById(R.id.actionbar_right_panel)).getChildAt(0).getVisibility());
        page.setWebViewMenus("[{\"title\":\"搜索\",\"javascript\":\"search\"},{\"title\":\"筛选\",\"javascript\":\"filter\"}]");
        idle();
        assertEquals(View.VISIBLE, icon(R.id.actionbar_right_panel, 0).getVisibility());
        assertEquals("筛选", panelText(R.id.actionbar_right_panel, 1));
        assertEquals(View.GONE, icon(R.id.actionbar_right_panel, 1).getVisibility());
        // an item whose icon still loads, then one without: the first joins the bar once its icon is in
        page.setWebViewMenus("[{\"iconUrl\":\"" + server.url() + "static/menu1.png\",\"javascript\":\"scan\"},"
                + "{\"title\":\"分享\",\"javascript\":\"share\"}]");
        // The item waiting for its icon joins after the plain one, so the panel first shows the
        // plain item and then holds two children.
        TestServer.waitFor(() -> panelText(R.id.actionbar_right_panel, 0).equals("分享")
                && ((ViewGroup) activity.findViewById(R.id.actionbar_right_panel)).getChildCount() == 2);
        // The icon item lands at index 1, with its icon shown.
        assertEquals(View.VISIBLE, icon(R.id.actionbar_right_panel, 1).getVisibility());
        page.showAppLocalProgress(true);
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.activity_base_progress_group).getVisibility());
        page.showActionBar(false);
        idle();
        // Hiding the action bar hides overlay_space.
        assertEquals(View.GONE, activity.findViewById(R.id.overlay_space).getVisibility());
        page.showToast("已保存");
        idle();
        assertEquals("已保存", ShadowToast.getTextOfLatestToast());

        page.openNewWindow("http://h5.test/other");
        // openNewWindow starts another shell with the URL in the url extra.
        Intent next = shadowApp().getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://h5.test/other", next.getStringExtra("url"));
        page.gotoMain();
        idle();
        assertEquals(MainActivity.class.getName(), shadowApp().getNextStartedActivity().getComponent().getClassName());
        // closeWebview finishes the shell.
        page.closeWebview("close");
        idle();
        assertTrue(activity.isFinishing());
    }
}
