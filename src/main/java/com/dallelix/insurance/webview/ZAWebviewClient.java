/*
 * Routes WebView navigation by URL. Links with dial, mail and payment-app schemes are handed to
 * other apps through intents, and pages on one payment host are reloaded with a Referer header
 * added when none was present. On API 21 and up, each intercepted resource request overwrites the
 * shared `header` map, so the Referer decision uses the headers of whichever request was
 * intercepted last. When a page finishes, the client casts the view to ZAWebView, sends a
 * bridge-ready JS event and notifies the state callback. SSL errors cancel the load.
 */
package com.dallelix.insurance.webview;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dallelix.insurance.appbase.AppBuildConfig;
import com.minofen.appbasemodule.utils.GsonUtil;
import com.minofen.appbasemodule.utils.ZALog;

import java.util.HashMap;
import java.util.Map;

public class ZAWebviewClient extends WebViewClient {

    private static final String TAG = ZAWebviewClient.class.getSimpleName();

    //请求头
    private Map header = null;


    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Log.i(TAG, "shouldOverrideUrlLoading\turl:" + url);
        // Each handled scheme returns true so the WebView does not try to load the URL itself. If
        // no app can take the intent, the exception is swallowed and the click does nothing.
        if (url.startsWith("tel:")) {
            try {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                view.getContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {
            }
            return true;
        }

        if (url.startsWith("weixin:")) {
            try {
                Intent intent = new Intent();
                // This is the static Intent.ACTION_VIEW constant, reached through the instance.
                intent.setAction(intent.ACTION_VIEW);
                Uri uri = Uri.parse(url);
                intent.setData(uri);
                view.getContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {
            }
            return true;
        }

        if (url.startsWith("mailto:")) {
            try {
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse(url));
                view.getContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {

            }
            return true;
        }

        // alipay
        if (url.startsWith("alipays:") || url.startsWith("alipay")) {
            // The second prefix has no colon, so any URL starting with those letters is sent out.
            // Unlike the other branches, this one catches every exception, not only
            // ActivityNotFoundException.
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                view.getContext().startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }

        //wechat
        if (url.contains("wx.tenpay.com")) {
            // Rewrites only when neither spelling of the Referer key is present. Otherwise it
            // falls through to return false. `header` is null until a request has been intercepted
            // on API 21 or later.
            if (header == null || (!header.containsKey("Referer") && !header.containsKey("referer"))) {
                // When `header` exists, the Referer is written into that same map, the one last
                // stored by shouldInterceptRequest.
                Map extraHeads = (header != null) ? header : new HashMap();
                String referer = (String) extraHeads.get("Origin");
                if (TextUtils.isEmpty(referer)) {
                    referer = view.getOriginalUrl();
                }

                if (TextUtils.isEmpty(referer)) {
                    referer = AppBuildConfig.getHostUrl();
                }

                extraHeads.put("Referer", referer);
                // Loading again with the extra headers replaces the navigation. Returning true
                // drops the first load, which had no Referer.
                view.loadUrl(url, extraHeads);
                return true;
            }
        }

        // False lets the WebView load every other URL itself.
        return false;
    }


    private boolean isImageType(String url) {
        String suffix = url.toLowerCase();
        if (suffix.equals("png") || suffix.equals("jpg") || suffix.equals("jpeg") || suffix.equals("gif")) {
            return true;
        }

        return false;
    }


    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        return super.shouldInterceptRequest(view, url);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // getRequestHeaders needs API 21; below it, `header` keeps its previous value.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            header = request.getRequestHeaders();
            Log.i(TAG, "shouldInterceptRequest\turl=" + request.getUrl() +
                    "\tmethod=" + request.getMethod() + "\theader=" + GsonUtil.gson.toJson(header));



        }


        // Only observes the request; returning the default lets the WebView fetch normally.
        return super.shouldInterceptRequest(view, request);
    }


    @Override
    public void onPageFinished(WebView view, String url) {
        ZALog.d(TAG, "on page finished = " + SystemClock.elapsedRealtime() + "\turl:" + url);
        super.onPageFinished(view, url);
        // The cast assumes this client is installed only on a ZAWebView; any other WebView throws
        // ClassCastException here.
        ZAWebView webView = (ZAWebView) view;
        // Sent after every finished load, so page script learns the bridge is ready each time.
        webView.sendJSEventWithDate("jsBridgeInjected", null);
        ZAWebView.WebviewStateCallback callback = webView.getWebviewStateCallback();
        if (callback != null) {

            callback.pageLoadingFinish();

        }
    }


    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        ZALog.d(TAG, "onPageStarted = " + SystemClock.elapsedRealtime() + "\turl:" + url);
    }


    @Override
    public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
        ZALog.d(TAG, "onReceivedSslError: " + sslError.toString());
        // Any certificate error stops the load; nothing beyond the log reports it.
        sslErrorHandler.cancel();
    }


    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Errors are only logged; the WebView's own error page is left as is.
        Log.i(TAG, "onReceivedError\terrorCode:" + errorCode + "\tdescription:" + description
                + "\tfailingUrl:" + failingUrl);
    }
}
