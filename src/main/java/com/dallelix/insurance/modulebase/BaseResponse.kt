/*
 * Common envelope of a server reply. Code, message and response are mutable so ResponseConverter
 * can fill them from an UploadFileResponse.
 */
package com.dallelix.insurance.modulebase

import com.dallelix.insurance.modules.appmain.jsonbean.MessageResponse

data class BaseResponse(val authToken: String, val bizId: String, var code: String, var message: String,
                        var reqDate: String,
                        val reqTime: String, var response: String,
                        val rspDate: String, val rspTime: String, val transId: String,var list:MessageResponse)
