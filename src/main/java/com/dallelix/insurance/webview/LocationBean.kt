/*
 * Mutable holder of a device position and its address parts, from country down to street. Every
 * field starts null or zero, so parts that are never filled stay that way.
 */
package com.dallelix.insurance.webview

/**
 * The position handed to the page by getCurrentPosition.
 */
class LocationBean {
  var addr: String? = null
  var radius: Float = 0f
  var longitude: Double = 0.0
  var latitude: Double = 0.0
  var time: String? = null
  var countryCode: String? = null
  var title: String? = null
  var street: String? = null
  var province: String? = null
  var city: String? = null
  var locationDescribe: String? = null
  var district: String? = null
  var country: String? = null
}
