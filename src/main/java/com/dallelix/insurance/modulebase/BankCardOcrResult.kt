/*
 * Fields of a bank card OCR result, with the scanned image's path and MD5.
 */
package com.dallelix.insurance.modulebase

data class BankCardOcrResult(
	val bankName: String,
	val bankNo: String,
	val cardName: String,
	val cardNo: String,
	val cardType: String,
	val imageMd5: String,
	val imagePath: String,
	val ldOCRResultId: String
)
