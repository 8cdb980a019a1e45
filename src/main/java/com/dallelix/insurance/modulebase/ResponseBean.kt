/*
 * Holds a response body in which every field is nullable, so a missing key gives null; success,
 * attach, code and message can be reassigned after parsing.
 */
package com.dallelix.insurance.modulebase

import com.dallelix.insurance.modules.appmain.jsonbean.DictSyncVo

data class ResponseBean(
    val dictionary: MutableList<Dictionary>?,
    val occupation: Dictionary?,
    var success: Boolean?,
    var attach: Any?,
    val dictSyncVoList: MutableList<DictSyncVo>?,
    val mapData: MapData?,
    val errorMapData: String?,
    val oldCustomers: Boolean?,
    var code: String?,
    var message: String?
)
