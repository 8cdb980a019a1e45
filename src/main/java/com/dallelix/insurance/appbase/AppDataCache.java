package com.dallelix.insurance.appbase;

import android.content.Context;
import android.content.SharedPreferences;

import com.minofen.appbasemodule.utils.GsonUtil;

/**
 * Keeps data items across restarts: each is stored as Gson JSON with its class name in the app's
 * SharedPreferences, under group + key, and read back as that class.
 */
public class AppDataCache {
    public static AppDataCache instance = new AppDataCache();

    private static final String PREFS_NAME = "app_data_cache";
    private static final String CLASS_SUFFIX = ".class";

    private SharedPreferences getPreferences() {
        return HQAppManager.instance.getApplicationContext()
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns null when nothing is stored under the key or the stored class is gone.
     */
    public Object getCacheData(String group, String key) {
        SharedPreferences prefs = getPreferences();
        String json = prefs.getString(group + key, null);
        String className = prefs.getString(group + key + CLASS_SUFFIX, null);
        if (json == null || className == null) return null;
        try {
            return GsonUtil.gson.fromJson(json, Class.forName(className));
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    public void saveCacheData(String group, String key, Object value) {
        getPreferences().edit()
                .putString(group + key, GsonUtil.gson.toJson(value))
                .putString(group + key + CLASS_SUFFIX, value.getClass().getName())
                .apply();
    }
}
