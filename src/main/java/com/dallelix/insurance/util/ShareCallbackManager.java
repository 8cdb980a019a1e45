package com.dallelix.insurance.util;

/**
 * Holds the callback of the page that started the last share; WXEntryActivity reports the WeChat
 * result to it.
 */
public class ShareCallbackManager {

    private static ShareCallback shareCallback;

    public static void setShareCallBack(ShareCallback callback) {
        shareCallback = callback;
    }

    public static void onShareResult(int code, String json) {
        if (shareCallback != null) {
            shareCallback.onShareResult(code, json);
        }
    }

    public interface ShareCallback {
        void onShareResult(int code, String str);
    }
}
