/*
 * Runs face recognition for a web page request. onCreate decodes the JS parameters and the
 * captured photo, builds signed liveness and/or face-compare requests, and hands them to
 * recogenize. recogenize first gets the device location, then asks MainModel for an authorization
 * and chains MainModel's LiveData results, checking each score against the thresholds in the
 * parameters. When both checks are requested, liveness runs before comparison. Every outcome ends
 * in setResult, which packs the serialized TakeCompareJSResult into the returned intent and
 * finishes the activity. One run's callbacks all share the result object, its TencentResult and
 * the authorization timestamp.
 */
package com.dallelix.insurance.modules.FaceRecognize.activity

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.google.gson.reflect.TypeToken
import com.dallelix.insurance.R
import com.dallelix.insurance.appbase.ActivityBase
import com.dallelix.insurance.application.AppBaseApplication
import com.dallelix.insurance.modules.appmain.jsonbean.FaceAuthorizationRequest
import com.dallelix.insurance.modules.appmain.jsonbean.FaceCompareResult
import com.dallelix.insurance.modules.appmain.jsonbean.LiveAuthorizationRequest
import com.dallelix.insurance.modules.appmain.jsonbean.LiveNessResult
import com.dallelix.insurance.modules.appmain.jsonbean.RespDataX
import com.dallelix.insurance.modules.appmain.jsonbean.TakeCompareJSResult
import com.dallelix.insurance.modules.appmain.jsonbean.TencentResult
import com.dallelix.insurance.modules.appmain.viewmodel.MainModel
import com.dallelix.insurance.modules.usercenter.jsonbean.UserProfile
import com.dallelix.insurance.util.ImageUtil
import com.dallelix.insurance.util.V3Sign
import com.dallelix.insurance.util.toIntValue
import com.dallelix.insurance.webview.GPSData
import com.dallelix.insurance.webview.ZAWebView
import com.umeng.analytics.MobclickAgent
import com.minofen.appbasemodule.utils.GsonUtil
import com.minofen.appbasemodule.utils.Utils
import com.minofen.appbasemodule.utils.ZALog

import java.io.File

