package com.dallelix.insurance.modulebase

/**
 * One dictionary entry: the stored value and the text shown for it.
 */
data class DictItem(
    val value: String?,
    val label: String?
)
