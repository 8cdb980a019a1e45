/*
 * Formats a date with the given pattern and default locale, using a fresh SimpleDateFormat on each
 * call.
 */
package com.dallelix.insurance.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DateUtil {
    fun dateFormat(date: Date, pattern: String): String =
        SimpleDateFormat(pattern, Locale.getDefault()).format(date)
}
