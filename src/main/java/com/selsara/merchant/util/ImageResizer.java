/*
 * Decodes an image file at a reduced power-of-two sample size, so the bitmap in memory stays close
 * to the requested size.
 */
package com.selsara.merchant.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageResizer {

	public static Bitmap decodeSampledBitmapFromFile(String filename, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filename, options);

		int inSampleSize = 1;
		// The sample doubles while the halved size still covers both requests. For a 4000x3000
		// file and 1000x1000 it becomes 2, then stops because 3000/4=750 < 1000.
		while (options.outHeight / (inSampleSize * 2) >= reqHeight && options.outWidth / (inSampleSize * 2) >= reqWidth) {
			inSampleSize *= 2;
		}
		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filename, options);
	}
}
