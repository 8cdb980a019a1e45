package com.dallelix.insurance.modules.appmain.jsonbean

/**
 * lastedFlag "1" means the installed version is current; forceFlag "1" forces the update.
 */
data class CheckUpdateResponse(
  val lastedFlag: String? = null,
  val forceFlag: String? = null,
  val description: String? = null,
  val targetVersion: String? = null,
  val downloadUrl: String? = null
)
