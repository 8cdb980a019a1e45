/*
 * Signs a user in with a job number and password and, once the view model reports success, stores
 * the returned auth data in UserProfile, resumes JPush, sends a MainActivity.LoginEvent on RxBus
 * and opens MainActivity before finishing. Edits to either field pass through this activity's
 * TextWatcher, which enables the login button. A click runs userLogin, which shows a progress
 * dialog and calls viewModel.login; whichever of the two LiveData observers fires then hides the
 * dialog. On development builds a switcher cycles the build type and points the shared Retrofit
 * client at the new host.
 */
package com.dallelix.insurance.modules.usercenter.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import cn.jpush.android.api.JPushInterface;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.dallelix.insurance.R;
import com.dallelix.insurance.appbase.ActivityBase;
import com.dallelix.insurance.appbase.AppBuildConfig;
import com.dallelix.insurance.modulebase.RetrofitModule;
import com.dallelix.insurance.modules.appmain.activity.MainActivity;
import com.dallelix.insurance.modules.usercenter.jsonbean.LoginResponseBean;
import com.dallelix.insurance.modules.usercenter.jsonbean.UserProfile;
import com.dallelix.insurance.modules.usercenter.viewmodel.UserCenterViewModel;
import com.dallelix.insurance.util.RxBus;
import com.dallelix.insurance.widget.ClearEditText;
import com.minofen.appbasemodule.appcore.AppConfig;
import com.minofen.appbasemodule.utils.Utils;

/*登录模块*/
public class LoginActivity extends ActivityBase implements View.OnClickListener, TextWatcher {
	private ClearEditText etjobnumber;
	private ClearEditText etPassWord;
	private ImageView ivSeePwd;
	private boolean isSeePwd = false;
	private TextView tvLogin;
	private TextView tvRegister;
	/**
	 * Time in milliseconds of the last back press that showed the quit toast; starting at zero
	 * makes the first press always show it.
	 */
	long backPressTime = 0;

