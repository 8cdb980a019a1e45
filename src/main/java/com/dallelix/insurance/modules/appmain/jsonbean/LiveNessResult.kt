/*
 * Gson maps the capitalised Tencent keys onto these fields; convert2TencentBean copies the score
 * and request id into a FaceResult.
 */
package com.dallelix.insurance.modules.appmain.jsonbean

import com.google.gson.annotations.SerializedName

/**
 * Tencent Cloud reply, {"Response":{"Score":..,"RequestId":..}}.
 */
data class LiveNessResult(
  @SerializedName("Response") var response: Response? = null
) {
  data class Response(
    @SerializedName("Score") var score: String? = null,
    @SerializedName("RequestId") var requestId: String? = null
  )

  /**
   * Both values come out null when Response is missing.
   */
  fun convert2TencentBean() = TencentResult.FaceResult(response?.score, response?.requestId)
}
