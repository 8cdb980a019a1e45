/*
 * Request part listing each dictionary wanted, by key and version.
 */
package com.dallelix.insurance.modules.appmain.jsonbean

data class DictRequestParam(
  val conditions: MutableList<DictCondition>
)
