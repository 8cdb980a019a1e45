package com.minofen.appbasemodule.securety;

import com.minofen.appbasemodule.appcore.AppConfig;
import com.minofen.appbasemodule.utils.Utils;

public class PackageUtil {
    /**
     * This device's id, the same value as Utils.getDeviceInfo.
     */
    public static String getDeviceID() {
        return Utils.getDeviceInfo(AppConfig.instance.getContext());
    }
}
