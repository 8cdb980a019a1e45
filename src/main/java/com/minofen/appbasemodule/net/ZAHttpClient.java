package com.minofen.appbasemodule.net;

import okhttp3.OkHttpClient;

/**
 * Holds the one OkHttpClient the app shares; callers derive their own clients with newBuilder().
 */
public class ZAHttpClient {
    public static ZAHttpClient instance = new ZAHttpClient();

    private final OkHttpClient okHttpClient = new OkHttpClient();

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }
}
