/*
 * Lets a merchant create, edit or delete a package: a named set of products with an original
 * price, a daily price, pictures, a description and a variable list of content rows. onFindViews
 * locates the row container, onInitViewData fills the form from an existing Package and then
 * always appends one blank row, and the add button appends more rows. On submit, check runs the
 * base checks plus checkPackageContent, and requestAddProduct serialises the rows with
 * getPackageContent into the items parameter. The row container's first child is never treated as
 * a row, so every loop over it starts at index 1.
 */
package com.selsara.merchant.ui.manage;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selsara.merchant.R;
import com.selsara.merchant.bean.Image;
import com.selsara.merchant.bean.Package;
import com.selsara.merchant.bean.Product;
import com.selsara.merchant.bean.ProductType;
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
 * 添加套餐
 *
 */
public class AddPackageActivity extends AddProductActivity {

	/**
	 * Holds the content rows. Child 0 is skipped by every loop, and each later child is a
	 * LinearLayout whose children 0, 1 and 2 are the name field, the count field and the remove
	 * icon.
	 */
	private LinearLayout llPackageContent;
	private TextView btnAddPackage;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_add_package;
	}

	@Override
	protected String getTypeStr() {
		return "套餐";
	}

	@Override
	public void onFindViews() {
		super.onFindViews();
		llPackageContent = (LinearLayout) findViewById(R.id.ll_package_content);
		btnAddPackage = (TextView) findViewById(R.id.btn_add_package);
	}

	@Override
	public void onInitViewData() {
		super.onInitViewData();
		linePrice.setVisibility(View.VISIBLE);
		llPrice.setVisibility(View.VISIBLE);
		tvPriceTitle.setText("原价");
		tvSalePriceTitle.setText("天天价");
		etPrice.setHint("请输入原价");
		etSalePrice.setHint("请输入天天价");
		tvDescTitle.setText("套餐描述");
		lineStartPrice.setVisibility(View.GONE);
		llStartPrice.setVisibility(View.GONE);
		// An existing Package means edit mode. The delete button is shown, one row is added per
		// item before the trailing blank row, and its pictures go to the front of the picture list
		// so entries already there stay after them.
		if (obj != null && obj instanceof Package) {
			btnDelete.setText("删除");
			btnDelete.setVisibility(View.VISIBLE);
			Package pkg = (Package) obj;
			if (pkg.items != null && pkg.items.size() > 0) {
				for (Product product : pkg.items) {
					addPackageContent(product);
				}
			}
			etName.setText(pkg.name);
			etPrice.setText(Utils.getPriceText(pkg.totalAmt));
			etSalePrice.setText(Utils.getPriceText(pkg.totalTtAmt));
			if (pkg.imgs != null && pkg.imgs.size() > 0) {
				List<String> picUrls = new ArrayList<String>();
				for (Image image : pkg.imgs) {
					picUrls.add(image.url);
				}
				mPictureList.addAll(0, picUrls);
				mPictureAdapter.notifyDataSetChanged();
			}
			tvDesc.setText(pkg.remark);
		}
		// Always appended, so even in edit mode there is an empty row ready to fill. Blank rows
		// are ignored by the checks and by getPackageContent.
		addPackageContent();
	}

	private void addPackageContent() {
		addPackageContent(null);
	}

	/**
	 * Inflates item_package_content into the container and takes the last child as the new row. A
	 * fresh row is tagged with the current time in milliseconds, and a loaded one with its
	 * productId. The row and its remove icon share that tag so the click handler can find the row
	 * to drop.
	 */
	private void addPackageContent(Product product) {
		LayoutInflater inflater = getLayoutInflater();
		inflater.inflate(R.layout.item_package_content, llPackageContent);
		LinearLayout ll = (LinearLayout) llPackageContent
				.getChildAt(llPackageContent.getChildCount() - 1);
		EditText etPackageName = (EditText) ll.getChildAt(0);
		EditText etPackageCount = (EditText) ll.getChildAt(1);
		ImageView ivPackageRemove = (ImageView) ll.getChildAt(2);
		long tag = System.currentTimeMillis();
		if (product != null) {
			tag = product.productId;
			etPackageName.setText(product.name);
			etPackageCount.setText(product.totalCnt + "");
		}
		ll.setTag(tag);
		ivPackageRemove.setTag(tag);
		ivPackageRemove.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Scans rows from index 1 and removes the first whose own tag, or whose remove
				// icon's tag, equals the clicked icon's tag, then stops.
				long tag = (Long) v.getTag();
				int childCount = llPackageContent.getChildCount();
				if (childCount > 1) {
					for (int i = 1; i < childCount; i++) {
						LinearLayout ll = (LinearLayout) llPackageContent
								.getChildAt(i);
						Object objTag = ll.getTag();
						if (objTag != null && ((Long) objTag) == tag) {
							llPackageContent.removeView(ll);
							break;
						}
						ImageView ivPackageRemove = (ImageView) ll
								.getChildAt(2);
						objTag = ivPackageRemove.getTag();
						if (objTag != null && ((Long) objTag) == tag) {
							llPackageContent.removeView(ll);
							break;
						}
					}
				}
			}
		});
	}

	@Override
	public void onBindListener() {
		super.onBindListener();
		btnAddPackage.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_add_package:
			addPackageContent();
			break;
		default:
			break;
		}
	}

	@Override
	protected boolean check() {
		return checkName() && checkPrice() && checkSalePrice()
				&& checkUploadPics() && checkDesc() && checkPackageContent();
	}

	/**
	 * Fails when there is no row, or when any row has exactly one of name and count filled. Rows
	 * with both fields empty pass, but if every row is empty getPackageContent returns an empty
	 * string and the check fails with the same toast as having no rows. Example: rows (A, 2) and
	 * (empty, empty) pass; a row (A, empty) fails.
	 */
	protected boolean checkPackageContent() {
		boolean firstCheck = true;
		int childCount = llPackageContent.getChildCount();
		if (childCount > 1) {
			for (int i = 1; i < childCount; i++) {
				LinearLayout ll = (LinearLayout) llPackageContent.getChildAt(i);
				EditText etPackageName = (EditText) ll.getChildAt(0);
				EditText etPackageCount = (EditText) ll.getChildAt(1);
				String content = etPackageName.getText().toString();
				String count = etPackageCount.getText().toString();
				if ((content.length() == 0 && count.length() != 0)
						|| (content.length() != 0 && count.length() == 0)) {
					showToast("请将套餐内容填写完整");
					firstCheck = false;
					break;
				}
			}
		} else {
			firstCheck = false;
			showToast("请至少添加一个套餐内容");
		}
		if (firstCheck) {
			String items = getPackageContent();
			if (TextUtils.isEmpty(items)) {
				showToast("请至少添加一个套餐内容");
				return false;
			}
		}
		return firstCheck;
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
		final String desc = getDesc();
		final String uploadPics = getUploadPics();
		final String packageContent = getPackageContent();
		final String TAG_REQUEST_ADD_PACKAGE = "tag_request_add_package_@newapi";
		NetRequest.getInstance(this).post(new Callback() {

			@Override
			public void onSuccess(BaseResponse response) {
				// obj decides between the add and update wording. When isFirstAdd is set, the
				// package list opens with the same type; otherwise RESULT_OK goes back to the
				// caller before finishing.
				showToast((obj == null ? "添加" : "更新") + typeStr + "成功");
				if (isFirstAdd) {
					Intent intent = new Intent();
					intent.setClass(getActivity(), PackageManageActivity.class);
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
				// An existing Package turns the call into an update keyed by pkgId; otherwise a
				// new package is added.
				if (obj != null && obj instanceof Package) {
					Package pkg = (Package) obj;
					params.put("method", "tty.package.update");
					params.put("pkgId", Long.toString(pkg.pkgId));
				} else {
					params.put("method", "tty.package.add");
				}
				// A RoomType parent is sent as roomTypeId and a ProductType parent as productTypeId.
				if (parent != null) {
					if (parent instanceof RoomType) {
						RoomType roomType = (RoomType) parent;
						params.put(
								"roomTypeId", 
								roomType != null ? Integer
										.toString(roomType.roomTypeId) : 0 + "");
					} else if (parent instanceof ProductType) {
						ProductType productType = (ProductType) parent;
						params.put("productTypeId", Long.toString(productType.productTypeId));
					}
				}
				params.put("remark", desc);
				params.put("totalAmt", price);
				params.put("totalTtAmt", salePrice);
				params.put("merchantId",
						mSpUtil.getBelongObjIdStr());
				params.put("imgs", uploadPics);
				params.put("name", name);
				params.put("token", mSpUtil.getToken());
				params.put("industryId", mSpUtil.getIndustrys());
				params.put("items", packageContent);
				return params;
			}
		}, TAG_REQUEST_ADD_PACKAGE);
	}

	/**
	 * Joins every row that has both name and count filled as 0^name^count, separated by
	 * semicolons, and removes the trailing semicolon. Example: rows (A, 2), (empty, empty) and (B,
	 * 1) give 0^A^2;0^B^1. With no complete row the result is an empty string.
	 */
	protected String getPackageContent() {
		StringBuffer builder = new StringBuffer();
		int childCount = llPackageContent.getChildCount();
		if (childCount > 1) {
			for (int i = 1; i < childCount; i++) {
				LinearLayout ll = (LinearLayout) llPackageContent.getChildAt(i);
				EditText etPackageName = (EditText) ll.getChildAt(0);
				EditText etPackageCount = (EditText) ll.getChildAt(1);
				String content = etPackageName.getText().toString();
				String count = etPackageCount.getText().toString();
				if (content.length() > 0 && count.length() > 0) {
					builder.append("0^").append(content).append("^")
							.append(count).append(";");
				}
			}
		}
		if (builder.length() > 0) {
			builder.deleteCharAt(builder.length() - 1);
		}
		return builder.toString();
	}

	@Override
	protected void requestDeleteProduct() {
		final String TAG_REQUEST_DELETE_PACKAGE = "tag_request_delete_product_@newapi";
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
				// Sends a single pkgId in pList. When obj is not a Package, only method and token
				// are sent.
				params.put("method", "tty.package.batch.del");
				if (obj != null && obj instanceof Package) {
					Package pkg = (Package) obj;
					params.put("pList", 
							Long.toString(pkg.pkgId));
				}
				params.put("token", mSpUtil.getToken());
				return params;
			}
		}, TAG_REQUEST_DELETE_PACKAGE);
	}

}
