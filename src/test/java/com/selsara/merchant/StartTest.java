/*
 * Checks the app's first start on a fresh install: firstStart clears the welcome-shown flag in sp,
 * starts SplashActivity, expects WelcomeActivity with both buttons visible, and each test then
 * clicks one button and checks that the flag is set and which activity comes next.
 */
package com.selsara.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.selsara.merchant.ui.base.LoginActivity;
import com.selsara.merchant.ui.base.RegisterActivity;

import org.junit.Test;

/** The first start on a fresh install: the welcome screen and where its buttons lead */
public class StartTest extends AppTestCase {

	private WelcomeActivity firstStart() {
		// With the flag cleared, the splash screen is expected to lead to the welcome screen
		// rather than to login.
		sp.setWelcomeShown(false);
		start(SplashActivity.class);
		WelcomeActivity welcome = follow(WelcomeActivity.class);
		// the only page is the last one: it shows both buttons
		assertEquals(View.VISIBLE, welcome.findViewById(R.id.btn_to_login).getVisibility());
		assertEquals(View.VISIBLE, welcome.findViewById(R.id.btn_to_register).getVisibility());
		assertEquals("登录", text(welcome, R.id.btn_to_login));
		return welcome;
	}

	@Test
	public void welcomeRegisterThenNextStartOpensLogin() {
		WelcomeActivity welcome = firstStart();
		click(welcome, R.id.btn_to_register);
		// Choosing register must both record the flag and finish the welcome screen, and the
		// register intent carries from=welcome.
		assertTrue(sp.isWelcomeShown());
		assertTrue(welcome.isFinishing());
		Intent intent = nextStarted();
		assertEquals(RegisterActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("welcome", intent.getStringExtra("from"));

		// A second start, now with the flag set, is expected to skip the welcome screen and go
		// straight to LoginActivity.
		start(SplashActivity.class);
		follow(LoginActivity.class);
	}

	@Test
	public void welcomeLoginOpensLogin() {
		WelcomeActivity welcome = firstStart();
		// Only showing the welcome screen does not set the flag; the click does.
		assertFalse(sp.isWelcomeShown());
		click(welcome, R.id.btn_to_login);
		assertTrue(sp.isWelcomeShown());
		follow(LoginActivity.class);
	}
}
