/*
 * Launcher screen with no layout of its own; it hands the start-up decision straight to
 * DispatcherUtils.forwardSplash.
 */
package com.selsara.merchant;

import android.app.Activity;
import android.os.Bundle;

import com.selsara.merchant.util.DispatcherUtils;

/** 启动页 */
public class SplashActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DispatcherUtils.forwardSplash(this);
	}
}
