/*
 * Reports the SIM operator and mobile data state through TelephonyManager and ConnectivityManager.
 * Both lookup methods first call hasSim, which treats an empty SIM operator code as no SIM.
 * getSubscriptionOperatorType maps an operator code to a carrier name string, empty when unknown.
 * getCellularOperatorType maps the SIM operator code to a number and first checks mobile data
 * through a hidden ConnectivityManager method reached by reflection.
 */
package com.dallelix.insurance.util

import android.content.Context
import android.net.ConnectivityManager
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.util.Log

object TelephoneUtils {
    fun getSubscriptionOperatorType(context: Context): String {
        var opeType = ""
        if (!hasSim(context)) {
            return opeType
        }
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // Reads networkOperator, the network the phone is registered on, while
        // getCellularOperatorType reads simOperator from the card.
        val operator = tm.networkOperator
        when(operator){
            "46000", "46002", "46004", "46007" -> {
                // 中国移动
                opeType = "中国移动"
            }
            "46001", "46006", "46009" -> {
                // 中国联通
                opeType = "中国联通"
            }
            "46003", "46005", "46011" -> {
                // 中国电信
                opeType = "中国电信"
            }
            else -> {

            }
        }
        return opeType
    }

    /**
     * Returns -1 without a SIM, -2 when mobile data is off or cannot be read, 0 for an unlisted
     * code, and 1, 2 or 3 for the three listed code groups in order.
     */
    fun getCellularOperatorType(context: Context): Int {
        var opeType = -1
        if (!hasSim(context)) {
            return opeType
        }
        if (!isMobileDataEnabled(context)) {
            return -2
        }
        opeType = 0
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        val operator = tm.simOperator
        when(operator){
            "46000", "46002", "46004", "46007" -> {
                // 中国移动
                opeType = 1
            }
            "46001", "46006", "46009" -> {
                // 中国联通
                opeType = 2
            }
            "46003", "46005", "46011" -> {
                // 中国电信
                opeType = 3
            }
            else -> {

            }
        }
        return opeType
    }

    fun isMobileDataEnabled(context: Context): Boolean {
        var isMobileDataEnabled = false
        try {
            // getMobileDataEnabled 为隐藏接口，通过反射调用
            val method = ConnectivityManager::class.java.getDeclaredMethod("getMobileDataEnabled")
            method.isAccessible = true
            val connectivityManager = context
                .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // Any failure, including the method being absent, leaves the result false, which the
            // caller turns into -2.
            isMobileDataEnabled = method.invoke(
                connectivityManager
            ) as Boolean
        } catch (ignore: Throwable) {
            Log.d("isMobileDataEnabled", "Check mobile data encountered exception")
        }
        return isMobileDataEnabled
    }

    /**
     * 判断Sim卡是否可用
     */
    private fun hasSim(context: Context): Boolean {
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        val operator = tm.simOperator
        return !TextUtils.isEmpty(operator)
    }
}
