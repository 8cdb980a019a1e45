/*
 * User, device and address details carried in Objects; token may be null.
 */
package com.dallelix.insurance.modules.appmain.jsonbean

data class CommonObject(
  val userCode: String,
  val deviceInfo: String,
  val ipAddress: String,
  val token: String?
)
