/*
 * Drives the merchant login, registration, password reset and material screens under Robolectric
 * against the backend fake from AppTestCase, and checks toasts, started intents, stored member
 * records and the login flag in sp. Each test walks one flow end to end. A screen is started, its
 * fields are typed and its button is clicked. The intent it starts for a result is then either
 * started by hand with start(), or answered with receiveResult() so that the waiting screen
 * reacts. Refused inputs are checked by asserting that nothing is pending before the toast is
 * read, which shows the check ran before any request.
 */
package com.selsara.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.Spinner;

import com.selsara.merchant.bean.CityEntity;
import com.selsara.merchant.ui.base.InfoCompleteActivity;
import com.selsara.merchant.ui.base.LoginActivity;
import com.selsara.merchant.ui.base.MaterialAuditActivity;
import com.selsara.merchant.ui.base.RegisterActivity;
import com.selsara.merchant.ui.base.SelectRegionActivity;
import com.selsara.merchant.ui.base.SmsCodeLoginActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

/** SMS code login, registering and completing the material, resetting a forgotten password, and resubmitting a refused material */
public class RegisterTest extends AppTestCase {

	/** opens a screen from the login screen and checks what it was given */
	private Intent fromLogin(LoginActivity login, int dialogButton, Class<?> cls, String from) {
		// The button opens a dialog, and the dialog button chosen decides which screen starts.
		// Each call takes one started intent off the login shadow.
		click(login, R.id.btn_can_not_login);
		clickDialog(dialogButton);
		ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
		assertEquals(cls.getName(), started.intent.getComponent().getClassName());
		// The callers must type this phone on the login screen first, because it is passed on in
		// the extra.
		assertEquals("13800000001", started.intent.getStringExtra("phone"));
		assertEquals(from, started.intent.getStringExtra("from"));
		return started.intent;
	}

	@Test
	public void smsCodeLoginFromLoginScreen() {
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.et_phone, "13800000001");
		// The two dialog buttons lead to the password reset form and to SMS code login. Only the
		// second intent is kept and started.
		fromLogin(login, R.id.btn_select_pic, RegisterActivity.class, "forgetPwd");
		Intent intent = fromLogin(login, R.id.btn_camera_pic, SmsCodeLoginActivity.class, null);

		SmsCodeLoginActivity sms = start(SmsCodeLoginActivity.class, intent);
		// An empty code is refused on the device: nothing is pending and only a toast appears.
		sms.findViewById(R.id.btn_commit).performClick();
		assertEquals(0, pending());
		assertEquals("请输入验证码", toast());
		click(sms, R.id.btn_get_code);
		assertEquals("验证码已发送", toast());
		// The typed code always differs from the one the backend issued. If that code is 000000,
		// 111111 is typed; otherwise 000000 is typed.
		type(sms, R.id.et_code, "000000".equals(backend.smsCode("13800000001")) ? "111111" : "000000");
		click(sms, R.id.btn_commit);
		// The backend error comes back as "(code) message", and the login flag stays unset.
		assertEquals("(0001) 验证码错误", toast());
		assertFalse(sp.isLogin());

