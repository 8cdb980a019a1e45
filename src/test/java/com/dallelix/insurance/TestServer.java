package com.dallelix.insurance;

import android.os.Looper;

import com.dallelix.server.StubServer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The server stand-in, in-process: one per Robolectric sandbox, since the app's Retrofit keeps the
 * host it was first built with. Call get() before the app makes its first request.
 */
public final class TestServer {
    private static StubServer server;
    private static int next = 1000;

    private TestServer() {
    }

    public static synchronized StubServer get() throws Exception {
        if (server == null) {
            server = StubServer.start(0);
        }
        System.setProperty("insurance.dev.host", server.url());
        System.setProperty("insurance.tencent.host", server.url());
        return server;
    }

    /** A phone number no earlier test of this sandbox used. */
    public static synchronized String newPhone() {
        return "1390000" + (next++);
    }

    /**
     * Lets the network threads work and runs the main thread, its clock keeping pace, until the
     * condition holds: 15 s at most.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
