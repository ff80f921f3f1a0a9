/*
 * Builds a home screen whose buttons are shown or hidden by the industry flags in SpUtil, and
 * routes each click to a management screen. Each target screen gets "type" and "title" extras. The
 * product buttons, PRODUCT_TYPES and PRODUCT_TITLES are parallel arrays matched by index. The
 * package buttons mean per-person food packages for one industry and a single KTV package entry
 * for another. Logging out asks for confirmation first, then clears SpUtil and returns to
 * LoginActivity.
 */
package com.selsara.merchant;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.selsara.merchant.ui.base.BaseActivity;
import com.selsara.merchant.ui.base.LoginActivity;
import com.selsara.merchant.ui.manage.AccountManageActivity;
import com.selsara.merchant.ui.manage.BarRoomManageActivity;
import com.selsara.merchant.ui.manage.FoodManageActivity;
import com.selsara.merchant.ui.manage.PackageManageActivity;
import com.selsara.merchant.ui.manage.PasswordManageActivity;
import com.selsara.merchant.ui.manage.ProductManageActivity;
import com.selsara.merchant.ui.manage.RoomManageActivity;
import com.selsara.merchant.widget.ConfirmDialog;

/**
 * 管理首页: the management screens that the merchant's industry uses, account, password and log
 * out.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * In food mode, the button at index i is the (i + 1)-person package.
	 */
	private static final int[] PACKAGE_BUTTONS = { R.id.btn_package_1, R.id.btn_package_2, R.id.btn_package_3,
			R.id.btn_package_4, R.id.btn_package_5, R.id.btn_package_6, R.id.btn_package_7, R.id.btn_package_8,
			R.id.btn_package_9, R.id.btn_package_10 };
	private static final int[] PRODUCT_BUTTONS = { R.id.btn_drinks_manage, R.id.btn_snack_manage,
			R.id.btn_smoke_tea_manage, R.id.btn_recommend_manage };
	/**
	 * PRODUCT_TYPES and PRODUCT_TITLES must keep the same order and length as PRODUCT_BUTTONS,
	 * because one index from indexOf picks from all three.
	 */
	private static final String[] PRODUCT_TYPES = { "0100", "0200", "0300", "0400" };
	private static final String[] PRODUCT_TITLES = { "酒水", "食品", "烟茶", "推荐" };

	private Button btnRoomManage;
	private Button btnServiceRate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This call runs BaseActivity's hooks. mSpUtil is already set by super.onCreate, and
		// onInitViewData needs it.
		setContentView(R.layout.activity_main);
	}

	@Override
	public void onInit() {
	}

	@Override
	public void onFindViews() {
		btnRoomManage = (Button) findViewById(R.id.btn_room_manage);
		btnServiceRate = (Button) findViewById(R.id.btn_service_rate);
	}

	@Override
	public void onInitViewData() {
		boolean isFood = "500000".equals(mSpUtil.getIndustrys());
		boolean hasProducts = mSpUtil.isClubIndustry() || mSpUtil.isBarIndustry();
		// Room management is shown for club, bar, KTV and hotel merchants.
		boolean hasRooms = hasProducts || mSpUtil.isKTVIndustry() || mSpUtil.isHotelIndustry();
		btnRoomManage.setVisibility(hasRooms ? View.VISIBLE : View.GONE);
		btnRoomManage.setText(mSpUtil.isBarIndustry() ? "座台管理" : "房型管理");
		for (int id : PRODUCT_BUTTONS) {
			findViewById(id).setVisibility(hasProducts ? View.VISIBLE : View.GONE);
		}
		btnServiceRate.setVisibility(mSpUtil.isLeisureIndustry() ? View.VISIBLE : View.GONE);
		for (int i = 0; i < PACKAGE_BUTTONS.length; i++) {
			Button button = (Button) findViewById(PACKAGE_BUTTONS[i]);
			// All ten package buttons show in food mode. Otherwise only the first one shows, and
			// only for KTV.
			boolean visible = isFood || (i == 0 && mSpUtil.isKTVIndustry());
			button.setVisibility(visible ? View.VISIBLE : View.GONE);
			// Outside food mode every button gets the same label, but only the first can be
			// visible.
			button.setText(isFood ? (i + 1) + "人套餐" : "套餐管理");
		}
	}

	@Override
	public void onBindListener() {
		int[] others = { R.id.btn_room_manage, R.id.btn_service_rate, R.id.btn_account_manage,
				R.id.btn_password_manage, R.id.btn_logout };
		// One listener serves all three groups. Buttons hidden with GONE are still bound but
		// cannot be clicked.
		for (int[] ids : new int[][] { others, PRODUCT_BUTTONS, PACKAGE_BUTTONS }) {
			for (int id : ids) {
				findViewById(id).setOnClickListener(this);
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		Intent intent = new Intent();
		// Branch order matters: the fixed ids are tested first, then the product buttons, and
		// whatever id is left must be a package button.
		if (id == R.id.btn_room_manage) {
			intent.setClass(this, mSpUtil.isBarIndustry() ? BarRoomManageActivity.class : RoomManageActivity.class);
		} else if (id == R.id.btn_service_rate) {
			intent.setClass(this, ProductManageActivity.class);
			intent.putExtra("type", "40100");
			intent.putExtra("title", "项目");
		} else if (id == R.id.btn_account_manage) {
			intent.setClass(this, AccountManageActivity.class);
			intent.putExtra("isFirstSetAccount", false);
		} else if (id == R.id.btn_password_manage) {
			intent.setClass(this, PasswordManageActivity.class);
			intent.putExtra("isFirstSetPassword", false);
		} else if (id == R.id.btn_logout) {
			showLogoutDialog();
			return;
		} else if (indexOf(PRODUCT_BUTTONS, id) >= 0) {
			int i = indexOf(PRODUCT_BUTTONS, id);
			intent.setClass(this, ProductManageActivity.class);
			intent.putExtra("type", PRODUCT_TYPES[i]);
			intent.putExtra("title", PRODUCT_TITLES[i]);
		} else if (mSpUtil.isKTVIndustry()) {
			// KTV packages are kept per room type under 套餐 (0600)
			intent.setClass(this, PackageManageActivity.class);
			intent.putExtra("type", "10600");
			intent.putExtra("title", "套餐");
		} else {
			// food packages: one type per package size, 50601 for one person to 50610 for ten
			int persons = indexOf(PACKAGE_BUTTONS, id) + 1;
			intent.setClass(this, FoodManageActivity.class);
			intent.putExtra("type", Integer.toString(50600 + persons));
			intent.putExtra("title", persons + "人套餐");
		}
		startActivity(intent);
	}

	/**
	 * Linear search that returns the first matching index, or -1 when the id is absent.
	 */
	private static int indexOf(int[] ids, int id) {
		for (int i = 0; i < ids.length; i++) {
			if (ids[i] == id) {
				return i;
			}
		}
		return -1;
	}

	private void showLogoutDialog() {
		// The logout runs only from the confirm button. finish() removes this screen so Back from
		// the login screen cannot return to it.
		ConfirmDialog dialog = new ConfirmDialog(this, "确定退出登录？", "取消", "确定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSpUtil.logout();
				startActivity(new Intent(MainActivity.this, LoginActivity.class));
				finish();
			}
		});
		dialog.show();
	}
}
