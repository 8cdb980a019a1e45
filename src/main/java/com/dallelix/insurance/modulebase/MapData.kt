/*
 * Groups three nullable results under the keys `1`, `2` and `3`.
 */
package com.dallelix.insurance.modulebase

data class MapData(
    val `1`: BankCardOcrResult?,
    val `2`: IdCardFrontOcrResult?,
    val `3`: IdCardBackOcrResult?
)
