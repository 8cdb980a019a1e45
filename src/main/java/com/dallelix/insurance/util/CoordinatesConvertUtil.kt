/*
 * Treats the input longitude and latitude as x and y and turns them into a radius z and an angle
 * theta, each with a small sine or cosine correction. It then converts them back with fixed
 * offsets.
 */
package com.dallelix.insurance.util

import com.dallelix.insurance.modules.appmain.jsonbean.MapCordinatesVo
import java.math.BigDecimal
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

object CoordinatesConvertUtil {
    private const val X_PI = Math.PI * 3000.0 / 180.0

    /**
     * GCJ-02 (Gaode) to BD-09 (Baidu).
     */
    fun bd_encrypt(gcj: MapCordinatesVo): MapCordinatesVo {
        val x = gcj.lon.toDouble()
        val y = gcj.lat.toDouble()
        val z = sqrt(x * x + y * y) + 0.00002 * sin(y * X_PI)
        val theta = atan2(y, x) + 0.000003 * cos(x * X_PI)
        // The sine component (latitude axis) is passed first and the cosine component (longitude
        // axis) second.
        return MapCordinatesVo(
            BigDecimal.valueOf(z * sin(theta) + 0.006),
            BigDecimal.valueOf(z * cos(theta) + 0.0065)
        )
    }
}
