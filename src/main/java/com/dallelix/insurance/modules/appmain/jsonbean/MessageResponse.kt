package com.dallelix.insurance.modules.appmain.jsonbean

/**
 * total is the unread message count in text form.
 */
data class MessageResponse(
  val total: String = "0"
)