class RecognizingActivity : ActivityBase() {
    /**
     * Parsed from the jsParams extra in onCreate. Its params flags ("1" or "0") and score
     * thresholds drive every later branch, so it must be set before recogenize runs.
     */
    lateinit var takeCompareJsParam: ZAWebView.JSParam
    /**
     * Starts as the path extra and is then replaced by the processed image path. It is sent back
     * to the caller only on failure.
     */
    var pathCurrentFilePath = ""
    val isLocationSucceed = booleanArrayOf(false)

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recognizing)
        setActionBarTitle("人脸识别中")

        pathCurrentFilePath = intent.getStringExtra("path")
        takeCompareJsParam = GsonUtil.gson.fromJson<ZAWebView.JSParam>(
            intent.getStringExtra("jsParams"),
            object : TypeToken<ZAWebView.JSParam>() {

            }.type
        )


        // Standard photos are looked up per member under the external cache directory, as
        // cache/memberId/standardImageId.jpg.
        val standardDirPath = this.externalCacheDir!!.path + File.separator + this.getMemberId() + File.separator
        pathCurrentFilePath = ImageUtil.instance().getZooOcrImg(pathCurrentFilePath)
        val sourceSrcBase64 = ImageUtil.bitmapToBase64(pathCurrentFilePath)
        // Integer division floors to whole megabytes. A 1.9 MB file gives 1 and is not reported,
        // while a 2.5 MB file gives 2 and is.
        val currentFileSize = File(this.pathCurrentFilePath).length() / 1024 / 1024
        if (currentFileSize > 1) {
            MobclickAgent.onEvent(this, "LargePicture", "currentFileSize Size ==$pathCurrentFilePath" + "filesize==" + currentFileSize + "Build.MODEL" + Build.MODEL)
        }

        // 活体
        var livenessAuthorizationRequest: LiveAuthorizationRequest? = null

        var signLiveness: String? = null

        if (takeCompareJsParam.params?.hasFaceLive == "1") {
            // The data-URI prefix is stripped so only raw base64 goes into the request.
            livenessAuthorizationRequest = LiveAuthorizationRequest(sourceSrcBase64.replace("data:image/jpg;base64,", ""))
            ZALog.d("webview", "onActivityResult: " + GsonUtil.gson.toJson(livenessAuthorizationRequest))
            // The signature is the SHA-256 hex of the request's JSON form. It is passed to the
            // authorization call in recogenize.
            signLiveness = V3Sign.sha256Hex(GsonUtil.gson.toJson(livenessAuthorizationRequest))
        }

        // 人脸比对
        // 构建标准照
        var faceAuthorizationRequest: FaceAuthorizationRequest? = null

        var signCompare: String? = null

        if (takeCompareJsParam.params?.hasFaceCompare == "1") {
            var standardPhotoPath = standardDirPath + takeCompareJsParam.params?.standardImageId + ".jpg"

            val file = File(standardPhotoPath)
            // File.length() is 0 for a missing file, so this size check logs nothing before the
            // existence test below.
            val standardFileSize = file.length() / 1024 / 1024
            if (standardFileSize > 1) {
                MobclickAgent.onEvent(this, "LargePicture", "standardImageId Size ==" + takeCompareJsParam.params?.standardImageId + "filesize==" + standardFileSize)
            }


            // Without a standard photo the run stops here. A failure result with empty GPS data is
            // returned, and recogenize is never called.
            if (!file.exists()) {
                showResultInfo("暂无标准照,无法比对，请先生成标准照")
                val takeCompareJSResult = TakeCompareJSResult().apply {
                    resultCode = "-1"
                    resultMsg = "暂无标准照,无法比对，请先生成标准照"
                    GPSData = GPSData("", "", "")
                    wifiList = Utils.getWifiList(this@RecognizingActivity)
                    tencentResult = TencentResult()
                }
                this.setResult(GsonUtil.gson.toJson(takeCompareJSResult), true)
                return
            }
            val standardSrcBase64 = ImageUtil.bitmapToBase64(standardPhotoPath)
            val sourceSceneBase64 = standardSrcBase64.replace("data:image/jpg;base64,", "")
            val sourceModelBase64 = sourceSrcBase64.replace("data:image/jpg;base64,", "")
            // The captured photo is the model image and the stored standard photo is the scene
            // image.
            faceAuthorizationRequest = FaceAuthorizationRequest(sourceModelBase64, sourceSceneBase64)
            signCompare = V3Sign.sha256Hex(GsonUtil.gson.toJson(faceAuthorizationRequest))
        }

        recogenize(faceAuthorizationRequest, livenessAuthorizationRequest, signCompare, signLiveness)
    }

    /**
     * 获取会员id
     */
    private fun getMemberId(): String? {
        // Any exception while reading the profile chain leaves the id null.
        var memberId: String? = null
        try {
            val userProfile = UserProfile.get()
            memberId = userProfile.jybUser.member.memberId
        } catch (e: Exception) {
        }

        return memberId
    }

    /**
     * Overloads Activity.setResult and always reports RESULT_OK. Callers must read resultCode
     * inside the JSON to tell success from failure; isFailue only decides whether the photo path
     * is returned.
     */
    fun setResult(params: String, isFailue: Boolean) {
        val intent = Intent()
        intent.putExtra("takeCompareJsParam", params)
        if (isFailue) {
            intent.putExtra("path", pathCurrentFilePath)
        } else {
            intent.putExtra("path", "")

        }

        setResult(Activity.RESULT_OK, intent)
        // Each call finishes the activity, so the first callback that reaches here ends the run.
        finish()
    }


    fun recogenize(faceAuthorizationRequest: FaceAuthorizationRequest?, livenessAuthorizationRequest: LiveAuthorizationRequest?, signCompare: String?, signLiveness: String?) {

        // The view model is scoped to this activity, so every observer below watches the same
        // MainModel instance.
        val mainModel = ViewModelProviders.of(this).get(MainModel::class.java)
        val takeCompareJSResult = TakeCompareJSResult()
        val tencentResult = TencentResult()
        takeCompareJSResult.tencentResult = tencentResult

        (application as AppBaseApplication).getLocation({
            // Location success path: GPS data and the wifi list are recorded, and the result
            // defaults to success. Later callbacks overwrite that default on failure.
            takeCompareJSResult.GPSData = it
            // Filled from the authorization response and copied into tencentResult when a score
            // check fails.
            var timestamp = ""
            takeCompareJSResult.wifiList = Utils.getWifiList(this)
            takeCompareJSResult.apply {
                resultMsg = "成功"
                resultCode = "0"
            }
            // With both flags "0" there is nothing to verify, so success is returned without
            // requesting authorization.
            if (takeCompareJsParam.params!!.hasFaceCompare == "0") {
                if (takeCompareJsParam.params!!.hasFaceLive == "0") {
                    this.setResult(GsonUtil.gson.toJson(takeCompareJSResult), false)// 只有一个活体检测,并且识别成功，直接返回结果不走authorization
                    return@getLocation
                }
            }
            // The signatures of whichever requests were built (null otherwise) go with the
            // authorization request. The observers registered below, with this activity as
            // lifecycle owner, receive the outcomes.
            mainModel.getAuthorization(signCompare, signLiveness, takeCompareJsParam.params!!.standardImageId)
            // A failure message from the model ends the run with resultCode -1 and that message.
            mainModel.tencentFailure.observe(this, Observer<String> {
                takeCompareJSResult.apply {
                    resultMsg = it
                    resultCode = "-1"
                }
                this.setResult(GsonUtil.gson.toJson(takeCompareJSResult), true)
            })

            mainModel.authorizationResult.observe(this, Observer<RespDataX> { authorization ->
                if (authorization != null) {
                    timestamp = authorization.timestamp
                    tencentResult.sign = authorization.signKey
                    tencentResult.timestamp = authorization.timestamp
                    // When both checks are requested, the final branch sends liveness first.
                    // Comparison is started later from the liveness observer once liveness passes.
                    if (takeCompareJsParam.params!!.hasFaceCompare == "0") {
                        mainModel.authorTecent(authorization, livenessAuthorizationRequest, null)
                    } else if (takeCompareJsParam.params!!.hasFaceLive == "0") {
                        mainModel.authorTecent(authorization, null, faceAuthorizationRequest)
                    } else {
                        mainModel.authorTecent(authorization, livenessAuthorizationRequest, null)
                    }

                }
            })

            mainModel.liveNessResult.observe(this, Observer<LiveNessResult> { livenessVerifyResult ->
                if (livenessVerifyResult != null) {
                    // A missing score becomes "0", so it fails any positive threshold.
                    if (livenessVerifyResult.response!!.score == null) {
                        livenessVerifyResult.response!!.score = "0"
                    }
                    tencentResult.faceLiveResult = livenessVerifyResult.convert2TencentBean()

                    // Both values are compared through toIntValue. For example, if they read as 85
                    // and 80, 85 < 80 is false and the check passes; with 75 it fails with
                    // resultCode -1.
                    if (livenessVerifyResult.response!!.score!!.toIntValue() < takeCompareJsParam.params!!.faceLiveScore.toIntValue()) {
                        tencentResult.timestamp = timestamp
                        takeCompareJSResult.apply {
                            resultCode = "-1"
                            resultMsg = "分值不够"
                        }
                        this.setResult(GsonUtil.gson.toJson(takeCompareJSResult), true)
                    } else {
                        // Liveness alone was requested, so passing it finishes the run as a
                        // success.
                        if (takeCompareJsParam.params!!.hasFaceCompare == "0") {
                            this.setResult(GsonUtil.gson.toJson(takeCompareJSResult), false)
                        } else {
                            // Reuses the stored authorization to start the second step, face
                            // comparison.
                            mainModel.authorTecent(mainModel.authorizationResult.value!!, null, faceAuthorizationRequest)
                        }

                    }
                }
            })

            mainModel.faceCompareResult.observe(this, Observer<FaceCompareResult> { faceCompareResult ->
                if (faceCompareResult != null) {
                    if (faceCompareResult.response!!.score == null) {
                        faceCompareResult.response!!.score = "0"
                    }
                    // Same rule against faceCompareScore. The compare details are stored in
                    // tencentResult on both branches, so the caller sees them whether the check
                    // passes or fails.
                    if (faceCompareResult.response!!.score!!.toIntValue() < takeCompareJsParam.params!!.faceCompareScore.toIntValue()) {
                        tencentResult.timestamp = timestamp
                        takeCompareJSResult.apply {
                            resultCode = "-1"
                            resultMsg = "分值不够"
                        }
                        tencentResult.faceCompareResult = faceCompareResult.convert2TencentBean()
                        this.setResult(GsonUtil.gson.toJson(takeCompareJSResult), true)
                    } else {
                        tencentResult.faceCompareResult = faceCompareResult.convert2TencentBean()
                        this.setResult(GsonUtil.gson.toJson(takeCompareJSResult), false)
                    }
                }
            })


        }, {
            // If location fails, the run ends with resultCode -1 before any recognition request is
            // made.
            takeCompareJSResult.apply {
                resultMsg = "定位识别!"
                resultCode = "-1"
            }
            this.setResult(GsonUtil.gson.toJson(takeCompareJSResult), true)
        })

    }


}
