/*
 * Sets up the shared room type form for KTV rooms by hiding both price rows and the start price,
 * so only name, pictures and description remain.
 */
package com.selsara.merchant.ui.manage;

import android.view.View;

public class AddKTVRoomTypeActivity extends AddRoomTypeActivity implements View.OnClickListener {
	protected static final String TAG = AddKTVRoomTypeActivity.class.getSimpleName();

	@Override
	public void onInitViewData() {
		super.onInitViewData();
		
		linePrice.setVisibility(View.GONE);
		llPrice.setVisibility(View.GONE);
		lineSalePrice.setVisibility(View.GONE);
		llSalePrice.setVisibility(View.GONE);
		llDesc.setVisibility(View.VISIBLE);
		tvDescTitle.setText("房间类型描述");
		lineStartPrice.setVisibility(View.GONE);
		llStartPrice.setVisibility(View.GONE);
	}
	@Override
	protected boolean check() {
		// Only the fields left visible are validated.
		return checkName() && checkUploadPics() && checkDesc();
	}

}
