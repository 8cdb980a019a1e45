/*
 * Runs OkHttp clients against a local HttpServer whose handler counts its hits, numbers each body
 * "answer N" and keeps the last request's headers. That lets a test tell a cached answer from a
 * fresh one and read what an interceptor added to the request. A new server starts before each
 * test and stops after it, and get aims every GET at that server's current port. The tests cover
 * the response logger's output, the app client's cache headers, its offline cache and the login
 * signature header.
 */
package com.dallelix.insurance.parts;

import android.content.Context;
import android.net.ConnectivityManager;

import com.dallelix.insurance.encryption.SM3Digest;
import com.dallelix.insurance.modulebase.RetrofitModule;
import com.dallelix.insurance.modulebase.ResponseLogInterceptor;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** ResponseLogInterceptor, and RetrofitModule's interceptors and cache, against a loopback server that counts its answers. */
@RunWith(RobolectricTestRunner.class)
public class InterceptorPartsTest {
    private HttpServer server;
    /**
     * A new counter for each test instance, so the first answer of a test is always "answer 1". A
     * later "answer 1" means the server was not asked again.
     */
    private final AtomicInteger hits = new AtomicInteger();
    /**
     * Headers of the latest request. The handler writes this field on the server's thread and the
     * test reads it on its own, so the field is volatile.
     */
    private volatile Headers asked;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free loopback port, and a backlog of 0 uses the system
        // default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            asked = exchange.getRequestHeaders();
            byte[] body = ("answer " + hits.incrementAndGet()).getBytes("UTF-8");
            // The server forbids caching, so any cached answer or changed header in the tests
            // comes from the client's interceptors.
            exchange.getResponseHeaders().add("Cache-Control", "no-store");
            exchange.getResponseHeaders().add("Pragma", "no-cache");
            // Passes the exact body length, so the answer is sent with a fixed Content-Length
            // rather than chunked.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        // A delay of 0 stops the server at once, without waiting for open exchanges.
        server.stop(0);
    }

    private Response get(OkHttpClient client, String path) throws Exception {
        Request request = new Request.Builder().url("http://127.0.0.1:" + server.getAddress().getPort() + path).build();
        return client.newCall(request).execute();
    }

    @Test
    public void responseLogInterceptorLogsStatusAndLeavesTheBody() throws Exception {
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new ResponseLogInterceptor()).build();
        assertEquals("answer 1", get(client, "/log").body().string());
        List<String> logged = new ArrayList<>();
        // Reads what the interceptor logged under its tag, spelled as the code spells it.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("intecepter")) logged.add(item.msg);
        assertTrue(logged.toString(), logged.contains("code     =  : 200"));
        assertTrue(logged.toString(), logged.contains("message  =  : OK"));
        assertTrue(logged.toString(), logged.contains("protocol =  : http/1.1"));
    }

    @Test
    public void appClientRewritesTheAnswersCacheHeaders() throws Exception {
        // CacheIntercept as RetrofitModule joins it: a network interceptor of the app's client
        Response answer = get(RetrofitModule.INSTANCE.providerHttpClient(), "/a");
        assertEquals("answer 1", answer.body().string());
        assertEquals("max-age=300, max-stale=432000", answer.header("Cache-Control"));
        assertNull(answer.header("Pragma"));
    }

    @Test
    public void appClientAnswersFromItsCacheWhenOffline() throws Exception {
        OkHttpClient client = RetrofitModule.INSTANCE.providerHttpClient();
        // The first call reaches the server and, with the rewritten headers, is stored in the
        // client's cache.
        assertEquals("answer 1", get(client, "/offline").body().string());
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the client must answer on its own. A second hit on the server
        // would have returned "answer 2".
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals("answer 1", get(client, "/offline").body().string());
    }

    @Test
    public void loginSignHashesTheBodysContent() throws Exception {
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(RetrofitModule.INSTANCE.providerInterceptor()).build();
        String json = "{\"mobile\":\"13812345678\"}";
        Request login = new Request.Builder().url("http://127.0.0.1:" + server.getAddress().getPort() + "/apiaccount/login")
                .post(RequestBody.create(json, MediaType.get("application/json"))).build();
        // The response is only closed, to release the connection, because the test checks what the
        // server was sent.
        client.newCall(login).execute().close();
        // The sign header must be the request's requestId header followed by the SM3 sign of the
        // exact JSON body text.
        assertEquals(asked.getFirst("requestId") + SM3Digest.getSM3Sign(json, "UTF-8"), asked.getFirst("sign"));
    }
}
