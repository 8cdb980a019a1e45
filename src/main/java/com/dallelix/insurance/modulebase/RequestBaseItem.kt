package com.dallelix.insurance.modulebase

import com.dallelix.insurance.appbase.HQAppManager
import com.minofen.appbasemodule.securety.PackageUtil
import com.minofen.appbasemodule.utils.Utils

class RequestBaseItem {

    /**
     * The "headers" part of each request envelope. One shared instance: the device and app fields
     * are read when it is made, the push fields are set before each request.
     */
    class BaseHeader {
        var deviceId: String? = PackageUtil.getDeviceID()
        var deviceName: String? = Utils.getDeviceName()
        var osVersion: String? = Utils.getSdkVersion()
        var appVersion: String? = Utils.getAppVersion(HQAppManager.instance.applicationContext)
        var jpushAppKey: String? = null
        var jpushRegistrationId: String? = null

        companion object {
            private var instance: BaseHeader? = null

            @JvmStatic
            fun getInstance(): BaseHeader = instance ?: BaseHeader().also { instance = it }
        }
    }
}