	private ViewGroup buildTypeSwitcher;
	private TextView buildInfoTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_login);

		viewModel = ViewModelProviders.of(this).get(UserCenterViewModel.class);

		// 清理图片缓存
		Fresco.getImagePipelineFactory().getMainFileCache().trimToMinimum();
		// Memory and disk image caches are emptied each time this screen is created, so later
		// image loads cannot be served from earlier cached files.
		ImagePipeline imagePipeline = Fresco.getImagePipeline();
		imagePipeline.clearDiskCaches();
		imagePipeline.clearCaches();
		Fresco.getImagePipelineFactory().getMainFileCache().trimToMinimum();

		showActionBar(false);
		initView();
		initViewModel();
	}

	UserCenterViewModel viewModel;

	private void initViewModel() {
		// Saving the profile comes before the event and the new screen, so UserProfile.get()
		// already returns the new token when the event is sent and MainActivity starts.
		viewModel.getLoginResult().observe(this, new Observer<LoginResponseBean>() {
			// 用户登录
			@Override
			public void onChanged(LoginResponseBean authInfo) {
				showProgressDialog(false);
				UserProfile.saveFromAuthouInfo(authInfo);
				bindPushDeviceId();
				RxBus.getInstance().send(new MainActivity.LoginEvent());
				Intent intent = new Intent(LoginActivity.this, MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		});

		// Failure path: hides the dialog shown by userLogin and shows the message string delivered
		// by the view model.
		viewModel.getFailedMessage().observe(this, new Observer<String>() {
			@Override
			public void onChanged(String s) {
				showProgressDialog(false);
				showResultInfo(s);
			}
		});

	}

	private void initView() {

		etPassWord = findViewById(R.id.etPassWord);
		etjobnumber = findViewById(R.id.etjobnumber);

		ivSeePwd = findViewById(R.id.iv_seePwd);
		// 密码长度限制在6~12位
		etPassWord.setFilters(new InputFilter[] { new InputFilter.LengthFilter(12) });
		// 禁止输入特殊字符
		Utils.setEditTextInhibitInputSpeChat(etPassWord);

		tvLogin = findViewById(R.id.tv_login);  //login
		TextView tvForgetPwd = findViewById(R.id.tv_forgetPwd); //forgetPassword
		tvRegister = findViewById(R.id.tv_register); //register

		tvLogin.setOnClickListener(this);
		tvForgetPwd.setOnClickListener(this);
		ivSeePwd.setOnClickListener(this);
		tvRegister.setOnClickListener(this);

		// Starts disabled; afterTextChanged enables it once both fields hold text and the trimmed
		// password has at least six characters.
		tvLogin.setEnabled(false);
		etPassWord.addTextChangedListener(this);
		etjobnumber.addTextChangedListener(this);

		buildTypeSwitcher = findViewById(R.id.buildSwitcherGroup);
		if(AppBuildConfig.isDevelopmentBuildType()){
			buildTypeSwitcher.setVisibility(View.VISIBLE);
		} else {
			buildTypeSwitcher.setVisibility(View.GONE);
		}
		buildTypeSwitcher.findViewById(R.id.buildSwitchButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The new type is set first so the saved value, the prompt text and getHostUrl all
				// reflect it; newBuilder keeps the old client's settings and replaces only the
				// base URL.
				AppBuildConfig.setBuildType(AppBuildConfig.getNextBuildType());
				/*保存用户的选择*/
				AppConfig.instance.putString("default_build_type", AppBuildConfig.getBuildType());

				buildInfoTextView.setText(composePromptText());

				RetrofitModule.INSTANCE.setRetrofit(
						RetrofitModule.INSTANCE.getRetrofit().newBuilder()
								.baseUrl(AppBuildConfig.getHostUrl()).build());
			}
		});

		// Assigned after the listener above is set; the listener reads it only when clicked, which
		// happens after initView has returned.
		buildInfoTextView = findViewById(R.id.buildInfoPrompt);
		buildInfoTextView.setText( composePromptText());


	}

	private String composePromptText() {
		// Upper-cases the type with the default locale; a type of "test" gives "Build Type:  TEST"
		// with the host URL on the second line.
		return "Build Type:  "+AppBuildConfig.getBuildType().toUpperCase()+"\n"+AppBuildConfig.getHostUrl();
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes only the ACTION_DOWN of Back, so the default handling does not finish the
		// activity; other keys go to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// 按下BACK，同时没有重复
			if (System.currentTimeMillis() - backPressTime > 2000) {
				Toast.makeText(this,R.string.onkeydown_quit, Toast.LENGTH_SHORT).show();
				// Example: a press at 10000 ms shows the toast and records 10000; one at 11500 ms
				// (1500 ≤ 2000) exits, while one at 13000 ms would toast again.
				backPressTime = System.currentTimeMillis();
			} else {
				realExit();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void realExit() {
		RxBus.getInstance().send(new MainActivity.LoginEvent());
		finish();
	}

	private void userLogin() {
		// Both inputs are trimmed; the job number is checked before the password, and each failure
		// shows its own message and returns before any request.
		String mNumber = etjobnumber.getText().toString().trim();
		String mPassWord = etPassWord.getText().toString().trim();

		String imgCodevalue = "";

		if (Utils.isEmpty(mNumber)) {
			showResultInfo(R.string.jobNumberNull);
			return;
		}
		if(Utils.isEmpty(mPassWord)){
			showResultInfo(R.string.pwdNull);
			return;
		}
		showProgressDialog(true);
		viewModel.login(mNumber, mPassWord, imgCodevalue, "");
	}

	private void bindPushDeviceId() {
		JPushInterface.resumePush(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.iv_seePwd:
			togglePwdVisibility();
			break;
		case R.id.tv_login:
			userLogin();
			break;
		case R.id.tv_forgetPwd:
			Intent intent = new Intent(LoginActivity.this, FindPwdActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_register:
			goRegister();
			break;
		default:
			break;
		}
	}

	public void goRegister() {
		Intent registerIntent = new Intent(this, RegisterActivity.class);
		startActivity(registerIntent);
	}

	// 设置是否显示密码
	private void togglePwdVisibility() {
		// A visible password goes back to masked; otherwise HideReturnsTransformationMethod shows
		// it as plain text, and the icon swaps to match.
		if (isSeePwd) {
			etPassWord.setTransformationMethod(PasswordTransformationMethod.getInstance());
			ivSeePwd.setImageResource(R.mipmap.icon_login_eye);
		} else {
			etPassWord.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			ivSeePwd.setImageResource(R.mipmap.icon_login_eye_b);
		}
		Editable editable = etPassWord.getText();
		Selection.setSelection(editable, editable.length());
		isSeePwd = !isSeePwd;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		refreshLoginBtn();
	}

	@Override
	public void afterTextChanged(Editable s) {
		// The LengthFilter in initView caps the password at 12 characters, and the lower bound
		// lives here: "abc12" keeps the button disabled, "abc123" enables it. The job number is
		// not trimmed here, so userLogin checks it again after trimming.
		tvLogin.setEnabled(!TextUtils.isEmpty(etjobnumber.getText())
				&& !TextUtils.isEmpty(etPassWord.getText())
				&& etPassWord.getText().toString().trim().length() > 5);
	}

	@Override
	protected boolean needQueryTaskState() {
		return false;
	}

	public void refreshLoginBtn() {
	}
}
