/*
 * Wraps an AppCommon under a single appCommon property.
 */
package com.dallelix.insurance.modules.appmain.jsonbean

data class AppCommonWrapper(
  var appCommon: AppCommon
)
