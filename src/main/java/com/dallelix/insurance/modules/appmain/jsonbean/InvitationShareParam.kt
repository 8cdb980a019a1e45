/*
 * Fields for an invitation share, like AgentInfo's plus name and source; all nullable.
 */
package com.dallelix.insurance.modules.appmain.jsonbean

data class InvitationShareParam(
  val organName: String?,
  val personCode: String?,
  val name: String?,
  val rankName: String?,
  val channelCode: String?,
  val subChannelCode: String?,
  val source: String?
)
