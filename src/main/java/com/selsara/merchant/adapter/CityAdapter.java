/*
 * Lists CityEntity names one per row and paints the selected row light gray and all others white.
 * setSelectedItem does not refresh the list, so the caller has to call notifyDataSetChanged for
 * the highlight to move.
 */
package com.selsara.merchant.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selsara.merchant.R;
import com.selsara.merchant.bean.CityEntity;

import java.util.List;

public class CityAdapter extends BaseAdapter {

	private Context context;
	private List<CityEntity> list;
	/**
	 * -1 matches no position, so no row starts highlighted.
	 */
	private int selectedItem = -1;

	public CityAdapter(Context context, List<CityEntity> list) {
		this.context = context;
		this.list = list;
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_city, parent, false);
		}
		TextView tvName = (TextView) convertView.findViewById(R.id.list_item_text);
		tvName.setText(list.get(position).name);
		// The background is set on every bind because rows are recycled; a reused row would
		// otherwise keep the old highlight.
		convertView.setBackgroundColor(context.getResources()
				.getColor(position == selectedItem ? R.color.light_gray : R.color.white));
		return convertView;
	}
}
