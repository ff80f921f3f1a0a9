/*
 * Reuses RoomManageActivity for bar seating and changes only its labels. The add message and the
 * input hint are built from the two label methods.
 */
package com.selsara.merchant.ui.manage;

import android.view.View;

/**
 * 酒吧修改座位
 *
 */
public class BarRoomManageActivity extends RoomManageActivity implements View.OnClickListener {

	protected static final String TAG = BarRoomManageActivity.class
			.getSimpleName();

	@Override
	protected String getTypeStr() {
		return "座台";
	}

	@Override
	protected String getTypeNoStr() {
		return "座台台号";
	}

	@Override
	protected String getAddRoomNoMsg() {
		return "添加" + getTypeStr();
	}

	@Override
	protected String getAddRoomNoHint() {
		return "请输入" + getTypeNoStr();
	}
	
	
}
