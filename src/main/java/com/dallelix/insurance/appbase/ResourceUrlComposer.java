package com.dallelix.insurance.appbase;

import android.text.TextUtils;

/**
 * Turns a resource path from the server into a full URL.
 */
public class ResourceUrlComposer {

    /**
     * A relative path is resolved against the app host; an absolute URL (or empty text) is returned
     * unchanged.
     */
    public static String composeImageUrl(String url) {
        if (TextUtils.isEmpty(url) || url.contains("://")) return url;
        return AppBuildConfig.getHostUrl() + (url.startsWith("/") ? "" : "/") + url;
    }
}
