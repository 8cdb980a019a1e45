package com.dallelix.insurance;

import android.os.Looper;

import com.dallelix.insurance.modules.usercenter.jsonbean.UserProfile;
import com.dallelix.insurance.modules.usercenter.viewmodel.UserCenterViewModel;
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
     * Adds an agent named 王五 (jobNo is the person code; null gives "J" + phone) and logs in through
     * the app's own view model, saving the profile as LoginActivity does. Returns the agent's phone.
     */
    public static String logIn(String jobNo) throws Exception {
        String phone = newPhone();
        get().addUser(jobNo == null ? "J" + phone : jobNo, phone, "王五", "abc123");
        UserCenterViewModel model = new UserCenterViewModel();
        model.login(phone, "abc123", "", "");
        waitFor(() -> model.getLoginResult().getValue() != null);
        UserProfile.saveFromAuthouInfo(model.getLoginResult().getValue());
        return phone;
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
