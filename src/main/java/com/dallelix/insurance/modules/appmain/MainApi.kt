/*
 * Declares the Retrofit endpoints the main module posts to. Each takes a prebuilt RequestBody or
 * multipart part map and returns an unparsed BaseResponse. Update checks, OCR and image upload
 * return RxJava Observables; every other call returns a coroutine Deferred to await.
 */
package com.dallelix.insurance.modules.appmain

import com.dallelix.insurance.modulebase.BaseResponse
import io.reactivex.Observable
import kotlinx.coroutines.Deferred
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PartMap

interface MainApi {

  /**
   * A leading slash makes Retrofit resolve the path from the host root, dropping any path in the
   * base URL. Paths without one, as for OCR and upload, are appended to the base URL's path.
   */
  @POST("/apiaccount/version/verify")
  fun checkUpdate(@Body body: RequestBody): Observable<BaseResponse>

  @POST("/apiaccount/isLogin")
  fun getHomeConfig(@Body body: RequestBody): Deferred<BaseResponse>

  @POST("/apiaccount/checkLogin")
  fun checkToken(@Body body: RequestBody): Deferred<BaseResponse>

  @POST("/apiaccount/home")
  fun getBand(@Body body: RequestBody): Deferred<BaseResponse>

  //未读消息检测
  @POST("/msgplat/app/user/msg/biz/list")
  fun checkMessagePrd(@Body body: RequestBody): Deferred<BaseResponse>

  /**
   * A full URL overrides the client's base URL, so this call reaches that host whatever base is
   * configured.
   */
  @POST("https://staging.insurer.example/msgplat/app/user/msg/biz/list")
  fun checkMessagePre(@Body body: RequestBody): Deferred<BaseResponse>


  /**
   * Same relative path as checkMessagePrd, so both go to whichever host the base URL names.
   */
  @POST("/msgplat/app/user/msg/biz/list")
  fun checkMessageTest(@Body body: RequestBody): Deferred<BaseResponse>

  /**
   * 数据字典同步
   */
  @POST("/mssbasic/app/dict/sync")
  fun getDict(@Body body: RequestBody): Deferred<BaseResponse>

  /**
   * 数据字典同步接口2
   */
  @POST("/mssbasic/app/dict/getAppDictSyncList")
  fun getDictList(@Body body: RequestBody): Deferred<BaseResponse>

  /**
   * OCR识别
   */
  @Headers("Cache-Control: max-age=640000")
  @POST("mssbasic/ocrIdentify")
  @Multipart
  fun ocrIdentify(
    @PartMap requestBodyMap: @JvmSuppressWildcards Map<String, RequestBody>
  ):Observable<BaseResponse>

  /**
   * 图片上传
   */
  @POST("mssbasic/uploadFile")
  @Multipart
  fun uploadImage(
    @PartMap requestBodyMap: @JvmSuppressWildcards Map<String, RequestBody>
  ):Observable<BaseResponse>

  /**
   * 获取微信分享数据
   */
  @POST("/msswxshare/elements/generate")
  fun getWechatData(@Body body: RequestBody): Deferred<BaseResponse>

  /**
   * 保存微信分享轨迹
   */
  @POST("/msswxshare/trail/save")
  fun setWechatShareTrail(@Body body: RequestBody): Deferred<BaseResponse>
}
