package com.dallelix.insurance.modules.appmain.jsonbean

import com.google.gson.annotations.SerializedName

/**
 * Body of Tencent Cloud DetectLiveFace.
 */
data class LiveAuthorizationRequest(
  @SerializedName("Image") val image: String
)
