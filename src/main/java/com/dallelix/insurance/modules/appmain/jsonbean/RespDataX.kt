package com.dallelix.insurance.modules.appmain.jsonbean

/**
 * image is the base64 standard photo (download); the rest answers the authorization request.
 */
data class RespDataX(
  val timestamp: String = "",
  val signKey: String = "",
  val image: String = "",
  val liveAuthorization: Authorization? = null,
  val faceAuthorization: Authorization? = null
)