		type(sms, R.id.et_code, backend.smsCode("13800000001"));
		click(sms, R.id.btn_commit);
		assertTrue(sp.isLogin());
		// A successful SMS login returns RESULT_OK and opens the main screen. Feeding that result
		// back by hand to the login screen makes it finish.
		assertEquals(Activity.RESULT_OK, shadowOf(sms).getResultCode());
		follow(MainActivity.class);
		shadowOf(login).receiveResult(intent, Activity.RESULT_OK, null);
		assertTrue(login.isFinishing());
	}

	@Test
	public void registerChecksThenCompleteMaterialWithRegion() {
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.et_phone, "13900000000");
		click(login, R.id.btn_register);
		// Robolectric does not launch started activities, so the register intent is pulled from
		// the login shadow and started here.
		RegisterActivity register = start(RegisterActivity.class, shadowOf(login).getNextStartedActivityForResult().intent);
		assertEquals("13900000000", text(register, R.id.et_phone));
		// Each row holds the code, password, confirmation and expected toast. Every row passes the
		// checks that come before the one it targets. For example, row three fills the code and
		// gives a password with a space, which is refused before the confirmation is compared.
		String[][] cases = { { "", "", "", "请输入验证码" }, { "1", "", "", "请输入密码" }, { "1", "a b", "a b", "密码不能包含空格" },
				{ "1", "abc", "", "请输入确认密码" }, { "1", "abc", "abd", "输入的密码和确认密码不一致" } };
		for (String[] c : cases) {
			type(register, R.id.et_code, c[0]);
			type(register, R.id.et_pwd, c[1]);
			type(register, R.id.et_compare_password, c[2]);
			register.findViewById(R.id.btn_commit).performClick();
			assertEquals(0, pending());
			assertEquals(c[3], toast());
		}
		click(register, R.id.btn_get_code);
		type(register, R.id.et_code, backend.smsCode("13900000000"));
		// "abc" is still in et_pwd from the last case, so only the confirmation is corrected to
		// match it.
		type(register, R.id.et_compare_password, "abc");
		click(register, R.id.btn_commit);
		assertEquals("注册成功", toast());
		// The backend holds the app's MD5 of the password, not the plain text.
		assertEquals(com.selsara.merchant.util.Md5Utils.encryptMD5("abc"), backend.member("13900000000").get("password").getAsString());
		InfoCompleteActivity info = follow(InfoCompleteActivity.class);

		info.findViewById(R.id.btn_commit).performClick();
		assertEquals("请输入商家名称", toast());
		type(info, R.id.et_merchant_name, "好乐迪");
		Spinner industry = (Spinner) info.findViewById(R.id.sp_industry);
		// Position 0 of the spinner is a prompt, and a form left on it is refused with that same
		// text. Selection 1 is the first real industry.
		assertEquals("请选择行业", industry.getItemAtPosition(0));
		info.findViewById(R.id.btn_commit).performClick();
		assertEquals("请选择行业", toast());
		industry.setSelection(1);
		info.findViewById(R.id.btn_commit).performClick();
		assertEquals("请选择区域", toast());
		assertEquals(0, pending());

		click(info, R.id.ll_region);
		// The intent is kept so that the picker's result can later be delivered against it.
		Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
		SelectRegionActivity region = start(SelectRegionActivity.class, pick);
		ListView areas = (ListView) region.findViewById(R.id.lv_area);
		ListView regions = (ListView) region.findViewById(R.id.lv_region);
		// Clicking area index 2 (南山区) fills the region list with four entries, the last one being
		// 其他. Clicking region index 1 then puts 科技园 and the area on the result.
		areas.performItemClick(null, 2, 2);
		assertEquals("南山区", ((CityEntity) areas.getItemAtPosition(2)).name);
		assertEquals(4, regions.getCount());
		assertEquals("其他", ((CityEntity) regions.getItemAtPosition(3)).name);
		regions.performItemClick(null, 1, 1);
		Intent result = shadowOf(region).getResultIntent();
		assertEquals("南山区", result.getStringExtra("area"));
		assertEquals("科技园", result.getStringExtra("region"));
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, result);
		// The form shows the area and region joined by a space.
		assertEquals("南山区 科技园", text(info, R.id.tv_region));

		type(info, R.id.et_merchant_address, "科技园南路1号");
		type(info, R.id.et_contact_name, "张三");
		type(info, R.id.et_contact_phone, "13900000000");
		click(info, R.id.btn_commit);
		JsonObject member = backend.member("13900000000");
		// Submitting sets the member to UNCHECK, stores the first industry as 100000 and stores
		// only the region name, then opens the audit screen.
		assertEquals("UNCHECK", member.get("status").getAsString());
		assertEquals("100000", member.get("industrys").getAsString());
		assertEquals("科技园", member.get("region").getAsString());
		follow(MaterialAuditActivity.class);
	}

	@Test
	public void forgottenPasswordResetsAndLogsIn() {
		// from=forgetPwd turns the form into the 找回密码 screen. 13700000000 is unknown to the
		// backend, so asking for a code fails.
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), RegisterActivity.class);
		intent.putExtra("from", "forgetPwd");
		intent.putExtra("phone", "13700000000");
		RegisterActivity reset = start(RegisterActivity.class, intent);
		assertEquals("找回密码", reset.getTitle());
		click(reset, R.id.btn_get_code);
		assertEquals("(0001) 该手机号未注册", toast());

		// Retyping the phone on the same screen lets the reset go ahead for a registered member.
		type(reset, R.id.et_phone, "13800000001");
		click(reset, R.id.btn_get_code);
		type(reset, R.id.et_code, backend.smsCode("13800000001"));
		type(reset, R.id.et_pwd, "654321");
		type(reset, R.id.et_compare_password, "654321");
		click(reset, R.id.btn_commit);
		assertEquals("找回密码成功", toast());
		follow(MainActivity.class);

		// Logging in with the new password shows that the backend kept the reset.
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.et_phone, "13800000001");
		type(login, R.id.et_pwd, "654321");
		click(login, R.id.btn_commit);
		assertTrue(sp.isLogin());
	}

	@Test
	public void resubmittedMaterialReturnsToAuditWhichLogsOut() {
		// This member lands on the audit screen at login. Its commit reopens the material form for
		// a result, tagged from=materialAudit.
		MaterialAuditActivity audit = loginAs("13800000009", MaterialAuditActivity.class);
		click(audit, R.id.btn_commit);
		ShadowActivity.IntentForResult started = shadowOf(audit).getNextStartedActivityForResult();
		assertEquals("materialAudit", started.intent.getStringExtra("from"));
		InfoCompleteActivity info = start(InfoCompleteActivity.class, started.intent);
		type(info, R.id.et_merchant_name, "好乐迪");
		((Spinner) info.findViewById(R.id.sp_industry)).setSelection(1);
		click(info, R.id.ll_region);
		// The region picker's result is faked here rather than started.
		shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("area", "福田区").putExtra("region", "其他"));
		type(info, R.id.et_merchant_address, "深南大道1号");
		type(info, R.id.et_contact_name, "李四");
		// The contact phone is left empty, to show it is required.
		info.findViewById(R.id.btn_commit).performClick();
		assertEquals("请输入联系电话", toast());
		type(info, R.id.et_contact_phone, "13800000009");
		click(info, R.id.btn_commit);
		// Resubmitting puts the member back to UNCHECK, and the form closes with RESULT_OK.
		assertEquals("UNCHECK", backend.member("13800000009").get("status").getAsString());
		assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
		assertTrue(info.isFinishing());

		// When the audit screen gets that result, it logs out and opens the login screen.
		shadowOf(audit).receiveResult(started.intent, Activity.RESULT_OK, null);
		assertFalse(sp.isLogin());
		assertNotNull(follow(LoginActivity.class));
	}
}
