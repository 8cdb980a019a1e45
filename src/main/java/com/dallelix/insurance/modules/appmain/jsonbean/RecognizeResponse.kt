package com.dallelix.insurance.modules.appmain.jsonbean

/**
 * The interfaceChannel wrapper, used for both the request and the reply.
 */
data class RecognizeResponse(
  val packageList: PackageList
)
