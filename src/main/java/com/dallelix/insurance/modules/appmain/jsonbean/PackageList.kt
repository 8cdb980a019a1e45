/*
 * Holds the packages of a RecognizeResponse, request or reply alike.
 */
package com.dallelix.insurance.modules.appmain.jsonbean

data class PackageList(
  val packages: Packages
)
