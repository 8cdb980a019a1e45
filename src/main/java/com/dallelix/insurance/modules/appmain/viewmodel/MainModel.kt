/*
 * A ViewModel that runs the main screen's server calls and publishes each result through its own
 * LiveData. Coroutine methods await MainApi calls and usually SM4-decode the response field before
 * parsing it, while checkUpdate, uploadImage and ocrIdentify return Observables for the caller to
 * subscribe to. Face verification starts with getAuthorization or downloadFacePhoto, which build a
 * 3DES-encrypted envelope, sign it with MD5 and POST it through OkHttp. The RespDataX that
 * getAuthorization yields is then passed to authorTecent for the liveness or face-compare call.
 * Dictionary sync lists server versions in getDictList, compares them with JSON files cached by
 * getJson, and refetches stale ones through getDict and saveJson.
 */
package com.dallelix.insurance.modules.appmain.viewmodel

import android.content.Context
import android.os.Build
import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.reflect.TypeToken
import com.dallelix.insurance.appbase.AppBuildConfig
import com.dallelix.insurance.appbase.HQAppManager
import com.dallelix.insurance.encryption.SM4Util
import com.dallelix.insurance.modulebase.BaseResponse
import com.dallelix.insurance.modulebase.ResponseBean
import com.dallelix.insurance.modulebase.getBaseRequestHeaders
import com.dallelix.insurance.modulebase.getEncryRequestBody
import com.dallelix.insurance.modulebase.getNomalRequestBody
import com.dallelix.insurance.modulebase.handlerException
import com.dallelix.insurance.modulebase.retrofit
import com.dallelix.insurance.modules.appmain.MainApi
import com.dallelix.insurance.modules.appmain.jsonbean.AppCommon
import com.dallelix.insurance.modules.appmain.jsonbean.AppCommonWrapper
import com.dallelix.insurance.modules.appmain.jsonbean.Authorization
import com.dallelix.insurance.modules.appmain.jsonbean.CheckUpdateRequest
import com.dallelix.insurance.modules.appmain.jsonbean.CheckUpdateResponse
import com.dallelix.insurance.modules.appmain.jsonbean.CommonObject
import com.dallelix.insurance.modules.appmain.jsonbean.DictCondition
import com.dallelix.insurance.modules.appmain.jsonbean.DictListRequestBody
import com.dallelix.insurance.modules.appmain.jsonbean.DictListRequestParam
import com.dallelix.insurance.modules.appmain.jsonbean.DictRequestBody
import com.dallelix.insurance.modules.appmain.jsonbean.DictRequestParam
import com.dallelix.insurance.modules.appmain.jsonbean.FaceAuthorizationRequest
import com.dallelix.insurance.modules.appmain.jsonbean.FaceCompareResult
import com.dallelix.insurance.modules.appmain.jsonbean.Header
import com.dallelix.insurance.modules.appmain.jsonbean.HomeConfigRequestBean
import com.dallelix.insurance.modules.appmain.jsonbean.LiveAuthorizationRequest
import com.dallelix.insurance.modules.appmain.jsonbean.LiveNessResult
import com.dallelix.insurance.modules.appmain.jsonbean.MessageResponse
import com.dallelix.insurance.modules.appmain.jsonbean.Objects
import com.dallelix.insurance.modules.appmain.jsonbean.OcrImageList
import com.dallelix.insurance.modules.appmain.jsonbean.OcrParam
import com.dallelix.insurance.modules.appmain.jsonbean.PackageList
import com.dallelix.insurance.modules.appmain.jsonbean.Packages
import com.dallelix.insurance.modules.appmain.jsonbean.ProductBean
import com.dallelix.insurance.modules.appmain.jsonbean.RecognizeObjects
import com.dallelix.insurance.modules.appmain.jsonbean.RecognizeResponse
import com.dallelix.insurance.modules.appmain.jsonbean.RespData
import com.dallelix.insurance.modules.appmain.jsonbean.RespDataX
import com.dallelix.insurance.modules.appmain.jsonbean.UploadImageParam
import com.dallelix.insurance.modules.usercenter.jsonbean.LoginResponseBean
import com.dallelix.insurance.modules.usercenter.jsonbean.UserProfile
import com.dallelix.insurance.util.DateUtil
import com.dallelix.insurance.util.MD5Tool
import com.dallelix.insurance.util.ThreeDES
import com.minofen.appbasemodule.utils.GsonUtil
import com.minofen.appbasemodule.utils.Utils
import com.minofen.appbasemodule.utils.ZALog
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.BufferedReader
import java.io.File
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.util.Date
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

