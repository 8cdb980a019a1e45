package com.dallelix.insurance.modules.appmain.jsonbean

import com.google.gson.annotations.SerializedName

/**
 * Tencent Cloud CompareFace reply, the same shape as LiveNessResult.
 */
data class FaceCompareResult(
  @SerializedName("Response") var response: LiveNessResult.Response? = null
) {
  fun convert2TencentBean() = TencentResult.FaceResult(response?.score, response?.requestId)
}
