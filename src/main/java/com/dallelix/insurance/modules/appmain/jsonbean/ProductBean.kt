/*
 * Holds the topic list, which defaults to empty.
 */
package com.dallelix.insurance.modules.appmain.jsonbean

data class ProductBean(
  val topicList: List<Product> = emptyList()
)
