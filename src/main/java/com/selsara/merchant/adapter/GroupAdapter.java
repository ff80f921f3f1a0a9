/*
 * Shows one tab per item of a mixed list of ProductType, RoomType or other objects, labelled by
 * getGroupName. The selected tab gets setSelected(true) and orange text, and all others get deep
 * gray text. Subclasses can change the layout, the label and the item width through the protected
 * hooks. setSelectedItem does not refresh the list, so callers must notify the adapter afterwards.
 */
package com.selsara.merchant.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selsara.merchant.R;
import com.selsara.merchant.bean.ProductType;
import com.selsara.merchant.bean.RoomType;

import java.util.ArrayList;

/**
 * Type tabs; the selected tab is drawn selected.
 */
public class GroupAdapter extends BaseAdapter {

	protected Context context;
	protected ArrayList<Object> list;
	protected AbsListView.LayoutParams params;
	private int selectedItem = -1;

	public GroupAdapter(Context context, ArrayList<Object> list) {
		this.context = context;
		this.list = list;
		// This call runs inside the constructor, so an override of initItemWidth runs before the
		// subclass's own fields are initialized.
		initItemWidth();
	}

	/** a tab is as wide as its name on one line, and at least as wide as item_group's minWidth */
	protected void initItemWidth() {
		params = new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.MATCH_PARENT);
	}

	protected int getLayoutId() {
		return R.layout.item_group;
	}

	protected String getGroupName(Object obj) {
		if (obj instanceof ProductType) {
			return ((ProductType) obj).name;
		} else if (obj instanceof RoomType) {
			return ((RoomType) obj).name;
		}
		// Any other item is shown through String.valueOf: a String shows as itself, and null shows
		// as "null".
		return String.valueOf(obj);
	}

	public void setSelectedItem(int selectedItem) {
		this.selectedItem = selectedItem;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(getLayoutId(), parent, false);
			// The layout params are applied only when a view is inflated; recycled views keep the
			// ones they already have.
			convertView.setLayoutParams(params);
		}
		TextView tvGroup = (TextView) convertView.findViewById(R.id.tv_group);
		tvGroup.setText(getGroupName(getItem(position)));
		boolean selected = position == selectedItem;
		// setSelected lets a selector background in the layout draw the selected look. The text
		// color is set separately on every bind.
		convertView.setSelected(selected);
		tvGroup.setTextColor(context.getResources().getColor(selected ? R.color.orange : R.color.deep_gray));
		return convertView;
	}
}
