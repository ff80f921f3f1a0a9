/*
 * Base for screens that get SpUtil in onCreate and run four setup hooks from setContentView(int),
 * in the order given in the class comment. Subclasses must call super.onCreate before
 * setContentView, so that mSpUtil is set when the hooks use it. Also provides one reusable
 * progress dialog, toasts, and an up arrow that finishes the screen. The dialog is dismissed in
 * onDestroy.
 */
package com.selsara.merchant.ui.base;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.MenuItem;

import com.selsara.merchant.util.SpUtil;
import com.selsara.merchant.util.Utils;

/**
 * Base of the screens: setContentView runs onInit, onFindViews, onInitViewData and onBindListener
 * in that order.
 */
public abstract class BaseActivity extends Activity {

	protected SpUtil mSpUtil;

	private ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSpUtil = SpUtil.getInstance(this);
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// Only the layout-id overload runs the hooks; the View overloads of setContentView do not.
		onInit();
		onFindViews();
		onInitViewData();
		onBindListener();
	}

	public abstract void onInit();

	public abstract void onFindViews();

	public abstract void onInitViewData();

	public abstract void onBindListener();

	/** shows the action bar's up arrow, which closes the screen */
	protected void setUp() {
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// android.R.id.home is the id the action bar gives its up arrow.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	protected void showToast(String msg) {
		Utils.showMsg(this, msg);
	}

	protected void toShowProgressMsg(String msg) {
		// One dialog is reused for the life of the activity; later calls only change its message.
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
		}
		mProgressDialog.setMessage(msg);
		// A dialog shown for a finishing activity can fail with a bad window token, and the
		// isShowing check avoids showing it twice.
		if (!isFinishing() && !mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
	}

	protected void toCloseProgressMsg() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	/**
	 * Lets anonymous callbacks, in which "this" is the callback, reach the activity.
	 */
	public Activity getActivity() {
		return this;
	}

	@Override
	protected void onDestroy() {
		// Dismissed before destruction so the dialog window does not outlive the activity.
		toCloseProgressMsg();
		super.onDestroy();
	}
}
