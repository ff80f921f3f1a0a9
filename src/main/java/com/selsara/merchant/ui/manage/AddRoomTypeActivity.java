/*
 * Lets a merchant create, edit or delete a room type with a name, a minimum spend, a start price,
 * pictures and an opening description. onInitViewData sets up the picture strip itself instead of
 * calling the base version, then setUpRoomType fills the form from an existing RoomType. check
 * adds checkStartPrice to the base sequence. requestAddProduct and requestDeleteProduct post to
 * the server, and the result goes back to the caller or, on a first add, to a room list screen
 * chosen by industry.
 */
package com.selsara.merchant.ui.manage;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.selsara.merchant.adapter.PictureAdapter;
import com.selsara.merchant.bean.Image;
import com.selsara.merchant.bean.RoomType;
import com.selsara.merchant.net.BaseResponse;
import com.selsara.merchant.net.Callback;
import com.selsara.merchant.net.NetRequest;
import com.selsara.merchant.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 添加房间类型
 *
 */
public class AddRoomTypeActivity extends AddProductActivity implements View.OnClickListener {

	protected static final String TAG = AddRoomTypeActivity.class.getSimpleName();

	@Override
	protected String getTypeStr() {
		return "房间类型";
	}

	@Override
	public void onInitViewData() {
		tvName.setText(typeStr + "名称");
		etName.setHint(getNameInputHint());
		etName.setEnabled(enableChangeName);
		// ADD_ITEM is added before setUpRoomType inserts any picture URLs at index 0, so it stays
		// the last entry.
		mPictureList.add(PictureAdapter.ADD_ITEM);
		mPictureAdapter = new PictureAdapter(this, mPictureList, mHandler);
		mPictureAdapter.setMode(PictureAdapter.MODE_EDIT);
		hlvImages.setAdapter(mPictureAdapter);
		llDesc.setVisibility(View.VISIBLE);
		// The original price row is hidden, yet etPrice is still filled from amt and sent as amt.
		linePrice.setVisibility(View.GONE);
		llPrice.setVisibility(View.GONE);
		tvSalePriceTitle.setText("最低消费");
		etSalePrice.setHint("请输入最低消费");
		tvDescTitle.setText("开台描述");
		lineStartPrice.setVisibility(View.VISIBLE);
		llStartPrice.setVisibility(View.VISIBLE);
		setUpRoomType();
	}
	
	/**
	 * Only an obj that is a RoomType fills the form; otherwise the fields keep their hints.
	 */
	protected void setUpRoomType() {
		if (obj != null && obj instanceof RoomType) {
			RoomType roomType = (RoomType) obj;
			etName.setText(roomType.name);
			etPrice.setText(Utils.getPriceText(roomType.amt));
			etSalePrice.setText(Utils.getPriceText(roomType.ttAmt));
			if (roomType.imgs != null && roomType.imgs.size() > 0) {
				List<String> picUrls = new ArrayList<String>();
				for (Image image : roomType.imgs) {
					picUrls.add(image.url);
				}
				mPictureList.addAll(0, picUrls);
				mPictureAdapter.notifyDataSetChanged();
			}
			etStartPrice.setText(Utils.getPriceText(roomType.startAmt));
			tvDesc.setText(roomType.useDesc);
		}
	}

	@Override
	protected boolean check() {
		// Checks run in order and stop at the first failure. Start price is checked before the
		// description.
		return checkName() && checkPrice() && checkSalePrice()
				&& checkUploadPics() && checkStartPrice() && checkDesc();
	}

	@Override
	protected void requestDeleteProduct() {
		final String TAG_REQUEST_DELETE_ROOM_TYPE = "tag_request_delete_room_type_@newapi";
		NetRequest.getInstance(this).post(new Callback() {

			@Override
			public void onSuccess(BaseResponse response) {
				showToast("删除" + typeStr + "“"
						+ etName.getText().toString() + "”成功");
				setResult(RESULT_OK);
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
			public void onFailed(String msg) {

			}

			@Override
			public Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("method", "tty.roomtype.batch.del");
				if (obj != null && obj instanceof RoomType) {
					RoomType roomType = (RoomType) obj;
					// Deletes one room type by its id in rList, sent together with the merchant
					// id.
					params.put("rList",
							Long.toString(roomType.roomTypeId));
				}
				params.put("merchantId", mSpUtil.getBelongObjIdStr());
				params.put("token", mSpUtil.getToken());
				return params;
			}
		}, TAG_REQUEST_DELETE_ROOM_TYPE);
	}

	@Override
	protected boolean checkDesc() {
		String desc = getDesc();
		if (TextUtils.isEmpty(desc)) {
			showToast("请输入" + getDescTitle());
			return false;
		}
		return true;
	}

	@Override
	protected void requestAddProduct() {
		final String name = getName();
		final String price = getPrice();
		final String salePrice = getSalePrice();
		final String startPrice = getStartPrice();
		final String desc = getDesc();
		final String uploadPics = getUploadPics();
		final String TAG_REQUEST_ADD_PRODUCT = "tag_request_add_product";
		NetRequest.getInstance(this).post(new Callback() {

			@Override
			public void onSuccess(BaseResponse response) {
				showToast((obj == null ? "添加" : "更新") + typeStr + "成功");
				// On a first add, bar merchants are sent to BarRoomManageActivity and all others
				// to RoomManageActivity, with type passed along.
				if (isFirstAdd) {
					Intent intent = new Intent();
					if (!mSpUtil.isBarIndustry()) {
						intent.setClass(getActivity(),
								RoomManageActivity.class);
					} else {
						intent.setClass(getActivity(),
								BarRoomManageActivity.class);
					}
					intent.putExtra("type", type);
					startActivity(intent);
				} else {
					setResult(RESULT_OK);
				}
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
			public void onFailed(String msg) {

			}

			@Override
			public Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				// An existing RoomType makes this an update keyed by roomTypeId; a new one is
				// created with status UNABLE. startAmt is sent only when it is filled in.
				if (obj != null && obj instanceof RoomType) {
					RoomType roomType = (RoomType) obj;
					params.put("mtd", "com.guocui.tty.api.web.RoomController.updateRoomType");
					params.put("roomTypeId",
							Integer.toString(roomType.roomTypeId));
				} else {
					params.put("mtd", "com.guocui.tty.api.web.RoomController.addRoomType");
					params.put("status", "UNABLE");
				}
				if (!TextUtils.isEmpty(startPrice)) {
					params.put("startAmt", startPrice);
				}
				params.put("useDesc", desc);
				params.put("amt", price);
				params.put("ttAmt", salePrice);
				params.put("merchantId",
						mSpUtil.getBelongObjIdStr());
				params.put("imgs", uploadPics);
				params.put("name", name);
				params.put("token", mSpUtil.getToken());
				return params;
			}
		}, TAG_REQUEST_ADD_PRODUCT);
	}
	
	@Override
	protected char getImageSeparatorChar() {
		return '`';
	}

}
