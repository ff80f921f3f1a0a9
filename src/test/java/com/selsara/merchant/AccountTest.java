/*
 * Robolectric tests that drive the bank-account and password screens against the test backend,
 * then inspect its cards table and member records. Inherited helpers log in, start and follow
 * activities, type, click, and read the latest toast and the pending request count. Where a check
 * must fail locally, a test uses performClick followed by pending() of 0 to show that nothing was
 * sent. Member 13800000001 already has a card and a password; 13800000010 and 13800000011 start
 * with neither.
 */
package com.selsara.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.selsara.merchant.ui.base.LoginActivity;
import com.selsara.merchant.ui.base.SmsCodeLoginActivity;
import com.selsara.merchant.ui.manage.AccountManageActivity;
import com.selsara.merchant.ui.manage.PasswordManageActivity;
import com.selsara.merchant.util.Md5Utils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Binding and changing the bank account, and setting and changing the password */
public class AccountTest extends AppTestCase {

	/**
	 * The holder and card fields, whose enabled states form reports after the spinner's.
	 */
	private static final int[] FIELDS = { R.id.et_bank_holder, R.id.et_bank_card_number };

	/**
	 * Flattens the screen into bank|holder|card|enabled flags|button text, so one assertEquals
	 * checks it all. "falsefalsefalse" means the spinner and both fields are locked.
	 */
	private static String form(AccountManageActivity a) {
		Spinner spinner = (Spinner) a.findViewById(R.id.sp_bank_name);
		return spinner.getSelectedItem() + "|" + text(a, R.id.et_bank_holder) + "|" + text(a, R.id.et_bank_card_number)
				+ "|" + spinner.isEnabled() + a.findViewById(FIELDS[0]).isEnabled() + a.findViewById(FIELDS[1]).isEnabled() + "|"
				+ text(a, R.id.btn_commit);
	}

	private static void fill(AccountManageActivity a, int bank, String holder, String card) {
		((Spinner) a.findViewById(R.id.sp_bank_name)).setSelection(bank);
		type(a, R.id.et_bank_holder, holder);
		type(a, R.id.et_bank_card_number, card);
	}

	/** the cards the backend holds for a merchant, as "bank|holder|number" */
	private List<String> cards(long belongObjId) {
		// Reads the backend's cards table directly, so assertions check what was saved rather than
		// what the screen shows.
		List<String> out = new ArrayList<>();
		for (JsonObject c : backend.table("cards")) {
			if (c.get("belongObjId").getAsLong() == belongObjId) {
				out.add(c.get("bankName").getAsString() + "|" + c.get("accName").getAsString() + "|"
						+ c.get("bankCardsNo").getAsString());
			}
		}
		return out;
	}

	@Test
	public void firstBindingAddsCardAndOpensMain() {
		AccountManageActivity a = loginAs("13800000010", AccountManageActivity.class);
		Spinner spinner = (Spinner) a.findViewById(R.id.sp_bank_name);
		// Six entries: the prompt at position 0, then five banks.
		assertEquals(6, spinner.getCount());
		assertEquals("请选择开户银行", spinner.getItemAtPosition(0));
		assertEquals("招商银行", spinner.getItemAtPosition(5));
		assertEquals("请选择开户银行|||truetruetrue|提交", form(a));

		// The card number is typed with spaces, but the stored value below has none.
		fill(a, 2, "周杰", "6227 0000 0000 0010");
		click(a, R.id.btn_commit);
		assertEquals("提交成功", toast());
		assertEquals(List.of("中国建设银行|周杰|6227000000000010"), cards(1010));
		assertTrue(sp.isSetAccount());
		// A first binding goes on to MainActivity and finishes this screen.
		follow(MainActivity.class);
		assertTrue(a.isFinishing());
	}

