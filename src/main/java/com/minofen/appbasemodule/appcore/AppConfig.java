package com.minofen.appbasemodule.appcore;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App-wide key/value settings, persisted in the running application's SharedPreferences.
 */
public class AppConfig {
    public static AppConfig instance = new AppConfig();

    private static final String PREFS_NAME = "app_config";

    /**
     * The running Application. Nothing hands the base module a context, so it is read from the
     * process's ActivityThread.
     */
    public Context getContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private SharedPreferences getPreferences() {
        return getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void putString(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }

    public String getString(String key, String def) {
        return getPreferences().getString(key, def);
    }
}
