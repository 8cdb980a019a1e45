package com.dallelix.insurance.webview;

import android.app.Application;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.dallelix.insurance.R;
import com.dallelix.insurance.TestServer;
import com.dallelix.insurance.modules.appmain.activity.webview.WebViewActivity;
import com.dallelix.insurance.util.WebviewUtils;
import com.dallelix.server.StubServer;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static org.robolectric.Shadows.shadowOf;

/** Opens a page in the web shell and hands out the bridge object that the page sees. */
@Config(shadows = BridgeTestBase.PageScripts.class)
public abstract class BridgeTestBase {
    /** The page's side of the WebView: every script the app runs in it, in order. */
    @Implements(WebView.class)
    public static class PageScripts extends ShadowWebView {
        final List<String> scripts = new ArrayList<>();
        /** Whether the app last let a desktop debugger into its pages. */
        static boolean contentsDebugging;

        @Implementation
        @Override
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            scripts.add(script);
            super.evaluateJavascript(script, callback);
        }

        @Implementation
        public static void setWebContentsDebuggingEnabled(boolean enabled) {
            contentsDebugging = enabled;
        }
    }

    /** The device's geocoding service: every place is on the Bund. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            Address a = new Address(Locale.CHINA);
            a.setAddressLine(0, "上海市黄浦区中山东一路1号");
            a.setSubLocality("黄浦区");
            return Collections.singletonList(a);
        }
    }

    protected StubServer server;
    protected WebViewActivity activity;
    protected ZAWebView webview;
    /** window.JXAppJSInterface of the page. */
    protected ZAJSInterface page;

    @Before
    public void startServer() throws Exception {
        server = TestServer.get();
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static ShadowApplication shadowApp() {
        return shadowOf(app());
    }

    /** Opens url as the app does (WebviewUtils.openWebView). */
    protected void open(String url) {
        WebviewUtils.INSTANCE.openWebView(app(), url);
        open(shadowApp().getNextStartedActivity());
    }

    protected void open(Intent intent) {
        activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        idle();
        webview = activity.findViewById(R.id.webview);
        page = (ZAJSInterface) shadowOf(webview).getJavascriptInterface("JXAppJSInterface");
    }

    /** The scripts the app ran in the page so far, once the main thread has caught up. */
    protected List<String> scripts() {
        idle();
        return ((PageScripts) Shadow.extract(webview)).scripts;
    }

    protected String lastJs() {
        List<String> all = scripts();
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    /** The data string that the page function fn received in script js, fn("..."). */
    protected static String arg(String js, String fn) {
        if (js == null || !js.startsWith(fn + "(")) throw new AssertionError("not a call of " + fn + ": " + js);
        return JsonParser.parseString(js.substring(fn.length() + 1, js.length() - 1)).getAsString();
    }

    protected static JsonObject json(String js, String fn) {
        return JsonParser.parseString(arg(js, fn)).getAsJsonObject();
    }

    /** Clicks item i of an action bar panel (R.id.actionbar_left_panel / actionbar_right_panel). */
    protected void clickPanel(int panelId, int i) {
        ((ViewGroup) activity.findViewById(panelId)).getChildAt(i).findViewById(R.id.pannel_base).performClick();
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
