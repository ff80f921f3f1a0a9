/*
 * Starts the system picker, camera and image viewer, and builds thumbnail URLs. Pick and capture
 * use the two fixed request codes, which callers match in onActivityResult.
 */
package com.selsara.merchant.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.List;

public class UiHelper {

	public static final int REQUEST_PICK_IMAGE = 9162;
	public static final int REQUEST_TAKE_IMAGE = 9163;

	public static void pickImage(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		activity.startActivityForResult(intent, REQUEST_PICK_IMAGE);
	}

	public static void takeImage(Activity activity, Uri output) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// With EXTRA_OUTPUT the camera writes the full image to that Uri instead of returning a
		// small thumbnail in the result.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
		activity.startActivityForResult(intent, REQUEST_TAKE_IMAGE);
	}

	/** shows the picture at position */
	public static void toBrowseImage(Context context, List<String> urls, int position) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// position must index into urls; only that one URL is passed to the viewer.
		intent.setDataAndType(Uri.parse(urls.get(position)), "image/*");
		// NEW_TASK lets a non-Activity context start the viewer.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/** URL of the picture's thumbnail */
	public static String getMaterialThumbUrl(String url) {
		// The suffix is appended as it stands: a.jpg gives a.jpg?thumbnail=200x200.
		return url + "?thumbnail=200x200";
	}
}
