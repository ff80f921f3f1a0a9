/*
 * Shows an onboarding pager of at most eight pages with a row of indicator dots, and on the last
 * page offers buttons that lead to login, registration or the main screen. onRefreshWelcome
 * inflates one page view per drawable in mList, hands both lists to WelcomeAdapter and registers
 * this activity as the page listener. Every page selection then goes through setAdDotSelected,
 * which moves the dot highlight and decides which buttons are visible. Each button marks the
 * welcome as shown in mSpUtil, starts the next screen and finishes this one.
 */
package com.selsara.merchant;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.selsara.merchant.adapter.WelcomeAdapter;
import com.selsara.merchant.ui.base.BaseActivity;
import com.selsara.merchant.ui.base.LoginActivity;
import com.selsara.merchant.ui.base.RegisterActivity;

import java.util.ArrayList;
import java.util.List;

public class WelcomeActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
	private ViewPager mViewPager;
	/**
	 * Eight fixed dots from the layout; the page count is capped at this length so every page
	 * index has a dot.
	 */
	private ImageView[] mAdDots;
	private Button btnToLogin;
	private Button btnToRegister;
	/**
	 * Page count after capping, 0 to 8; setAdDotSelected compares against it to detect the last
	 * page.
	 */
	private int size;
	private int mSelectedItem = 0;

	private List<Integer> mList = new ArrayList<Integer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
	}

	@Override
	public void onInit() {
	}

	@Override
	public void onFindViews() {
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mAdDots = new ImageView[8];
		mAdDots[0] = (ImageView) findViewById(R.id.iv_dot1);
		mAdDots[1] = (ImageView) findViewById(R.id.iv_dot2);
		mAdDots[2] = (ImageView) findViewById(R.id.iv_dot3);
		mAdDots[3] = (ImageView) findViewById(R.id.iv_dot4);
		mAdDots[4] = (ImageView) findViewById(R.id.iv_dot5);
		mAdDots[5] = (ImageView) findViewById(R.id.iv_dot6);
		mAdDots[6] = (ImageView) findViewById(R.id.iv_dot7);
		mAdDots[7] = (ImageView) findViewById(R.id.iv_dot8);
		btnToLogin = (Button) findViewById(R.id.btn_to_login);
		btnToRegister = (Button) findViewById(R.id.btn_to_register);
	}

	@Override
	public void onInitViewData() {
		onRefreshWelcome();
	}

	@Override
	public void onBindListener() {
		btnToLogin.setOnClickListener(this);
		btnToRegister.setOnClickListener(this);
	}

	private void onRefreshWelcome() {
		mList.add(R.drawable.ic_welcome_1);

		ArrayList<View> imageViewList = new ArrayList<View>();
		LayoutInflater inflater = LayoutInflater.from(this);
		size = mList != null ? mList.size() : 0;
		// Clamped to the eight dots, so a ninth drawable would get no page view or dot.
		size = size > 8 ? 8 : size;
		for (int i = 0; i < size; i++) {
			FrameLayout view = (FrameLayout) inflater.inflate(R.layout.item_welcome, null);
			imageViewList.add(view);
		}

		mViewPager.setAdapter(new WelcomeAdapter(this, imageViewList, mList));
		mViewPager.setOnPageChangeListener(this);
		setAdDotVisible(size);
		setAdDotSelected(mSelectedItem);
		mViewPager.setCurrentItem(mSelectedItem);
	}

	private void setAdDotVisible(int count) {
		for (int i = 0; i < mAdDots.length; i++) {
			// Dots show only for two or more pages; with count 1 every dot is GONE.
			if (i < count && count > 1) {
				mAdDots[i].setVisibility(View.VISIBLE);
			} else {
				mAdDots[i].setVisibility(View.GONE);
			}
		}
	}

	private void setAdDotSelected(int pos) {
		mSelectedItem = pos;
		for (int i = 0; i < mAdDots.length; i++) {
			mAdDots[i].setSelected(false);
		}
		// pos indexes the dot array directly, so it must be below 8.
		mAdDots[pos].setSelected(true);
		// Buttons appear only on the last page: with size 3 only pos 2 shows them, and with size 1
		// the single page does.
		if (pos == size - 1 || size == 1) {
			btnToLogin.setVisibility(View.VISIBLE);
			// Logged-out users get the login label plus the register button; logged-in users get
			// the start label and no register button.
			if (!mSpUtil.isLogin()) {
				btnToLogin.setText("登录");
				btnToRegister.setVisibility(View.VISIBLE);
			} else {
				btnToLogin.setText("开始使用");
				btnToRegister.setVisibility(View.GONE);
			}
		} else {
			btnToLogin.setVisibility(View.GONE);
			btnToRegister.setVisibility(View.GONE);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		setAdDotSelected(position);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_to_login:
			// setWelcomeShown is also called inside toLogin and toRegister, so this call repeats
			// it.
			mSpUtil.setWelcomeShown(true);
			toLogin();
			break;
		case R.id.btn_to_register:
			mSpUtil.setWelcomeShown(true);
			toRegister();
			break;
		}
	}

	public void toLogin() {
		mSpUtil.setWelcomeShown(true);
		Intent intent = new Intent();
		if (mSpUtil.isLogin()) {
			intent.setClass(this, MainActivity.class);
		} else {
			intent.setClass(this, LoginActivity.class);
		}
		startActivity(intent);
		// finish() removes this screen from the back stack, so pressing back from the next screen
		// does not return here.
		finish();
	}

	public void toRegister() {
		mSpUtil.setWelcomeShown(true);
		Intent intent = new Intent();
		if (mSpUtil.isLogin()) {
			intent.setClass(this, MainActivity.class);
		} else {
			intent.setClass(this, RegisterActivity.class);
			// The "from" extra marks this screen as the source, and it is set only on the
			// logged-out branch.
			intent.putExtra("from", "welcome");
		}
		startActivity(intent);
		finish();
	}
}
