/*
 * Lets the member set or change a password. The isFirstSetPassword extra, true when absent, hides
 * the current password field for a first setting. On commit, checkCurrentPassword and then
 * checkPassword run, each reporting its first failed rule with a toast, and only when both pass is
 * the change request sent. The request sends both passwords through Md5Utils.encryptMD5 with the
 * stored member id and token, and on success it shows a toast and closes the screen.
 */
package com.selsara.merchant.ui.manage;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.selsara.merchant.R;
import com.selsara.merchant.net.BaseResponse;
import com.selsara.merchant.net.Callback;
import com.selsara.merchant.net.NetRequest;
import com.selsara.merchant.ui.base.BaseActivity;
import com.selsara.merchant.util.Md5Utils;
import com.selsara.merchant.util.SpUtil;

import java.util.HashMap;
import java.util.Map;

public class PasswordManageActivity extends BaseActivity implements View.OnClickListener {

	protected static final String TAG = PasswordManageActivity.class.getSimpleName();
	private EditText etCurrentPassword;// 当前密码输入框
	private EditText etNewPassword; // 新密码输入框
	private EditText etComparePassword;// 确认密码输入框
	private Button btnCommit;
	/**
	 * Defaults to true and is replaced from the intent in onInitViewData; it controls the
	 * current-password field, its check and the success toast.
	 */
	private boolean isFirstSetPassword = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password_manage);
	}

	// View start ---------------------------------------------------------
	@Override
	public void onInit() {
		setTitle("密码管理");
		setUp();
	}

	@Override
	public void onFindViews() {
		etCurrentPassword = (EditText) findViewById(R.id.et_current_password);
		etNewPassword = (EditText) findViewById(R.id.et_new_password);
		etComparePassword = (EditText) findViewById(R.id.et_compare_password);
		btnCommit = (Button) findViewById(R.id.btn_commit);
	}

	@Override
	public void onInitViewData() {
		Intent intent = getIntent();
		if (intent != null) {
			// A missing extra keeps the default of true.
			isFirstSetPassword = intent.getBooleanExtra("isFirstSetPassword", true);// 是否是首次设置密码
		}
		// GONE rather than INVISIBLE, so the hidden field takes no space in the layout.
		etCurrentPassword.setVisibility(isFirstSetPassword ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onBindListener() {
		btnCommit.setOnClickListener(this);
	}
	// View end  ---------------------------------------------------------

	// Event start ---------------------------------------------------------
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_commit:
				// && skips checkPassword when the current password check fails, so at most one
				// toast shows per click.
				if (checkCurrentPassword() && checkPassword()) {
					requestChangePassword();
				}
				break;
		}
	}

	/**
	 * 校验当前密码
	 */
	private boolean checkCurrentPassword() {
		boolean result = false;
		String currentPassword = getCurrentPassword();
		// On a first setting the field is hidden, so its content is not checked at all.
		if (isFirstSetPassword) {
			result = true;
		} else {
			if (TextUtils.isEmpty(currentPassword)) {
				showToast("请输入当前密码");
			} else {
				result = true;
			}
		}
		return result;
	}

	public String getCurrentPassword() {
		return etCurrentPassword.getText().toString();
	}
	
	/**
	 * 校验密码
	 */
	private boolean checkPassword() {
		boolean result = false;
		String password = getNewPassword();
		String comparePassword = getComparePassword();
		if (TextUtils.isEmpty(password)) {
			showToast("请输入新密码");
		} else if (password.contains(" ")) {
			showToast("新密码不能包含空格");
		} else if (TextUtils.isEmpty(comparePassword)) {
			showToast("请输入确认密码");
		} else if (!password.equals(comparePassword)) {
			showToast("输入的新密码和确认密码不一致");
		} else {
			result = true;
		}
		return result;
	}

	public String getNewPassword() {
		return etNewPassword.getText().toString();
	}
	
	public String getComparePassword() {
		return etComparePassword.getText().toString();
	}
	// Event end  ---------------------------------------------------------

	// Data start ---------------------------------------------------------
	private void requestChangePassword() {
		// The member id and field values are read once, before the request is queued.
		final long memberId = SpUtil.getInstance(PasswordManageActivity.this).getMemberId();
		final String currentPassword = getCurrentPassword();
		final String newPassword = getNewPassword();
		String tag = "tag_request_change_password";
		NetRequest.getInstance(PasswordManageActivity.this).post(new Callback() {
			@Override
			public void onSuccess(BaseResponse response) {
				showToast(isFirstSetPassword ? "提交成功" : "修改成功");
				// The screen closes only on success; otherwise it stays open with the fields as
				// typed.
				finish();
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
			public void onFailed(String error) {}

			@Override
			public Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("mtd", "com.guocui.tty.api.web.MemberControllor.modifyPwd");
				params.put("memberId", Long.toString(memberId));
				// Both passwords are sent only as Md5Utils output, never as typed text; on a first
				// setting the old one is the hidden field's content.
				params.put("newPwd", Md5Utils.encryptMD5(newPassword));
				params.put("oldPwd", Md5Utils.encryptMD5(currentPassword));
				params.put("token", mSpUtil.getToken());
				return params;
			}
		}, tag);
	}
	// Data end  ---------------------------------------------------------
}
