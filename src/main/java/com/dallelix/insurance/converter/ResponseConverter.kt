/*
 * Turns a raw HTTP response body into a BaseResponse for Retrofit. It first parses the body as a
 * BaseResponse and, if that throws, parses it as an UploadFileResponse and copies its fields
 * across. The parsed code then decides the result: "0000000" and "100" return the object, and
 * every other code is thrown as an exception carrying the message. Code "2013012" also opens the
 * login screen before throwing.
 */
package com.dallelix.insurance.converter

import android.content.Intent

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dallelix.insurance.appbase.HQAppManager
import com.dallelix.insurance.modulebase.BaseResponse
import com.dallelix.insurance.modulebase.UploadFileResponse
import com.dallelix.insurance.modules.appmain.activity.MainActivity
import com.dallelix.insurance.modules.appmain.jsonbean.MessageResponse
import com.dallelix.insurance.modules.usercenter.activity.LoginActivity
import com.dallelix.insurance.util.RxBus
import com.minofen.appbasemodule.utils.GsonUtil
import com.minofen.appbasemodule.utils.ZALog

import java.io.IOException

import okhttp3.ResponseBody

import retrofit2.Converter

object ResponseConverter : Converter<ResponseBody, BaseResponse> {

    private val TAG = "ResponseConverter"

    @Throws(IOException::class)
    override fun convert(value: ResponseBody): BaseResponse {
        val gson = Gson()
        // Starts with empty fields. On the fallback path only response, code and message are
        // overwritten, so the other fields stay empty.
        var notes = BaseResponse("", "", "", "", "", "", "", "", "", "",
                MessageResponse(""))
        // The body is read into a string once, because a ResponseBody can be consumed only once
        // and both parse attempts need the same text.
        val result = value.string()
        try {
            val type = object : TypeToken<BaseResponse>() {

            }.type
            ZALog.i(TAG, "convert" + "\t" + result)
            notes = gson.fromJson(result, type)
        } catch (e: Exception) {
            // Fall back to the upload response layout and copy its fields over
            val type = object : TypeToken<UploadFileResponse>() {

            }.type
            ZALog.i(TAG, "convert" + "\t" + result)
            val t: UploadFileResponse = gson.fromJson(result, type)
            // The nested response object is serialized back to JSON text because
            // BaseResponse.response is a String.
            val response = GsonUtil.gson.toJson(t.response)
            notes.response = response
            notes.code = t.code
            notes.message = t.message
        }

        when (notes.code) {
            "0000000", "100" -> return notes
            "2013012" -> {
                val context = HQAppManager.instance.getApplicationContext()
                val intent = Intent(context, LoginActivity::class.java)
                // NEW_TASK is required because the activity is started from the application
                // context rather than from an activity.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                RxBus.getInstance().send(MainActivity.LoginEvent())

                context.startActivity(intent)
            }
        }


        // Also reached after the login redirect, so the caller sees a failure for every code not
        // returned above.
        throw Exception(notes.message)
    }
}
