/*
 * Wraps the WeChat open SDK for sharing. A single instance built from the application context
 * registers the app id once. Each share checks that WeChat is installed, builds a WXMediaMessage
 * and goes through send. Web page shares download the thumbnail first and send from the download
 * callback, with or without an image. No result comes back here: the request carries only a
 * transaction tag, and currentShareType records the kind of web share in progress for the code
 * that handles the reply.
 */
package com.dallelix.insurance.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.Toast;

import com.minofen.appbasemodule.download.ImageManager;
import com.minofen.appbasemodule.webview.LocalShareData;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Sends web page and mini program shares to WeChat through the open SDK. The result comes back
 * through WXEntryActivity.
 */
public class WXShareUtil {

    private static final String APP_ID = "YOUR_WECHAT_APP_ID";
    // the mini program's original id (gh_...)
    private static final String MINI_PROGRAM_ID = "YOUR_WECHAT_MINI_PROGRAM_ID";
    /**
     * Thumbnail height in pixels; the width follows the image's aspect ratio.
     */
    private static final int THUMB_SIZE = 100;
    // share type (webtype) of the share in progress; WXEntryActivity clears it
    public static String currentShareType = "";
    private static WXShareUtil instance;
    private final Context context;
    private final IWXAPI api;

    private WXShareUtil(Context context) {
        // Keeping the application context stops the singleton from holding on to an Activity.
        this.context = context.getApplicationContext();
        api = WXAPIFactory.createWXAPI(this.context, APP_ID, true);
        // The app must be registered with its id before sendReq is used.
        api.registerApp(APP_ID);
    }

    /**
     * Synchronized so two first calls cannot build two instances; only the first caller's context
     * is ever kept.
     */
    public static synchronized WXShareUtil getInstance(Context context) {
        if (instance == null) {
            instance = new WXShareUtil(context);
        }
        return instance;
    }

    /**
     * Shares data.url with data.title and data.desc; the image at data.imageUrl becomes the thumb.
     * scene is SendMessageToWX.Req.WXSceneSession (friend) or WXSceneTimeline (moments).
     */
    public void shareWebPage(final LocalShareData data, final int scene) {
        if (!checkInstalled()) {
            return;
        }
        // Set before the thumbnail download, so the reply handler can read it however long sending
        // takes.
        currentShareType = data.shareType;
        if (TextUtils.isEmpty(data.imageUrl)) {
            sendWebPage(data, null, scene);
            return;
        }
        ImageManager.instance().startDownloadImage(0, data.imageUrl, null, new ImageManager.ImageDownloadCallback() {
            @Override
            public void downloadCallback(String url, boolean success, Bitmap bitmap, Object userData) {
                // A failed download still shares, just without a thumbnail.
                sendWebPage(data, success ? bitmap : null, scene);
            }
        });
    }

    private void sendWebPage(LocalShareData data, Bitmap image, int scene) {
        WXMediaMessage msg = new WXMediaMessage(new WXWebpageObject(data.url));
        msg.title = data.title;
        msg.description = data.desc;
        if (image != null) {
            // Example: an 800x400 image gives scale 2 and a 200x100 thumb.
            float scale = image.getWidth() / (float) image.getHeight();
            // max(1, ...) keeps the width positive for very tall images; a 10x2000 image would
            // otherwise give 0, which createScaledBitmap rejects.
            msg.setThumbImage(Bitmap.createScaledBitmap(image, Math.max(1, (int) (THUMB_SIZE * scale)), THUMB_SIZE, true));
        }
        send(msg, "webpage", scene);
    }

    public void shareMini(String webPageUrl, String path, String title, Bitmap thumb, String desc, int scene) {
        if (!checkInstalled()) {
            return;
        }
        // Unlike shareWebPage, this leaves currentShareType as it is and sends the thumb at its
        // given size.
        WXMiniProgramObject mini = new WXMiniProgramObject();
        // old WeChat versions open webPageUrl instead
        mini.webpageUrl = webPageUrl;
        mini.userName = MINI_PROGRAM_ID;
        mini.path = path;
        // The release type opens the published mini program.
        mini.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;
        WXMediaMessage msg = new WXMediaMessage(mini);
        msg.title = title;
        msg.description = desc;
        if (thumb != null) {
            msg.setThumbImage(thumb);
        }
        send(msg, "miniProgram", scene);
    }

    private boolean checkInstalled() {
        if (api.isWXAppInstalled()) {
            return true;
        }
        // A toast tells the user WeChat is missing; the caller simply returns with nothing sent.
        Toast.makeText(context, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
        return false;
    }

    private void send(WXMediaMessage msg, String type, int scene) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The message type followed by the current milliseconds, so a reply's transaction shows
        // which kind of share it answers.
        req.transaction = type + System.currentTimeMillis();
        req.message = msg;
        req.scene = scene;
        // The boolean from sendReq is ignored; the outcome arrives later through WXEntryActivity.
        api.sendReq(req);
    }
}
