/*
 * Envelope of a dictionary-list request: the shared headers plus the system id.
 */
package com.dallelix.insurance.modules.appmain.jsonbean

import com.dallelix.insurance.modulebase.RequestBaseItem

data class DictListRequestBody(
  val headers: RequestBaseItem.BaseHeader,
  val request: DictListRequestParam
)
