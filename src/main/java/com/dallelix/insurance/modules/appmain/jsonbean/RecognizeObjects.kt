/*
 * Wraps one Objects block under the key "objects".
 */
package com.dallelix.insurance.modules.appmain.jsonbean

data class RecognizeObjects(
  val objects: Objects
)
