/*
 * Parses a String as Int, falling back to a truncated Double, so "3.7" gives 3.
 */
package com.dallelix.insurance.util

fun String.toIntValue() :Int {
    return try {
        Integer.parseInt(this)
    }catch (e:Exception){
        toDouble().toInt()
    }
}
