/*
 * Stateless helpers for network state, toasts, number formatting, and the image files used with
 * the camera and picker.
 */
package com.selsara.merchant.util;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.File;
import java.text.DecimalFormat;

public class Utils {

	public static boolean isNetworkValid(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service and having no active network both count as offline.
		NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
		return info != null && info.isConnected();
	}

	public static void showMsg(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/** 12.5 gives "12.50" */
	public static String formatTwoFractionDigits(double value) {
		return new DecimalFormat("0.00").format(value);
	}

	/** text for a price field: "" for 0, else at most two fraction digits */
	public static String getPriceText(double price) {
		// 0 gives an empty field so the hint shows. 12.5 gives "12.5", 3.456 gives "3.46", and 8.0
		// gives "8".
		return price == 0 ? "" : new DecimalFormat("0.##").format(price);
	}

	/** file path of a picked image, or null */
	public static String getImagePath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		// file: URIs already carry the path; any other URI is looked up in MediaStore's DATA
		// column.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String[] projection = { MediaStore.Images.Media.DATA };
		// try-with-resources closes the cursor. A failing query or a missing column is logged and
		// ends in null.
		try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		return null;
	}

	/** a new file for the camera to write */
	public static File getOutputFile(Context context) {
		// Falls back to internal storage when external storage is unavailable. The millisecond
		// timestamp gives each capture its own name.
		File dir = context.getExternalFilesDir(null);
		if (dir == null) {
			dir = context.getFilesDir();
		}
		return new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
	}
}
