/*
 * Builds signed Volley string requests against the merchant gateway and turns their results into
 * Callback events. A tag ending in "_@newapi" selects the router endpoint and the new-style
 * default params, while any other tag, or null, selects the older gateway.json endpoint. Each
 * request first cancels a pending one with the same tag. Default params and an MD5 sign are added
 * to the callback's map, which GET puts into the query (only when non-empty) and POST into the
 * form body. SuccessResponse and ErrorResponse call onFinished before onSuccess or onFailed, and
 * failures also toast unless silent.
 */
package com.selsara.merchant.net;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.selsara.merchant.AppController;
import com.selsara.merchant.util.Md5Utils;
import com.selsara.merchant.util.SpUtil;
import com.selsara.merchant.util.Utils;

import java.util.Arrays;
import java.util.Map;

import org.json.JSONObject;

public class NetRequest {
	
	public static final boolean DEBUG = false;
	/**
	 * Appended with the sorted param string by Md5Utils.encryptMD5 in genSign.
	 */
	public static final String SECRET_KEY = "YOUR_SECRET_KEY";

	public static final String APP = "MERCHANT";
	/**
	 * Each page size is given both as an int and as the matching string, since request params
	 * travel in String maps.
	 */
	public static final int PAGE_SIZE = 20;
	public static final String PAGE_SIZE_S = "20";
	public static final int PAGE_LARGE_SIZE = 100;
	public static final String PAGE_LARGE_SIZE_S = "100";
	
	private static final String TAG = NetRequest.class.getSimpleName();

	/**
	 * getServerUrl reads its host from AppController rather than from these constants directly.
	 */
	public static final String HOST = "203.0.113.10";
	public static final String DEV_HOST = "203.0.113.11";

	private Context mContext;
	
	public static interface Env {
		public static final String DEV = "dev";
		public static final String ONLINE = "online";
	}
	
	public static String getDefaultEnv() {
		return Env.ONLINE;
	}
	
	public NetRequest(Context context) {
		mContext = context;
	}
	
	private static NetRequest instance;
	/**
	 * Keeps only the application context, so a passed Activity is not retained. The instance is
	 * rebuilt only when that application context differs from the cached one, and synchronized
	 * lets concurrent first calls share one object.
	 */
	public static synchronized NetRequest getInstance(Context context) {
		context = context.getApplicationContext();
		if (instance == null || instance.mContext != context) {
			instance = new NetRequest(context);
		}
		return instance;
	}
	
	/**
	 * A tag such as "tag_request_image_token_@newapi" maps to the /ebp/api/gw/router path; null or
	 * any other tag maps to /ebp/cgi/gateway.json.
	 */
	public String getServerUrl(String tag) {
		String host = AppController.getInstance().getServerHost();
		if (isNewApi(tag)) {
			return "https://" + host + "/ebp/api/gw/router";
		}
		return "https://" + host + "/ebp/cgi/gateway.json";
	}
	
	/**
	 * A null or empty tag counts as the old API.
	 */
	public boolean isNewApi(String tag) {
		if (!TextUtils.isEmpty(tag) && tag.endsWith("_@newapi")) {
			return true;
		} else {
			return false;
		}
	}
	
	public String getUploadServerUrl() {
		String host = AppController.getInstance().getServerHost();
		return "https://" + host + "/ebp/filemanager/upload.htm";
	}
	
	public void get(Callback callback) {
		get(callback, false);
	}
	
	/**
	 * GET without a tag cancels no earlier request and always uses the old API endpoint and
	 * params.
	 */
	public void get(Callback callback, boolean silent) {
		get(callback, null, silent);
	}
	
	public void get(Callback callback, String tag, boolean silent) {
		executeNetworkInvoke(Request.Method.GET, callback, tag, silent);
	}
	
	public void post(Callback callback) {
		post(callback, null);
	}
	
	/**
	 * POST defaults to non-silent, so failures toast.
	 */
	public void post(Callback callback, String tag) {
		post(callback, tag, false);
	}
	
	public void post(Callback callback, String tag, boolean silent) {
		executeNetworkInvoke(Request.Method.POST, callback, tag, silent);
	}
	
