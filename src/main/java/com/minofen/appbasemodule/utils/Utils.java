package com.minofen.appbasemodule.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

import com.minofen.appbasemodule.appcore.AppConfig;
import com.minofen.appbasemodule.webview.WiFiBean;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class Utils {
    /**
     * True for null and "".
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * versionName of this app, "" if the package is not found.
     */
    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * The device id: ANDROID_ID, or, where the system has none, a random id kept in AppConfig.
     */
    public static String getDeviceInfo(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (isEmpty(id)) {
            id = AppConfig.instance.getString("device_id", null);
            if (isEmpty(id)) {
                id = UUID.randomUUID().toString().replace("-", "");
                AppConfig.instance.putString("device_id", id);
            }
        }
        return id;
    }

    public static String getDeviceName() {
        return Build.MODEL;
    }

    /**
     * OS and API level, in the "Android" + SDK_INT form the upload request also sends.
     */
    public static String getSdkVersion() {
        return "Android" + Build.VERSION.SDK_INT;
    }

    /**
     * The access points of the last Wi-Fi scan.
     */
    public static List<WiFiBean> getWifiList(Context context) {
        WifiManager wifiManager =
                (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        List<WiFiBean> list = new ArrayList<>();
        List<ScanResult> results = wifiManager.getScanResults();
        if (results != null) {
            for (ScanResult result : results) {
                list.add(new WiFiBean(result.SSID, result.BSSID));
            }
        }
        return list;
    }

    /**
     * Now, as "yyyy-MM-dd HH:mm:ss".
     */
    public static String getCurrentTimeDetail() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /**
     * The ConnectivityManager type of the connected network as text, "-1" (TYPE_NONE) when offline.
     */
    public static String getNetWorkType(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return String.valueOf(ConnectivityManager.TYPE_NONE);
        }
        return String.valueOf(info.getType());
    }

    /**
     * Lowercase hex MD5 of the UTF-8 text.
     */
    public static String getMD5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static int dip2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Drops typed or pasted spaces; filters already on the field stay.
     */
    public static void setEditTextInhibitInputSpace(EditText editText) {
        addInputFilter(editText, " ");
    }

    /**
     * Lets only letters, digits and Chinese characters in; filters already on the field stay.
     */
    public static void setEditTextInhibitInputSpeChat(EditText editText) {
        addInputFilter(editText, "[^a-zA-Z0-9\\u4E00-\\u9FA5]");
    }

    private static void addInputFilter(EditText editText, final String removeRegex) {
        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                    int dstart, int dend) {
                String text = source.subSequence(start, end).toString();
                String kept = text.replaceAll(removeRegex, "");
                return kept.equals(text) ? null : kept;
            }
        };
        InputFilter[] old = editText.getFilters();
        InputFilter[] filters = Arrays.copyOf(old, old.length + 1);
        filters[old.length] = filter;
        editText.setFilters(filters);
    }

    /**
     * A translucent status bar, which the activity can tint, exists from KitKat on.
     */
    public static boolean isSystemSupportNewStatusBar() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /**
     * Dangerous permissions are granted at run time from Android 6.0 on.
     */
    public static boolean needSelfControlPermission() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
