/*
 * Holds a Wi-Fi network's name and BSSID in package-visible fields that the constructor sets.
 */
package com.minofen.appbasemodule.webview;

/**
 * Description:WIFI实体类
 */

public class WiFiBean {
    String wifiName;
    String BSSID;

    public WiFiBean(String wifiName, String BSSID) {
        this.wifiName = wifiName;
        this.BSSID = BSSID;
    }
}
