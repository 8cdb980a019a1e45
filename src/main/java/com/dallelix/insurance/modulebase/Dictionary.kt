package com.dallelix.insurance.modulebase

/**
 * A synced data dictionary. Occupations come in occItemList, every other type in dictItemList.
 */
data class Dictionary(
    val version: Int,
    val dictItemList: MutableList<DictItem>?,
    val occItemList: MutableList<DictItem>?
)
