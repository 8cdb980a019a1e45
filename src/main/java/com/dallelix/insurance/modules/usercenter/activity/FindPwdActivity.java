/*
 * Password-reset screen: the user enters a phone number, asks for an SMS code, then submits the
 * code with a new password typed twice. Input is checked locally before each request to
 * UserCenterViewModel. Its LiveData results are observed to close the progress dialog and show a
 * message, and on success the screen returns to LoginActivity after two seconds. Asking for a code
 * starts a background thread that counts the shared time field down once per second and posts
 * SENDING and RESEND messages to EventHandler. The handler updates the code button on the main
 * thread and resets time to 60, and onDestroy interrupts the thread.
 */
package com.dallelix.insurance.modules.usercenter.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.dallelix.insurance.R;
import com.dallelix.insurance.appbase.ActivityBase;
import com.dallelix.insurance.modules.usercenter.viewmodel.UserCenterViewModel;
import com.dallelix.insurance.util.StringUtils;
import com.dallelix.insurance.widget.ClearEditText;
import com.minofen.appbasemodule.ui.ActionBarPanel;
import com.minofen.appbasemodule.utils.Utils;
import com.minofen.appbasemodule.utils.ZALog;

import java.lang.ref.WeakReference;

/**
 * Description: 找回密码
 */
public class FindPwdActivity extends ActivityBase implements View.OnClickListener {
    static final int PANEL_BACK = 0;
    Activity myActivity;
    ActionBarPanel.BasePanelAdapter left_panel;
    //注册验证码
    private EditText etMsgCodeValue;
    //手机布局
    private View phone;
    //新密码布局
    private View newPwd;
    //确认密码布局
    private View confirmPwd;
    //手机
    private ClearEditText etphoneValue;
    //密码
    private ClearEditText etNewPwdValue;
    //确认密码
    private ClearEditText etConfirmPwdValue;
    //获取验证码
    private TextView tvIdentifyingCode;
    //确认
    private TextView tvConfirm;
    /**
     * Message codes for EventHandler: SENDING redraws the countdown text and RESEND restores the
     * button.
     */
    private static final int SENDING = -1;
    private static final int RESEND = -2;
    private static final int ERROR_CODE_MOBILE_ERROR = 110;
    UserCenterViewModel userCenterViewModel;

