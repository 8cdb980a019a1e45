package com.dallelix.insurance.modules.appmain.jsonbean

/**
 * A bank card OCR names fileBankCard; an id card OCR names fileFront and fileBack.
 */
data class OcrImageList(
  val fileBankCard: String? = null,
  val fileFront: String? = null,
  val fileBack: String? = null
)
