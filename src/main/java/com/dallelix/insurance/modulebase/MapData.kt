package com.dallelix.insurance.modulebase

/**
 * Backticked names match the JSON keys "1", "2" and "3"; absent keys leave null.
 */
data class MapData(
    val `1`: X1?,
    val `2`: X2?,
    val `3`: X3?
)
