package com.selsara.merchant.ui.manage;

import android.text.TextUtils;
import android.view.View;

import com.selsara.merchant.bean.Product;
import com.selsara.merchant.util.Utils;

/**
 * Form for adding or editing a leisure item; it shows the original price, daily price and
 * description rows and hides the start price row.
 */
public class AddLeisureProductActivity extends AddProductActivity {

	@Override
	protected String getTypeStr() {
		return "项目";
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
		llDesc.setVisibility(View.VISIBLE);
		tvDescTitle.setText("项目描述");
		lineStartPrice.setVisibility(View.GONE);
		llStartPrice.setVisibility(View.GONE);
		// An existing Product is taken as edit mode: the delete button is shown and the fields are
		// filled from it. Its pictures were already put in the list by the base class's 40100
		// branch.
		if (obj != null && obj instanceof Product) {
			btnDelete.setText("删除");
			btnDelete.setVisibility(View.VISIBLE);
			Product product = (Product) obj;
			etName.setText(product.name);
			etPrice.setText(Utils.getPriceText(product.price));
			etSalePrice.setText(Utils.getPriceText(product.ttPrice));
			tvDesc.setText(product.proDesc);
		}
	}

	@Override
	protected boolean check() {
		// Checks run in order and stop at the first failure, so only one toast is shown.
		return checkName() && checkPrice() && checkSalePrice()
				&& checkUploadPics() && checkDesc();
	}

	@Override
	protected boolean checkDesc() {
		String desc = getDesc();
		// An empty description is rejected here, and the message uses the current description
		// title.
		if (TextUtils.isEmpty(desc)) {
			showToast("请输入" + getDescTitle());
			return false;
		}
		return true;
	}

}
