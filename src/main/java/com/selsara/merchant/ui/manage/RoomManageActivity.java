/*
 * Runs the merchant screen for managing room types and the rooms under each type. A tab strip
 * shows the types, loaded from the server. Choosing a type fills an info panel (prices, images,
 * description, status button) and loads that type's rooms into a grid. mRoomType holds the current
 * selection and is shared by all requests. mRoomList always ends with one String entry that the
 * grid shows as an "add" cell after the Room objects. Add and edit screens are started for a
 * result, and on RESULT_OK the whole type list is reloaded, keeping the current selection where it
 * still exists.
 */
package com.selsara.merchant.ui.manage;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selsara.merchant.R;
import com.selsara.merchant.adapter.PictureAdapter;
import com.selsara.merchant.adapter.RoomAdapter;
import com.selsara.merchant.adapter.RoomGroupAdapter;
import com.selsara.merchant.bean.Image;
import com.selsara.merchant.bean.Room;
import com.selsara.merchant.bean.RoomType;
import com.selsara.merchant.net.BaseResponse;
import com.selsara.merchant.net.Callback;
import com.selsara.merchant.net.NetRequest;
import com.selsara.merchant.net.response.RoomResponse;
import com.selsara.merchant.ui.base.BaseActivity;
import com.selsara.merchant.util.Utils;
import com.selsara.merchant.widget.ConfirmDialog;
import com.selsara.merchant.widget.HorizontalListView;
import com.selsara.merchant.widget.InnerGridView;
import com.selsara.merchant.widget.InputTextDialog;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RoomManageActivity extends BaseActivity implements OnClickListener {
	/**
	 * Request codes for the add and edit screens; onActivityResult handles both the same way.
	 */
	protected static final int REQUEST_ADD_ROOM = 1000;
	protected static final int REQUEST_EDIT_ROOM = 1001;

	protected static final String TAG = RoomManageActivity.class
			.getSimpleName();

	protected HorizontalListView mHlvSlidingTab;
	protected Button btnAddRoomType;
	protected ScrollView svRoomTypeInfo;
	protected LinearLayout llPrice;
	protected TextView tvPriceTitle;
	protected TextView tvPrice;
	protected LinearLayout llSalePrice;
	protected TextView tvSalePriceTitle;
	protected TextView tvSalePrice;
	protected HorizontalListView hlvImages;
	protected View lineStartPrice;
	protected LinearLayout llStartPrice;
	protected TextView tvStartPrice;
	protected TextView tvDescTitle;
	protected TextView tvDesc;
	protected ImageView btnDeleteRoom;
	protected Button btnSaveRoom;
	protected TextView tvRoomTitle;
	protected InnerGridView mGvRoomList;
	protected Button btnSoldOut;
	protected Button btnEdit;

	protected RoomGroupAdapter mRoomTypeAdapter;
	protected PictureAdapter mPictureAdapter;
	protected RoomAdapter mRoomAdapter;

	/**
	 * Holds RoomType objects returned by the server and backs the tab strip adapter; the selected
	 * index is found by reference equality with mRoomType.
	 */
	protected ArrayList<Object> mRoomTypeList = new ArrayList<Object>();
	/**
	 * Mixed list for the room grid: Room rows followed by exactly one trailing String label, which
	 * is why size() > 1 means "at least one room".
	 */
	protected ArrayList<Object> mRoomList = new ArrayList<Object>();

	protected ListView mListView;
	/**
	 * Page number sent with the room request; a value of 0 makes the response replace the list
	 * instead of appending to it.
	 */
	protected int mPageIndex = 0;
	protected ArrayList<String> mPictureList = new ArrayList<String>();
	/**
	 * Ids of rooms removed from the grid in edit mode but not yet deleted on the server; cleared
	 * on a successful batch delete or when page 0 reloads.
	 */
	protected ArrayList<Long> mDeleteItems = new ArrayList<Long>();

	/**
	 * Currently selected type; null until the first successful type load, and replaced by the
	 * freshly loaded object with the same id on every reload.
	 */
	protected RoomType mRoomType;

	protected RoomHandler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_room_manage);
		onLoad();
	}

	@Override
	public void onInit() {
		// The industry code is compared with an exact string, so any other value falls to the
		// second title.
		if ("300000".equals(mSpUtil.getIndustrys())) {
			setTitle("座台管理");
		} else {
			setTitle("房型管理");
		}
		setUp();

		mHandler = new RoomHandler();

	}

	@Override
	public void onFindViews() {
		mHlvSlidingTab = (HorizontalListView) findViewById(R.id.hlv_sliding_tab);
		btnAddRoomType = (Button) findViewById(R.id.btn_add_room_type);
		svRoomTypeInfo = (ScrollView) findViewById(R.id.sv_room_type_info);
		// Hidden until a non-empty type list arrives, so an empty or failed load never shows stale
		// fields.
		svRoomTypeInfo.setVisibility(View.INVISIBLE);
		llPrice = (LinearLayout) findViewById(R.id.ll_price);
		tvPriceTitle = (TextView) findViewById(R.id.tv_price_title);
		tvPrice = (TextView) findViewById(R.id.tv_price);
		llSalePrice = (LinearLayout) findViewById(R.id.ll_sale_price);
		tvSalePriceTitle = (TextView) findViewById(R.id.tv_sale_price_title);
		tvSalePrice = (TextView) findViewById(R.id.tv_sale_price);
		hlvImages = (HorizontalListView) findViewById(R.id.hlv_images);
		lineStartPrice = findViewById(R.id.line_start_price);
		llStartPrice = (LinearLayout) findViewById(R.id.ll_start_price);
		tvStartPrice = (TextView) findViewById(R.id.tv_start_price);
		tvDescTitle = (TextView) findViewById(R.id.tv_desc_title);
		tvDesc = (TextView) findViewById(R.id.tv_desc);
		btnDeleteRoom = (ImageView) findViewById(R.id.btn_delete_room);
		btnSaveRoom = (Button) findViewById(R.id.btn_save_room);
		tvRoomTitle = (TextView) findViewById(R.id.tv_room_title);
		mGvRoomList = (InnerGridView) findViewById(R.id.gv_room_list);
		btnSoldOut = (Button) findViewById(R.id.btn_sold_out);
		btnEdit = (Button) findViewById(R.id.btn_edit);

	}

	@Override
	public void onInitViewData() {
		if (mSpUtil.isKTVIndustry()) {
			btnAddRoomType.setVisibility(View.GONE);
			llPrice.setVisibility(View.GONE);
			llSalePrice.setVisibility(View.GONE);
			lineStartPrice.setVisibility(View.GONE);
			llStartPrice.setVisibility(View.GONE);
			tvDescTitle.setText("房间类型描述");
		} else if (mSpUtil.isClubIndustry() || mSpUtil.isBarIndustry()) {
			btnAddRoomType.setVisibility(View.GONE);
			llPrice.setVisibility(View.GONE);
			llSalePrice.setVisibility(View.VISIBLE);
			tvSalePriceTitle.setText("最低消费");
			lineStartPrice.setVisibility(View.VISIBLE);
			llStartPrice.setVisibility(View.VISIBLE);
			tvDescTitle.setText("开台描述");
		} else if (mSpUtil.isHotelIndustry()) {
			btnAddRoomType.setVisibility(View.VISIBLE);
			llPrice.setVisibility(View.VISIBLE);
			tvPriceTitle.setText("原价");
			llSalePrice.setVisibility(View.VISIBLE);
			tvSalePriceTitle.setText("天天价");
			lineStartPrice.setVisibility(View.GONE);
			llStartPrice.setVisibility(View.GONE);
			tvDescTitle.setText("房间类型描述");
		} else {
			btnAddRoomType.setVisibility(View.GONE);
		}

		mRoomTypeAdapter = new RoomGroupAdapter(getActivity(), mRoomTypeList);
		mHlvSlidingTab.setAdapter(mRoomTypeAdapter);

		tvRoomTitle.setText(getTypeStr() + "管理");
		// Seeds the trailing "add" entry so the grid has its add cell before any rooms load.
		mRoomList.add("添加" + getTypeStr());
		mRoomAdapter = new RoomAdapter(this, mRoomList, mHandler);
		mGvRoomList.setAdapter(mRoomAdapter);
		btnSaveRoom.setVisibility(View.GONE);

		mPictureAdapter = new PictureAdapter(this, mPictureList, null);
		hlvImages.setAdapter(mPictureAdapter);
	}

	@Override
	public void onBindListener() {
		mHlvSlidingTab.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// A null item is ignored; otherwise the tab is marked selected and the page is
				// reset to 0 so the room list is rebuilt, not appended.
				Object obj = parent.getAdapter().getItem(position);
				if (obj != null) {
					RoomType type = (RoomType) obj;
					mRoomTypeAdapter.setSelectedItem(position);
					mRoomTypeAdapter.notifyDataSetChanged();

					mRoomType = type;
					mPageIndex = 0;
					onLoadRoomListByType(type);
				}
			}
		});
		btnAddRoomType.setOnClickListener(this);

		mGvRoomList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Object object = parent.getAdapter().getItem(position);
				// Taps only act in edit mode, and only on Room items, so the trailing String entry
				// can never be queued for deletion. The removal is local until Save posts the
				// queued ids.
				if (mRoomAdapter.isEditMode()) {
					if (object != null && object instanceof Room) {
						Room room = (Room) object;
						mDeleteItems.add(room.roomId);
						mRoomList.remove(room);
						mRoomAdapter.notifyDataSetChanged();
					}
				}
			}
		});

		btnDeleteRoom.setOnClickListener(this);
		btnSaveRoom.setOnClickListener(this);
		btnSoldOut.setOnClickListener(this);
		btnEdit.setOnClickListener(this);
	}

	protected void onLoad() {
		onLoadRoomType();
	}

	/**
	 * Reloads all types and picks which one to show. Example: if the selected id was 7 and the
	 * server returns ids [3, 7, 9], the new object for 7 becomes mRoomType at tab index 1. If 7 is
	 * gone, index 0 is chosen. An empty list opens the add-type screen at once.
	 */
	protected void onLoadRoomType() {
		String tag = "tag_request_get_room_types";
		NetRequest.getInstance(this).post(new Callback() {

			@Override
			public void onSuccess(BaseResponse response) {
				mRoomTypeList.clear();
				List<RoomType> data = response
						.getListResponse(new TypeToken<List<RoomType>>() {
						});
				if (data != null && data.size() > 0) {
					svRoomTypeInfo.setVisibility(View.VISIBLE);
					mRoomTypeList.addAll(data);

					if (mRoomType != null) {
						boolean isFound = false;
						for (RoomType type : data) {
							if (type != null
									&& type.roomTypeId == mRoomType.roomTypeId) {
								mRoomType = type;
								isFound = true;
								break;
							}
						}
						if (!isFound) {
							mRoomType = data.get(0);
						}
					} else {
						mRoomType = data.get(0);
					}
					// indexOf works by reference because mRoomType was taken from data, whose same
					// objects were just added to mRoomTypeList.
					mRoomTypeAdapter.setSelectedItem(mRoomTypeList.indexOf(mRoomType));
					onLoadRoomListByType(mRoomType);
				} else {
					svRoomTypeInfo.setVisibility(View.INVISIBLE);
					toAddRoomType();
				}
				mRoomTypeAdapter.notifyDataSetChanged();
			}

			@Override
			public void onPreExecute() {
				toShowProgressMsg("正在加载...");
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
				params.put("mtd",
						"com.guocui.tty.api.web.RoomController.getRoomTypes");
				params.put("merchantId", mSpUtil.getBelongObjIdStr());
				params.put("token", mSpUtil.getToken());
				return params;
			}
		}, tag);
	}

	/**
	 * A null type does nothing. Otherwise the info panel is refreshed from the type already held,
	 * before the room request is even sent.
	 */
	protected void onLoadRoomListByType(final RoomType roomType) {
		if (roomType == null) {
			return;
		}
		onRefreshRoomType(roomType);

		String tag = "tag_request_get_rooms";
		NetRequest.getInstance(this).post(new Callback() {

			@Override
			public void onSuccess(BaseResponse response) {
				// Clearing pending deletions here means a page-0 reload discards any rooms marked
				// in edit mode but not yet saved.
				if (mPageIndex == 0) {
					mRoomList.clear();
					mDeleteItems.clear();
				}
				RoomResponse res = response
						.getResponse(new TypeToken<RoomResponse>() {
						});
				if (res != null && res.rows != null && res.rows.size() > 0) {
					mRoomList.addAll(res.rows);
				}
				// trailing "add" entry of the grid
				mRoomList.add("添加" + getTypeStr());
				mRoomAdapter.notifyDataSetChanged();
			}

			@Override
			public void onPreExecute() {
				toShowProgressMsg("正在加载...");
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
				params.put("mtd",
						"com.guocui.tty.api.web.RoomController.getRooms");
				params.put("merchantId", mSpUtil.getBelongObjIdStr());
				params.put("roomType", Long.toString(roomType.roomTypeId));
				params.put("pageNo", Integer.toString(mPageIndex));
				params.put("pageSize", NetRequest.PAGE_LARGE_SIZE_S);
				params.put("token", mSpUtil.getToken());
				return params;
			}
		}, tag);
	}

	/**
	 * Fills the info panel from the given type. Amounts are shown with two decimals after a yen
	 * sign. Null image entries are skipped and only image URLs are kept. An empty description
	 * shows a fixed placeholder text.
	 */
	protected void onRefreshRoomType(RoomType type) {
		tvPrice.setText("¥" + Utils.formatTwoFractionDigits(type.amt));
		tvSalePrice.setText("¥" + Utils.formatTwoFractionDigits(type.ttAmt));

		mPictureList.clear();
		if (type.imgs != null && type.imgs.size() > 0) {
			ArrayList<String> pList = new ArrayList<String>();
			for (Image image : type.imgs) {
				if (image != null) {
					pList.add(image.url);
				}
			}
			mPictureList.addAll(pList);
		}
		mPictureAdapter.notifyDataSetChanged();

		tvStartPrice.setText("¥" + Utils.formatTwoFractionDigits(type.startAmt));

		String desc = type.useDesc;
		if (TextUtils.isEmpty(desc)) {
			desc = "暂无描述";
		}
		tvDesc.setText(desc);

		onRefreshEnableBtn(type.isEnable());
	}

	/**
	 * Enabled types show the take-down label in orange on a gray button; disabled types show the
	 * put-up label in white on green.
	 */
	protected void onRefreshEnableBtn(boolean isEnable) {
		if (isEnable) {
			btnSoldOut.setText("下架");
			btnSoldOut.setTextColor(getResources().getColor(R.color.orange));
			btnSoldOut.setBackgroundResource(R.drawable.btn_gray_selector);
		} else {
			btnSoldOut.setText("上架");
			btnSoldOut.setTextColor(getResources().getColor(R.color.white));
			btnSoldOut.setBackgroundResource(R.drawable.btn_green);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_add_room_type:
			toAddRoomType();
			break;
		// Save commits the deletions queued in edit mode; with nothing queued it just leaves edit
		// mode.
		case R.id.btn_save_room:

			requestBatchDeleteRooms();
			break;
		// Enters edit mode: the delete icon is swapped for the save button until
		// requestBatchDeleteRooms restores them.
		case R.id.btn_delete_room:
			btnDeleteRoom.setVisibility(View.GONE);
			btnSaveRoom.setVisibility(View.VISIBLE);
			mRoomAdapter.setMode(RoomAdapter.MODE_EDIT);
			mRoomAdapter.notifyDataSetChanged();
			break;
		case R.id.btn_sold_out:
			if (mRoomType != null) {
				// Taking a type down only needs confirmation. Putting it up first checks, per
				// industry, that the required prices are above 0 and the description is filled.
				// The first failing check shows its toast and stops.
				if(mRoomType.isEnable()){
					ConfirmDialog dialog = new ConfirmDialog(getActivity(), "确定将房间类型“"+mRoomType.name+"”下架？", "取消", "确定", new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							requestUpdateRoomStatus();
						}
					});
					dialog.show();
				}else{
					if (mSpUtil.isKTVIndustry()) {
						if (TextUtils.isEmpty(mRoomType.useDesc)) {
							showToast("必须填写房间类型描述才可以上架");
							return;
						} 
					}else if (this.mSpUtil.isClubIndustry()||mSpUtil.isBarIndustry()) {
						if (mRoomType.ttAmt<=0) {
							showToast("最低消费必须大于0才可以上架");
							return;
						} 
						if (mRoomType.startAmt<=0) {
							showToast("开台一套价必须大于0才可以上架");
							return;
						} 
						if (TextUtils.isEmpty(mRoomType.useDesc)) {
							showToast("必须填写开台描述才可以上架");
							return;
						} 
					}else if (this.mSpUtil.isHotelIndustry()) {
						if (mRoomType.amt<=0) {
							showToast("原价必须大于0才可以上架");
							return;
						} 
						if (mRoomType.ttAmt<=0) {
							showToast("天天价必须大于0才可以上架");
							return;
						} 
						if (TextUtils.isEmpty(mRoomType.useDesc)) {
							showToast("必须填写房间类型描述才可以上架");
							return;
						} 
					}
					
					// the list always holds the trailing "add" entry
					if (mRoomList!=null&&mRoomList.size()>1) {
						requestUpdateRoomStatus();
					}else {
						showToast("必须添加"+getTypeStr()+"才可以上架");
					}
					
				}
			}
			break;
		case R.id.btn_edit:
			toEditRoomType();
			break;
		default:
			break;
		}
	}
	/**
	 * Club, bar and any unmatched industry share the same add screen; the result returns through
	 * onActivityResult.
	 */
	protected void toAddRoomType() {
		Intent intent = new Intent();
		if (mSpUtil.isKTVIndustry()) {
			intent.setClass(this, AddKTVRoomTypeActivity.class);
		} else if (mSpUtil.isClubIndustry() || mSpUtil.isBarIndustry()) {
			intent.setClass(this, AddRoomTypeActivity.class);
		} else if (mSpUtil.isHotelIndustry()) {
			intent.setClass(this, AddHotelRoomTypeActivity.class);
		}else {
			intent.setClass(this, AddRoomTypeActivity.class);
		}
		intent.putExtra("type", "0000");
		startActivityForResult(intent, REQUEST_ADD_ROOM);
	}

	/**
	 * Passes the current type as "obj". For KTV, club and bar the edit screen is told not to allow
	 * renaming.
	 */
	protected void toEditRoomType() {
		Intent intent = new Intent();
		if (mSpUtil.isKTVIndustry()) {
			intent.setClass(this, AddKTVRoomTypeActivity.class);
			intent.putExtra("enableChangeName", false);
		} else if (mSpUtil.isClubIndustry() || mSpUtil.isBarIndustry()) {
			intent.setClass(this, AddRoomTypeActivity.class);
			intent.putExtra("enableChangeName", false);
		} else if (mSpUtil.isHotelIndustry()) {
			intent.setClass(this, AddHotelRoomTypeActivity.class);
		}else {
			intent.setClass(this, AddRoomTypeActivity.class);
		}
		intent.putExtra("type", "0000");
		intent.putExtra("obj", mRoomType);
		startActivityForResult(intent, REQUEST_EDIT_ROOM);

	}

	/**
	 * With an empty queue no request is sent and the adapter just returns to normal mode. On
	 * success the grid is not reloaded, since the removed rooms were already taken out of
	 * mRoomList when tapped.
	 */
	protected void requestBatchDeleteRooms() {
		if (mDeleteItems.size() == 0) {
			btnDeleteRoom.setVisibility(View.VISIBLE);
			btnSaveRoom.setVisibility(View.GONE);
			mRoomAdapter.setMode(RoomAdapter.MODE_NORMAL);
			mRoomAdapter.notifyDataSetChanged();
		} else {

			String tag = "tag_request_update_product_status";
			NetRequest.getInstance(this).post(new Callback() {

				@Override
				public void onSuccess(BaseResponse response) {
					showToast("批量删除成功");
					mDeleteItems.clear();
					btnDeleteRoom.setVisibility(View.VISIBLE);
					btnSaveRoom.setVisibility(View.GONE);
					mRoomAdapter.setMode(RoomAdapter.MODE_NORMAL);
					mRoomAdapter.notifyDataSetChanged();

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
					// ids joined with '`'
					StringBuffer sbIds = new StringBuffer();
					for (long id : mDeleteItems) {
						sbIds.append(id).append("`");
					}
					// Drops the trailing separator; for ids [12, 15] the loop builds "12`15`" and
					// this yields "12`15". It relies on the queue being non-empty, which the outer
					// branch ensures.
					sbIds.deleteCharAt(sbIds.length() - 1);

					Map<String, String> params = new HashMap<String, String>();
					params.put("mtd",
							"com.guocui.tty.api.web.RoomController.deleteRooms");
					params.put("merchantId", mSpUtil.getBelongObjIdStr());
					params.put("roomId", sbIds.toString());
					params.put("token", mSpUtil.getToken());
					return params;
				}
			}, tag);
		}
	}

	/**
	 * Expects mRoomType to be non-null, which both callers check.
	 */
	protected void requestUpdateRoomStatus() {
		// The status is captured before the request, so getParams and onSuccess both use the
		// pre-toggle state. An enabled type is sent to the disable method and then flipped
		// locally, without reloading the type list.
		final boolean isEnable = mRoomType.isEnable();
		String tag = "tag_request_update_product_status";
		NetRequest.getInstance(this).post(new Callback() {

			@Override
			public void onSuccess(BaseResponse response) {
				if (isEnable) {
					showToast("下架成功");
					mRoomType.setStatusDisabled();
				} else {
					showToast("上架成功");
					mRoomType.setStatusEnabled();
				}
				onRefreshEnableBtn(!isEnable);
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
				if (isEnable) {
					params.put("mtd",
							"com.guocui.tty.api.web.RoomController.unableRoomType");
				} else {
					params.put("mtd",
							"com.guocui.tty.api.web.RoomController.enableRoomType");
				}
				params.put("merchantId", mSpUtil.getBelongObjIdStr());
				params.put("roomTypeId", Long.toString(mRoomType.roomTypeId));
				params.put("token", mSpUtil.getToken());
				return params;
			}
		}, tag);
	}

	/**
	 * An empty entry shows the hint as a toast and sends nothing; the dialog's other handling is
	 * left to InputTextDialog.
	 */
	protected void showAddRoomNoDialog() {
		String title = getAddRoomNoMsg();
		final String hint = getAddRoomNoHint();

		InputTextDialog dialog = new InputTextDialog(this, title, "取消", "确定",
				hint, new OnClickListener() {

					@Override
					public void onClick(View v) {
						// the dialog passes the entered text as the view tag
						String text = v.getTag().toString();
						if (TextUtils.isEmpty(text)) {
							showToast(hint);
						} else {
							requestAddRoomNo(text);
						}
					}
				});
		dialog.show();
	}

	/**
	 * Label word reused in the grid title, the add entry, dialogs and toasts; being protected, a
	 * subclass can change all of them by overriding this and getTypeNoStr.
	 */
	protected String getTypeStr() {
		return "房间";
	}
	protected String getTypeNoStr() {
		return "房间房号";
	}

	protected String getAddRoomNoMsg(){
		return "添加" + getTypeStr();
	}
	protected String getAddRoomNoHint(){
		return "请输入" + getTypeNoStr();
	}
	/**
	 * On success the current type's rooms are reloaded, which also refreshes the info panel
	 * through onLoadRoomListByType.
	 */
	protected void requestAddRoomNo(final String roomNo) {
		String tag = "tag_request_add_room";
		NetRequest.getInstance(this).post(new Callback() {

			@Override
			public void onSuccess(BaseResponse response) {
				showToast("添加" + getTypeStr() + "成功");
				onLoadRoomListByType(mRoomType);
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
				params.put("mtd",
						"com.guocui.tty.api.web.RoomController.addRoom");
				params.put("name", roomNo);
				params.put("merchantId", mSpUtil.getBelongObjIdStr());
				params.put("roomType", Integer.toString(mRoomType.roomTypeId));
				params.put("creator", mSpUtil.getMemberIdStr());
				params.put("token", mSpUtil.getToken());
				return params;
			}
		}, tag);
	}

	/**
	 * Created in onInit and handed to RoomAdapter, so the grid can ask the activity to show the
	 * add-room dialog; unknown message codes are ignored.
	 */
	protected class RoomHandler extends Handler {

		public RoomHandler() {

		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// "add room" entry clicked in the grid
			case 10001:
				showAddRoomNoDialog();
				break;

			default:
				break;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A canceled add or edit screen leaves the screen as is; RESULT_OK reloads the types and,
		// through onLoadRoomType, the selected type's rooms.
		if (requestCode == REQUEST_ADD_ROOM || requestCode == REQUEST_EDIT_ROOM) {
			if (resultCode == RESULT_OK) {
				onLoadRoomType();
			}
		}
	}
}
