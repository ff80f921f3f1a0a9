/*
 * Turns the inherited registration screen into SMS-code login: it requires a valid phone and code,
 * requests codes of type LOGIN, and posts tty.member.sms.login with the phone as loginId.
 */
package com.selsara.merchant.ui.base;

import com.selsara.merchant.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 短信验证码登录: phone and SMS code.
 */
public class SmsCodeLoginActivity extends RegisterActivity {

	@Override
	protected int getLayoutId() {
		return R.layout.activity_sms_code_login;
	}

	@Override
	public void onInit() {
		setTitle("验证码登录");
		setUp();
	}

	@Override
	protected boolean check() {
		// && stops early, so the code is checked only once the phone passes.
		return checkPhone() && checkCode();
	}

	@Override
	protected String getSmsType() {
		return "LOGIN";
	}

	@Override
	protected Map<String, String> getCommitParams() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("method", "tty.member.sms.login");
		params.put("loginId", getPhone());
		params.put("code", getCode());
		return params;
	}
}
