/*
 * Specializes the shared product-management screen for packages filed under one parent product
 * type. onCreate sets the shared layout and calls onLoad. onLoad hides the tab strip, builds a
 * ProductType whose id comes from getIndustryProductTypeId(type), keeps it in mProductType and
 * requests that type's packages. Each network action goes through a NetRequest callback that shows
 * a progress message first and closes it in onFinished. Status and top-order changes reload the
 * package list for mProductType on success, while adding a per-capita spend type reloads the type
 * list instead. mPackageList is shared by the list request and FoodPackageAdapter, which reads it
 * in place.
 */
package com.selsara.merchant.ui.manage;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;

import com.selsara.merchant.R;
import com.selsara.merchant.adapter.FoodPackageAdapter;
import com.selsara.merchant.adapter.FoodTypeAdapter;
import com.selsara.merchant.bean.Package;
import com.selsara.merchant.bean.ProductType;
import com.selsara.merchant.net.BaseResponse;
import com.selsara.merchant.net.Callback;
import com.selsara.merchant.net.NetRequest;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FoodManageActivity extends ProductManageActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	protected static final String TAG = FoodManageActivity.class.getSimpleName();
	/**
	 * Backing list handed to FoodPackageAdapter in createProductAdapter; the list request changes
	 * it in place and then notifies the adapter, and being private it is never reassigned, so the
	 * adapter keeps seeing the same instance.
	 */
	private ArrayList<Package> mPackageList = new ArrayList<Package>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_manage);
		// Starts the first package request as soon as the activity is created; no type list is
		// fetched first, since onLoad builds the parent type itself.
		onLoad();
	}

	@Override
	protected String getTitleAndTypeStr() {
		// Sets the shared typeStr to the package label but returns the title field unchanged, so
		// the caller gets whatever title already holds.
		typeStr = "套餐";
		return title;
	}

	@Override
	public void onInitViewData() {
		super.onInitViewData();
		// Shows the add-type button, which leads to requestAddProductType below, and enables
		// adding packages right after the base setup.
		btnAddProductType.setVisibility(View.VISIBLE);
		btnAddProduct.setEnabled(true);
	}
	
	// View end  ---------------------------------------------------------

	// Adapter start ---------------------------------------------------------
	@Override
	protected void createGroupAdapter() {
		mProductTypeAdapter = new FoodTypeAdapter(this, mProductTypeList);
	}
	
	@Override
	protected void createProductAdapter() {
		mProductAdapter = new FoodPackageAdapter(this, mPackageList, mHandler);
	}
	// Adapter end ---------------------------------------------------------

	// Data start ---------------------------------------------------------
	@Override
	protected void onLoad() {
		// Tabs and divider are hidden; this screen works on the single parent type built below
		// rather than on a chosen tab.
		llTab.setVisibility(View.GONE);
		divider.setVisibility(View.GONE);
		ProductType parent = new ProductType();
		parent.productTypeId = getIndustryProductTypeId(type);
		// Kept in mProductType so toAddProduct and the reloads after status or top changes all use
		// this same parent.
		mProductType = parent;
		onLoadProductListByType(parent);
	}

	@Override
	protected void onLoadProductListByType(Object obj) {
		final ProductType productType = (ProductType) obj;
		String tag = "tag_request_get_package_@newapi";
		NetRequest.getInstance(FoodManageActivity.this).post(new Callback() {
			@Override
			public void onSuccess(BaseResponse response) {
				// Page 0 replaces the list; any later page appends to it. For example, with
				// mPageIndex 2 the earlier rows stay and the new page follows them.
				if (mPageIndex == 0) {
					mPackageList.clear();
				}
				List<Package> list = response.getListResponse(new TypeToken<List<Package>>() {
				});
				if (list != null && list.size() > 0) {
					mPackageList.addAll(list);
				} else {
					// An empty page attaches the empty view, but rows already loaded from earlier
					// pages stay in the list.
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
				params.put("productTypeId", Long.toString(productType.productTypeId));
				// The same mPageIndex decides above whether the list is cleared, so the page sent
				// and the clearing rule agree.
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
		Intent intent = new Intent(FoodManageActivity.this, AddFoodPackageActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("parent", (ProductType) mProductType);
		// topParent is the title with every 人套餐 removed, for example 3人套餐 gives 3.
		intent.putExtra("topParent", title.replace("人套餐", ""));
		// obj is null when adding and the package when editing; the extra is put either way.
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
			// isUp is read once before the request, so the action sent and the toast shown both
			// follow the state at the time of the call.
			final boolean isUp = pkg.isUp();
			String tag = "tag_request_update_product_status_@newapi";
			NetRequest.getInstance(FoodManageActivity.this).post(new Callback() {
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
					// A listed package is sent DOWN and an unlisted one UP, so each call flips its
					// listing state.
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
	protected String getAddProductTypeConfirmMsg() {
		// The confirm text and the input hint both build on title, and the value entered is a
		// per-capita spend amount.
		return "添加" + title + "人均消费";
	}

	@Override
	protected int getAddProductTypeInputType() {
		// Number input with a decimal point allowed, so an amount such as 88.5 can be typed; the
		// signed flag is not set.
		return InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL;
	}

	@Override
	protected String getAddProductTypeInputHint() {
		return "请输入" + title + "人均消费";
	}
	
	@Override
	protected void requestAddProductType(final String productType) {
		String tag = "tag_request_add_product_type_@newapi";
		NetRequest.getInstance(FoodManageActivity.this).post(new Callback() {
			@Override
			public void onSuccess(BaseResponse response) {
				showToast("添加" + title + "人均消费" + productType + "元成功");
				// A new type changes the type list, so that list is reloaded rather than the
				// packages.
				onLoadProductType(true);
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
				params.put("method", "tty.ptype.add");
				// The entered amount is the type name, and useDesc wraps the same amount, for
				// example 50 gives name 50 and useDesc 人均消费50元.
				params.put("name", productType);
				params.put("merchantId", mSpUtil.getBelongObjIdStr());
				// parentId is the raw type extra, not the id derived from it in onLoad.
				params.put("parentId", type);
				params.put("industryId", mSpUtil.getIndustrys());
				params.put("useDesc", "人均消费" + productType + "元");
				params.put("token", mSpUtil.getToken());
				return params;
			}
		}, tag);
	}
	
	@Override
	protected void requestTopProduct(Object obj) {
		if (obj != null) {
			final Package pkg = (Package) obj;
			String tag = "tag_request_top_product_@newapi";
			NetRequest.getInstance(FoodManageActivity.this).post(new Callback() {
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
					// productType is the literal pkg and productId the package id, so the request
					// names a package rather than a type.
					params.put("productType", "pkg");
					params.put("productId", Long.toString(pkg.pkgId));
					params.put("token", mSpUtil.getToken());
					return params;
				}
			}, tag);
		}
	}
	// Backend end ---------------------------------------------------------
}