/**
 * Holds no request state of its own: every call builds its request from UserProfile, the device
 * and the arguments, and reports only through the LiveData fields below.
 */
class MainModel : ViewModel() {
    val loginResult = MutableLiveData<LoginResponseBean>()
    val bandResult = MutableLiveData<ProductBean>()
    val messageResult = MutableLiveData<MessageResponse>()
    val downloadImageResult = MutableLiveData<String>()
    /**
     * Receives handlerException messages from the coroutine-based calls (getUserInfor, getBand,
     * checkToken).
     */
    val failure = MutableLiveData<String>()
    val authorizationResult = MutableLiveData<RespDataX>()
    val faceCompareResult = MutableLiveData<FaceCompareResult>()
    val liveNessResult = MutableLiveData<LiveNessResult>()
    /**
     * Error channel for the OkHttp-based face flow in getPostResponse and authorTecent; those
     * callbacks run off the main thread, so they use postValue.
     */
    val tencentFailure = MutableLiveData<String>()
    val ocrBankResult = MutableLiveData<String>()
    val ocrIDCardResult = MutableLiveData<String>()

    /**
     * Each access calls retrofit(...) again; whether that returns a shared instance is decided
     * inside retrofit.
     */
    val mainApi: MainApi
        get() = retrofit(MainApi::class.java)

    /**
     * 获取用户信息
     */
    fun getUserInfor(registionId: String) {
        // viewModelScope runs on the main dispatcher and is cancelled when the ViewModel is
        // cleared, so an in-flight request is dropped with the screen.
        viewModelScope.launch {
            try {
                val userProfile: UserProfile = UserProfile.get()
                val token = userProfile.token
                val requestBean = HomeConfigRequestBean(token, registionId)
                // The request body is built by getEncryRequestBody, and the reply carries its
                // payload SM4-encrypted in the response field.
                val data = mainApi.getHomeConfig(getEncryRequestBody(requestBean)).await()
                val response = SM4Util().decode(data.response, SM4_KEY)
                Log.d(TAG, "getUserInfor: $response")
                // Direct .value assignment works here because the coroutine resumes on the main
                // thread; the payload is decoded a second time for parsing.
                loginResult.value = GsonUtil.gson.fromJson(
                    SM4Util().decode(
                        data.response,
                        SM4_KEY
                    ), LoginResponseBean::class.java
                )
            } catch (e: Exception) {
                e.printStackTrace()
                // Both a failed call and a parse error end up here as one message on failure.
                failure.postValue(handlerException(e))
            }
        }
    }

    /**
     * 检查更新
     */
    fun checkUpdate(): Observable<CheckUpdateResponse> {
        // Stays empty when no user profile can be read, because the exception below is swallowed;
        // the update check still goes out.
        var mobile = ""
        try {
            val userProfile: UserProfile = UserProfile.get()
            mobile = userProfile.getUser().getMobile()
        } catch (e: Exception) {
        }
        val requestBean = CheckUpdateRequest(
            Utils.getPackageName(HQAppManager.instance.applicationContext),
            Utils.getAppVersion(HQAppManager.instance.applicationContext), mobile
        )
        // Nothing is sent until the caller subscribes. The map sits after observeOn, so SM4
        // decoding and Gson parsing run on the main thread, while subscribeOn moves the network
        // subscription to the io scheduler.
        return mainApi.checkUpdate(getEncryRequestBody(requestBean)).observeOn(
            AndroidSchedulers.mainThread()
        ).subscribeOn(Schedulers.io())
            .map { baseResponse: BaseResponse ->
                GsonUtil.gson.fromJson(
                    SM4Util().decode(
                        baseResponse.response,
                        SM4_KEY
                    ), CheckUpdateResponse::class.java
                )
            }
    }

