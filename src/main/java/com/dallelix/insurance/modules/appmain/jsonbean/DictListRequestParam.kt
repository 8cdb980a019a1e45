/*
 * Request part asking for all dictionaries of one system.
 */
package com.dallelix.insurance.modules.appmain.jsonbean

data class DictListRequestParam(
  val systemId: String
)