    //计时
    private volatile int time = 60;
    /**
     * The time field above is volatile because this thread decrements it while EventHandler reads
     * and resets it on the main thread.
     */
    private Thread countDownThread;
    /**
     * An EventHandler that holds the activity only weakly, so messages still queued do not keep a
     * finished activity reachable.
     */
    private Handler mhandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_findpwd);
        this.myActivity = this;

        showActionBar(true);
        setActionBarTitle("找回密码");
        setLeftBackPanel();
        initView();
        initViewModel();
    }

    private void initViewModel() {
        userCenterViewModel = ViewModelProviders.of(this).get(UserCenterViewModel.class);
        // Each observer first hides the progress dialog that the matching request showed.
        userCenterViewModel.getPasswordResult().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                showProgressDialog(false);
                showResultInfo("修改成功");
                //成功型跳转
                FindPwdActivity.this.mhandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        {
                            // CLEAR_TOP closes any activities above an existing LoginActivity in
                            // the task before showing it, and this screen also finishes itself.
                            Intent intent = new Intent(FindPwdActivity.this, LoginActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                        }
                    }
                }, 2000);
            }
        });
        // The failure text from the view model is shown as it is; a running countdown is not
        // stopped by a failure.
        userCenterViewModel.getFailedMessage().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                showProgressDialog(false);
                showResultInfo(s);

            }
        });
        userCenterViewModel.getSmsResult().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                showProgressDialog(false);
                // The code button stays disabled until the countdown thread sends RESEND.
                showResultInfo("短信发送成功!");
            }
        });
    }

    private void initView() {
        this.tvIdentifyingCode = findViewById(R.id.tv_identifyingCode);
        this.etMsgCodeValue = findViewById(R.id.et_msgCodevalue);
        this.phone = findViewById(R.id.phone);
        this.newPwd = findViewById(R.id.newPwd);
        this.confirmPwd = findViewById(R.id.confirmPwd);

        this.tvConfirm = findViewById(R.id.tv_confirm);
        // Each of the three row layouts holds its own inner et_value view, so each field is looked
        // up inside its row and not in the whole activity.
        this.etNewPwdValue = this.newPwd.findViewById(R.id.et_value);
        this.etConfirmPwdValue = this.confirmPwd.findViewById(R.id.et_value);
        this.etphoneValue = this.phone.findViewById(R.id.et_value);

        etNewPwdValue.setHint("请输入密码,至少六位数(数字，字母)");
        etConfirmPwdValue.setHint("确认密码");
        etphoneValue.setHint("请输入您的手机号");

        setInputRule(etphoneValue, 11);
        setInputRule(etNewPwdValue, 12);
        setInputRule(etConfirmPwdValue, 12);
        setInputRule(etMsgCodeValue, 6);


        // setInputRule gave these fields a plain text input type, so the masking comes from this
        // transformation method.
        etNewPwdValue.setTransformationMethod(PasswordTransformationMethod.getInstance());
        etConfirmPwdValue.setTransformationMethod(PasswordTransformationMethod.getInstance());
        this.tvConfirm.setOnClickListener(this);
        this.tvIdentifyingCode.setOnClickListener(this);
        // This must exist before any click, because the countdown thread and the password observer
        // post to it.
        this.mhandler = new EventHandler(this);
        this.confirmPwd.findViewById(R.id.divider).setVisibility(View.GONE);

        setImageCaptcha();
    }

    private void setImageCaptcha() {
    }


    /**
     * Gives a field a plain text input type and a single length filter, then uses the Utils
     * helpers to block spaces and punctuation.
     */
    private void setInputRule(EditText editText, int maxLength) {
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        //禁止输入空格
        Utils.setEditTextInhibitInputSpace(editText);
        //禁止输入标点符号
        Utils.setEditTextInhibitInputSpeChat(editText);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes this screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            finish();
        }
        return false;
    }


    /**
     * Checks run in a fixed order and stop at the first failure, with one message: empty phone,
     * code, new password and confirmation, then phone format, mismatch, and last the rules of
     * StringUtils.checkPassWord, whose non-empty result is the error text. For example, a filled
     * phone and code with passwords "abc123" and "abc124" pass the empty checks and stop at the
     * mismatch message.
     */
    private void userFindPwd() {
        String phoneValue = etphoneValue.getText().toString().trim();
        String newPwdValue = etNewPwdValue.getText().toString().trim();
        String confirmPwdValue = etConfirmPwdValue.getText().toString().trim();
        String msgCodeValue = etMsgCodeValue.getText().toString().trim();

        if (TextUtils.isEmpty(phoneValue)) {
            showResultInfo("手机号不能为空");
            return;
        }
        if (TextUtils.isEmpty(msgCodeValue)) {
            showResultInfo("短信验证码不能为空");
            return;
        }
        if (TextUtils.isEmpty(newPwdValue)) {
            showResultInfo("新密码不能为空");
            return;
        }
        if (TextUtils.isEmpty(confirmPwdValue)) {
            showResultInfo("确认密码不能为空");
            return;
        }

        if (!Utils.isEmpty(phoneValue) && !StringUtils.judgePhoneNums(phoneValue)) {
            showResultInfo(com.dallelix.insurance.R.string.phoneRule);
            return;
        }

        if (!newPwdValue.equals(confirmPwdValue)) {
            showResultInfo("两次密码不一致");
            return;
        }

        String pwdError = StringUtils.checkPassWord(newPwdValue);
        if (!Utils.isEmpty(pwdError)) {
            showResultInfo(pwdError);
            return;
        }

        showProgressDialog(true);
        // The phone number is passed in two argument positions with an empty string in the second,
        // and "2" is the same value sendIdentifyingCode sends with its SMS request.
        userCenterViewModel.setPassWord(phoneValue, "", msgCodeValue, newPwdValue, confirmPwdValue, phoneValue, "2");
    }


    @Override
    public void onClick(View v) {
        // Only the confirm and code buttons have this listener set, so any other id does nothing.
        int id = v.getId();
        if (id == R.id.tv_confirm) {
            userFindPwd();
        } else if (id == R.id.tv_identifyingCode) {
            //发送验证码
            sendIdentifyingCode();

        }
    }

    /**
     * The countdown starts before the SMS request returns. Success and failure only show their
     * message, and the countdown runs on.
     */
    private void sendIdentifyingCode() {
        String phoneValue = etphoneValue.getText().toString().trim();

        if (Utils.isEmpty(phoneValue)) {
            showResultInfo("手机号码输入为空");
            return;
        }
        if (!StringUtils.judgePhoneNums(phoneValue)) {
            showResultInfo(com.dallelix.insurance.R.string.phoneRule);
            return;
        }
        // The button is disabled here before the request goes out, so a second tap cannot start
        // another countdown thread while one runs.
        updateIdentifyingCode();
        showProgressDialog(true);
        userCenterViewModel.getSmsCaptcha(phoneValue, "2");
    }

    /**
     * Shows the starting count, disables the button, then starts a thread. While time is above
     * zero the thread posts SENDING, sleeps one second and decrements. Starting from 60, the
     * button shows 60 down to 1 for about a second each, then RESEND follows once time reaches 0.
     */
    private void updateIdentifyingCode() {
        this.tvIdentifyingCode.setTextColor(getResources().getColor(R.color.tvHihtColor));
        this.tvIdentifyingCode.setEnabled(false);
        this.tvIdentifyingCode.setText(getResources().getString(R.string.count_down_message, this.time));
        countDownThread = new Thread() {
            @Override
            public void run() {
                // SystemClock.sleep does not throw on interrupt, so an interrupt from onDestroy is
                // noticed at this check, up to a second later.
                while (time > 0 && !isInterrupted()) {
                    FindPwdActivity.this.mhandler.sendEmptyMessage(SENDING);
                    if (time <= 0) {
                        break;
                    }
                    SystemClock.sleep(1000);
                    time--;

                }
                // RESEND is sent after a normal end and after an interrupt alike. If the activity
                // has been collected by then, EventHandler finds a null reference and ignores it.
                FindPwdActivity.this.mhandler.sendEmptyMessage(RESEND);
            }
        };
        countDownThread.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The countdown thread holds this activity, so it stops with it.
        if (countDownThread != null) {
            countDownThread.interrupt();
        }
    }

    @Override
    protected boolean needQueryTaskState() {
        return false;
    }

    /**
     * A static class with a weak reference, so pending messages do not hold the activity; each
     * message first checks that the activity still exists.
     */
    public static class EventHandler extends Handler {
        private WeakReference<FindPwdActivity> wr;

        /**
         * The no-argument Handler constructor binds to the looper of the creating thread, here the
         * main thread in initView, so messages sent from the countdown thread are handled on the
         * main thread.
         */
        public EventHandler(FindPwdActivity activity) {
            wr = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            FindPwdActivity fpa = wr.get();
            if (fpa == null) {
                return;
            }
            TextView tvIdentifyingCode = fpa.tvIdentifyingCode;
            if (msg.what == SENDING) {
                //计时
                tvIdentifyingCode.setTextColor(fpa.getResources().getColor(R.color.tvHihtColor));
                // Reads time when the message is handled, which may already be lower than when
                // SENDING was posted.
                String counter = fpa.getResources().getString(R.string.count_down_message, fpa.time);

                ZALog.i(counter);
                tvIdentifyingCode.setText(counter);
            } else if (msg.what == RESEND) {
                //重发
                fpa.time = 60;
                tvIdentifyingCode.setTextColor(fpa.getResources().getColor(R.color.orange));
                tvIdentifyingCode.setText("获取验证码");
                // Since time was reset to 60 just before this, the next tap starts a full
                // countdown again.
                tvIdentifyingCode.setEnabled(true);
            }
        }
    }


}
