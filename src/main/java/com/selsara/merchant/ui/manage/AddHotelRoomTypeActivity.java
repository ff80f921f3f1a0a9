/*
 * Sets up the shared room type form for hotels. The name is editable, the original and daily price
 * rows are shown with their labels and hints, the start price row is hidden, and the delete button
 * appears only when editing an existing RoomType.
 */
package com.selsara.merchant.ui.manage;

import android.view.View;

import com.selsara.merchant.bean.RoomType;

public class AddHotelRoomTypeActivity extends AddRoomTypeActivity implements View.OnClickListener {
	protected static final String TAG = AddHotelRoomTypeActivity.class.getSimpleName();

	@Override
	public void onInitViewData() {
		super.onInitViewData();
		
		etName.setEnabled(true);
		linePrice.setVisibility(View.VISIBLE);
		llPrice.setVisibility(View.VISIBLE);
		tvPriceTitle.setText("原价");
		tvSalePriceTitle.setText("天天价");
		etPrice.setHint("请输入原价");
		etSalePrice.setHint("请输入天天价");
		tvDescTitle.setText("房间类型描述");
		lineStartPrice.setVisibility(View.GONE);
		llStartPrice.setVisibility(View.GONE);
		if (obj != null && obj instanceof RoomType) {
			btnDelete.setText("删除");
			btnDelete.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected boolean check() {
		// Checks run in the order the fields appear and stop at the first failing one.
		return checkName() && checkPrice() && checkSalePrice() && checkUploadPics() && checkDesc();
	}

}
