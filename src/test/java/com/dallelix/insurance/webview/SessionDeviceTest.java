/*
 * Robolectric tests of the page's session calls (user info, logout, login) and device calls
 * (device info, version, a UUID, position and a combined base message). Logins go through the test
 * server, position comes from a last-known GPS fix set on the shadow LocationManager, and the
 * DeviceGeocoder shadow supplies the address for coordinates. One test swaps RxJava's computation
 * scheduler for a TestScheduler to drive the location timeout, and the After method resets
 * RxJava's plugins after each test. Replies are read from the last script the bridge ran, parsed
 * by the named callback.
 */
package com.dallelix.insurance.webview;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.webkit.JavascriptInterface;

import com.dallelix.insurance.TestServer;
import com.dallelix.insurance.modules.appmain.viewmodel.MainModel;
import com.dallelix.insurance.modules.usercenter.activity.LoginActivity;
import com.dallelix.insurance.modules.usercenter.jsonbean.UserProfile;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J39 session and J40 device, app and position, from the page; a missing callback; no location fix. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BridgeTestBase.DeviceGeocoder.class)
public class SessionDeviceTest extends BridgeTestBase {

    @After
    public void resetSchedulers() {
        // Undoes the TestScheduler installed by the no-fix test, so later tests run on real
        // schedulers.
        RxJavaPlugins.reset();
    }

    private void deviceFix(double latitude, double longitude) {
        // The permission and a GPS fix stamped with the current time are set together before any
        // position call reads them.
        shadowApp().grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(15f);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    // J39
    @Test
    public void pageReadsTheSessionThenLogsOutOnTheServer() throws Exception {
        // logIn returns the phone number of the account it logged in.
        String phone = TestServer.logIn(null);
        String token = UserProfile.get().getUserToken();
        open("http://h5.test/me");
        page.getUserInfo("onUser");
        // getUserInfo replies at once, so the last script is read without waiting.
        JsonObject user = json(lastJs(), "onUser");
        assertEquals(token, user.get("token").getAsString());
        assertEquals(phone, user.getAsJsonObject("user").get("mobile").getAsString());

        page.logout();
        // Logout waits on the server, so the login screen starts later and the test polls for it.
        TestServer.waitFor(() -> shadowApp().peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowApp().getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // The token is cleared to an empty string, and the user to null.
        assertEquals("", UserProfile.get().getUserToken());
        assertNull(UserProfile.get().getUser());
        // the server no longer knows the old token
        UserProfile.saveFromToken(token);
        MainModel model = new MainModel();
        model.checkToken();
        TestServer.waitFor(() -> model.getFailure().getValue() != null);
        // Clearing the profile again keeps later tests from starting with the revoked token.
        UserProfile.saveFromToken(null);
    }

    // J39
    @Test
    public void pageLoginClearsTheProfileAndOpensLogin() throws Exception {
        TestServer.logIn(null);
        open("http://h5.test/me");
        page.login();
        idle();
        assertEquals("", UserProfile.get().getUserToken());
        assertNull(UserProfile.get().getUser());
        assertNull(UserProfile.get().getJybUser());
        assertEquals(LoginActivity.class.getName(), shadowApp().getNextStartedActivity().getComponent().getClassName());
    }

    // J40
    @Test
    public void pageGetsDeviceAppAndPosition() throws Exception {
        open("http://h5.test/visit");
        page.getDeviceInfo("onDevice");
        JsonObject device = json(lastJs(), "onDevice");
        assertEquals("1.0.0", device.get("appVersion").getAsString());
        // The OS version is "Android" plus the SDK level the test runs on.
        assertEquals("Android35", device.get("osVersion").getAsString());
        page.getCurrentVersionName("onVersion");
        assertEquals("1.0.0", arg(lastJs(), "onVersion"));
        // a WebView shows the page only the methods that the object's own class marks
        assertTrue(page.getClass().getMethod("getuuID").isAnnotationPresent(JavascriptInterface.class));
        String uuid = page.getuuID();
        // A round trip through UUID.fromString gives back the same text only for a canonical UUID
        // string.
        assertEquals(uuid, UUID.fromString(uuid).toString());
        // Each call yields a new UUID.
        assertNotEquals(uuid, page.getuuID());

        deviceFix(31.2397, 121.4998);
        page.getCurrentPosition("onPosition");
        TestServer.waitFor(() -> lastJs().startsWith("onPosition"));
        JsonObject position = json(lastJs(), "onPosition");
        assertEquals(31.2397, position.get("latitude").getAsDouble(), 1e-9);
        assertEquals(121.4998, position.get("longitude").getAsDouble(), 1e-9);
        // The address and district come from the DeviceGeocoder shadow for these coordinates.
        assertEquals("上海市黄浦区中山东一路1号", position.get("addr").getAsString());
        assertEquals("黄浦区", position.get("district").getAsString());

        int before = scripts().size();
        page.getBaseMessage("onBase");
        TestServer.waitFor(() -> scripts().size() > before);
        // getBaseMessage answers exactly once.
        assertEquals(1, scripts().size() - before);
        JsonObject gps = json(lastJs(), "onBase").getAsJsonObject("GPSData");
        // GPSData holds the coordinates as strings under capitalised keys, unlike the position
        // reply.
        assertEquals("121.4998", gps.get("Longitude").getAsString());
        assertEquals("31.2397", gps.get("Latitude").getAsString());
        assertEquals("上海市黄浦区中山东一路1号", gps.get("address").getAsString());
    }

    @Test
    public void noLocationFixAnswersFailedPositionAndKeepsThePageWaiting() throws Exception {
        TestScheduler clock = new TestScheduler();
        // With the computation scheduler frozen, only the test's clock advances the location
        // timeout.
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        open("http://h5.test/visit");
        page.getCurrentPosition("onPosition");
        page.getBaseMessage("onBase");
        // 2.5 seconds of real time with the clock frozen bring no answer, so the wait runs on the
        // scheduler, not on wall time.
        Thread.sleep(2500);
        assertEquals(0, scripts().size());
        // Advancing 20 virtual seconds passes the timeout: onBase answers with -1 coordinates and
        // the failure text.
        clock.advanceTimeBy(20, TimeUnit.SECONDS);
        JsonObject base = json(lastJs(), "onBase");
        JsonObject gps = base.getAsJsonObject("GPSData");
        assertEquals("-1", gps.get("Longitude").getAsString());
        assertEquals("-1", gps.get("Latitude").getAsString());
        assertEquals("定位失败", gps.get("address").getAsString());
        assertEquals("Android35", base.get("deviceOSAndVersion").getAsString());

        // A fix arriving after the timeout still answers the pending position request.
        deviceFix(30.0, 120.0);
        TestServer.waitFor(() -> lastJs().startsWith("onPosition"));
        assertEquals(30.0, json(lastJs(), "onPosition").get("latitude").getAsDouble(), 1e-9);
    }

    @Test
    public void callWithoutCallbackAnswersNothing() {
        open("http://h5.test/me");
        // A null and an empty callback name both make these calls answer nothing.
        page.getUserInfo(null);
        page.getCurrentVersionName("");
        page.getDeviceInfo(null);
        assertEquals(0, scripts().size());
        page.getCurrentVersionName("onVersion");
        // The version is passed as a quoted JSON string.
        assertEquals("onVersion(\"1.0.0\")", lastJs());
    }
}
