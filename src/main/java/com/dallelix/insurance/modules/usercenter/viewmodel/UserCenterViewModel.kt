/*
 * Runs the account flows (login, password change, registration, logout and SMS captcha) and
 * publishes their outcomes through LiveData fields that the UI observes. Each call builds a
 * request bean, wraps it with getEncryRequestBody, and awaits the Retrofit call inside
 * viewModelScope. Login, register and logout responses are SM4-decoded; login and register are
 * then parsed with Gson. Any exception is turned into text by handlerException and posted to the
 * single shared failedMessage, so observers of any result must also watch that field. The calls
 * keep no state between them and can be made in any order.
 */
package com.dallelix.insurance.modules.usercenter.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.dallelix.insurance.encryption.SM3Digest
import com.dallelix.insurance.encryption.SM4Util
import com.dallelix.insurance.modulebase.getEncryRequestBody
import com.dallelix.insurance.modulebase.handlerException
import com.dallelix.insurance.modulebase.retrofit
import com.dallelix.insurance.modules.usercenter.api.UserCenterApi
import com.dallelix.insurance.modules.usercenter.jsonbean.LoginOutBean
import com.dallelix.insurance.modules.usercenter.jsonbean.LoginRequestBean
import com.dallelix.insurance.modules.usercenter.jsonbean.LoginResponseBean
import com.dallelix.insurance.modules.usercenter.jsonbean.PassWordRequestBean
import com.dallelix.insurance.modules.usercenter.jsonbean.RegisterRequestBean
import com.dallelix.insurance.modules.usercenter.jsonbean.RegisterResponseBean
import com.dallelix.insurance.modules.usercenter.jsonbean.SmsCaptchaRequestBean
import com.dallelix.insurance.modules.usercenter.jsonbean.UserProfile
import com.minofen.appbasemodule.utils.GsonUtil
import com.minofen.appbasemodule.utils.Utils

import kotlinx.coroutines.launch

class UserCenterViewModel : ViewModel() {

    /**
     * Set to "1" only when the SMS request finishes without throwing; the response body itself is
     * never read.
     */
    val smsResult: MutableLiveData<String> = MutableLiveData()
    val loginResult: MutableLiveData<LoginResponseBean> = MutableLiveData()
    val logOutResult: MutableLiveData<String> = MutableLiveData()
    val registerResult: MutableLiveData<RegisterResponseBean> = MutableLiveData()
    val passwordResult: MutableLiveData<String> = MutableLiveData()
    val failedMessage: MutableLiveData<String> = MutableLiveData()

    /**
     * Resolved through retrofit() again on every read rather than kept in a backing field.
     */
    val retrofitApi: UserCenterApi
        get() = retrofit(UserCenterApi::class.java)

    fun login(loginId: String, password: String, captcha: String,flag:String) {
        // The plain password never enters the bean: its MD5 string is signed with SM3 over UTF-8,
        // and that signature is what gets sent.
        val sm3Sign = SM3Digest.getSM3Sign(Utils.getMD5(password), "utf-8")
        val loginRequestBean = LoginRequestBean(loginId, sm3Sign, captcha,flag)
        viewModelScope.launch {
            try {
                val response =
                    retrofitApi.loginAsync(this@UserCenterViewModel.getEncryRequestBody(loginRequestBean))
                        .await()
                // The response's response field holds SM4-encrypted text, which is decoded with a
                // fixed key into JSON. A decode or parse error throws into the catch, so
                // loginResult keeps its previous value.
                val json =
                    SM4Util().decode(response.response, "SM4_KEY_PLACEHOLDER")
                // viewModelScope runs on the main dispatcher, so the value can be assigned
                // directly here, while errors use postValue.
                loginResult.value =
                    GsonUtil.gson.fromJson(json, LoginResponseBean::class.java) as LoginResponseBean
            } catch (e: Exception) {
                failedMessage.postValue(handlerException(e))
            }

        }
    }

    fun setPassWord(
        loginId: String,
        oldPassword: String,
        captcha: String,
        newPassword: String,
        confirmPassword: String,
        phone: String,
        flag:String
    ) {
        val newPasswordSign = SM3Digest.getSM3Sign(Utils.getMD5(newPassword), "utf-8")
        val confirmPasswordSign = SM3Digest.getSM3Sign(Utils.getMD5(confirmPassword), "utf-8")
        // oldPassword is not forwarded; an empty string fills that slot in the bean, and only the
        // two SM3-signed new passwords are sent.
        val passWordRequestBean =
            PassWordRequestBean(loginId, "", captcha, newPasswordSign, confirmPasswordSign, phone,flag)
        viewModelScope.launch {
            try {
                val response = retrofitApi.setPassword(
                    this@UserCenterViewModel.getEncryRequestBody(passWordRequestBean)
                ).await()
                // Unlike login, this result is published as received, without SM4 decoding.
                passwordResult.value = response.response
            } catch (e: Exception) {
                failedMessage.postValue(handlerException(e))
            }
        }
    }

    fun register(
        realName: String,
        password: String,
        confirmPassword: String,
        mobilePhone: String,
        verifyCode: String
    ) {
        // Registration uses MD5 only, without the SM3 signing step that login and setPassWord add.
        val passwordMd5 = Utils.getMD5(password)
        val confirmPasswordMd5 = Utils.getMD5(confirmPassword)
        val registerRequestBean = RegisterRequestBean(realName, passwordMd5, confirmPasswordMd5, mobilePhone, verifyCode)
        viewModelScope.launch {
            try {
                val response = retrofitApi.registerUser(getEncryRequestBody(registerRequestBean))
                    .await()
                registerResult.value = (GsonUtil.gson.fromJson(
                    SM4Util().decode(
                        response.response,
                        "SM4_KEY_PLACEHOLDER"
                    ), RegisterResponseBean::class.java
                ) as RegisterResponseBean)
            } catch (e: Exception) {
                failedMessage.postValue(handlerException(e))
            }
        }
    }

    fun getImgCaptcha() {

    }

    fun logOut() {
        // The token is read once, at call time, before the coroutine starts.
        val userToken = UserProfile.get().userToken
        val loginOutBean = LoginOutBean(userToken)
        viewModelScope.launch {
            try {
                val response = retrofitApi.loginOut(getEncryRequestBody(loginOutBean)).await()
                // The decoded plain string is published as is, without Gson parsing.
                logOutResult.value = SM4Util().decode(
                    response.response,
                    "SM4_KEY_PLACEHOLDER"
                )
            } catch (e: Exception) {
                failedMessage.postValue(handlerException(e))
            }
        }
    }

    fun getSmsCaptcha(mobilePhone: String, flag: String) {
        val smsCaptchaRequestBean = SmsCaptchaRequestBean(mobilePhone, flag)
        viewModelScope.launch {
            try {
                // The awaited result is discarded; reaching the next line means the request
                // succeeded.
                retrofitApi.getSmsCaptcha(getEncryRequestBody(smsCaptchaRequestBean)).await()
                smsResult.value = "1"
            } catch (e: Exception) {
                failedMessage.postValue(handlerException(e))
            }
        }
    }

    companion object {
        /**
         * Declared as var, so any code can reassign it.
         */
        var TAG = UserCenterViewModel::class.java.simpleName
    }
}
