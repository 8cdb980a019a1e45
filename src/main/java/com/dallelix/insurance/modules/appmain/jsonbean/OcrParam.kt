package com.dallelix.insurance.modules.appmain.jsonbean

/**
 * Sent by the page; imgList is the JSON text of an OcrImageList, the file* values are local paths.
 */
data class OcrParam(
  val businesssys: String? = null,
  val relaid: String? = null,
  val relatable: String? = null,
  val imgList: String? = null,
  val imgType: String? = null,
  val leformid: String? = null,
  val fileBankCard: String = "",
  val fileFront: String = "",
  val fileBack: String = "",
  val callback: String? = null
)
