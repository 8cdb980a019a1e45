/*
 * Home config request body; both the token and registrationId may be null.
 */
package com.dallelix.insurance.modules.appmain.jsonbean

data class HomeConfigRequestBean(
  val token: String?,
  val registrationId: String?
)
