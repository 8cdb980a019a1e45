package com.dallelix.insurance.modules.appmain.jsonbean

/**
 * code "1" is success, "-1" failure.
 */
data class UploadImageResult(
  val code: String,
  val message: String?
)
