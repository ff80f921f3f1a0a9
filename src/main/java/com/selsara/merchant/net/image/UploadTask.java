/*
 * Uploads a local image to Qiniu storage in two steps and reports its public URL. It first posts a
 * token request through NetRequest with a new-API tag. On success an UploadThread decodes and
 * JPEG-compresses the file off the calling thread, then passes the bytes, uploadId as key, and the
 * token to Qiniu's UploadManager. The completion handler joins the bucket's domain and the
 * returned key into the URL given to UploadCallback.onSuccess, and progress text goes to
 * onProgressUpdate, where null clears it.
 */
package com.selsara.merchant.net.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.selsara.merchant.net.BaseResponse;
import com.selsara.merchant.net.Callback;
import com.selsara.merchant.net.NetRequest;
import com.selsara.merchant.util.ImageResizer;
import com.selsara.merchant.util.SpUtil;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UploadTask {

	/**
	 * Each bucket name pairs with the domain below it; getBucketDomain uses these pairs to build
	 * result URLs.
	 */
	public static final String BUCKET_MERCHANT = "merchant";
	public static final String BUCKET_MERCHANT_DOMAIN = "http://merchant.cdn.example/";

	public static final String BUCKET_USER = "user";
	public static final String BUCKET_USER_DOMAIN = "http://user.cdn.example/";

	public static final String BUCKET_GOOD = "good";
	public static final String BUCKET_GOOD_DOMAIN = "http://good.cdn.example/";

	public static final String BUCKET_CONSULTANT = "consultant";
	public static final String BUCKET_CONSULTANT_DOMAIN = "http://consultant.cdn.example/";

	public static final String BUCKET_CONSULTANT_ALBUM = "consultant-album";
	public static final String BUCKET_CONSULTANT_ALBUM_DOMAIN = "http://consultant-album.cdn.example/";

	public static final String BUCKET_CONSULTANT_VIDEO = "consultant-video";
	public static final String BUCKET_CONSULTANT_VIDEO_DOMAIN = "http://consultant-video.cdn.example/";

	private Context context;

	private UploadTask(Context context) {
		this.context = context;
	}

	/**
	 * Each call creates a fresh object, so no upload state is shared between calls.
	 */
	public static UploadTask getInstance(Context context) {
		return new UploadTask(context);
	}

	/**
	 * uploadId serves both as the key sent with the token request and as the storage key. The
	 * final URL is therefore the bucket's domain followed by uploadId, as echoed back by Qiniu.
	 */
	public void upload(final Uri uri, final String bucket, final String uploadId, final UploadCallback callback) {

		// The "_@newapi" suffix routes the request to the router endpoint with loginId and v=2.0.
		// The fixed tag also cancels a still-pending token request from an earlier upload.
		final String tag = "tag_request_image_token_@newapi";

		NetRequest.getInstance(context).post(new Callback() {

			@Override
			public void onSuccess(BaseResponse response) {
				String token = response.getSimpleDataStr();
				if (TextUtils.isEmpty(token) && callback != null) {
					callback.onFailed("连接服务器失败，原因：token is null");
				} else {

					// The path part of the URI is used as a filesystem path for decoding.
					String filePath = uri.getPath().toString();

					String key = uploadId;
					if (callback != null) {
						callback.onProgressUpdate("正在上传...");
					}

					// Decoding and compression run on this new thread instead of the thread
					// delivering the token response.
					new UploadThread(filePath, key, token, bucket, callback).start();
				}

			}

			@Override
			public void onPreExecute() {
				// This method and the two below call the callback without a null check, so
				// callback must be non-null here.
				callback.onProgressUpdate("上传连接中...");
			}

			@Override
			public void onFinished() {
				// NetRequest calls onFinished before onSuccess, so the "connecting" text is
				// cleared just before "uploading" is set.
				callback.onProgressUpdate(null);
			}

			@Override
			public void onFailed(String msg) {
				callback.onProgressUpdate(null);
				callback.onFailed(msg);
			}

			@Override
			public Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("method", "tty.upload.token.get");
				params.put("bucket", bucket);
				params.put("key", uploadId);
				// NetRequest adds app, loginId, v and sign on top of these params.
				params.put("token", SpUtil.getInstance(UploadTask.this.context).getToken());
				return params;
			}
		}, tag);
	}

	/**
	 * Decodes a bitmap sampled for a requested 240 by 320 size and encodes it as JPEG at quality
	 * 100. An empty path, an OutOfMemoryError (which also requests a GC) or any other exception
	 * returns null.
	 */
	private byte[] compress(String filePath) {
		if (!TextUtils.isEmpty(filePath)) {
			try {
				Bitmap bm = ImageResizer.decodeSampledBitmapFromFile(filePath, 240, 320);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				return baos.toByteArray();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				System.gc();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return null;
	}

	private class UploadThread extends Thread {

		private String filename;
		private String key;
		private String token;
		private String bucket;
		private UploadCallback callback;

		public UploadThread(String filename, String key, String token, String bucket,
				UploadCallback callback) {
			this.filename = filename;
			this.key = key;
			this.token = token;
			this.bucket = bucket;
			this.callback = callback;
		}

		@Override
		public void run() {
			// data is null when compress failed; it is passed to Qiniu as is.
			byte[] data = compress(filename);

			/****************** qiniu ************************/

			UploadManager uploadManager = new UploadManager();
			uploadManager.put(data, key, token, new UpCompletionHandler() {

				@Override
				public void complete(String key, ResponseInfo info, JSONObject response) {
					// Progress text is cleared before either outcome is reported.
					callback.onProgressUpdate(null);

					if (info != null && info.isOK()) {
						String url = getBucketDomain(bucket) + key;

						if (callback != null) {
							callback.onSuccess(url);
						}
					} else {
						// When info is null, onFailed receives a null message.
						String errMsg = null;
						if (info != null) {
							errMsg = info.error;
						}
						if (callback != null) {
							callback.onFailed(errMsg);
						}
					}
				}
			}, null);
		}
	}

	/**
	 * An unrecognised or null bucket falls back to the user bucket's domain.
	 */
	private String getBucketDomain(String bucket) {
		String domain;
		if (BUCKET_USER.equals(bucket)) {
			domain = BUCKET_USER_DOMAIN;
		} else if (BUCKET_MERCHANT.equals(bucket)) {
			domain = BUCKET_MERCHANT_DOMAIN;
		} else if (BUCKET_GOOD.equals(bucket)) {
			domain = BUCKET_GOOD_DOMAIN;
		} else if (BUCKET_CONSULTANT.equals(bucket)) {
			domain = BUCKET_CONSULTANT_DOMAIN;
		} else if (BUCKET_CONSULTANT_ALBUM.equals(bucket)) {
			domain = BUCKET_CONSULTANT_ALBUM_DOMAIN;
		} else if (BUCKET_CONSULTANT_VIDEO.equals(bucket)) {
			domain = BUCKET_CONSULTANT_VIDEO_DOMAIN;
		} else {
			domain = BUCKET_USER_DOMAIN;
		}
		return domain;
	}

	/**
	 * onProgressUpdate receives null to clear the progress text; onFinish is not called by the
	 * code shown here.
	 */
	public interface UploadCallback {

		void onSuccess(String url);

		void onFailed(String errMsg);

		void onProgressUpdate(String progress);

		void onFinish();
	}
}
