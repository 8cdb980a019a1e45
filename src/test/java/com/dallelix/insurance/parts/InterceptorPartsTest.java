package com.dallelix.insurance.parts;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dallelix.insurance.modulebase.CacheIntercept;
import com.dallelix.insurance.modulebase.ResponseLogInterceptor;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** ResponseLogInterceptor and CacheIntercept on an OkHttp client, against a loopback server that counts its hits. */
@RunWith(RobolectricTestRunner.class)
public class InterceptorPartsTest {
    private HttpServer server;
    private final AtomicInteger hits = new AtomicInteger();

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = ("answer " + hits.incrementAndGet()).getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private Response get(OkHttpClient client, String path, boolean noCache) throws Exception {
        Request.Builder request = new Request.Builder()
                .url("http://127.0.0.1:" + server.getAddress().getPort() + path);
        if (noCache) request.header("Cache-Control", "no-cache");
        return client.newCall(request.build()).execute();
    }

    @Test
    public void responseLogInterceptorLogsStatusAndLeavesTheBody() throws Exception {
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new ResponseLogInterceptor()).build();
        assertEquals("answer 1", get(client, "/log", false).body().string());
        List<String> logged = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("intecepter")) logged.add(item.msg);
        assertTrue(logged.toString(), logged.contains("code     =  : 200"));
        assertTrue(logged.toString(), logged.contains("message  =  : OK"));
        assertTrue(logged.toString(), logged.contains("protocol =  : http/1.1"));
    }

    @Test
    public void cacheInterceptKeepsAnswersAndServesThemWhileOffline() throws Exception {
        // the caller installs its cache; as a network interceptor it marks answers cacheable,
        // as an application interceptor it turns requests made offline into cache-only ones
        CacheIntercept intercept = new CacheIntercept();
        OkHttpClient client = new OkHttpClient.Builder().cache(intercept.getCache())
                .addInterceptor(intercept).addNetworkInterceptor(intercept).build();
        assertEquals("answer 1", get(client, "/a", false).body().string());
        assertEquals("answer 1", get(client, "/a", false).body().string());
        assertEquals(1, hits.get());

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("answer 1", get(client, "/a", true).body().string());
        assertEquals(504, get(client, "/never", false).code());
        assertEquals(1, hits.get());

        shadowOf(cm).setActiveNetworkInfo(online);
        assertEquals("answer 2", get(client, "/a", true).body().string());
    }
}
