/*
 * Forwards debug, error and info messages to android.util.Log; the one-argument d and i supply TAG
 * as the tag.
 */
package com.minofen.appbasemodule.utils;

import android.util.Log;

/**
 * Thin wrapper of android.util.Log; messages without a tag go under TAG.
 */
public class ZALog {
    public static final String TAG = "ZALog";

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        // String.valueOf turns a null msg into the text "null" before logging.
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
