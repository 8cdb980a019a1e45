package com.dallelix.insurance.modulebase

/**
 * OCR result "2": the front of an ID card.
 */
data class IdCardFrontOcrResult(
	val address: String,
	val birthday: String,
	val idNo: String,
	val imageMd5: String,
	val imagePath: String,
	val ldOCRResultId: String,
	val name: String,
	val nation: String,
	val sex: String
)
