/*
 * One dictionary to request: its key, system and held version.
 */
package com.dallelix.insurance.modules.appmain.jsonbean

data class DictCondition(
  val dataKey: String,
  val systemId: String,
  val version: String
)
