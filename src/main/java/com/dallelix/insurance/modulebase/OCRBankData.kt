/*
 * Pairs a MapData with an untyped errorMapData and a non-null oldCustomers flag.
 */
package com.dallelix.insurance.modulebase

data class OCRBankData(
    val errorMapData: Any,
    val mapData: MapData,
    val oldCustomers: Boolean
)
