/*
 * Group adapter for food categories whose cells wrap their content and whose labels wrap the base
 * group name in a per-capita spending phrase.
 */
package com.selsara.merchant.adapter;

import android.content.Context;
import android.widget.AbsListView;

import com.selsara.merchant.R;

import java.util.ArrayList;

/**
 * Food type adapter
 * 
 */
public class FoodTypeAdapter extends GroupAdapter {

	public FoodTypeAdapter(Context context, ArrayList<Object> list) {
		super(context, list);
	}
	
	@Override
	protected void initItemWidth() {
		params = new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.item_food_group;
	}

	@Override
	protected String getGroupName(Object obj) {
		String name = super.getGroupName(obj);
		// For a base name "50" the label reads as per-capita spending of 50 yuan.
		return "人均消费" + name + "元";
	}
}