	public void executeNetworkInvoke(int method, final Callback callback, final String tag, final boolean silent) {
		// Offline requests fail at once: onPreExecute and onFinished are never called, only
		// onFailed, with the toast shown unless silent.
		if (!Utils.isNetworkValid(mContext)) {
			onFailed(callback, "无网络，请检查您的网络设置", silent);
			return;
		}
		
		String url = getServerUrl(tag);
		Log.d(TAG, "request url: " + url);
		
		// Cancelling before queueing means only the latest request under a given tag can still
		// deliver results.
		if (!TextUtils.isEmpty(tag)) {
			cancelRequest(tag);
		}
		onPreExecute(callback);

		StringRequest strReq = null;
		if (method == Request.Method.GET) {
			// For GET, default params and sign go into the query string, which is built before the
			// request is created.
			url = convertParams(url, callback.getParams(), tag);
			strReq = new StringRequest(method, url, new SuccessResponse(callback, silent), new ErrorResponse(callback, silent));
		} else if (method == Request.Method.POST) {
			strReq = new StringRequest(method, url, new SuccessResponse(callback, silent), new ErrorResponse(callback, silent)) {
				
				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					// Volley calls this when it builds the POST body. The callback's own map is
					// changed in place, gaining app, the login field, v for the new API, and sign.
					Map<String, String> params = callback.getParams();
					
					addDefaultParams(params, tag);

					// only parameter names are logged, values may carry tokens
					Log.d(TAG, "request params: " + params.keySet().toString());
					
					return params;
				}
			};
		}
		
