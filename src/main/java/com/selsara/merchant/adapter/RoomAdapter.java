/*
 * Shows a grid that mixes Room cells with non-Room items. Each non-Room item is drawn as an add
 * cell labelled with its string value. The two kinds use separate layouts, with view type 0 for
 * Room and 1 for anything else. The mode decides whether room cells show their icon. setMode does
 * not refresh the grid, so the caller must notify the adapter after switching. Clicks on an add
 * cell go to the Handler passed in the constructor.
 */
package com.selsara.merchant.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selsara.merchant.R;
import com.selsara.merchant.bean.Room;

import java.util.ArrayList;

/**
 * Grid of Room cells and the trailing String add cell, whose click sends message 10001. In edit
 * mode rooms show a delete mark.
 */
public class RoomAdapter extends BaseAdapter {

	/**
	 * isEditMode compares only against MODE_EDIT, so any other value passed to setMode behaves
	 * like MODE_NORMAL.
	 */
	public static final int MODE_NORMAL = 20001;
	public static final int MODE_EDIT = 20002;
	private int mode = MODE_NORMAL;

	private Context context;
	private ArrayList<Object> list;
	private Handler mHandler;

	public RoomAdapter(Context context, ArrayList<Object> list, Handler handler) {
		this.context = context;
		this.list = list;
		this.mHandler = handler;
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
	public int getViewTypeCount() {
		// Declaring two types lets the list recycle views only within the same layout. Each type
		// number must stay below this count.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return getItem(position) instanceof Room ? 0 : 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Object item = getItem(position);
		LayoutInflater inflater = LayoutInflater.from(context);
		if (item instanceof Room) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_room_list, parent, false);
			}
			((TextView) convertView.findViewById(R.id.tv_name)).setText(((Room) item).name);
			// Set on every bind, so a recycled cell follows the current mode.
			convertView.findViewById(R.id.iv_icon).setVisibility(isEditMode() ? View.VISIBLE : View.GONE);
		} else {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_room_add, parent, false);
			}
			TextView btnAddRoom = (TextView) convertView.findViewById(R.id.btn_add_room);
			btnAddRoom.setText(String.valueOf(item));
			// A new listener replaces the old one on each bind. mHandler must be non-null by the
			// time an add cell is clicked.
			btnAddRoom.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mHandler.sendEmptyMessage(10001);
				}
			});
		}
		return convertView;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public boolean isEditMode() {
		return MODE_EDIT == mode;
	}
}
