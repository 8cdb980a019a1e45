/*
 * Latitude and longitude as BigDecimal, keeping the exact decimal digits.
 */
package com.dallelix.insurance.modules.appmain.jsonbean

import java.math.BigDecimal

data class MapCordinatesVo(
  val lat: BigDecimal,
  val lon: BigDecimal
)
