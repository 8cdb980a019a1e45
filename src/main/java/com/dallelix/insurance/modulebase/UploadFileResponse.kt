/*
 * Holds the server's reply to a file upload: request and response timestamps, status fields, a
 * nullable reassignable response payload and a message list.
 */
package com.dallelix.insurance.modulebase

import com.dallelix.insurance.modules.appmain.jsonbean.MessageResponse

data class UploadFileResponse(
    val authToken: String,
    val bizId: String,
    val code: String,
    val message: String,
    val reqDate: String,
    val reqTime: String,
    var response: ResponseBean?,
    val rspDate: String,
    val rspTime: String,
    val transId: String,
    var list: MessageResponse
)