    /**
     * Sends a plain body from getNomalRequestBody but still SM4-decodes the reply into ProductBean
     * for bandResult.
     */
    fun getBand() {
        viewModelScope.launch {
            try {
                val userProfile: UserProfile = UserProfile.get()
                val token = userProfile.token
                // Reuses the home-config request shape with an empty second field.
                val requestBean = HomeConfigRequestBean(token, "")
                val data = mainApi.getBand(getNomalRequestBody(requestBean)).await()
                bandResult.value = GsonUtil.gson.fromJson(
                    SM4Util().decode(
                        data.response,
                        SM4_KEY
                    ), ProductBean::class.java
                )
            } catch (e: Exception) {
                failure.postValue(handlerException(e))
            }
        }
    }

    /**
     * 检查是否有消息
     */
    fun checkMessage() {
        // Builds its JSON by hand inside AppCommonWrapper rather than through the shared body
        // helpers.
        viewModelScope.launch {
            try {
                val userProfile: UserProfile = UserProfile.get()
                val token = userProfile.token
                val appCommon = AppCommon(token, "1", "1")
                val json: String =
                    GsonUtil.gson.toJson(AppCommonWrapper(appCommon))
                val requestBody =
                    json.toRequestBody("application/json".toMediaTypeOrNull())
                // The build type picks the endpoint: "pre" and "prd" have their own, and any other
                // value, including an unknown one, falls to the test endpoint.
                val data = if (AppBuildConfig.getBuildType() == "pre") {
                    mainApi.checkMessagePre(requestBody).await()
                } else if (AppBuildConfig.getBuildType() == "prd") {
                    mainApi.checkMessagePrd(requestBody).await()
                } else {
                    mainApi.checkMessageTest(requestBody).await()
                }
                // On error nothing is posted to failure and messageResult keeps its old value; the
                // exception is only printed.
                messageResult.value = data.list
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 校验TOKEN是否有效
     */
    fun checkToken() {
        // The reply is discarded, so a valid token produces no signal; only an exception reaches
        // observers, through failure.
        viewModelScope.launch {
            try {
                val userProfile: UserProfile = UserProfile.get()
                val token = userProfile.token
                val requestBean = HomeConfigRequestBean(token, "")
                mainApi.checkToken(getNomalRequestBody(requestBean)).await()
            } catch (e: Exception) {
                failure.postValue(handlerException(e))
            }
        }
    }

    /**
     * 获取腾讯授权
     */
    @Throws(Exception::class)
    fun getAuthorization(faceCompareHash: String?, faceLiveHash: String?, imageId: String) {
        // Builds the signed envelope with request type AUTHOR; the decrypted RespDataX arrives
        // later on authorizationResult, or an error on tencentFailure.
        getPostResponse(
            AppBuildConfig.getHostUrl()
                .toString() + URL,
            getAuthorizationParams(faceCompareHash, faceLiveHash, imageId, AUTHOR), AUTHOR
        )
    }

    /**
     * 根据hash值下载标准照片
     */
    fun downloadFacePhoto(faceCompareHash: String, faceLiveHash: String, imageId: String) {
        // Same endpoint and envelope as getAuthorization, but the DOWNLOAD type makes
        // getPostResponse route the reply to downloadImageResult.
        getPostResponse(
            AppBuildConfig.getHostUrl()
                .toString() + URL,
            getAuthorizationParams(faceCompareHash, faceLiveHash, imageId, DOWNLOAD), DOWNLOAD
        )
    }

    /**
     * 获取腾讯授权参数
     */
    @Throws(Exception::class)
    fun getAuthorizationParams(
        faceCompareHash: String?,
        faceLiveHash: String?,
        imageId: String,
        requestType: String
    ): String {
        // The session token and device info go inside the encrypted payload rather than in
        // headers.
        val commonObject = CommonObject(
            "", Utils.getDeviceInfo(
                HQAppManager.instance.applicationContext
            ), "", UserProfile.get().token
        )
        val objects: Objects = Objects(commonObject, imageId, faceCompareHash, faceLiveHash, "tencent")
        val requestBean: RecognizeObjects = RecognizeObjects(objects)
        //加密后的请求报文
        val requestBeforeJson: String =
            ThreeDES.encode(GsonUtil.gson.toJson(requestBean), SIGN_KEY)
            .replace("\n", "")
        val dataTime: String = DateUtil.dateFormat(Date(), "yyyy-MM-dd HH:mm:ss")
        val uuid: String = UUID.randomUUID().toString()
        // A random UUID without hyphens gives a 32-character hex request id, unique per call.
        val requestId: String = uuid.replace("-", "")
        //请求报文
        val header: Header = Header(
            "0", COM_ID, "",
            "",
            "JYB", "", "",
            requestType,
            "", "", dataTime,
            requestId
        )
        // The encrypted payload goes in the third field of Packages; the second is left empty.
        val pack = Packages(header, "", requestBeforeJson)
        val packageList: PackageList = PackageList(pack)
        val recognizeRequest: RecognizeResponse =
            RecognizeResponse(packageList)
        // Produces the nested RecognizeResponse → PackageList → Packages JSON that getPostResponse
        // signs and sends as-is.
        return GsonUtil.gson.toJson(recognizeRequest)
    }

    /**
     * getPostResponse
     *
     * @param json json
     * @throws Exception 异常
     */
    @Throws(Exception::class)
    private fun getPostResponse(url: String, json: String, requestType: String) {
        // The MD5 signature is computed over the exact json string that becomes the body, keyed by
        // SIGN_KEY, so changing the body after this step would make it no longer match sign.
        val md5Signature: MD5Tool = MD5Tool(SIGN_KEY.toByteArray())
        val data: ByteArray = md5Signature.ComputeHash(json)
        val sign: String = MD5Tool.byte2hex(data)
        val buffer: StringBuffer = StringBuffer()
        val time: String = System.currentTimeMillis().toString() + ""
        // Produces a URL like host/path?sign=<hex>&com_id=<COM_ID>&time=<current millis>; only the
        // signature and time change between calls.
        buffer.append(url).append("?").append("sign=").append(sign).append("&").append("com_id=")
            .append(Companion.COM_ID).append("&")
            .append("time=").append(time)
        val url1: String = buffer.toString()
        // A new OkHttpClient is built for each call, with default timeouts.
        val client: OkHttpClient = OkHttpClient().newBuilder().build()
        val mediaType: MediaType? =
            "text/plain".toMediaTypeOrNull()
        val body: RequestBody =
            json.toRequestBody(mediaType)
        val request: Request = Request.Builder()
            .url(url1)
            .method("POST", body)
            .addHeader("Accept", "application/json, text/plain, */*")
            .addHeader("Accept-Language", "zh-CN,zh;q=0.9")
            .addHeader("Connection", "keep-alive")
            .addHeader("Content-Type", "text/plain")
            .build()
        // enqueue returns at once; both callbacks run on an OkHttp worker thread, which is why
        // results are posted rather than set.
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: okhttp3.Call, e: IOException) {
                tencentFailure.postValue("验签失败!")
                e.printStackTrace()
            }

            @Throws(IOException::class)
            override fun onResponse(call: Call, response: Response) {
                if (response.isSuccessful) {
                    // The body can be read only once, so it is captured here before parsing.
                    val data: String = response.body!!.string()
                    try {
                        val requestResp: RecognizeResponse =
                            GsonUtil.gson
                                .fromJson<RecognizeResponse>(
                                    data,
                                    object : TypeToken<RecognizeResponse?>() {}.getType()
                                )
                        // A responseCode of "0" marks success; any other code forwards the
                        // server's errorMessage to tencentFailure.
                        if ("0" == requestResp.packageList.packages.header.responseCode) {
                            // The reply payload is 3DES-decoded with the same SIGN_KEY used to
                            // encrypt the request.
                            val response: String =
                                ThreeDES.decode(
                                    requestResp.packageList.packages.response,
                                    SIGN_KEY
                                )
                            Log.d(TAG, "onResponse: $response")
                            val respData: RespData =
                                GsonUtil.gson.fromJson<RespData>(
                                    response,
                                    object : TypeToken<RespData?>() {}.getType()
                                )
                            // For downloads a non-empty image string is posted as is, and an empty
                            // one is posted as "", so observers always get an answer.
                            if (requestType == DOWNLOAD) {
                                if (respData.respData.image.length > 0) {
                                    downloadImageResult.postValue(respData.respData.image)
                                } else if (respData.respData.image.length == 0) {
                                    downloadImageResult.postValue("")
                                }
                            } else {
                                // Every type other than DOWNLOAD, which in practice means AUTHOR,
                                // is treated as an authorization reply.
                                authorizationResult.postValue(respData.respData)
                            }
                        } else {
                            tencentFailure.postValue(requestResp.packageList.packages.header.errorMessage)
                        }
                    } catch (e: Exception) {
                        // Any JSON or decryption failure in the success path is turned into the
                        // generic failure message.
                        tencentFailure.postValue("验签失败！")
                    }
                } else {
                    // A non-2xx reply is closed without reading its body, so no server detail
                    // reaches the message.
                    response.close()
                    tencentFailure.postValue("验签失败！")
                }
            }
        })
    }

