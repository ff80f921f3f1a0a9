/*
 * Runs the password login screen. On submit, checkPhone and checkPwd must both pass before
 * requestLogin posts the phone with the MD5 of the password; on success the session is stored and
 * the app forwards on. The "can't log in" dialog opens SMS-code login or password reset, and the
 * register link opens registration. When any of those screens returns RESULT_OK, this screen
 * finishes. In the dev channel, rapid taps on the code label switch the stored server environment.
 */
package com.selsara.merchant.ui.base;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selsara.merchant.AppController;
import com.selsara.merchant.R;
import com.selsara.merchant.net.BaseResponse;
import com.selsara.merchant.net.Callback;
import com.selsara.merchant.net.NetRequest;
import com.selsara.merchant.util.AppUtil;
import com.selsara.merchant.util.DispatcherUtils;
import com.selsara.merchant.util.Md5Utils;
import com.selsara.merchant.widget.CanNotLoginDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

	protected static final String TAG = LoginActivity.class.getSimpleName();
	private EditText etPhone;
	private EditText etPwd;
	private Button btnCommit;
	private TextView btnCanNotLogin;
	private TextView tvCode;
	private TextView btnRegister;

	private static final int REQUEST_CODE_SMS_CODE_LOGIN = 0;
	private static final int REQUEST_CODE_REGISTER = 1;

	private CanNotLoginDialog mCanNotLoginDialog;
	/**
	 * Counts taps that each came within 200 ms of the one before; lastQuickClickTime is the time
	 * of the previous tap.
	 */
	private int quickClickTimes = 0; // 快速点击次数
	private long lastQuickClickTime = 0; // 最后一次点击时间

	protected String mCheckKey;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

	}

	@Override
	public void onInit() {
		// a session kept from an unfinished registration would put its loginId over the one sent
		mSpUtil.logout();
	}

	@Override
	public void onFindViews() {
		etPhone = (EditText) findViewById(R.id.et_phone);
		etPwd = (EditText) findViewById(R.id.et_pwd);
		btnCommit = (Button) findViewById(R.id.btn_commit);
		btnCanNotLogin = (TextView) findViewById(R.id.btn_can_not_login);
		tvCode = (TextView) findViewById(R.id.tv_code);
		btnRegister = (TextView) findViewById(R.id.btn_register);
	}

	@Override
	public void onInitViewData() {
	}

	@Override
	public void onBindListener() {
		btnCommit.setOnClickListener(this);
		btnCanNotLogin.setOnClickListener(this);
		tvCode.setOnClickListener(this);
		btnRegister.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_commit:
			if (checkPhone() && checkPwd()) {
				requestLogin();
			}
			break;
		case R.id.btn_can_not_login:
			showCanNotLoginDialog();
			break;
		case R.id.tv_code:
			if (AppUtil.isDevChannel(getActivity())) {
				long now = System.currentTimeMillis();
				long interval = now - lastQuickClickTime;
				lastQuickClickTime = now;
				// The first tap of a burst only resets the count to 0, so ten increments take
				// eleven taps: tap 1 gives 0, taps 2 to 11 give 1 to 10.
				if (interval > 200) { // 大于设定时间未点击即认为重置
					quickClickTimes = 0;
					break;
				}
				quickClickTimes++;
				if (quickClickTimes >= 10) { // 快速点击10次
					// The count restarts after every switch, so another ten quick taps toggle the
					// environment back.
					quickClickTimes = 0;
					String env = mSpUtil.getEnv(NetRequest.getDefaultEnv());
					// Any stored environment other than "online", including the default when
					// nothing is stored, switches to "online".
					if (NetRequest.Env.ONLINE.equals(env)) {
						mSpUtil.setEnv(NetRequest.Env.DEV);
						showToast("已切换到开发环境："+AppController.getInstance().getServerHost());
					} else {
						mSpUtil.setEnv(NetRequest.Env.ONLINE);
						showToast("已切换到生产环境："+AppController.getInstance().getServerHost());
					}
					
				}
			}
			break;
		case R.id.btn_register:
			toRegister();
			break;
		default:
			break;
		}
	}

	/**
	 * Each call builds a new dialog; the field holds it so the button listener can dismiss it
	 * before opening the chosen screen.
	 */
	private void showCanNotLoginDialog() {
		mCanNotLoginDialog = new CanNotLoginDialog(getActivity(), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mCanNotLoginDialog.dismiss();
				switch (v.getId()) {
				// This button opens SMS-code login and the one below opens password reset,
				// whatever their ids suggest.
				case R.id.btn_camera_pic:
					toSmsCodeLogin();
					break;
				case R.id.btn_select_pic:
					toForgetPwd();
					break;
				default:
					break;
				}
			}
		});
		mCanNotLoginDialog.show();
	}

	protected void toSmsCodeLogin() {
		Intent intent = new Intent();
		intent.setClass(this, SmsCodeLoginActivity.class);
		intent.putExtra("phone", getPhone());
		startActivityForResult(intent, REQUEST_CODE_SMS_CODE_LOGIN);
	}

	private void toRegister() {
		Intent intent = new Intent();
		intent.setClass(this, RegisterActivity.class);
		intent.putExtra("phone", getPhone());
		startActivityForResult(intent, REQUEST_CODE_REGISTER);
	}

	/**
	 * Reuses the registration screen with from=forgetPwd and the same request code, so a
	 * successful reset also closes this screen.
	 */
	private void toForgetPwd() {
		Intent intent = new Intent();
		intent.setClass(this, RegisterActivity.class);
		intent.putExtra("from", "forgetPwd");
		intent.putExtra("phone", getPhone());
		startActivityForResult(intent, REQUEST_CODE_REGISTER);
	}

	/**
	 * Checks run in order and only the first failure is shown. "138 0013 8000" is reported for its
	 * space, not its length. Any 11 characters without a space pass, digits or not.
	 */
	private boolean checkPhone() {
		boolean check = false;
		String phone = getPhone();
		if (TextUtils.isEmpty(phone)) {
			showToast("请输入手机号码");
		} else if (phone.contains(" ")) {
			showToast("手机号码不能包含空格");
		} else if (phone.length() != 11) {
			showToast("手机号码长度不对");
		} else {
			check = true;
		}
		return check;
	}

	public String getPhone() {
		return etPhone.getText().toString();
	}

	private boolean checkPwd() {
		boolean check = false;
		String pwd = getPwd();
		if (TextUtils.isEmpty(pwd)) {
			showToast("请输入密码");
		} else {
			check = true;
		}
		return check;
	}

	public String getPwd() {
		return etPwd.getText().toString();
	}

	/**
	 * Phone and password are read once at tap time, so getParams sends these values even if the
	 * fields are edited while the request is pending.
	 */
	private void requestLogin() {
		final String phone = getPhone();
		final String pwd = getPwd();
		String tag = "tag_request_login_@newapi";
		NetRequest.getInstance(this).post(new Callback() {

			@Override
			public void onSuccess(BaseResponse response) {
				JSONObject data = response.getData();
				try {
					// setSession can throw JSONException on a malformed data object. The catch
					// then logs out to drop anything partly stored and stays on this screen.
					mSpUtil.setSession(phone, data);
					showToast("登录成功");
					DispatcherUtils.forward(getActivity());
				} catch (JSONException e) {
					e.printStackTrace();
					mSpUtil.logout();
					showToast("服务器错误");
				}
			}

			@Override
			public void onPreExecute() {
				toShowProgressMsg("正在登录...");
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
				params.put("method", "tty.member.login");
				params.put("loginId", phone);
				params.put("password", Md5Utils.encryptMD5(pwd));
				return params;
			}
		}, tag);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed child screen leaves login open so the user can try again.
		if ((requestCode == REQUEST_CODE_SMS_CODE_LOGIN || requestCode == REQUEST_CODE_REGISTER)
				&& resultCode == RESULT_OK) {
			finish();
		}
	}

}
