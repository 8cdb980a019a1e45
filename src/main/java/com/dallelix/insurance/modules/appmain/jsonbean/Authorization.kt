/*
 * Carries an Authorization value plus four XTC-prefixed string fields.
 */
package com.dallelix.insurance.modules.appmain.jsonbean

data class Authorization(
  val Authorization: String,
  val XTCAction: String,
  val XTCRegion: String,
  val XTCTimestamp: String,
  val XTCVersion: String
)
