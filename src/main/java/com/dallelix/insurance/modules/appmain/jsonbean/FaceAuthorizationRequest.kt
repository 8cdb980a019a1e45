package com.dallelix.insurance.modules.appmain.jsonbean

import com.google.gson.annotations.SerializedName

/**
 * Body of Tencent Cloud CompareFace: ImageA is the captured face, ImageB the standard photo, both
 * bare base64.
 */
data class FaceAuthorizationRequest(
  @SerializedName("ImageA") val imageA: String,
  @SerializedName("ImageB") val imageB: String
)
