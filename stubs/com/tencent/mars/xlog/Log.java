// Stand-in for Tencent Mars xlog's Log (not served by any registry): logs go to android.util.Log.
package com.tencent.mars.xlog;

public class Log {
    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }

    /** xlog flushes and closes its log file here; logcat has no file to close. */
    public static void appenderClose() {
    }
}