    /**
     * 调用腾讯活体以及人脸
     */
    fun authorTecent(
        respDataX: RespDataX,
        liveAuthorizationRequest: LiveAuthorizationRequest?,
        faceAuthorizationRequest: FaceAuthorizationRequest?
    ) {
        // The endpoint can be overridden with the insurance.tencent.host system property and
        // otherwise defaults to the public face-recognition API host.
        val url: String = System.getProperty("insurance.tencent.host", "https://iai.tencentcloudapi.com/")
        val mediaType: MediaType? =
            "application/json,text/plain".toMediaTypeOrNull()
        var body: RequestBody? = null
        var auth: Authorization? = null
        // The body and the authorization headers come from whichever request is given; if both
        // are, the face request wins because it is assigned second.
        if (liveAuthorizationRequest != null) {
            val json = GsonUtil.gson.toJson(liveAuthorizationRequest)
            body = (json.toRequestBody(mediaType))
            auth = respDataX.liveAuthorization
        }
        if (faceAuthorizationRequest != null) {
            val json = GsonUtil.gson.toJson(faceAuthorizationRequest)
            body = (json.toRequestBody(mediaType))
            auth = respDataX.faceAuthorization
        }
        // With neither request supplied, nothing is sent and only the retry message is posted.
        if (body == null) {
            tencentFailure.postValue("数据异常，请重试!")
            return
        }
        // Action, version, region and the Authorization signature all come precomputed in
        // respDataX, so the caller must first obtain it through getAuthorization.
        val request: Request.Builder = Request.Builder()
            .url(url)
            .method("POST", body)
            .addHeader("Host", "iai.tencentcloudapi.com")
            .addHeader(
                "X-TC-Language",
                "zh-CN"
            )
            .addHeader("Connection", "keep-alive")
            .addHeader(
                "X-TC-RequestClient",
                "APIExplorer"
            )
            .addHeader("Content-Type", "application/json")
            .addHeader(
                "X-TC-Action",
                auth?.XTCAction!!
            )
            .addHeader("X-TC-Timestamp", respDataX.timestamp)
            .addHeader("X-TC-Version", auth?.XTCVersion!!)
            .addHeader("X-TC-Region", auth?.XTCRegion!!)
            .addHeader("Authorization", auth?.Authorization!!)
        // Unlike getPostResponse, this client sets a 30-second connect timeout.
        val client: OkHttpClient = OkHttpClient().newBuilder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .build()
        // Results are routed by which request argument was non-null, not by anything in the reply.
        client.newCall(request.build()).enqueue(object : Callback {
            override fun onFailure(call: okhttp3.Call, e: IOException) {
                e.printStackTrace()
                if (liveAuthorizationRequest != null) {
                    tencentFailure.postValue("活体检测失败!" + e.message)
                }
                if (faceAuthorizationRequest != null) {
                    tencentFailure.postValue("人脸识别失败!" + e.message)
                }
            }

            @Throws(IOException::class)
            override fun onResponse(call: okhttp3.Call, response: Response) {
                if (response.isSuccessful) {
                    // The body may be null; Gson then yields null, which is posted as a null
                    // result.
                    val responsebody: String? = response.body?.string()
                    ZALog.d(TAG, "onResponse: $responsebody")
                    try {
                        if (liveAuthorizationRequest != null) {
                            // With both requests supplied, the same body is parsed by both
                            // branches and posted to both LiveData.
                            val respData: LiveNessResult? =
                                GsonUtil.gson.fromJson<LiveNessResult>(
                                    responsebody,
                                    object : TypeToken<LiveNessResult?>() {}.getType()
                                )
                            ZALog.d(TAG, "onResponse: $respData")
                            liveNessResult.postValue(respData)
                        }
                        if (faceAuthorizationRequest != null) {
                            val respData: FaceCompareResult? =
                                GsonUtil.gson.fromJson<FaceCompareResult>(
                                    responsebody,
                                    object : TypeToken<FaceCompareResult?>() {}.getType()
                                )
                            ZALog.d(TAG, "onResponse: $respData")
                            faceCompareResult.postValue(respData)
                        }
                    } catch (e: Exception) {
                        if (liveAuthorizationRequest != null) {
                            tencentFailure.postValue("活体检测失败!" + e.message)
                            e.printStackTrace()
                        }
                        if (faceAuthorizationRequest != null) {
                            tencentFailure.postValue("人脸识别失败!" + e.message)
                            e.printStackTrace()
                        }
                    }
                } else {
                    // HTTP failures append the status message from the response to the per-type
                    // prefix.
                    response.close()
                    if (liveAuthorizationRequest != null) {
                        tencentFailure.postValue("活体检测失败!" + response.message)
                    }
                    if (faceAuthorizationRequest != null) {
                        tencentFailure.postValue("人脸检测失败!" + response.message)
                    }
                }
            }
        })
    }

