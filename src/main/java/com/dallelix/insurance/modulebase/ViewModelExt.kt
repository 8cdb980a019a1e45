/*
 * Builds JSON request bodies that wrap a caller's parameter with a common header, maps network
 * exceptions to user-facing messages, and creates Retrofit service instances. Both body builders
 * serialize the parameter with Gson, put it in a BaseRequestBean, pair it with
 * getBaseRequestHeaders, then serialize the resulting BaseBody as application/json.
 */
package com.dallelix.insurance.modulebase

import androidx.lifecycle.ViewModel

import cn.jpush.android.api.JPushInterface

import com.dallelix.insurance.appbase.HQAppManager
import com.dallelix.insurance.encryption.SM4Util
import com.dallelix.insurance.modules.usercenter.jsonbean.BaseBody
import com.dallelix.insurance.modules.usercenter.jsonbean.BaseRequestBean
import com.minofen.appbasemodule.utils.GsonUtil

import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

import javax.net.ssl.SSLHandshakeException

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

import retrofit2.HttpException

fun ViewModel.getEncryRequestBody(param: Any): RequestBody {
    val json = GsonUtil.gson.toJson(param)
    // The JSON is encoded with this fixed key, so the server must decode with the same key.
    val encodeData = SM4Util().encode(json, "YOUR_SM4_KEY_HEX")
    val headers = getBaseRequestHeaders()
    // Line breaks from the encoder are stripped before sending
    val request = BaseRequestBean(encodeData.replace("\n", ""))
    val body = BaseBody(headers, request)
    return GsonUtil.gson
        .toJson(body)
        .toRequestBody("application/json".toMediaTypeOrNull())
}

/**
 * Same path as getEncryRequestBody, but the parameter JSON is sent without encoding.
 */
fun ViewModel.getNomalRequestBody(param: Any): RequestBody {
    val json = GsonUtil.gson.toJson(param)
    val headers = getBaseRequestHeaders()
    val request = BaseRequestBean(json)
    val body = BaseBody(headers, request)
    return GsonUtil.gson
        .toJson(body)
        .toRequestBody("application/json".toMediaTypeOrNull())

}


fun ViewModel.getBaseRequestHeaders(): RequestBaseItem.BaseHeader {
    val header = RequestBaseItem.BaseHeader.getInstance()
    // If the context or registration lookup throws, the error is only printed and the header is
    // still returned with the app key already set.
    try {
        header.jpushAppKey = "YOUR_JPUSH_APP_KEY"
        val context = HQAppManager.instance.applicationContext
        header.jpushRegistrationId = JPushInterface.getRegistrationID(context)
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return header
}


fun handlerException(exception: Exception): String {
    exception.printStackTrace()
    // Only these transport failures get fixed messages; other exceptions use their own message, or
    // a default text when it is null.
    val msg = if (exception is SocketTimeoutException) {
        "连接超时,请重试！"
    } else if (exception is ConnectException) {
        "网络异常,请重试！"
    } else if (exception is HttpException) {
        "网络异常,请重试！"
    } else if (exception is UnknownHostException) {
        "网络异常,请检查网络！"
    } else if (exception is SSLHandshakeException) {
        "证书异常,请联系管理员！"
    } else {
        exception.message ?: "数据异常"
    }
    return msg
}


/**
 * Builds an implementation of the interface clazz from the Retrofit instance that RetrofitModule
 * supplies.
 */
fun <T> ViewModel.retrofit(clazz: Class<T>): T = RetrofitModule.getRetrofit().create(clazz)
