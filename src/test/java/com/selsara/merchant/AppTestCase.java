package com.selsara.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.selsara.merchant.bean.IpConfig;
import com.selsara.merchant.net.NetRequest;
import com.selsara.merchant.util.SpUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import backend.Backend;

/**
 * Runs the app in Robolectric against a fresh backend replacement, with the IpConfig setting
 * pointing at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	protected Backend backend;
	protected SpUtil sp;

	@Before
	public void startBackend() {
		backend = Backend.start();
		sp = SpUtil.getInstance(RuntimeEnvironment.getApplication());
		IpConfig config = new IpConfig();
		config.type = NetRequest.Env.ONLINE;
		config.ip = "127.0.0.1";
		config.port = Integer.toString(backend.port());
		sp.setIpConfig(config);
		sp.setWelcomeShown(true);
	}

	@After
	public void stopBackend() {
		// The app's request queue is stopped first, so its threads are not left sending to the
		// backend after it stops.
		AppController.getInstance().getRequestQueue().stop();
		backend.stop();
	}

	/** lets the main looper run until every request has been answered */
	public static void await() {
		waitFor(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return pending() == 0;
			}
		});
	}

	/** the number of requests sent and not yet answered */
	public static int pending() {
		// The filter counts every request the queue holds and always returns false, so nothing is
		// cancelled; the call only visits them.
		final int[] pending = { 0 };
		AppController.getInstance().getRequestQueue().cancelAll(new RequestQueue.RequestFilter() {
			@Override
			public boolean apply(Request<?> request) {
				pending[0]++;
				return false;
			}
		});
		return pending[0];
	}

	/** lets the main looper run until the condition holds */
	public static void waitFor(BooleanSupplier condition) {
		// Gives up after 20 s. Each round idles the main looper, then sleeps 5 ms so network
		// threads can deliver their answers.
		long end = System.currentTimeMillis() + 20000;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				// Idles once more after the condition holds, so callbacks posted by the last
				// answer run before the caller checks the screen.
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		} while (System.currentTimeMillis() < end);
		throw new AssertionError("timed out");
	}

	/**
	 * setup() takes the activity through create, start and resume to visible; await then lets its
	 * first requests finish.
	 */
	protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		await();
		return activity;
	}

	protected static <T extends Activity> T start(Class<T> cls) {
		return start(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	/** the intent of the next screen that was started, or null */
	protected static Intent nextStarted() {
		// Each call takes one intent off the application's started list, so a second call answers
		// the one after it, and null once the list is empty.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** checks that the next screen started is cls, and starts it */
	protected static <T extends Activity> T follow(Class<T> cls) {
		Intent intent = nextStarted();
		assertNotNull("no screen was started", intent);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return start(cls, intent);
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	protected static void click(Activity activity, int id) {
		click(activity.findViewById(id));
	}

	protected static void click(View view) {
		view.performClick();
		await();
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** the dialog shown last */
	protected static android.app.Dialog dialog() {
		return org.robolectric.shadows.ShadowDialog.getLatestDialog();
	}

	/** clicks a button of the dialog shown last */
	protected static void clickDialog(int id) {
		click(dialog().findViewById(id));
	}

	/**
	 * picks a small real image through the form's add cell and SelectPicDialog, waits for its upload
	 * and answers the URL it was uploaded to
	 */
	protected static String pickPicture(Activity form) throws java.io.IOException {
		android.widget.AdapterView<?> images = form.findViewById(R.id.hlv_images);
		int count = images.getAdapter().getCount();
		// The last cell of the grid is the add cell, at position count - 1.
		click(images.getChildAt(count - 1).findViewById(R.id.iv_image));
		clickDialog(R.id.btn_select_pic);
		Intent pick = nextStarted();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// A real 8x8 PNG written with ImageIO, so the upload has actual image bytes.
		java.io.File file = java.io.File.createTempFile("pick", ".png");
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB),
				"png", file);
		shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(file)));
		// The new picture goes in front of the add cell: afterwards it sits at count - 1 and the
		// add cell at count.
		waitFor(() -> images.getAdapter().getCount() == count + 1);
		await(); // the thumbnail's load
		assertEquals("上传成功", toast());
		return (String) images.getAdapter().getItem(count - 1);
	}

	/** logs in through the login screen and returns the screen that the dispatch opened */
	protected <T extends Activity> T loginAs(String mobile, Class<T> next) {
		Activity login = start(com.selsara.merchant.ui.base.LoginActivity.class);
		type(login, R.id.et_phone, mobile);
		// Every test account logs in with the same password.
		type(login, R.id.et_pwd, "123456");
		click(login, R.id.btn_commit);
		return follow(next);
	}
}