    /**
     * Every text field is sent as its own multipart part, and the !! on each means a missing field
     * throws before any request is built.
     */
    fun uploadImage(params: UploadImageParam): Observable<BaseResponse> {
        Log.d(TAG, "uploadImage: $params")
        val bodyParams: HashMap<String, RequestBody> = HashMap()
        bodyParams["filetype"] =
            params.filetype!!.toRequestBody(
                "multipart/form-data".toMediaTypeOrNull()
            )
        bodyParams["relaid"] =
            params.relaid!!.toRequestBody("multipart/form-data".toMediaTypeOrNull())
        bodyParams["relatable"] =
            params.relatable!!.toRequestBody("multipart/form-data".toMediaTypeOrNull())
        bodyParams["reqsource"] =
            params.reqsource!!.toRequestBody("multipart/form-data".toMediaTypeOrNull())
        bodyParams["imglist"] =
            params.imglist!!.toRequestBody("multipart/form-data".toMediaTypeOrNull())
        bodyParams["operate"] =
            params.operate!!.toRequestBody("multipart/form-data".toMediaTypeOrNull())
        val file: File = File(params.file1!!)
        val requestImage: RequestBody =
            file.asRequestBody("image/jpg".toMediaTypeOrNull())
        // The key carries the filename inside it: for a file named a.jpg it reads file1";
        // filename="a.jpg, so when the key is written into name="…" the part becomes name="file1";
        // filename="a.jpg".
        bodyParams.put("file1\"; filename=\"" + file.name, requestImage)
        return mainApi.uploadImage(bodyParams)
    }

