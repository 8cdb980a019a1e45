package com.dallelix.insurance.modules.appmain.jsonbean

/**
 * sign and timestamp come from the authorization; the scores from Tencent Cloud.
 */
class TencentResult {
  var sign: String? = null
  var timestamp: String? = null
  var imageBase64: String? = null
  var faceLiveResult: FaceResult? = null
  var faceCompareResult: FaceResult? = null

  data class FaceResult(var score: String? = null, var requestId: String? = null)
}
