/*
 * Submits a food package. check requires name, pictures, description and package content, stopping
 * at the first failure, and requestAddProduct then posts the package. obj, parent, type, typeStr
 * and isFirstAdd come from AddPackageActivity; they decide between adding and updating and where
 * to go afterward.
 */
package com.selsara.merchant.ui.manage;

import android.content.Intent;

import com.selsara.merchant.bean.Package;
import com.selsara.merchant.bean.ProductType;
import com.selsara.merchant.net.BaseResponse;
import com.selsara.merchant.net.Callback;
import com.selsara.merchant.net.NetRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * 添加美食套餐
 *
 */
public class AddFoodPackageActivity extends AddPackageActivity {

	@Override
	public void onInitViewData() {
		super.onInitViewData();
	}
	
	@Override
	protected boolean check() {
		return checkName() && checkUploadPics() && checkDesc() && checkPackageContent();
	}
	
	@Override
	protected void requestAddProduct() {
		// Form values are read before posting, so the request carries what was entered at submit
		// time.
		final String name = getName();
		final String desc = getDesc();
		final String uploadPics = getUploadPics();
		final String items = getPackageContent();
		final String totalPrice = getPrice();
		final String totalTtPrice = getSalePrice();
		
		
		String tag = "tag_request_add_package_@newapi";
		NetRequest.getInstance(this).post(new Callback() {
			
			@Override
			public void onSuccess(BaseResponse response) {
				showToast((obj == null ? "添加" :"更新")+typeStr+"成功");
				
				// A first add opens the package list for the same type; otherwise the caller
				// receives RESULT_OK. In both cases this screen closes.
				if (isFirstAdd) {
					Intent intent = new Intent();
					intent.setClass(getActivity(), PackageManageActivity.class);
					intent.putExtra("type", type);
					startActivity(intent);
				}else{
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
				// An existing Package turns the request into an update keyed by its pkgId;
				// anything else is sent as a new package.
				if (obj instanceof Package) {
					Package pkg = (Package) obj;
					params.put("method", "tty.package.update");
					params.put("pkgId", Long.toString(pkg.pkgId));
				}else{
					params.put("method", "tty.package.add");
				}
				
				ProductType productType = (ProductType) parent;
				// Without a parent type the id is sent as "0".
				params.put("productTypeId", productType!=null?Long.toString(productType.productTypeId):"0");
				params.put("totalAmt", totalPrice);
				params.put("totalTtAmt", totalTtPrice);
				params.put("remark", desc);
				params.put("merchantId", mSpUtil.getBelongObjIdStr());
				params.put("imgs", uploadPics);
				params.put("name", name);
				params.put("token", mSpUtil.getToken());
				params.put("industryId", mSpUtil.getIndustrys());
				params.put("items", items);
				return params;
			}
		}, tag);
	}
}