    /**
     * imgList arrives as a JSON string; it is parsed here only to decide which image files to
     * attach, and is also sent unchanged as a text part.
     */
    fun ocrIdentify(params: OcrParam): Observable<BaseResponse> {
        val bodyParams = java.util.HashMap<String, RequestBody>()
        Log.d(TAG, "ocrIdentify: $params")
        val imgList: OcrImageList = GsonUtil.gson
            .fromJson<OcrImageList>(
                params.imgList, object : TypeToken<OcrImageList?>() {}.type
            )
        bodyParams["businesssys"] =
            params.businesssys!!.toRequestBody(
                "multipart/form-data".toMediaTypeOrNull()
            )
        bodyParams["relaid"] =
            params.relaid!!.toRequestBody(
                "multipart/form-data".toMediaTypeOrNull()
            )
        bodyParams["relatable"] =
            params.relatable!!.toRequestBody(
                "multipart/form-data".toMediaTypeOrNull()
            )
        // deviceId, deviceModel and deviceOSAndVersion are filled from the device, not from
        // params.
        bodyParams["deviceId"] =
            Utils.getDeviceInfo(
                HQAppManager.instance.applicationContext
            )
                .toRequestBody("multipart/form-data".toMediaTypeOrNull())
        bodyParams["imgList"] =
            params.imgList!!.toRequestBody("multipart/form-data".toMediaTypeOrNull())
        bodyParams["deviceModel"] =
            Utils.getDeviceName().toRequestBody(("multipart/form-data").toMediaTypeOrNull())
        // Concatenated without a space, e.g. SDK level 33 gives "Android33".
        bodyParams["deviceOSAndVersion"] =
            ("Android" + Build.VERSION.SDK_INT).toRequestBody(
                ("multipart/form-data").toMediaTypeOrNull()
            )
        bodyParams["imgType"] =
            params.imgType!!.toRequestBody("multipart/form-data".toMediaTypeOrNull())
        bodyParams["leformid"] =
            params.leformid!!.toRequestBody("multipart/form-data".toMediaTypeOrNull())
        // A bank-card entry sends only fileBankCard; otherwise both fileFront and fileBack are
        // attached, using the same filename-in-key form as uploadImage.
        if (imgList.fileBankCard != null) {
            val file1 = File(params.fileBankCard)
            val requestImage1: RequestBody =
                file1.asRequestBody("image/jpg".toMediaTypeOrNull())
            bodyParams["fileBankCard\"; filename=\"" + file1.name] = requestImage1
        } else {
            val file2 = File(params.fileFront)
            val requestImage2: RequestBody =
                file2.asRequestBody("image/jpg".toMediaTypeOrNull())
            bodyParams["fileFront\"; filename=\"" + file2.name] = requestImage2
            val file3 = File(params.fileBack)
            val requestImage3: RequestBody =
                file3.asRequestBody("image/jpg".toMediaTypeOrNull())
            bodyParams["fileBack\"; filename=\"" + file3.name] = requestImage3
        }
        return mainApi.ocrIdentify(bodyParams)
    }