		/* 设置tag，便于取消请求 */
		AppController.getInstance().addToRequestQueue(strReq, tag);
	}
	
	/**
	 * A null or empty map returns the url unchanged, with no default params or sign. Values are
	 * percent-encoded with Uri.encode for the query, while genSign signs the raw values.
	 */
	private String convertParams(String url, Map<String, String> params, String tag) {
		if (params != null && params.size() != 0) {
			addDefaultParams(params, tag);

			StringBuffer sb = new StringBuffer();
			sb.append(url).append("?");

			Object[] array = params.keySet().toArray();
			for (Object key : array) {
				String k = String.valueOf(key);
				String value = params.get(k);

				if (sb.length() > 0) {
					sb.append("&");
				}
				sb.append(k).append("=").append(Uri.encode(value));
			}
			
			url = sb.toString();
		}
		return url;
	}
	
	/**
	 * The app and login fields are put before genSign runs so the sign covers them. An empty login
	 * id is left out, and the new API names it loginId and adds v=2.0, whereas the old API names
	 * it loginName.
	 */
	private void addDefaultParams(Map<String, String> params, String tag) {
		params.put("app", APP);

		String loginId = SpUtil.getInstance(mContext).getLoginId();
		if (isNewApi(tag)) {
			if (!TextUtils.isEmpty(loginId)) {
				params.put("loginId", loginId);
			}
			params.put("v", "2.0");
		} else {
			if (!TextUtils.isEmpty(loginId)) {
				params.put("loginName", loginId);
			}
		}

		String newSign = genSign(params);
		params.put("sign", newSign);
	}
	
	/**
	 * Keys are sorted and joined as key=value with no separator, then hashed with SECRET_KEY; a
	 * null or empty map gives null. Example: {v=2.0, app=MERCHANT, sign=old} signs
	 * "app=MERCHANTv=2.0". Skipping "sign" lets a map that was already signed be signed again with
	 * the same result.
	 */
	public static String genSign(Map<String, String> params) {
		String s = null;
		if (params != null && params.size() != 0) {
			Object[] array = params.keySet().toArray();
			if (array != null) {
				Arrays.sort(array);
			}

			StringBuffer sb = new StringBuffer();

			for (Object k : array) {
				String key = String.valueOf(k);
				if (key.equals("file") || key.equals("sign")) {
					continue;
				}
				// A null value is appended as the text "null" by StringBuffer.
				String value = params.get(k);

				sb.append(key).append("=").append(value);
			}

			s = Md5Utils.encryptMD5(sb.toString(), SECRET_KEY);
		}
		return s;
	}
	
	/**
	 * These dispatch helpers tolerate a null callback.
	 */
	public void onPreExecute(Callback callback) {
		if (callback != null) {
			callback.onPreExecute();
		}
	}
	
	public void onSuccess(Callback callback, BaseResponse response) {
		if (callback != null) {
			callback.onSuccess(response);
		}
	}
	
	public void onFinished(Callback callback) {
		if (callback != null) {
			callback.onFinished();
		}
	}
	
	/**
	 * An empty message shows no toast, but the callback still receives onFailed.
	 */
	public void onFailed(Callback callback, String msg, boolean silent) {
		if (!TextUtils.isEmpty(msg) && !silent) {
			toShowToast(msg);
		}
		if (callback != null) {
			callback.onFailed(msg);
		}
	}
	
	/**
	 * Prints the stack trace and toasts the exception's message only when it is non-empty.
	 */
	protected void toShowToast(Exception e) {
		if (e != null) {
			e.printStackTrace();
			String msg = e.getMessage();
			if (!TextUtils.isEmpty(msg)) {
				toShowToast(msg);
			}
		}
	}
	
	protected void toShowToast(String msg) {
		Utils.showMsg(mContext, msg);
	}
	
	private class SuccessResponse implements Response.Listener<String> {
		
		private Callback callback;
		private boolean silent;
		
		public SuccessResponse(Callback callback, boolean silent) {
			this.callback = callback;
			this.silent = silent;
		}
	
		@Override
		public void onResponse(String json) {
			// the body may carry tokens, so only its length is logged
			Log.d(TAG, "response length: " + json.length());
			
			onFinished(callback);
			
			BaseResponse response = null;
			try {
				JSONObject jsonObj = new JSONObject(json);
				// optString yields "" for a missing field, so a body without code falls into the
				// failure branch.
				String code = jsonObj.optString("code");
				String message = jsonObj.optString("message");
				// Only "0000" counts as success. Any other code fails with "(code) message". For
				// example, code "0013" with message "m" sends the force-logout broadcast and then
				// reports "(0013) m".
				if ("0000".equals(code)) {
					response = new BaseResponse(json, code, message, jsonObj);
					
				} else {
					
					if ("0013".equals(code)) {
						sendForceLogoutBroadcast();
					}
					
					onFailed(callback, "(" + code + ") " + message, silent);
				}
			} catch (Exception e) {
				// Malformed JSON reports a fixed format-error message instead.
				e.printStackTrace();
				onFailed(callback, "数据格式错误", silent);
			}
			// onSuccess runs outside the try, so an exception thrown by the caller's success
			// handler is not reported as a data-format failure.
			if (response != null) {
				onSuccess(callback, response);
			}
		}

		private void sendForceLogoutBroadcast() {
			Intent intent = new Intent("com.selsara.merchant.FORCE_LOGOUT");
			mContext.sendBroadcast(intent);
		}
	}
	
	private class ErrorResponse implements Response.ErrorListener {
		
		private Callback callback;
		private boolean silent;
		
		public ErrorResponse(Callback callback, boolean silent) {
			this.callback = callback;
			this.silent = silent;
		}
	
		@Override
		public void onErrorResponse(VolleyError error) {
			Log.e(TAG, error.getMessage(), error);
			
			onFinished(callback);
			
			String msg = error.getMessage();
			// Known Volley error types map to fixed messages. Any other error keeps its own
			// message, or gets a generic network message when that is empty.
			if (error instanceof ServerError) {
				msg = "系统走神了，请稍后重试";
			} else if (error instanceof TimeoutError) {
				msg = "请求超时，请稍后重试";
			} else if (error instanceof NoConnectionError) {
				msg = "网络状态不好，请稍后重试";
			} else if (error instanceof NetworkError) {
				msg = "网络异常，请稍后重试";
			} else if (error instanceof ParseError) {
				msg = "系统错误，请稍后重试";
			} else if (TextUtils.isEmpty(msg)) {
				msg = "网络异常，请稍后重试";
			}
			
			onFailed(callback, msg, silent);
		}
	}
	
	/**
	 * Tag-based cancellation is delegated to AppController's request queue.
	 */
	public void cancelRequest(String tag) {
		AppController.getInstance().cancelPendingRequests(tag);
	}
}
