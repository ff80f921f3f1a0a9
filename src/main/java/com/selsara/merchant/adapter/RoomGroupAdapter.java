package com.selsara.merchant.adapter;

import android.content.Context;

import java.util.ArrayList;

/**
 * Room type tabs
 */
public class RoomGroupAdapter extends GroupAdapter {

	/**
	 * Behaves exactly as GroupAdapter; RoomType names come from getGroupName.
	 */
	public RoomGroupAdapter(Context context, ArrayList<Object> list) {
		super(context, list);
	}
}
