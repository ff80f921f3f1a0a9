package com.selsara.merchant;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: runs the app in Robolectric against the backend replacement, launches the launcher
 * activity, follows the screens it opens and prints the screen reached with its visible texts.
 * Run with: mvn -q -B test -Dtest=AppStart
 */
public class AppStart extends AppTestCase {

	@Test
	public void run() {
		// Undoes the base setup's setWelcomeShown(true), so this run starts with the welcome not
		// yet shown.
		sp.setWelcomeShown(false);
		Activity screen = start(SplashActivity.class);
		// Each started intent is built and set up in turn; the loop ends when a screen starts no
		// other, and screen is then the last one reached.
		for (Intent intent = nextStarted(); intent != null; intent = nextStarted()) {
			screen = Robolectric.buildActivity(loadClass(intent), intent).setup().get();
			await();
		}
		System.out.println("Screen: " + screen.getClass().getSimpleName() + " \"" + screen.getTitle() + "\"");
		print(screen.getWindow().getDecorView());
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> loadClass(Intent intent) {
		try {
			return (Class<? extends Activity>) RuntimeEnvironment.getApplication().getClassLoader()
					.loadClass(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	private static void print(View view) {
		// A hidden view is skipped with all its children, so only text a user could see is
		// printed.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i));
			}
		}
	}
}