	@Test
	public void withoutBankListTheTypedBankNameIsPosted() {
		// With no bank types, the spinner is hidden and a free-text bank name field is used
		// instead.
		backend.table("bankTypes").clear();
		AccountManageActivity a = loginAs("13800000010", AccountManageActivity.class);
		assertEquals(View.GONE, a.findViewById(R.id.sp_bank_name).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.et_bank_name).getVisibility());
		type(a, R.id.et_bank_name, "招商银行");
		type(a, R.id.et_bank_holder, "周杰");
		type(a, R.id.et_bank_card_number, "622700000010");
		click(a, R.id.btn_commit);
		assertEquals("提交成功", toast());
		assertEquals(List.of("招商银行|周杰|622700000010"), cards(1010));
	}

	@Test
	public void accountChecksSendNothing() {
		AccountManageActivity a = loginAs("13800000010", AccountManageActivity.class);
		// Each row holds a spinner index, holder, card and the expected toast. Each row breaks one
		// rule, in the order the checks run. Digits are rejected as a holder name, dashes in the
		// card number are rejected while spaces are allowed, and 11 digits is too short.
		String[][] cases = { { "0", "周杰", "622700000010", "请选择开户银行" },
				{ "1", "", "622700000010", "请输入开户人姓名" }, { "1", "123", "622700000010", "您输入的开户人姓名格式不正确" },
				{ "1", "周杰", "", "请输入银行卡卡号" }, { "1", "周杰", "6227-0000-0010", "您输入的银行卡卡号格式不正确" },
				{ "1", "周杰", "6227 0000 001", "您输入的银行卡卡号长度不正确" } };
		for (String[] c : cases) {
			fill(a, Integer.parseInt(c[0]), c[1], c[2]);
			a.findViewById(R.id.btn_commit).performClick();
			assertEquals(0, pending());
			assertEquals(c[3], toast());
		}
		assertEquals(List.of(), cards(1010));
		assertFalse(sp.isSetAccount());
	}

	@Test
	public void changeUnlocksAsksManagementPasswordAndUpdates() {
		MainActivity main = loginAs("13800000001", MainActivity.class);
		click(main, R.id.btn_account_manage);
		AccountManageActivity a = follow(AccountManageActivity.class);
		// A bound account opens locked, with its saved values and a button offering to change the
		// binding.
		assertEquals("中国工商银行|张伟|6222020000000001|falsefalsefalse|更改绑定账户", form(a));

		// The first press only unlocks the fields and sends nothing.
		a.findViewById(R.id.btn_commit).performClick();
		assertEquals(0, pending());
		assertEquals("中国工商银行|张伟|6222020000000001|truetruetrue|提交", form(a));
		fill(a, 5, "", "6225880000000099");
		a.findViewById(R.id.btn_commit).performClick();
		assertEquals(0, pending());
		assertEquals("请输入开户人姓名", toast());

		fill(a, 5, "张伟", "6225 8800 0000 0099");
		// Each pair is a management password and its toast: blank and spaced ones are caught
		// locally, the wrong one by the backend. In every case the card stays unchanged.
		String[][] passwords = { { "", "请输入管理密码" }, { "888 888", "管理密码不能包含空格" },
				{ "123456", "(0001) 管理密码错误" } };
		for (String[] p : passwords) {
			click(a, R.id.btn_commit);
			assertTrue(dialog() instanceof com.selsara.merchant.widget.InputTextDialog);
			type(dialog().findViewById(R.id.et_input_text), p[0]);
			clickDialog(R.id.btnOK);
			assertEquals(p[1], toast());
			assertEquals(List.of("中国工商银行|张伟|6222020000000001"), cards(1001));
		}
		click(a, R.id.btn_commit);
		// 888888 is the management password this member's backend record accepts. After the update
		// the form locks again and stays open, keeping the spaces as typed.
		type(dialog().findViewById(R.id.et_input_text), "888888");
		clickDialog(R.id.btnOK);
		assertEquals("修改成功", toast());
		assertEquals(List.of("招商银行|张伟|6225880000000099"), cards(1001));
		assertEquals("招商银行|张伟|6225 8800 0000 0099|falsefalsefalse|更改绑定账户", form(a));
		assertFalse(a.isFinishing());
	}

	/**
	 * Overload for a view already in hand, used for the dialog's field.
	 */
	private static void type(View field, String text) {
		((TextView) field).setText(text);
	}

	/** logs in through the login screen with that password and answers the toast */
	private String login(String mobile, String pwd) {
		// Starts a new LoginActivity on each call, so successive login attempts do not share
		// screen state.
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.et_phone, mobile);
		type(login, R.id.et_pwd, pwd);
		click(login, R.id.btn_commit);
		return toast();
	}

	private static void typePasswords(PasswordManageActivity p, String current, String pwd, String compare) {
		type(p, R.id.et_current_password, current);
		type(p, R.id.et_new_password, pwd);
		type(p, R.id.et_compare_password, compare);
	}

	@Test
	public void firstPasswordIsSetAndLogsIn() {
		// member 11 has no password: logged in by SMS code
		SmsCodeLoginActivity sms = start(SmsCodeLoginActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SmsCodeLoginActivity.class).putExtra("phone",
						"13800000011"));
		// The backend records the code it sent, so the test reads it back.
		click(sms, R.id.btn_get_code);
		type(sms, R.id.et_code, backend.smsCode("13800000011"));
		click(sms, R.id.btn_commit);
		follow(MainActivity.class);

		PasswordManageActivity p = start(PasswordManageActivity.class);
		// Without a password, the current-password field is hidden and only the new and confirm
		// fields are checked.
		assertEquals(View.GONE, p.findViewById(R.id.et_current_password).getVisibility());
		String[][] cases = { { "", "", "请输入新密码" }, { "654 321", "654 321", "新密码不能包含空格" },
				{ "654321", "", "请输入确认密码" }, { "654321", "654322", "输入的新密码和确认密码不一致" } };
		for (String[] c : cases) {
			typePasswords(p, "", c[0], c[1]);
			p.findViewById(R.id.btn_commit).performClick();
			assertEquals(0, pending());
			assertEquals(c[2], toast());
		}
		// None of the failed checks changed the member record.
		assertFalse(backend.member("13800000011").has("password"));

		typePasswords(p, "", "654321", "654321");
		click(p, R.id.btn_commit);
		assertEquals("提交成功", toast());
		assertTrue(p.isFinishing());
		// The backend holds the lower-case hex MD5 of the password, not the text itself.
		assertEquals(Md5Utils.encryptMD5("654321"), backend.member("13800000011").get("password").getAsString());
		assertEquals("登录成功", login("13800000011", "654321"));
	}

	@Test
	public void changeNeedsCurrentPasswordAndReplacesIt() {
		MainActivity main = loginAs("13800000001", MainActivity.class);
		click(main, R.id.btn_password_manage);
		PasswordManageActivity p = follow(PasswordManageActivity.class);
		assertEquals(View.VISIBLE, p.findViewById(R.id.et_current_password).getVisibility());

		// An empty current password is rejected before any request is sent.
		typePasswords(p, "", "654321", "654321");
		p.findViewById(R.id.btn_commit).performClick();
		assertEquals(0, pending());
		assertEquals("请输入当前密码", toast());
		typePasswords(p, "111111", "654321", "654321");
		click(p, R.id.btn_commit);
		assertEquals("(0001) 当前密码错误", toast());
		assertFalse(p.isFinishing());

		typePasswords(p, "123456", "654321", "654321");
		click(p, R.id.btn_commit);
		assertEquals("修改成功", toast());
		assertTrue(p.isFinishing());
		// Once the password is changed, the old one no longer logs in.
		assertEquals("(0001) 手机号或密码错误", login("13800000001", "123456"));
		assertEquals("登录成功", login("13800000001", "654321"));
	}
}
