package com.dallelix.insurance.modules.appmain.jsonbean

import com.dallelix.insurance.webview.GPSData
import com.minofen.appbasemodule.webview.WiFiBean

/**
 * Result of the face check handed back to the page; resultCode "0" is success, "-1" failure.
 */
class TakeCompareJSResult {
  var resultCode: String = ""
  var resultMsg: String = ""
  var GPSData: GPSData? = null
  var wifiList: List<WiFiBean>? = null
  var tencentResult: TencentResult? = null
}
