/*
 * Lets the user pick an area and then a region inside it, and returns both names to the caller.
 * onLoad fetches the areas under the fixed parent id CITY_DEFAULT, selects the first area and
 * lists its child regions. Tapping an area rebuilds the region list from its children plus an
 * extra "其他" entry. Tapping a region puts area and region into the result and finishes.
 */
package com.selsara.merchant.ui.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.selsara.merchant.R;
import com.selsara.merchant.adapter.CityAdapter;
import com.selsara.merchant.bean.CityEntity;
import com.selsara.merchant.net.BaseResponse;
import com.selsara.merchant.net.Callback;
import com.selsara.merchant.net.NetRequest;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectRegionActivity extends BaseActivity implements View.OnClickListener {
	protected static final int CITY_DEFAULT = 440300;

	protected CityEntity mSelectedRegion;
	private CityAdapter mAreaAdapter;
	private CityAdapter mRegionAdapter;
	private CityEntity mSelectedArea;

	private ListView lvArea;
	private ListView lvRegion;
	private LinearLayout llNoData;
	/**
	 * Filled from the intent in onInit, then replaced by the loaded and tapped selections.
	 */
	private String area;
	private String region;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_region);
		onLoad();
	}

	@Override
	public void onInit() {
		Intent intent = getIntent();
		if (intent != null) {
			area = intent.getStringExtra("area");
			region = intent.getStringExtra("region");
		}

		setTitle("区域选择");
		setUp();
	}

	@Override
	public void onFindViews() {
		lvArea = (ListView) findViewById(R.id.lv_area);
		lvRegion = (ListView) findViewById(R.id.lv_region);
		llNoData = (LinearLayout) findViewById(R.id.ll_no_data);
	}

	@Override
	public void onInitViewData() {

	}

	@Override
	public void onBindListener() {

		lvArea.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Marks the tapped row and redraws it; the region list is replaced with a new
				// adapter rather than updated.
				mAreaAdapter.setSelectedItem(position);
				mAreaAdapter.notifyDataSetChanged();

				List<CityEntity> regionList = new ArrayList<CityEntity>();
				CityEntity city = new CityEntity();
				city.name = "其他";

				mSelectedArea = ((CityEntity) parent.getAdapter().getItem(position));
				area = mSelectedArea.name;
				if (mSelectedArea != null && mSelectedArea.cityChilds != null && mSelectedArea.cityChilds.size() > 0) {
					regionList.addAll(mSelectedArea.cityChilds);
				}
				// "其他" is always the last entry: an area with three children gives four rows, and
				// one with none gives a single row.
				regionList.add(city);
				onUpdateRegion(regionList);
			}
		});

		lvRegion.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Any row, including "其他", ends the screen at once with its name as the region.
				mSelectedRegion = ((CityEntity) parent.getAdapter().getItem(position));
				region = mSelectedRegion.name;
				setResultAndFinish();
			}
		});
	}

	public void onLoad() {
		String tag = "tag_request_city";
		NetRequest.getInstance(this).post(new Callback() {

			@Override
			public void onSuccess(BaseResponse response) {
				CityEntity city = new CityEntity();
				city.name = "其他";
				int selectedItem = 0;
				List<CityEntity> areaList = response.getListResponse(new TypeToken<List<CityEntity>>() {
				});
				List<CityEntity> regionList = new ArrayList<CityEntity>();
				// With no areas, a lone "其他" area is shown with an empty region list, and area
				// becomes "其他".
				if (areaList == null || areaList.isEmpty()) {
					areaList = new ArrayList<CityEntity>();
					areaList.add(city);
					mSelectedArea = city;
				} else {
					mSelectedArea = areaList.get(selectedItem);
					if (mSelectedArea != null && mSelectedArea.cityChilds != null && mSelectedArea.cityChilds.size() > 0) {
						regionList.addAll(mSelectedArea.cityChilds);
					}
				}
				if (mSelectedArea != null) {
					area = mSelectedArea.name;
				}

				// onUpdateArea must run first because it creates mAreaAdapter, which the next two
				// lines use.
				onUpdateArea(areaList);
				mAreaAdapter.setSelectedItem(selectedItem);
				mAreaAdapter.notifyDataSetChanged();
				// The first load lists only the children of the first area, without the "其他" row
				// that an area tap adds.
				onUpdateRegion(regionList);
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
				params.put("mtd", "com.guocui.tty.api.web.CityController.getCity");
				params.put("parentId", Integer.toString(CITY_DEFAULT));
				params.put("token", mSpUtil.getToken());
				return params;
			}
		}, tag);
	}

	/**
	 * A new adapter is built on each call, so the previous selection highlight is not kept.
	 */
	protected void onUpdateArea(List<CityEntity> areaList) {
		mAreaAdapter = new CityAdapter(this, areaList);
		lvArea.setAdapter(mAreaAdapter);
	}

	protected void onUpdateRegion(List<CityEntity> regionList) {
		mRegionAdapter = new CityAdapter(getActivity(), regionList);
		lvRegion.setAdapter(mRegionAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		default:
			break;
		}
	}

	/**
	 * Returns names only, not the selected entities, under RESULT_OK.
	 */
	public void setResultAndFinish() {
		Intent intent = new Intent();
		intent.putExtra("area", area);
		intent.putExtra("region", region);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
