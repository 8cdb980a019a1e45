/*
 * Fetches an image URL with the shared OkHttp client and returns the result through
 * ImageDownloadCallback on the main thread. startDownloadImage reports an unparsable URL at once
 * and otherwise enqueues an asynchronous call. Both the failure path and the response path end in
 * callback, which posts to the main looper and sets success from whether a bitmap was decoded.
 */
package com.minofen.appbasemodule.download;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.minofen.appbasemodule.net.ZAHttpClient;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads images off the main thread and hands the decoded Bitmap back on the main thread.
 */
public class ImageManager {
    private static final ImageManager instance = new ImageManager();

    public interface ImageDownloadCallback {
        void downloadCallback(String url, boolean success, Bitmap bitmap, Object userData);
    }

    public static ImageManager instance() {
        return instance;
    }

    /**
     * groupId only groups the caller's downloads. A failed or undecodable download calls back
     * with success false and a null bitmap.
     */
    public void startDownloadImage(int groupId, final String url, final Object userData,
            final ImageDownloadCallback cb) {
        // A null or malformed URL fails without any network call, yet it is still reported through
        // the posted callback, never synchronously.
        HttpUrl httpUrl = url == null ? null : HttpUrl.parse(url);
        if (httpUrl == null) {
            callback(cb, url, null, userData);
            return;
        }
        Request request = new Request.Builder().url(httpUrl).build();
        ZAHttpClient.instance.getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback(cb, url, null, userData);
            }

            @Override
            public void onResponse(Call call, Response response) {
                Bitmap bitmap = null;
                // try-with-resources closes the body whether or not decoding works. A response
                // without a 2xx status leaves bitmap null.
                try (ResponseBody body = response.body()) {
                    if (response.isSuccessful() && body != null) {
                        bitmap = BitmapFactory.decodeStream(body.byteStream());
                    }
                }
                callback(cb, url, bitmap, userData);
            }
        });
    }

    private void callback(final ImageDownloadCallback cb, final String url, final Bitmap bitmap,
            final Object userData) {
        if (cb == null) return;
        // A Handler on the main looper is made for each result, so cb runs on the main thread even
        // though OkHttp delivers results on its own threads.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                cb.downloadCallback(url, bitmap != null, bitmap, userData);
            }
        });
    }
}
