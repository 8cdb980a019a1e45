package com.dallelix.insurance.modules.appmain.jsonbean

/**
 * The hashes are SHA-256 hex of the Tencent request bodies the server signs for.
 */
data class Objects(
  val commonObject: CommonObject,
  val imageId: String,
  val faceCompareHash: String?,
  val faceLiveHash: String?,
  val supplier: String
)
