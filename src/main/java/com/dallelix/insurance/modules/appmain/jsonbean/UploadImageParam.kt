package com.dallelix.insurance.modules.appmain.jsonbean

/**
 * Sent by the page; file1 is set to the picked image's path before the upload.
 */
data class UploadImageParam(
  var filetype: String? = null,
  var relaid: String? = null,
  var relatable: String? = null,
  var reqsource: String? = null,
  var imglist: String? = null,
  var operate: String? = null,
  var file1: String? = null,
  var onlyCamera: String? = null,
  var callback: String? = null
)
