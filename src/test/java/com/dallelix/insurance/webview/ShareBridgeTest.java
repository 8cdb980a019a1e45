/*
 * Robolectric tests that a share started by the page reaches WeChat through ShareDialog and that
 * WeChat's reply reaches the page's callback. The page opens the dialog either directly or from
 * the action bar's share item; share then picks a target, and the SDK reports no WeChat installed.
 * wechatAnswers plays WeChat's side: it sends a SendMessageToWX response through MMessageActV2 to
 * this app, builds the entry activity named in the resulting intent, and returns it. The
 * callback's JSON carries the result code, message and chosen share type.
 */
package com.dallelix.insurance.webview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import com.dallelix.insurance.R;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J45 and J57: the page's share goes through ShareDialog to WeChat, whose answer reaches the page. */
@RunWith(RobolectricTestRunner.class)
public class ShareBridgeTest extends BridgeDeviceTestBase {

    /** Picks a target in the share dialog; the WeChat SDK finds no WeChat on this device. */
    private static void share(String target) {
        // The latest dialog is the share dialog the page's call opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        click(dialog.getWindow().getDecorView(), target);
        // The missing client only brings a toast; the test goes on by faking WeChat's reply.
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());
    }

    /** WeChat's answer, sent to the app's WeChat entry screen through the SDK's own message channel. */
    private static Activity wechatAnswers(int errCode) throws Exception {
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = errCode;
        Bundle bundle = new Bundle();
        // The response writes its fields into the bundle that the SDK channel carries.
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
        args.bundle = bundle;
        assertTrue(MMessageActV2.send(RuntimeEnvironment.getApplication(), args));
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The entry screen's class is read from the started intent, so the test does not name it.
        Class<? extends Activity> entry = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs the activity's creation, where it handles the reply in the intent.
        return Robolectric.buildActivity(entry, intent).setup().get();
    }

    private JsonObject answer(String callback) {
        return new Gson().fromJson(called(callback), JsonObject.class);
    }

    @Test
    public void appLocalShareReportsWeChatsSuccessToThePage() throws Exception {
        // "1;2" offers both targets; picking friends yields shareType 1 and moments yields 2, as
        // the two tests show.
        page.appLocalShare("1;2", server.url() + "product/1", "", "保险产品", "详情", "onShared");
        idle();
        share("微信好友");
        Activity entry = wechatAnswers(BaseResp.ErrCode.ERR_OK);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        // The entry screen finishes once it has passed the reply on.
        assertTrue(entry.isFinishing());
        JsonObject result = answer("onShared");
        // ERR_OK is 0.
        assertEquals(0, result.get("resultCode").getAsInt());
        assertEquals("分享成功", result.get("resultMessage").getAsString());
        assertEquals("1", result.get("shareType").getAsString());
    }

    @Test
    public void cancelledShareFromTheMenuButtonReachesThePage() throws Exception {
        // This only stores the share data; the dialog appears when the share item in the action
        // bar is clicked.
        page.setAppLocalShareData("2", server.url() + "product/2", "", "保险产品", "详情", "onShareMenu", "");
        idle();
        click(activity.findViewById(R.id.actionbar_right_panel), "分享");
        share("朋友圈");
        wechatAnswers(BaseResp.ErrCode.ERR_USER_CANCEL);
        assertEquals("分享取消", ShadowToast.getTextOfLatestToast());
        JsonObject result = answer("onShareMenu");
        // WeChat's error code reaches the page unchanged.
        assertEquals(BaseResp.ErrCode.ERR_USER_CANCEL, result.get("resultCode").getAsInt());
        assertEquals("分享取消", result.get("resultMessage").getAsString());
        assertEquals("2", result.get("shareType").getAsString());
    }
}
