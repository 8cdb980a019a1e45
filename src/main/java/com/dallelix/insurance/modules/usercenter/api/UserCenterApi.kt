package com.dallelix.insurance.modules.usercenter.api

import com.dallelix.insurance.modulebase.BaseResponse
import kotlinx.coroutines.Deferred
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Account calls. Each body is an SM4-encoded envelope; the login path carries "login", so the
 * client signs it.
 */
interface UserCenterApi {

  @POST("/apiaccount/login")
  fun loginAsync(@Body body: RequestBody): Deferred<BaseResponse>

  @POST("/apiaccount/register")
  fun registerUser(@Body body: RequestBody): Deferred<BaseResponse>

  @POST("/apiaccount/password/reset")
  fun setPassword(@Body body: RequestBody): Deferred<BaseResponse>

  @POST("/apiaccount/logout")
  fun loginOut(@Body body: RequestBody): Deferred<BaseResponse>

  @POST("/apiaccount/sms/captcha")
  fun getSmsCaptcha(@Body body: RequestBody): Deferred<BaseResponse>
}
