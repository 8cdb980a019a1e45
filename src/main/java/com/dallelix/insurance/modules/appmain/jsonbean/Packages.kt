package com.dallelix.insurance.modules.appmain.jsonbean

/**
 * request and response hold 3DES cipher text; a request leaves response empty.
 */
data class Packages(
  val header: Header,
  val response: String,
  val request: String
)
