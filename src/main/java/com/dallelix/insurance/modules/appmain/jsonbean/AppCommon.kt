/*
 * Holds a token, app id and channel id as mutable fields.
 */
package com.dallelix.insurance.modules.appmain.jsonbean

data class AppCommon(
  var token: String,
  var appId: String,
  var channelId: String
)
