/*
 * Reads an image file's EXIF orientation tag and turns it into a rotation of 0, 90, 180 or 270
 * degrees.
 */
package com.is.cutpasteeditor.backgrounderaser;

import android.media.ExifInterface;
import android.text.TextUtils;

public class ExifUtils {
	/**
	 * A missing or empty tag, an unreadable file or a non-numeric value all give 0. So does any
	 * orientation other than the three rotations, including the mirrored ones.
	 */
	public static int getExifRotation(String filePath) {
		try {
			ExifInterface exif = new ExifInterface(filePath);
			String orientString = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
			if(TextUtils.isEmpty(orientString))
				return 0;

			int orientation = Integer.parseInt(orientString);
			switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					return 90;
				case ExifInterface.ORIENTATION_ROTATE_180:
					return 180;
				case ExifInterface.ORIENTATION_ROTATE_270:
					return 270;
				default:
					return 0;
			}
		} catch (Exception e) {
			return 0;
		}
	}
}