    /**
     * 重新拉取字典表
     */
    private fun getDict(dataKey: String, systemId: String, version: String) {
        // Asks for one dictionary key at a time; getDictList always passes version "0", which
        // requests the full entry.
        viewModelScope.launch {
            try {
                val dictCondition = DictCondition(dataKey, systemId, version)
                val conditions: MutableList<DictCondition> =
                    ArrayList()
                conditions.add(dictCondition)
                val dictRequestBody = DictRequestParam(conditions)
                val requestBean = DictRequestBody(
                    getBaseRequestHeaders(), dictRequestBody
                )
                val body = GsonUtil.gson.toJson(requestBean)
                    .toRequestBody("application/json".toMediaTypeOrNull())
                val data: BaseResponse = mainApi.getDict(body).await()
                Log.d(TAG, "getDict: " + data.response)
                // The raw response string is written to a private file named by dataKey, replacing
                // any older copy, and getJson reads that file on the next sync.
                saveJson(dataKey, data.response)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 获取字典同步表，本地缓存缺失或版本较旧时重新拉取
     */
    fun getDictList() {
        viewModelScope.launch {
            try {
                // "mss" is the fixed system id sent when listing dictionary versions.
                val dictRequestBody = DictListRequestParam("mss")
                val requestBean = DictListRequestBody(
                    getBaseRequestHeaders(), dictRequestBody
                )
                val body = GsonUtil.gson.toJson(requestBean)
                    .toRequestBody("application/json".toMediaTypeOrNull())
                val data: BaseResponse = mainApi.getDictList(body).await()
                val requestResp = data.response
                var responseBean: ResponseBean? =
                    GsonUtil.gson.fromJson<ResponseBean>(
                        requestResp, object : TypeToken<ResponseBean?>() {}.type
                    )
                // If the response has no dictSyncVoList, the !! below throws and the empty catch
                // ends the sync silently.
                val dictSyncVoList = responseBean?.dictSyncVoList
                for (dictSyncVo in dictSyncVoList!!) {
                    val resonseBean =
                        getJson(dictSyncVo.dataKey)
                    // A null cache means the file is missing or unparseable (getJson returns null
                    // in both cases), so the dictionary is fetched again.
                    if (resonseBean == null) {
                        getDict(dictSyncVo.dataKey, dictSyncVo.systemId, "0")
                    } else {
                        //本地缓存的版本号 (an occupation cache keeps it in occupation)
                        val oldVersion: Int = (resonseBean.dictionary?.get(0) ?: resonseBean.occupation)!!.version
                        var version = dictSyncVo.version.toInt()
                        ZALog.d(
                            TAG,
                            "getDictList: " + oldVersion.compareTo(version)
                        )
                        // Refetches only when the cache is older: cached 3 against server "5"
                        // gives compareTo -1 and a refetch, while equal or newer versions are
                        // skipped.
                        if (oldVersion.compareTo(version) < 0) {
                            getDict(dictSyncVo.dataKey, dictSyncVo.systemId, "0")
                        }
                    }
                }
            } catch (e: Exception) {
            }
        }
    }

    // 读取本地保存的json文件并转换成ResponseBean返回，失败时返回null
    suspend fun getJson(fileName: String): ResponseBean? {
        // Runs the file read on the IO dispatcher and awaits it, so a suspended caller gets the
        // parsed bean or null without blocking the main thread.
        val deferred = viewModelScope.async {
            return@async withContext(Dispatchers.IO) {
                try {
                    val stream =
                        HQAppManager.instance
                            .applicationContext
                            .openFileInput(fileName)
                    val bf = BufferedReader(InputStreamReader(stream))
                    //将json数据变成字符串
                    val stringBuilder = StringBuilder()
                    var line: String? = ""
                    // readLine drops the line breaks, which leaves the JSON content intact.
                    while (bf.readLine().also { line = it } != null) {
                        stringBuilder.append(line)
                    }
                    bf.close()
                    val dictBean: ResponseBean? =
                        GsonUtil.gson.fromJson<ResponseBean>(
                            stringBuilder.toString(),
                            object : TypeToken<ResponseBean?>() {}.type
                        )
                    dictBean
                } catch (e: Exception) {
                    // Any failure, including a missing file on first launch, is reported as null
                    // rather than thrown.
                    null
                }
            }
        }
        return deferred.await()
    }

    /**
     * 将json写入本地文件
     */
    @Throws(IOException::class)
    fun saveJson(fileName: String, json: String) {
        // MODE_PRIVATE truncates the existing file, and the finally block closes the writer even
        // when the write fails, while the IOException still reaches the caller.
        var osw: OutputStreamWriter? = null
        try {
            osw = OutputStreamWriter(
                HQAppManager.instance.applicationContext
                    .openFileOutput(fileName, Context.MODE_PRIVATE)
            )
            osw.write(json)
        } finally {
            osw?.close()
        }
    }

    /**
     * The keys, company id, endpoint path and request-type codes shared by the signing, encryption
     * and routing code above.
     */
    companion object {
        val TAG: String = MainModel::class.java.simpleName
        /**
         * Used both as the MD5 signing key and as the 3DES key for the request and reply payloads.
         */
        const val SIGN_KEY = "SIGN_KEY_PLACEHOLDER"
        private const val SM4_KEY = "SM4_KEY_PLACEHOLDER"
        private const val COM_ID = "COM_ID_PLACEHOLDER"
        /**
         * Appended to AppBuildConfig's host for the face flow in getAuthorization and
         * downloadFacePhoto.
         */
        private const val URL = "/com_ifp_ipartner/interfaceChannel"
        /**
         * AUTHOR and DOWNLOAD go into the envelope header, and getPostResponse also uses them to
         * choose which LiveData receives the reply.
         */
        private const val AUTHOR = "GETAUTHORIZATIONOFTENCENT"
        private const val DOWNLOAD = "DOWNLOADSTANDARDIMAGE"
    }
}
