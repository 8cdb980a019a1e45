/*
 * Opens the home tab for a newly added agent through the HomeTest helpers and checks where each
 * home button leads: the message and service icons, the invitation share to WeChat, and the bottom
 * tabs, which hide home without rebuilding it. Two Robolectric shadows stand in for the WeChat
 * SDK's API classes, only in the test that needs WeChat installed. They keep the last request in a
 * static field, which that test clears first.
 */
package com.dallelix.insurance.modules.appmain.home;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dallelix.insurance.R;
import com.dallelix.insurance.TestServer;
import com.dallelix.insurance.appbase.AppBuildConfig;
import com.dallelix.insurance.modules.appmain.activity.fragment.HQWebViewFragment;
import com.dallelix.insurance.test.TestActivity;
import com.dallelix.insurance.util.WXShareUtil;
import com.dallelix.insurance.widget.TabViewPager;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** J13 the home buttons, J13a the invitation share, J5/J6 the web tabs seen from home. */
@RunWith(RobolectricTestRunner.class)
public class HomeButtonsTest extends HomeTest {

    /**
     * WeChat on the device, as the SDK's API object sees it: installed, and taking what it is sent
     * (the SDK's own sendReq would go on to a Tencent web service).
     */
    @Implements(className = "com.tencent.mm.opensdk.openapi.BaseWXApiImplV10", isInAndroidSdk = false)
    public static class ShadowWeChat {
        /**
         * Static, so the test can read what the SDK object created inside the app sent.
         */
        static BaseReq sent;

        @Implementation
        protected boolean isWXAppInstalled() {
            return true;
        }

        @Implementation
        protected boolean sendReq(BaseReq req) {
            // Records the request instead of passing it on, and reports success.
            sent = req;
            return true;
        }
    }

    /** The SDK's concrete API class, so that its new objects get the shadow above. */
    @Implements(className = "com.tencent.mm.opensdk.openapi.WXApiImplV10", isInAndroidSdk = false)
    public static class ShadowWeChatImpl extends ShadowWeChat {
    }

    /**
     * Looks in the dialog's first content row for a TextView with exactly this text and returns
     * null when none matches, which lets a test assert that an option is absent. Every child of
     * the row must be a TextView, or the cast fails.
     */
    private static TextView item(Dialog dialog, String text) {
        ViewGroup row = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < row.getChildCount(); i++) {
            if (text.equals(((TextView) row.getChildAt(i)).getText().toString())) return (TextView) row.getChildAt(i);
        }
        return null;
    }

    /** Opens home for an agent with the person code, taps invite and picks "WeChat friend". */
    private void inviteFriend(String personCode) throws Exception {
        agent(personCode);
        openHome();
        click(view(R.id.iv_home_invitation));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Only the friend option is offered; there is no Moments entry.
        assertNull(item(dialog, "朋友圈")); // typeSet names the friend share alone
        click(item(dialog, "微信好友"));
        // Choosing an option closes the dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void messageAndServiceButtonsOpenTheirPages() throws Exception {
        agent("J" + TestServer.newPhone());
        openHome();
        click(view(R.id.iv_home_message));
        assertOpens(AppBuildConfig.getHostUrlH5() + "messageCenterHome");
        click(view(R.id.iv_service));
        Intent service = started();
        assertEquals(TestActivity.class.getName(), service.getComponent().getClassName());
        // The service icon opens TestActivity with a name extra.
        assertEquals("里斯", service.getStringExtra("name"));
        // on another host the service icon opens the to-do page
        AppBuildConfig.setBuildType(AppBuildConfig.TEST);
        try {
            click(view(R.id.iv_service));
            assertOpens(AppBuildConfig.getHostUrlH5() + "toBeDone");
        } finally {
            AppBuildConfig.setBuildType(null);
        }
    }

    @Test
    public void inviteWithoutWeChatTellsTheUser() throws Exception {
        inviteFriend("J" + TestServer.newPhone());
        // Without the WeChat shadows the SDK finds no WeChat, and the share stops at the
        // not-installed toast.
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(shadows = {ShadowWeChat.class, ShadowWeChatImpl.class})
    public void inviteHandsTheRegistrationLinkToWeChat() throws Exception {
        // Clears the static field so that only a request from this test can end the wait below.
        ShadowWeChat.sent = null;
        // an SDK object that an earlier test had WXShareUtil make has no such shadow
        ReflectionHelpers.setStaticField(WXShareUtil.class, "instance", null);
        String code = "J" + TestServer.newPhone();
        inviteFriend(code);
        // The request is sent later, not during the click, so the test waits for it.
        TestServer.waitFor(() -> ShadowWeChat.sent != null);
        SendMessageToWX.Req req = (SendMessageToWX.Req) ShadowWeChat.sent;
        // WXSceneSession sends the page to a single chat, matching the friend option.
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals("示例保险入司注册请点击", req.message.title);
        assertTrue(req.message.description.startsWith("王五邀请您加入"));
        assertNotNull(req.message.thumbData); // the server's share icon
        String url = ((WXWebpageObject) req.message.mediaObject).webpageUrl;
        String prefix = AppBuildConfig.getHostUrl() + "/wxsharejyb/#/register/";
        assertTrue(url.startsWith(prefix));
        // The rest of the URL is URI-encoded JSON carrying personCode, name and organName.
        JsonObject param = JsonParser.parseString(Uri.decode(url.substring(prefix.length()))).getAsJsonObject();
        assertEquals(code, param.get("personCode").getAsString());
        assertEquals("王五", param.get("name").getAsString());
        assertEquals("示例保险总公司", param.get("organName").getAsString());
    }

    @Test
    public void agentWithoutPersonCodeCannotInvite() throws Exception {
        // An empty person code stops the invitation with a toast before any dialog opens.
        agent("");
        openHome();
        click(view(R.id.iv_home_invitation));
        assertEquals("您好,请先完成入司,再邀请，谢谢", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void webTabsAndBackKeepTheHomeTab() throws Exception {
        agent("J" + TestServer.newPhone());
        openHome();
        RecyclerView list = view(R.id.productlist);
        TabViewPager top = view(R.id.topMenu);
        // Waits until the product list shows two items and the top menu has its icons, so the
        // later counts compare against loaded data.
        TestServer.waitFor(() -> list.getChildCount() == 2 && top.getIconEntryList() != null);
        // The home view is kept so the test can show later that the view was not recreated.
        View homeView = home.getView();
        ViewGroup tabs = activity.findViewById(R.id.tab_bottom_layout);

        // Tab 3 shows the web fragment and hides home, and the test checks both.
        click(tabs.getChildAt(3));
        assertTrue(home.isHidden());
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag(HQWebViewFragment.class.getName()).isVisible());
        click(activity.findViewById(R.id.tab_attendance));
        assertOpens(AppBuildConfig.getHostUrlH5() + "clockIn?fromNative=true");
        click(tabs.getChildAt(0));
        assertFalse(home.isHidden());
        // The same view object, still with 2 products and 4 menu icons, shows home came back
        // without being rebuilt or reloaded.
        assertSame(homeView, home.getView());
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(4, top.getIconEntryList().size());
    }
}
