/*
 * Package-management screen whose packages are grouped by room type. onLoad checks the stored
 * industry code and, for one code only, fetches the merchant's room types, picks the selected one
 * and then requests its packages. getTitleAndTypeStr sets typeStr and a title for that code and
 * one other; every other code gives a null title and loads nothing. mProductType holds the chosen
 * RoomType and is reused by the add, listing-status and top-order actions, and the latter two
 * reload that room type's packages on success. The package rows live in mPackageList, which is
 * shared with PackageAdapter and changed in place before notifyDataSetChanged.
 */
package com.selsara.merchant.ui.manage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.selsara.merchant.R;
import com.selsara.merchant.adapter.PackageAdapter;
import com.selsara.merchant.bean.Package;
import com.selsara.merchant.bean.RoomType;
import com.selsara.merchant.net.BaseResponse;
import com.selsara.merchant.net.Callback;
import com.selsara.merchant.net.NetRequest;
import com.selsara.merchant.util.SpUtil;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PackageManageActivity extends ProductManageActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	protected static final String TAG = PackageManageActivity.class.getSimpleName();
	/**
	 * Backing list for PackageAdapter; the list request clears and appends to it in place, so the
	 * adapter keeps the same instance.
	 */
	private ArrayList<Package> mPackageList = new ArrayList<Package>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_manage);
		onLoad();
	}

	@Override
	protected String getTitleAndTypeStr() {
		// Starts as null, so any industry code without an assigning branch below returns a null
		// title and leaves typeStr untouched.
		String title = null;
		String industrys = mSpUtil.getIndustrys();
		if ("100000".equals(industrys)) {
			typeStr = "套餐";
			title = typeStr;
		} else if ("200000".equals(industrys)) {
		} else if ("300000".equals(industrys)) {
		} else if ("400000".equals(industrys)) {
		} else if ("500000".equals(industrys)) {
			typeStr = "套餐";
			title = typeStr;
		} else if ("600000".equals(industrys)) {
		}
		return title;
	}
	
	// View end  ---------------------------------------------------------

	// Adapter start ---------------------------------------------------------
	@Override
	protected void createProductAdapter() {
		mProductAdapter = new PackageAdapter(this, mPackageList, mHandler);
	}
	// Adapter end ---------------------------------------------------------

	// Data start ---------------------------------------------------------
	@Override
	protected void onLoad() {
		String industrys = mSpUtil.getIndustrys();
		if ("100000".equals(industrys)) {
			// Only this code loads anything; the room type request in turn starts the first
			// package request.
			onLoadRoomType();
		} else if ("200000".equals(industrys)) {
		} else if ("300000".equals(industrys)) {
		} else if ("400000".equals(industrys)) {
		} else if ("500000".equals(industrys)) {
		} else if ("600000".equals(industrys)) {
		}
	}
	
	// 获取房型
	protected void onLoadRoomType() {
		// The merchant id is read as a long once, before the request is queued, and turned into a
		// string in getParams.
		final long merchantId = SpUtil.getInstance(PackageManageActivity.this).getBelongObjId();
		String tag = "tag_request_get_room_types";
		NetRequest.getInstance(this).post(new Callback() {
			@Override
			public void onSuccess(BaseResponse response) {
				List<RoomType> roomTypeList = response.getListResponse(new TypeToken<List<RoomType>>() {
				});
				if (roomTypeList != null && roomTypeList.size() > 0) {
					// The fetched room types are appended to mProductTypeList, the list the type
					// adapter shows, before a selection is made from them.
					mProductTypeList.addAll(roomTypeList);
					// A previously selected room type is matched by roomTypeId against the fresh
					// list and replaced by the fresh object, so indexOf below finds it; with no
					// match the first type is taken. Example: previous id 7 with fresh ids 3, 7, 9
					// selects the fresh 7, while previous id 5 selects 3.
					if (mProductType != null) {
						boolean hasChecked = false;
						for (RoomType roomType : roomTypeList) {
							// roomTypeId is an int (it goes through Integer.toString below), so ==
							// compares values; null entries are skipped.
							if (roomType != null && (roomType.roomTypeId == ((RoomType) mProductType).roomTypeId)) {
								mProductType = roomType;
								hasChecked = true;
								break;
							}
						}
						if (!hasChecked) {
							mProductType = roomTypeList.get(0);
						}
					} else {
						mProductType = roomTypeList.get(0);
					}
					// The selected row is highlighted by its index in the whole type list, then
					// its packages are loaded.
					mProductTypeAdapter.setSelectedItem(mProductTypeList.indexOf(mProductType));
					onLoadProductListByType(mProductType);
				}
				// Adding is enabled and the type adapter refreshed even when no room types came
				// back; in that case no package request is made.
				btnAddProduct.setEnabled(true);
				mProductTypeAdapter.notifyDataSetChanged();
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
			public void onFailed(String error) {}

			@Override
			public Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				// This request names its handler under the key mtd, as the password request does,
				// while the package requests use method.
				params.put("mtd", "com.guocui.tty.api.web.RoomController.getRoomTypes");
				params.put("merchantId", Long.toString(merchantId));
				params.put("token", mSpUtil.getToken());
				return params;
			}
		}, tag);
	}

	@Override
	protected void onLoadProductListByType(Object obj) {
		final RoomType roomType = (RoomType) obj;
		String tag = "tag_request_get_package_@newapi";
		NetRequest.getInstance(PackageManageActivity.this).post(new Callback() {
			@Override
			public void onSuccess(BaseResponse response) {
				// Page 0 replaces the package list; a later page appends, so rows from earlier
				// pages stay.
				if (mPageIndex == 0) {
					mPackageList.clear();
				}
				List<Package> list = response.getListResponse(new TypeToken<List<Package>>() {
				});
				if (list != null && list.size() > 0) {
					mPackageList.addAll(list);
				} else {
					// An empty page only attaches the empty view; earlier rows are kept.
					mListView.setEmptyView(emptyView);
				}
				mProductAdapter.notifyDataSetChanged();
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
			public void onFailed(String error) {}

			@Override
			public Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("method", "tty.package.list.get");
				params.put("merchantId", mSpUtil.getBelongObjIdStr());
				// Packages are filtered by room type id here, not by a product type id.
				params.put("roomTypeId", Integer.toString(roomType.roomTypeId));
				params.put("pageNo", Integer.toString(mPageIndex));
				params.put("pageSize", NetRequest.PAGE_SIZE_S);
				params.put("token", mSpUtil.getToken());
				return params;
			}
		}, tag);
	}

	@Override
	protected String getProductName(Object obj) {
		Package pkg = (Package) obj;
		return pkg.name;
	}
	
	@Override
	protected void toAddProduct() {
		toAddProduct(null);
	}
	
	@Override
	protected void toAddProduct(Object obj) {
		Intent intent = new Intent(PackageManageActivity.this, AddPackageActivity.class);
		intent.putExtra("type", type);
		// The current room type is passed as parent, and unlike the food screen no topParent extra
		// is put.
		intent.putExtra("parent", (RoomType) mProductType);
		intent.putExtra("obj", (Package) obj);
		startActivityForResult(intent, REQUEST_ADD_PRODUCT);
	}
	
	@Override
	protected boolean isUp(Object obj) {
		Package pkg = (Package) obj;
		return pkg.isUp();
	}
	
	@Override
	protected void requestUpdateProductStatus(Object obj) {
		if (obj != null) {
			final Package pkg = (Package) obj;
			// isUp is captured once, so the action sent and the toast both follow the state at the
			// time of the call.
			final boolean isUp = pkg.isUp();
			String tag = "tag_request_update_product_status_@newapi";
			NetRequest.getInstance(PackageManageActivity.this).post(new Callback() {
				@Override
				public void onSuccess(BaseResponse response) {
					if (isUp) {
						showToast("下架成功");
					} else {
						showToast("上架成功");
					}
					onLoadProductListByType(mProductType);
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
					params.put("method", "tty.package.update.listing");
					// A listed package is sent DOWN and an unlisted one UP.
					if (isUp) {
						params.put("actionType", "DOWN");
					} else {
						params.put("actionType", "UP");
					}
					params.put("merchantId", mSpUtil.getBelongObjIdStr());
					params.put("pkgId", Long.toString(pkg.pkgId));
					params.put("token", mSpUtil.getToken());
					return params;
				}
			}, tag);
		}
	}
	// Data end  ---------------------------------------------------------

	// Backend start ---------------------------------------------------------
	@Override
	protected void requestTopProduct(Object obj) {
		// A null obj sends no request.
		if (obj != null) {
			final Package pkg = (Package) obj;
			String tag = "tag_request_top_product_@newapi";
			NetRequest.getInstance(PackageManageActivity.this).post(new Callback() {
				@Override
				public void onSuccess(BaseResponse response) {
					showToast("置顶成功");
					onLoadProductListByType(mProductType);
				}

				@Override
				public void onPreExecute() {
					toShowProgressMsg("正在置顶...");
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
					params.put("method", "tty.product.orderby.first");
					// productType is the literal pkg and productId the package id.
					params.put("productType", "pkg");
					params.put("productId", Long.toString(pkg.pkgId));
					params.put("token", mSpUtil.getToken());
					return params;
				}
			}, tag);
		}
	}
}
