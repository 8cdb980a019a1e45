/*
 * Robolectric tests that set device state through shadows, mainly the telephony manager, then
 * check what the helpers read from it. They cover operator names and types, whether mobile data is
 * on, permission checks and requests by id, and the call events a broadcast receiver reports. The
 * application and its telephony shadow are fields shared by all steps of a test. The call helper
 * keeps the phone's order: set the state, send the broadcast, then drain the main looper.
 */
package com.dallelix.insurance.parts;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.dallelix.insurance.receiver.PhoneStateReciver;
import com.dallelix.insurance.util.TelephoneUtils;
import com.minofen.appbasemodule.securety.AppPermissionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSubscriptionManager;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** TelephoneUtils, AppPermissionManager and PhoneStateReciver, driven through the device's shadows. */
@RunWith(RobolectricTestRunner.class)
public class TelephonyPartsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shadow of the application's own telephony manager, so values set on it are what the helpers
     * read from the app.
     */
    private final ShadowTelephonyManager phone = shadowOf(app.getSystemService(TelephonyManager.class));

    @Test
    public void operatorTypesOfNetworkAndSimAndTheDataCheck() {
        TelephoneUtils utils = TelephoneUtils.INSTANCE;
        phone.setNetworkOperator("46000");
        phone.setSimOperator("");
        // With an empty SIM operator the name is "" and the type -1, even though a network
        // operator is set.
        assertEquals("", utils.getSubscriptionOperatorType(app));
        assertEquals(-1, utils.getCellularOperatorType(app));

        phone.setSimOperator("46001");
        // the device's default data subscription is this SIM
        ShadowSubscriptionManager.setDefaultDataSubscriptionId(1);
        phone.setTelephonyManagerForSubscriptionId(1, app.getSystemService(TelephonyManager.class));
        phone.setDataEnabled(true);
        assertTrue(utils.isMobileDataEnabled(app));
        // With network 46000 and SIM 46001 the helpers give this name and type 2. With network
        // 46011 and SIM 46007 they give 中国电信 and type 1.
        assertEquals("中国移动", utils.getSubscriptionOperatorType(app));
        assertEquals(2, utils.getCellularOperatorType(app));
        phone.setNetworkOperator("46011");
        phone.setSimOperator("46007");
        assertEquals("中国电信", utils.getSubscriptionOperatorType(app));
        assertEquals(1, utils.getCellularOperatorType(app));
        phone.setNetworkOperator("31026");
        phone.setSimOperator("31026");
        // An operator code outside the cases above gives an empty name and type 0.
        assertEquals("", utils.getSubscriptionOperatorType(app));
        assertEquals(0, utils.getCellularOperatorType(app));

        phone.setDataEnabled(false);
        assertFalse(utils.isMobileDataEnabled(app));
        // With data off the type is -2, although the operator codes are still those that gave 0.
        assertEquals(-2, utils.getCellularOperatorType(app));
    }

    @Test
    public void permissionIdsAreCheckedAndRequested() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowApplication shadowApp = shadowOf(app);
        shadowApp.grantPermissions(Manifest.permission.READ_CONTACTS);
        // Contacts is granted, while phone state and fine location are denied, so the requests
        // below split between the granted and denied paths.
        shadowApp.denyPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
        AppPermissionManager manager = new AppPermissionManager(activity);

        // The static check takes the manager's request id rather than a permission string.
        assertTrue(AppPermissionManager.checkPermissionGrant(app, AppPermissionManager.READ_CONTACTS_PERMISSIONS_REQUEST));
        assertFalse(AppPermissionManager.checkPermissionGrant(app, AppPermissionManager.ACCESS_FINE_LOCATION_PERMISSION_REQUEST));
        // A granted permission returns true and starts no request, so the activity has none
        // recorded.
        assertTrue(manager.checkAndRequestPermission(AppPermissionManager.READ_CONTACTS_PERMISSIONS_REQUEST));
        assertNull(shadowOf(activity).getLastRequestedPermission());

        // A denied permission returns false and asks the activity for exactly that one permission.
        // Its request id is used as the request code.
        assertFalse(manager.checkAndRequestPermission(AppPermissionManager.READ_PHONE_STATE_REQUEST));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(AppPermissionManager.READ_PHONE_STATE_REQUEST, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE}, request.requestedPermissions);

        shadowApp.grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Once granted, the same call returns true.
        assertTrue(manager.checkAndRequestPermission(AppPermissionManager.READ_PHONE_STATE_REQUEST));
    }

    @Test
    public void receiverReportsIncomingConnectedOutgoingAndEndedCalls() {
        List<String> seen = new ArrayList<>();
        // Only incoming calls report their number, so each recorded entry is either "type:number"
        // or the type alone.
        PhoneStateReciver receiver = new PhoneStateReciver((type, number) ->
                seen.add(type == PhoneStateReciver.PHONE_STATE_CALL_IN ? type + ":" + number : "" + type));
        app.registerReceiver(receiver, new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED));

        call(TelephonyManager.CALL_STATE_RINGING, TelephonyManager.EXTRA_STATE_RINGING, "13800001111");
        // The first broadcast made the receiver register this listener with the telephony manager.
        PhoneStateListener listener = phone.getListener();
        call(TelephonyManager.CALL_STATE_OFFHOOK, TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        call(TelephonyManager.CALL_STATE_IDLE, TelephonyManager.EXTRA_STATE_IDLE, null);
        call(TelephonyManager.CALL_STATE_OFFHOOK, TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        call(TelephonyManager.CALL_STATE_IDLE, TelephonyManager.EXTRA_STATE_IDLE, null);
        call(TelephonyManager.CALL_STATE_RINGING, TelephonyManager.EXTRA_STATE_RINGING, "13900002222");
        call(TelephonyManager.CALL_STATE_IDLE, TelephonyManager.EXTRA_STATE_IDLE, null);

        // Traced in order: ringing gives 1 with the number, then off-hook after ringing gives 4.
        // Idle after that gives 2, off-hook from idle gives 0, and idle again gives 2. The second
        // ringing gives 1, and idle straight after ringing gives 3.
        assertEquals(Arrays.asList("1:13800001111", "4", "2", "0", "2", "1:13900002222", "3"), seen);
        // the first broadcast's listener hears them all; later ones register no other
        assertSame(listener, phone.getListener());
    }

    /** As the phone does: the call state changes, then the system sends its broadcast. */
    private void call(int state, String extraState, String number) {
        // The state is set before the broadcast, so the listener reads the new state when the
        // receiver handles the broadcast.
        phone.setCallState(state, number);
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, extraState)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
        // Drains the main looper, so the broadcast and any listener callbacks are done before the
        // next step.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
