/*
 * Pages through a fixed list of prebuilt views; the page count is views.size(). drawables must
 * have at least as many entries as views, because page i reads drawables.get(i). The same View
 * object is both added to the container and returned as the page key, which is why
 * isViewFromObject compares them with ==.
 */
package com.selsara.merchant.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selsara.merchant.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Welcome pages: page i shows drawable i.
 */
public class WelcomeAdapter extends PagerAdapter {

	private ArrayList<View> views;
	private List<Integer> drawables;

	public WelcomeAdapter(Context context, ArrayList<View> views, List<Integer> drawables) {
		this.views = views;
		this.drawables = drawables;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views.get(position);
		((ImageView) view.findViewById(R.id.iv_image)).setImageResource(drawables.get(position));
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The prebuilt view must leave its parent here, so it can be added again when the page
		// comes back.
		container.removeView((View) object);
	}
}
