package com.dallelix.insurance.modules.appmain.jsonbean

/**
 * One entry of the dictionary sync list; version is a number in text form.
 */
data class DictSyncVo(
  val dataKey: String = "",
  val systemId: String = "",
  val version: String = "0"
)
