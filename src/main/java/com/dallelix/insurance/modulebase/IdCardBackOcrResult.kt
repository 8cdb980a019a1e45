package com.dallelix.insurance.modulebase

/**
 * OCR result "3": the back of an ID card.
 */
data class IdCardBackOcrResult(
	val imageMd5: String,
	val imagePath: String,
	val issueAuthority: String,
	val ldOCRResultId: String,
	val validPeriod: String
)
