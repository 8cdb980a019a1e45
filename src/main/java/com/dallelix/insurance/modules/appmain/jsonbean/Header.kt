package com.dallelix.insurance.modules.appmain.jsonbean

/**
 * Header of the face interfaceChannel package, in requests and replies; "0" is success.
 */
data class Header(
  val responseCode: String,
  val comId: String,
  val userCode: String,
  val password: String,
  val sourceSystem: String,
  val targetSystem: String,
  val version: String,
  val requestType: String,
  val responseTime: String,
  val errorMessage: String,
  val requestTime: String,
  val requestId: String
)
