/*
 * Rebuilds every child from the adapter on each layout pass, measures each to the view's height,
 * and places them side by side shifted left by mScrollX. Touches go to a GestureDetector: drags
 * add to mScrollX and request layout, and taps find the child under the finger for
 * performItemClick. Adapter changes and setSelection also only request layout, and onLayout clamps
 * the offset.
 */
package com.selsara.merchant.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * Lays the adapter's items out in one row that scrolls sideways.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	/**
	 * Pixels scrolled from the left edge; onLayout keeps it between 0 and the total width minus
	 * the view width.
	 */
	private int mScrollX;
	/**
	 * Position to bring into view on the next layout, or -1 for none; each layout resets it.
	 */
	private int mSelection = -1;
	private final GestureDetector mGesture;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true on down keeps the detector receiving the rest of the gesture.
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceX is positive when the finger moves left, which raises the offset and
				// shifts the content left.
				mScrollX += (int) distanceX;
				requestLayout();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				Rect rect = new Rect();
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					child.getHitRect(rect);
					if (rect.contains((int) e.getX(), (int) e.getY())) {
						// Children are added in adapter order, so child index i is also adapter
						// position i.
						performItemClick(child, i, mAdapter.getItemId(i));
						break;
					}
				}
				return true;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		mScrollX = 0;
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	/** scrolls the item at position into view */
	@Override
	public void setSelection(int position) {
		mSelection = position;
		requestLayout();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// No views are recycled: each pass discards all children and calls getView with a null
		// convertView.
		removeAllViewsInLayout();
		if (mAdapter == null) {
			return;
		}
		int height = bottom - top;
		int count = mAdapter.getCount();
		int[] widths = new int[count];
		int total = 0;
		for (int i = 0; i < count; i++) {
			View child = mAdapter.getView(i, null, this);
			LayoutParams params = child.getLayoutParams();
			if (params == null) {
				params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			}
			addViewInLayout(child, -1, params, true);
			// A positive fixed width is measured exactly. WRAP_CONTENT and MATCH_PARENT are
			// negative, so they are measured unconstrained.
			int widthSpec = params.width > 0 ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			child.measure(widthSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			widths[i] = child.getMeasuredWidth();
			total += widths[i];
			if (i == mSelection) {
				// Lines up the item's right edge with the view's right edge. With items 100 wide
				// and a view 250 wide, position 4 gives total 500 and offset 250.
				mScrollX = total - (right - left);
			}
		}
		mSelection = -1;
		// When the items are narrower than the view, total minus width is negative and the offset
		// becomes 0. For example, total 200 and width 250 give min(x, -50), then 0.
		mScrollX = Math.max(0, Math.min(mScrollX, total - (right - left)));
		int x = -mScrollX;
		for (int i = 0; i < count; i++) {
			getChildAt(i).layout(x, 0, x + widths[i], height);
			x += widths[i];
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The detector sees each event before the children do. Returning true keeps the touch
		// stream coming to this view even when no child handles it.
		mGesture.onTouchEvent(ev);
		super.dispatchTouchEvent(ev);
		return true;
	}
}
