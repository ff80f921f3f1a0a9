/*
 * List adapter for picture URLs in which the ADD_ITEM entry is drawn as an add tile rather than as
 * a picture. Clicks are not handled here but posted to the Handler given at construction: 10001
 * for the add tile and 10002 with the URL for a delete icon. Tapping a picture opens the image
 * browser at its position. The mode field only controls whether the delete icon is visible, and
 * setMode and setData change state without refreshing, so callers must notify the adapter
 * themselves.
 */
package com.selsara.merchant.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.selsara.merchant.AppController;
import com.selsara.merchant.R;
import com.selsara.merchant.util.UiHelper;

import java.util.ArrayList;

public class PictureAdapter extends BaseAdapter {

	/**
	 * Sentinel compared with equals in getView; any entry equal to it becomes the add tile.
	 */
	public static final String ADD_ITEM = "add item";

	public static final int MODE_NORMAL = 20001;
	public static final int MODE_EDIT = 20002;
	private int mode = MODE_NORMAL;

	private Context context;
	private ArrayList<String> list;

	private LayoutInflater inflater;

	private Handler mHandler;

	public PictureAdapter(Context context, ArrayList<String> list, Handler handler) {
		this.context = context;
		this.list = list;
		this.mHandler = handler;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so setData(null) yields no rows.
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void setData(ArrayList<String> data) {
		list = data;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder = null;
		
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_picture, parent, false);
			holder = new ViewHolder(convertView);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final String picUrl = (String) getItem(position);
		// A recycled view drops the picture still loading for its former position.
		if (holder.request != null) {
			holder.request.cancelRequest();
			holder.request = null;
		}
		if (ADD_ITEM.equals(picUrl)) {
			holder.image.setImageResource(R.drawable.ic_add_pic);
			holder.image.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					mHandler.sendEmptyMessage(10001);
				}
			});
			holder.icon.setVisibility(View.GONE);
		} else {
			// A null or empty URL shows the placeholder without starting a load.
			if (!TextUtils.isEmpty(picUrl)) {
				String url = UiHelper.getMaterialThumbUrl(picUrl);
				ImageLoader imageLoader = AppController.getInstance().getImageLoader();
				// The container is kept so a later rebind can cancel this load; ic_image serves as
				// both the loading and the error image.
				holder.request = imageLoader.get(url, ImageLoader.getImageListener(holder.image, R.drawable.ic_image, R.drawable.ic_image));
			} else {
				holder.image.setImageResource(R.drawable.ic_image);
			}
			holder.image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Passes the whole list, ADD_ITEM entry included if present, together with
					// this row's position.
					UiHelper.toBrowseImage(context, list, position);
				}
			});

			// The delete icon shows only when mode is not MODE_NORMAL.
			holder.icon.setVisibility(mode == MODE_NORMAL ? View.GONE : View.VISIBLE);
			holder.icon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Message msg = new Message();
					msg.what = 10002;
					msg.obj = picUrl;
					mHandler.sendMessage(msg);
				}
			});
		}
		return convertView;
	}
	
	private static class ViewHolder {
		public ImageView image;
		public ImageView icon;
		/**
		 * Pending Volley load for this row, or null when nothing is loading through this holder.
		 */
		public ImageLoader.ImageContainer request;
		public ViewHolder(View v) {
			image = (ImageView) v.findViewById(R.id.iv_image);
			icon = (ImageView) v.findViewById(R.id.iv_icon);
			v.setTag(this);
		}
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public boolean isEditMode() {
		return MODE_EDIT == mode;
	}
}
