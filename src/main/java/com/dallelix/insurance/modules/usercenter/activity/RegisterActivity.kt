/*
 * Implements a registration screen that validates input, asks the view model for an SMS code or an
 * account, and reacts to its LiveData results. Taps on the code and register buttons run through
 * five-second click throttles into smsCaptha or register, and both end in view model calls. A
 * successful SMS result starts a background countdown thread that posts a message each second to
 * an EventHandler, which updates the code button on the main thread. The handler must exist before
 * any countdown, so onCreate builds it first; onDestroy interrupts the thread.
 */
package com.dallelix.insurance.modules.usercenter.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.os.SystemClock
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.dallelix.insurance.R
import com.dallelix.insurance.appbase.ActivityBase
import com.dallelix.insurance.modules.appmain.activity.MainActivity
import com.dallelix.insurance.modules.usercenter.jsonbean.UserProfile
import com.dallelix.insurance.modules.usercenter.viewmodel.UserCenterViewModel
import com.dallelix.insurance.util.StringUtils
import com.dallelix.insurance.widget.ClearEditText
import com.dallelix.insurance.widget.dialogfragment.PersonalInfoDialog
import com.jakewharton.rxbinding.view.RxView
import com.minofen.appbasemodule.utils.RxViewUtils
import com.minofen.appbasemodule.utils.Utils

import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit

class RegisterActivity : ActivityBase() {

    /**
     * Seconds left in the countdown; the worker thread decrements it and the handler reads it and
     * resets it to 60, so both threads share it.
     */
    @Volatile
    var time = 60
    lateinit var countDownThread: Thread
    lateinit var viewModel: UserCenterViewModel
    lateinit var mhandler: Handler

