/*
 * Logs in as each seeded account and clicks every visible management button on the main screen,
 * recording the class and extras of the intent each click queues. The expected strings thus show
 * which buttons an account's industry gets and what type and title they pass. A second test checks
 * logout through the confirm dialog.
 */
package com.selsara.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;

import com.selsara.merchant.ui.base.LoginActivity;

import org.junit.Test;

/** Each industry sees and opens its own management screens */
public class MainActivityTest extends AppTestCase {

	/**
	 * The order here fixes the order of entries in the string open builds.
	 */
	private static final int[] BUTTONS = { R.id.btn_room_manage, R.id.btn_drinks_manage, R.id.btn_snack_manage,
			R.id.btn_smoke_tea_manage, R.id.btn_recommend_manage, R.id.btn_service_rate, R.id.btn_package_1,
			R.id.btn_package_2, R.id.btn_package_10, R.id.btn_account_manage, R.id.btn_password_manage };

	/** clicks every visible button and lists "screen type title" of what each opened */
	private String open(String mobile) {
		MainActivity main = loginAs(mobile, MainActivity.class);
		StringBuilder opened = new StringBuilder();
		for (int id : BUTTONS) {
			View button = main.findViewById(id);
			if (button.getVisibility() == View.VISIBLE) {
				// No screen is started; nextStarted reads the intent the click queued.
				button.performClick();
				Intent intent = nextStarted();
				// An entry is the class name with its package stripped, the type and title extras
				// (missing ones print null), then each boolean flag only when present; for
				// example, an AccountManageActivity intent with no type or title but
				// isFirstSetAccount false gives "AccountManageActivity null nullfalse;".
				opened.append(intent.getComponent().getShortClassName().replaceAll(".*\\.", "")).append(' ')
						.append(intent.getStringExtra("type")).append(' ').append(intent.getStringExtra("title"))
						.append(intent.getExtras() != null && intent.getExtras().containsKey("isFirstSetAccount")
								? intent.getBooleanExtra("isFirstSetAccount", true) : "")
						.append(intent.getExtras() != null && intent.getExtras().containsKey("isFirstSetPassword")
								? intent.getBooleanExtra("isFirstSetPassword", true) : "")
						.append(';');
			}
		}
		return opened.toString();
	}

	@Test
	public void eachIndustryOpensItsScreens() {
		String common = "AccountManageActivity null nullfalse;PasswordManageActivity null nullfalse;";
		assertEquals("RoomManageActivity null null;PackageManageActivity 10600 套餐;" + common, open("13800000001"));
		String products = "ProductManageActivity 0100 酒水;ProductManageActivity 0200 食品;"
				+ "ProductManageActivity 0300 烟茶;ProductManageActivity 0400 推荐;";
		assertEquals("RoomManageActivity null null;" + products + common, open("13800000002"));
		assertEquals("BarRoomManageActivity null null;" + products + common, open("13800000003"));
		assertEquals("ProductManageActivity 40100 项目;" + common, open("13800000004"));
		assertEquals("FoodManageActivity 50601 1人套餐;FoodManageActivity 50602 2人套餐;"
				+ "FoodManageActivity 50610 10人套餐;" + common, open("13800000005"));
		assertEquals("RoomManageActivity null null;" + common, open("13800000006"));
	}

	@Test
	public void logOutThroughConfirmDialog() {
		MainActivity main = loginAs("13800000001", MainActivity.class);
		click(main, R.id.btn_logout);
		clickDialog(R.id.btnOK);
		assertFalse(sp.isLogin());
		follow(LoginActivity.class);
		assertEquals(true, main.isFinishing());
	}
}
