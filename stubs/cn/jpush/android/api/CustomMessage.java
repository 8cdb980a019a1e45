// Stand-in for the JPush SDK's CustomMessage (not served by any registry): a custom (in-app)
// message, carried as extra JPushMessageReceiver.EXTRA_MESSAGE.
package cn.jpush.android.api;

import java.io.Serializable;

public class CustomMessage implements Serializable {
    public String title;
    public String message;
    public String extra;
}
