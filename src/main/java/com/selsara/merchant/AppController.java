/*
 * Sets up the process-wide state of the app: a static instance, one Volley request queue with an
 * image loader, and a receiver that forces a logout. The receiver listens for the FORCE_LOGOUT
 * action. When it fires, it clears the saved login and restarts at LoginActivity in a fresh task.
 * The queue and the image loader are built lazily, on their first getter call, and the image
 * loader shares the queue. getServerHost chooses between the saved IpConfig and the fixed host of
 * the current environment. getInstance returns null until onCreate has run.
 */
package com.selsara.merchant;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.selsara.merchant.bean.IpConfig;
import com.selsara.merchant.net.NetRequest;
import com.selsara.merchant.ui.base.LoginActivity;
import com.selsara.merchant.util.SpUtil;

public class AppController extends Application {

	public static final String TAG = AppController.class.getSimpleName();

	private static AppController mInstance;

	private RequestQueue mRequestQueue;
	private ImageLoader mImageLoader;

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first, so that any component created after Application.onCreate can reach the
		// instance through getInstance.
		mInstance = this;

		// 被踢下线: NetRequest sends this on code 0013
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				SpUtil.getInstance(context).logout();
				Intent login = new Intent(context, LoginActivity.class);
				// NEW_TASK is required because startActivity is called on the application, not on
				// an activity. CLEAR_TASK drops the old screens, so Back cannot return to them
				// after the logout.
				login.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(login);
			}
		};
		IntentFilter filter = new IntentFilter("com.selsara.merchant.FORCE_LOGOUT");
		// On API 33 and later the flag form is used; RECEIVER_NOT_EXPORTED keeps other apps from
		// delivering this action.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	public static synchronized AppController getInstance() {
		return mInstance;
	}

	public RequestQueue getRequestQueue() {
		if (mRequestQueue == null) {
			// Built with the application context, so the queue never holds a reference to an
			// Activity.
			mRequestQueue = Volley.newRequestQueue(getApplicationContext());
		}
		return mRequestQueue;
	}

	public ImageLoader getImageLoader() {
		if (mImageLoader == null) {
			mImageLoader = new ImageLoader(getRequestQueue(), new BitmapCache());
		}
		return mImageLoader;
	}

	public <T> void addToRequestQueue(Request<T> req, String tag) {
		// A null or empty tag falls back to TAG, so cancelPendingRequests(TAG) cancels every
		// request that was added without a tag.
		req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
		getRequestQueue().add(req);
	}

	public void cancelPendingRequests(Object tag) {
		// Before the first request the queue does not exist yet, so there is nothing to cancel and
		// none is created.
		if (mRequestQueue != null) {
			mRequestQueue.cancelAll(tag);
		}
	}

	/**
	 * host[:port] of the server: the saved IpConfig when it is for the current environment,
	 * otherwise the fixed address of that environment.
	 */
	public String getServerHost() {
		SpUtil sp = SpUtil.getInstance(this);
		String env = sp.getEnv(NetRequest.getDefaultEnv());
		IpConfig config = sp.getIpConfig();
		// The saved config applies only when its type equals the current env. For example, ip
		// "host" with port "8080" gives "host:8080", and an empty port gives just "host".
		if (config != null && env.equals(config.type)) {
			return TextUtils.isEmpty(config.port) ? config.ip : config.ip + ":" + config.port;
		}
		// Any env other than DEV falls back to HOST.
		return NetRequest.Env.DEV.equals(env) ? NetRequest.DEV_HOST : NetRequest.HOST;
	}

	private static class BitmapCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

		public BitmapCache() {
			// The maximum size is in kilobytes, one eighth of the heap limit: a 256 MB heap gives
			// 262144 / 8 = 32768 KB.
			super((int) (Runtime.getRuntime().maxMemory() / 1024 / 8));
		}

		@Override
		protected int sizeOf(String key, Bitmap value) {
			// Sizes must be in the same unit as the maximum. A 100x100 ARGB_8888 bitmap is 40000
			// bytes, which counts as 39 KB after integer division; a bitmap under 1 KB counts as
			// 0.
			return value.getByteCount() / 1024;
		}

		@Override
		public Bitmap getBitmap(String url) {
			return get(url);
		}

		@Override
		public void putBitmap(String url, Bitmap bitmap) {
			put(url, bitmap);
		}
	}
}
