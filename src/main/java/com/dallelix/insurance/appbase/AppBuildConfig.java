package com.dallelix.insurance.appbase;

import com.minofen.appbasemodule.appcore.AppConfig;

import java.util.Arrays;
import java.util.List;

/**
 * Build types (server environments) and their hosts. The chosen type is kept by LoginActivity in
 * AppConfig under "default_build_type" and read back here on first use.
 */
public class AppBuildConfig {
    public static final String DEV = "dev";
    public static final String TEST = "test";
    public static final String PRE = "pre";
    public static final String PRD = "prd";
    /** Order of the host switcher. */
    private static final List<String> BUILD_TYPES = Arrays.asList(DEV, TEST, PRE, PRD);
    /** The type this build is made for; a development build may switch hosts. */
    private static final String APP_BUILD_TYPE = DEV;
    /** The development host is a setting, so runs and tests reach a server on this machine. */
    public static final String DEV_HOST_PROPERTY = "insurance.dev.host";

    private static String buildType;

    public static String getBuildType() {
        if (buildType == null) {
            String saved = AppConfig.instance.getString("default_build_type", APP_BUILD_TYPE);
            buildType = BUILD_TYPES.contains(saved) ? saved : APP_BUILD_TYPE;
        }
        return buildType;
    }

    public static void setBuildType(String type) {
        buildType = type;
    }

    public static String getNextBuildType() {
        return BUILD_TYPES.get((BUILD_TYPES.indexOf(getBuildType()) + 1) % BUILD_TYPES.size());
    }

    /** True for a development build: it logs bodies and shows the host switcher. */
    public static boolean isDevelopmentBuildType() {
        return !PRD.equals(APP_BUILD_TYPE);
    }

    /** App server host, without a trailing "/" (callers append paths starting with "/"). */
    public static String getHostUrl() {
        switch (getBuildType()) {
            case TEST:
                return "https://test.insurer.example";
            case PRE:
                return "https://staging.insurer.example";
            case PRD:
                return "https://www.insurer.example";
            default:
                return System.getProperty(DEV_HOST_PROPERTY, "http://127.0.0.1:8080/").replaceAll("/+$", "");
        }
    }

    /** H5 pages host, ending in "/" (callers append page names). */
    public static String getHostUrlH5() {
        return getHostUrl() + "/h5/#/";
    }
}
