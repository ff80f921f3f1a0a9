/*
 * Collects the merchant's profile and posts it to completeMaterial. onCreate fetches the industry
 * list, and the spinner is filled only when that answer arrives. Its position 0 is the
 * placeholder, so spinner position p maps to mIndustryList index p - 1. Area and region come back
 * from SelectRegionActivity through onActivityResult. After a successful commit, the returned
 * Member is saved. Then the screen either returns RESULT_OK to its caller, when "from" is
 * "materialAudit", or moves on through DispatcherUtils.forward.
 */
package com.selsara.merchant.ui.base;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.selsara.merchant.R;
import com.selsara.merchant.bean.Industry;
import com.selsara.merchant.bean.Member;
import com.selsara.merchant.net.BaseResponse;
import com.selsara.merchant.net.Callback;
import com.selsara.merchant.net.NetRequest;
import com.selsara.merchant.util.DispatcherUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 完善资料: the merchant's material, submitted for audit.
 */
public class InfoCompleteActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Only identifies the region-picker result in onActivityResult.
	 */
	private static final int REQUEST_SELECT_REGION = 1000;
	/**
	 * Serves both as the spinner's first item and as the toast when no industry is picked.
	 */
	private static final String INDUSTRY_DEFAULT = "请选择行业";

	private EditText etMerchantName;
	private Spinner spIndustry;
	private LinearLayout llRegion;
	private TextView tvRegion;
	private EditText etMerchantAddress;
	private EditText etContactName;
	private EditText etContactPhone;
	private Button btnCommit;

	private String from;
	private String area;
	private String region;
	/**
	 * Index i in this list is spinner position i + 1.
	 */
	private List<Industry> mIndustryList = new ArrayList<Industry>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is set before the request starts, so spIndustry exists when the answer
		// arrives.
		setContentView(R.layout.activity_info_complete);
		requestIndustrys();
	}

	@Override
	public void onInit() {
		// Read here; "from" decides how the screen ends after a successful commit.
		from = getIntent().getStringExtra("from");
		setTitle("完善资料");
		setUp();
	}

	@Override
	public void onFindViews() {
		etMerchantName = (EditText) findViewById(R.id.et_merchant_name);
		spIndustry = (Spinner) findViewById(R.id.sp_industry);
		llRegion = (LinearLayout) findViewById(R.id.ll_region);
		tvRegion = (TextView) findViewById(R.id.tv_region);
		etMerchantAddress = (EditText) findViewById(R.id.et_merchant_address);
		etContactName = (EditText) findViewById(R.id.et_contact_name);
		etContactPhone = (EditText) findViewById(R.id.et_contact_phone);
		btnCommit = (Button) findViewById(R.id.btn_commit);
	}

	@Override
	public void onInitViewData() {
	}

	@Override
	public void onBindListener() {
		llRegion.setOnClickListener(this);
		btnCommit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_region:
			Intent intent = new Intent(this, SelectRegionActivity.class);
			// The current choices are passed so the picker can show them; both are null on the
			// first open.
			intent.putExtra("area", area);
			intent.putExtra("region", region);
			startActivityForResult(intent, REQUEST_SELECT_REGION);
			break;
		case R.id.btn_commit:
			if (check()) {
				requestCommit();
			}
			break;
		default:
			break;
		}
	}

	/** the checks run in order and stop at the first failure */
	private boolean check() {
		// For example, a name with the spinner left on the placeholder shows 请选择行业 and returns
		// false. Only area is checked, not region.
		if (TextUtils.isEmpty(text(etMerchantName))) {
			showToast("请输入商家名称");
		} else if (getIndustry() == null) {
			showToast(INDUSTRY_DEFAULT);
		} else if (TextUtils.isEmpty(area)) {
			showToast("请选择区域");
		} else if (TextUtils.isEmpty(text(etMerchantAddress))) {
			showToast("请输入商家地址");
		} else if (TextUtils.isEmpty(text(etContactName))) {
			showToast("请输入联系人");
		} else if (TextUtils.isEmpty(text(etContactPhone))) {
			showToast("请输入联系电话");
		} else {
			return true;
		}
		return false;
	}

	private static String text(TextView view) {
		// Trimmed, so input of spaces only counts as empty.
		return view.getText().toString().trim();
	}

	/** the industry chosen in the spinner, whose first item is the placeholder */
	private Industry getIndustry() {
		int position = spIndustry.getSelectedItemPosition();
		// Position 0 gives null, and position 3 gives mIndustryList.get(2). Before the adapter is
		// set, the position is -1, which also gives null.
		return position > 0 ? mIndustryList.get(position - 1) : null;
	}

	private void requestIndustrys() {
		NetRequest.getInstance(this).post(new Callback() {

			@Override
			public void onSuccess(BaseResponse response) {
				List<Industry> list = response.getListResponse(new TypeToken<List<Industry>>() {
				});
				if (list != null) {
					// A null list leaves mIndustryList unchanged, and the spinner then holds only
					// the placeholder.
					mIndustryList.addAll(list);
				}
				// Built after addAll, so each name lands at its list index + 1.
				List<String> items = new ArrayList<String>();
				items.add(INDUSTRY_DEFAULT);
				for (Industry industry : mIndustryList) {
					items.add(industry.name);
				}
				// getActivity is used because "this" here is the Callback.
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
						android.R.layout.simple_spinner_item, items);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spIndustry.setAdapter(adapter);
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
				params.put("mtd", "com.guocui.tty.api.web.IndustryController.getIndustrys");
				params.put("token", mSpUtil.getToken());
				return params;
			}
		}, "tag_request_industrys");
	}

	private void requestCommit() {
		// The parameters are read from the form once, at click time, and getParams returns that
		// same map.
		final Map<String, String> params = new HashMap<String, String>();
		params.put("mtd", "com.guocui.tty.api.web.MemberControllor.completeMaterial");
		params.put("belongObjId", mSpUtil.getBelongObjIdStr());
		params.put("companyName", text(etMerchantName));
		// getIndustry is non-null here because check() passed just before this request.
		params.put("industrys", Integer.toString(getIndustry().industryId));
		params.put("area", area);
		params.put("region", region);
		params.put("address", text(etMerchantAddress));
		params.put("contactName", text(etContactName));
		params.put("contactPhone", text(etContactPhone));
		params.put("token", mSpUtil.getToken());
		NetRequest.getInstance(this).post(new Callback() {

			@Override
			public void onSuccess(BaseResponse response) {
				Member member = response.getResponse(new TypeToken<Member>() {
				});
				if (member != null) {
					// The Member is stored only when the answer carries a data object.
					mSpUtil.setMember(member);
				}
				showToast("提交成功，请等待审核");
				// from the audit screen the result goes back to it, which logs out
				if ("materialAudit".equals(from)) {
					setResult(RESULT_OK);
					finish();
				} else {
					DispatcherUtils.forward(getActivity());
				}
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
				return params;
			}
		}, "tag_request_complete_material");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// data is null when the picker closes without a result, and the previous area and region
		// are kept.
		if (requestCode == REQUEST_SELECT_REGION && resultCode == RESULT_OK && data != null) {
			area = data.getStringExtra("area");
			region = data.getStringExtra("region");
			// For example, area "A" and region "B" are shown as "A B".
			tvRegion.setText(area + " " + region);
		}
	}
}
