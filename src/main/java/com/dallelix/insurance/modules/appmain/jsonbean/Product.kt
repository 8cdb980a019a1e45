/*
 * One topic: picture, name, description and link; any may be null.
 */
package com.dallelix.insurance.modules.appmain.jsonbean

data class Product(
  val topicPic: String? = null,
  val topicName: String? = null,
  val topicDes: String? = null,
  val topicUrl: String? = null
)
