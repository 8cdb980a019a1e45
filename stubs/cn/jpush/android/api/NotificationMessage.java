// Stand-in for the JPush SDK's NotificationMessage (not served by any registry): a notification
// the user opened, carried as extra JPushMessageReceiver.EXTRA_MESSAGE.
package cn.jpush.android.api;

import java.io.Serializable;

public class NotificationMessage implements Serializable {
    public String notificationTitle;
    public String notificationContent;
    public String notificationExtras;
}
