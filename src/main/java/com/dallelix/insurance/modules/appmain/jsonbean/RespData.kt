/*
 * Wraps the respData block, which defaults to an empty RespDataX.
 */
package com.dallelix.insurance.modules.appmain.jsonbean

data class RespData(
  val respData: RespDataX = RespDataX()
)
