/*
 * Registers a phone account, or resets its password when the "from" extra is "forgetPwd". The mode
 * is fixed in onInit and sets the title, the commit button label and the success toast. Validation
 * runs phone, then code, then password checks. The SMS request sends the type from getSmsType. The
 * commit sends the params from getCommitParams, stores the session from the answer's data, sets
 * RESULT_OK and moves on with DispatcherUtils.forward. getLayoutId, check, getSmsType and
 * getCommitParams are protected, so a subclass can reuse this flow with another layout or request.
 */
package com.selsara.merchant.ui.base;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.selsara.merchant.R;
import com.selsara.merchant.net.BaseResponse;
import com.selsara.merchant.net.Callback;
import com.selsara.merchant.net.NetRequest;
import com.selsara.merchant.util.DispatcherUtils;
import com.selsara.merchant.util.Md5Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册; with "from" forgetPwd it resets the password. Either ends logged in and dispatched.
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

	protected EditText etPhone;
	protected EditText etCode;
	protected EditText etPwd;
	protected EditText etComparePassword;
	protected Button btnGetCode;
	protected Button btnCommit;

	/**
	 * Set in onInit, which runs inside setContentView before onInitViewData reads the title.
	 */
	protected boolean isForgetPwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The hooks run from this call, so a subclass's getLayoutId must give a layout that has
		// the views onFindViews looks up.
		setContentView(getLayoutId());
	}

	protected int getLayoutId() {
		return R.layout.activity_register;
	}

	@Override
	public void onInit() {
		isForgetPwd = "forgetPwd".equals(getIntent().getStringExtra("from"));
		// The title also becomes the commit button text and the toast prefix, so "注册" gives
		// "注册成功".
		setTitle(isForgetPwd ? "找回密码" : "注册");
		setUp();
	}

	@Override
	public void onFindViews() {
		etPhone = (EditText) findViewById(R.id.et_phone);
		etCode = (EditText) findViewById(R.id.et_code);
		etPwd = (EditText) findViewById(R.id.et_pwd);
		etComparePassword = (EditText) findViewById(R.id.et_compare_password);
		btnGetCode = (Button) findViewById(R.id.btn_get_code);
		btnCommit = (Button) findViewById(R.id.btn_commit);
	}

	@Override
	public void onInitViewData() {
		etPhone.setText(getIntent().getStringExtra("phone"));
		btnCommit.setText(getTitle());
	}

	@Override
	public void onBindListener() {
		btnGetCode.setOnClickListener(this);
		btnCommit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_get_code:
			if (checkPhone()) {
				requestSmsCode();
			}
			break;
		case R.id.btn_commit:
			if (check()) {
				requestCommit();
			}
			break;
		default:
			break;
		}
	}

	protected boolean check() {
		// Short-circuits, so only the first failing check shows its toast.
		return checkPhone() && checkCode() && checkPwd();
	}

	protected boolean checkPhone() {
		String phone = getPhone();
		if (TextUtils.isEmpty(phone)) {
			// The text is not trimmed, so a leading or trailing space fails here. After that only
			// the length is checked, for example 12 characters fails, and digits are not checked.
			showToast("请输入手机号码");
		} else if (phone.contains(" ")) {
			showToast("手机号码不能包含空格");
		} else if (phone.length() != 11) {
			showToast("手机号码长度不对");
		} else {
			return true;
		}
		return false;
	}

	public String getPhone() {
		return etPhone.getText().toString();
	}

	protected boolean checkCode() {
		if (TextUtils.isEmpty(getCode())) {
			showToast("请输入验证码");
			return false;
		}
		return true;
	}

	public String getCode() {
		return etCode.getText().toString();
	}

	private boolean checkPwd() {
		String pwd = etPwd.getText().toString();
		String comparePwd = etComparePassword.getText().toString();
		if (TextUtils.isEmpty(pwd)) {
			showToast("请输入密码");
		} else if (pwd.contains(" ")) {
			showToast("密码不能包含空格");
		} else if (TextUtils.isEmpty(comparePwd)) {
			showToast("请输入确认密码");
		} else if (!pwd.equals(comparePwd)) {
			// The passwords are compared exactly, after the space check.
			showToast("输入的密码和确认密码不一致");
		} else {
			return true;
		}
		return false;
	}

	/** REGISTER, FORGET_PWD or LOGIN: what the code is for */
	protected String getSmsType() {
		return isForgetPwd ? "FORGET_PWD" : "REGISTER";
	}

	private void requestSmsCode() {
		// The phone is captured at click time, so later edits do not change the request.
		final String phone = getPhone();
		NetRequest.getInstance(this).post(new Callback() {

			@Override
			public void onSuccess(BaseResponse response) {
				showToast("验证码已发送");
			}

			@Override
			public void onPreExecute() {
				toShowProgressMsg("正在获取验证码...");
			}

			@Override
			public void onFinished() {
				toCloseProgressMsg();
			}

			@Override
			public void onFailed(String msg) {
			}

			@Override
			public Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("method", "tty.sms.code.send");
				params.put("mobile", phone);
				params.put("type", getSmsType());
				return params;
			}
		}, "tag_request_sms_code_@newapi");
	}

	/** the request that ends in a session: register, reset the password or log in by SMS code */
	protected Map<String, String> getCommitParams() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("method", isForgetPwd ? "tty.member.password.reset" : "tty.member.register");
		params.put("loginId", getPhone());
		// Only the hash from Md5Utils.encryptMD5 is sent, never the typed password.
		params.put("password", Md5Utils.encryptMD5(etPwd.getText().toString()));
		params.put("code", getCode());
		return params;
	}

	private void requestCommit() {
		final String phone = getPhone();
		// Built once at click time and returned unchanged by getParams.
		final Map<String, String> params = getCommitParams();
		NetRequest.getInstance(this).post(new Callback() {

			@Override
			public void onSuccess(BaseResponse response) {
				JSONObject data = response.getData();
				try {
					// On a JSONException from this block, the catch logs out, so no half-saved
					// session remains.
					mSpUtil.setSession(phone, data);
					showToast(getTitle() + "成功");
					// RESULT_OK reaches a caller that started this screen for a result.
					setResult(RESULT_OK);
					DispatcherUtils.forward(getActivity());
				} catch (JSONException e) {
					e.printStackTrace();
					mSpUtil.logout();
					showToast("服务器错误");
				}
			}

			@Override
			public void onPreExecute() {
				toShowProgressMsg("正在提交...");
			}

			@Override
			public void onFinished() {
				toCloseProgressMsg();
			}

			@Override
			public void onFailed(String msg) {
			}

			@Override
			public Map<String, String> getParams() {
				return params;
			}
		}, "tag_request_register_@newapi");
	}
}
