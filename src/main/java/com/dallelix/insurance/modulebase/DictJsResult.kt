package com.dallelix.insurance.modulebase

/**
 * Answer to a page's dictionary-item lookup; item is null when nothing matched.
 */
data class DictJsResult(
    val success: String,
    val type: String,
    val item: DictItem?,
    val itemList: List<DictItem>?
)
