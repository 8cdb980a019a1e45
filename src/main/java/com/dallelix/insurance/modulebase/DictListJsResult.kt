package com.dallelix.insurance.modulebase

/**
 * Answer to a page's dictionary request: the whole item list of one type.
 */
data class DictListJsResult(
    val success: String,
    val type: String,
    val item: DictItem?,
    val itemList: List<DictItem>?
)
