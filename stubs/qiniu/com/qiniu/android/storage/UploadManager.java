/*
 * Stand-in for the cloud upload SDK's UploadManager, which would send the bytes to public upload
 * servers. This one stores them under the key in a local folder (system property
 * "upload.dir", default <tmp>/uploads) and answers on the main thread; an empty token or no data
 * answers an error.
 */
package com.qiniu.android.storage;

import android.os.Handler;
import android.os.Looper;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class UploadManager {

	public void put(byte[] data, final String key, String token, final UpCompletionHandler handler,
			UploadOptions options) {
		ResponseInfo info;
		JSONObject response = null;
		if (token == null || token.isEmpty()) {
			info = new ResponseInfo(401, "invalid token");
		} else if (data == null || data.length == 0) {
			info = new ResponseInfo(400, "no data");
		} else {
			File dir = new File(System.getProperty("upload.dir", System.getProperty("java.io.tmpdir") + "/uploads"));
			dir.mkdirs();
			// A null key throws here; the real SDK lets the server choose the name.
			try (FileOutputStream out = new FileOutputStream(new File(dir, key))) {
				out.write(data);
				info = new ResponseInfo(200, null);
				response = new JSONObject().put("key", key);
			} catch (IOException | JSONException e) {
				info = new ResponseInfo(500, e.getMessage());
			}
		}
		final ResponseInfo result = info;
		final JSONObject body = response;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				handler.complete(key, result, body);
			}
		});
	}
}