    var isChecked = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)
        // Built here, before the observers and click streams, because the countdown thread started
        // from the SMS observer posts to it; the no-argument Handler binds to the looper of this
        // thread.
        mhandler = EventHandler(this)
        setLeftBackPanel()
        setActionBarTitle("注册")
        initView()
        initViewModel()
    }

    fun initViewModel() {
        viewModel = ViewModelProviders.of(this).get(UserCenterViewModel::class.java)
        viewModel.registerResult.observe(this, Observer {
            showProgressDialog(false)

            // The token is stored before MainActivity starts, and the "from" extra carries the
            // simple class name "RegisterActivity"; finish removes this screen from the back
            // stack.
            UserProfile.saveFromToken(it.authInfo.token)

            val intent = Intent(this, MainActivity::class.java)
            intent.putExtra("from", RegisterActivity::class.java.simpleName)
            startActivity(intent)
            finish()

        })

        viewModel.failedMessage.observe(this, Observer {
            showProgressDialog(false)
            showResultInfo(it)
        })
        viewModel.smsResult.observe(this, Observer {
            showProgressDialog(false)

            // The countdown starts only after the server reports the code as sent, not when the
            // button is tapped.
            sendIdentifyingCode()
            showResultInfo("验证码已发送!")
        })
    }

    fun initView() {
        // throttleFirst passes the first tap and drops any further taps for five seconds, so a
        // double tap sends one request.
        RxView.clicks(findViewById<TextView>(R.id.tv_register))
                .throttleFirst(5, TimeUnit.SECONDS).subscribe { register() }

        RxView.clicks(findViewById<TextView>(R.id.tv_Register_Code))
                .throttleFirst(5, TimeUnit.SECONDS).subscribe { smsCaptha() }

        // Both password fields get the same space and special-character filters, so they can only
        // differ by what the user types.
        Utils.setEditTextInhibitInputSpace(findViewById<ClearEditText>(R.id.cet_passWord))
        Utils.setEditTextInhibitInputSpace(findViewById<ClearEditText>(R.id.cet_passWord_confirm))

        Utils.setEditTextInhibitInputSpeChat(findViewById<ClearEditText>(R.id.cet_passWord_confirm))
        Utils.setEditTextInhibitInputSpeChat(findViewById<ClearEditText>(R.id.cet_passWord))

        findViewById<TextView>(R.id.tv_register2_Login).setOnClickListener({
            val intent = Intent(this, LoginActivity::class.java)
            startActivity(intent)
        })

        RxViewUtils.rxClick(findViewById(R.id.tv_user_protocal))
                .subscribe {
                    showPersonalDialog("file:///android_asset/protocol.html")
                }

        RxViewUtils.rxClick(findViewById(R.id.tv_privacy_policy))
                .subscribe {
                    showPersonalDialog("file:///android_asset/privacy.html")
                }

        // The flag is read only by register, which refuses to proceed while it is false.
        findViewById<CheckBox>(R.id.cb_agree).setOnCheckedChangeListener { _, isChecked ->
            this@RegisterActivity.isChecked = isChecked
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The countdown thread holds this activity, so it stops with it.
        if (::countDownThread.isInitialized) {
            countDownThread.interrupt()
        }
    }

    /**
     * Shows a bundled asset page in a PersonalInfoDialog added under an empty fragment tag.
     */
    fun showPersonalDialog(url: String) {
        val dialog = PersonalInfoDialog()
        dialog.setUrl(url)
        dialog.show(supportFragmentManager, "")
    }

    companion object {
        // Message codes for the countdown handler
        var SENDING = -1
        var RESEND = -2
    }

    /**
     * Holds the activity through a WeakReference, so queued countdown messages do not keep the
     * screen reachable.
     */
    class EventHandler(r: RegisterActivity) : Handler() {

        private val wr = WeakReference(r)

        override fun handleMessage(msg: Message) {

            val activity = wr.get()
            // When the activity has been collected, activity and tvRegisterCode are null, so the
            // safe calls skip every update and the activity!! arguments are never evaluated.
            val tvRegisterCode: TextView? = activity?.findViewById(R.id.tv_Register_Code)
            if (msg.what == SENDING) {
                tvRegisterCode?.setTextColor(activity!!.resources.getColor(R.color.tvHihtColor))
                tvRegisterCode?.text = activity?.resources?.getString(R.string.count_down_message, activity.time)
            } else if (msg.what == RESEND) {
                // Resetting to 60 here means every new countdown starts from a full minute.
                activity?.time = 60
                tvRegisterCode?.setTextColor(activity!!.resources.getColor(R.color.blue))
                tvRegisterCode?.text = "获取验证码"
                tvRegisterCode?.isEnabled = true
            }
        }
    }

    /**
     * Requires the agreement box first, then runs checkInput with the code required, trims every
     * field, and sends both password fields to the view model.
     */
    private fun register() {

        if (!isChecked) {
            showResultInfo("注册前请阅读并同意用户协议和隐私政策")
            return
        }

        if (checkInput(false)) {
            showProgressDialog(true)
            val phoneValue = findViewById<ClearEditText>(R.id.cet_Register_Phone).text.toString().trim()
            val nameValue = findViewById<ClearEditText>(R.id.cet_Register_Name).text.toString().trim()
            val verify = findViewById<EditText>(R.id.cet_Register_Code).text.toString().trim()
            val passwordValue = findViewById<ClearEditText>(R.id.cet_passWord).text.toString().trim()
            val confirmPasswordValue = findViewById<ClearEditText>(R.id.cet_passWord_confirm).text.toString().trim()
            viewModel.register(
                    nameValue,
                    passwordValue,
                    confirmPasswordValue,
                    phoneValue,
                    verify
            )

        }
    }


    /**
     * Checks only the phone number (empty, then format) before the request; the name and passwords
     * are not needed for a code, and the "1" argument is passed through unchanged.
     */
    private fun smsCaptha() {
        val mPhoneNo = findViewById<ClearEditText>(R.id.cet_Register_Phone).text.toString().trim()

        if (Utils.isEmpty(mPhoneNo)) {
            showResultInfo(R.string.phoneNoNull)
            return
        }

        if (!StringUtils.judgePhoneNums(mPhoneNo)) {
            showResultInfo(R.string.phoneRule)
            return
        }
        showProgressDialog(true)

        viewModel.getSmsCaptcha(mPhoneNo, "1")
    }


    /**
     * Checks run in a fixed order and stop at the first failure, showing one message: phone or
     * name empty, password rule, confirmation rule, mismatch, phone format, then an empty code
     * unless isSendIdentifying is true.
     */
    fun checkInput(isSendIdentifying: Boolean): Boolean {
        val phoneValue = findViewById<ClearEditText>(R.id.cet_Register_Phone).text.toString().trim()
        val nameValue = findViewById<ClearEditText>(R.id.cet_Register_Name).text.toString().trim()

        if (Utils.isEmpty(phoneValue) || Utils.isEmpty(nameValue)) {
            showResultInfo("手机号码、注册人姓名输入为空")
            return false
        }

        // A non-empty string from checkPassWord is treated as a failure and shown to the user
        // as-is.
        if (StringUtils.checkPassWord(findViewById<ClearEditText>(R.id.cet_passWord).text.toString().trim()).isNotEmpty()) {
            showResultInfo(StringUtils.checkPassWord(findViewById<ClearEditText>(R.id.cet_passWord).text.toString().trim()))
            return false
        }

        if (StringUtils.checkPassWord(findViewById<ClearEditText>(R.id.cet_passWord_confirm).text.toString().trim()).isNotEmpty()) {
            showResultInfo(StringUtils.checkPassWord(findViewById<ClearEditText>(R.id.cet_passWord_confirm).text.toString().trim()))
            return false
        }

        val password = findViewById<ClearEditText>(R.id.cet_passWord).text.toString().trim()
        val confirmPsd = findViewById<ClearEditText>(R.id.cet_passWord_confirm).text.toString().trim()

        if (password != confirmPsd) {
            showResultInfo("输入的两次密码不一致")
            return false
        }

        if (!StringUtils.judgePhoneNums(phoneValue)) {
            showResultInfo(R.string.phoneRule)
            return false
        }
        if (!isSendIdentifying) {
            val verify = findViewById<EditText>(R.id.cet_Register_Code).text.toString().trim()
            // With register passing false, an empty code fails even when every other field is
            // valid.
            if (verify.isNotEmpty()) {
                return true
            }
            showResultInfo("验证码为空")
            return false
        }
        return true

    }


    private fun sendIdentifyingCode() {
        updateIdentifyingCode()
    }

    private fun updateIdentifyingCode() {
        // The button is disabled at once so it cannot start a second countdown while this one
        // runs.
        findViewById<TextView>(R.id.tv_Register_Code).setTextColor(resources.getColor(R.color.tvHihtColor))
        findViewById<TextView>(R.id.tv_Register_Code).isEnabled = false
        findViewById<TextView>(R.id.tv_Register_Code).text = resources.getString(R.string.count_down_message, time)
        countDownThread = object : Thread() {
            override fun run() {
                // With time at 60, SENDING is posted for 60, 59, and so on down to 1, one second
                // apart; after the last sleep time reaches 0, the loop ends and RESEND follows.
                // SystemClock.sleep does not throw on interrupt but keeps the flag, so an
                // interrupt ends the loop at the next check.
                while (time > 0 && !isInterrupted) {
                    mhandler.sendEmptyMessage(SENDING)
                    if (time <= 0) {
                        break
                    }
                    SystemClock.sleep(1000)
                    time--
                }
                // Sent whether the loop ran out or was interrupted; the handler skips the update
                // if the activity has been collected.
                mhandler.sendEmptyMessage(RESEND)
            }
        }
        countDownThread.start()
    }

}
