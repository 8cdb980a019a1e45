/*
 * Holds device model, OS version, Wi-Fi list and GPS data; reading any field before it is set
 * throws.
 */
package com.dallelix.insurance.webview

import com.minofen.appbasemodule.webview.WiFiBean

class BaseInfoBean {
    lateinit var deviceModel: String
    //设备OS和版本
    lateinit var deviceOSAndVersion: String
    //wifi列表
    lateinit var wifiList: List<WiFiBean>
    //gps数据
    lateinit var GPSData: GPSData

}
