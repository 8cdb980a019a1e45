/*
 * Robolectric tests of push control from the page, of a user opening a notification, and of the
 * page starting calls and SMS. A notification is simulated by broadcasting JPush's action and
 * message extra to this app, and each resulting start is read back from the shadow application in
 * order. Push state is read as the strings "Y" and "N" from isPushStopped, which reflects both the
 * page's stop and resume calls and whether the system allows the app's notifications. Calls are
 * also checked on a device with no app to take them.
 */
package com.dallelix.insurance.webview;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.dallelix.insurance.appbase.AppBuildConfig;
import com.dallelix.insurance.modules.appmain.activity.webview.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J46 push from the page, J55 an opened notification, J47 calls and SMS; push stopped. */
@RunWith(RobolectricTestRunner.class)
public class PushCallTest extends BridgeTestBase {

    /** The push service delivers a notification that the user opens. */
    private void userOpensNotification() {
        // The package and category aim the broadcast at this app's JPush receiver only.
        app().sendBroadcast(new Intent(JPushMessageReceiver.ACTION).setPackage(app().getPackageName())
                .addCategory(app().getPackageName()).putExtra(JPushMessageReceiver.EXTRA_MESSAGE, new NotificationMessage()));
        // Running the looper lets the receiver handle the message and start its screen.
        idle();
    }

    private void assertSettingsOpened() {
        // getNextStartedActivity removes the intent it returns, so each check consumes one start.
        Intent settings = shadowApp().getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.fromParts("package", app().getPackageName(), null), settings.getData());
    }

    // J46, J55
    @Test
    public void pageRunsPushAndAnOpenedNotificationShowsTheMessageCentre() {
        open("http://h5.test/settings");
        page.init();
        idle();
        String id = page.getRegistrationID();
        assertTrue(id.length() > 0);
        // A second call returns the same registration ID.
        assertEquals(id, page.getRegistrationID());
        page.setAlias("{\"alias\":\"J1001\"}");
        page.cleanTags();
        idle();
        // "N" means push is running.
        assertEquals("N", page.isPushStopped());
        page.openPushSetting();
        idle();
        assertSettingsOpened();

        userOpensNotification();
        Intent centre = shadowApp().getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), centre.getComponent().getClassName());
        assertEquals(AppBuildConfig.getHostUrlH5() + "messageCenterHome", centre.getStringExtra("url"));
        // A start from outside an activity needs FLAG_ACTIVITY_NEW_TASK on Android, which the
        // notification path sets.
        assertTrue((centre.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void stoppedPushDeliversNothingUntilResumed() {
        open("http://h5.test/settings");
        page.stopPush();
        idle();
        assertEquals("Y", page.isPushStopped());
        userOpensNotification();
        // While push is stopped an opened notification starts nothing.
        assertNull(shadowApp().getNextStartedActivity());

        page.resumePush();
        idle();
        assertEquals("N", page.isPushStopped());
        // Resuming with notifications allowed starts no screen by itself.
        assertNull(shadowApp().getNextStartedActivity());
        userOpensNotification();
        assertEquals(WebViewActivity.class.getName(), shadowApp().getNextStartedActivity().getComponent().getClassName());

        // with the app's notifications turned off, resuming sends the user to the settings
        shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        // With the system's notifications off, push reads as stopped even though it was resumed.
        assertEquals("Y", page.isPushStopped());
        page.resumePush();
        idle();
        // Resuming then opens this app's details settings so the user can turn notifications on.
        assertSettingsOpened();
    }

    // J47
    @Test
    public void pageStartsCallsAndMessages() {
        open("http://h5.test/customer");
        page.phoneCall("95500");
        idle();
        Intent call = shadowApp().getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // ACTION_CALL places the call directly instead of showing the dialer.
        assertEquals(Uri.parse("tel:95500"), call.getData());

        page.sendSms("[\"13900001111\",\"13900002222\"]", "您的保单已生效");
        Intent sms = shadowApp().getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // The numbers from the JSON array are joined with semicolons in one smsto URI.
        assertEquals(Uri.parse("smsto:13900001111;13900002222"), sms.getData());
        assertEquals("您的保单已生效", sms.getStringExtra("sms_body"));
        assertFalse(activity.isFinishing());
        // a tablet with no phone app: the call goes nowhere and the page stays
        shadowApp().checkActivities(true);
        page.phoneCall("95500");
        idle();
        // The page's activity survives the failed start.
        assertFalse(activity.isFinishing());
    }
}
