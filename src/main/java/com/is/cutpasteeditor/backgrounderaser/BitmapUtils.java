package com.is.cutpasteeditor.backgrounderaser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.net.Uri;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {

	public static int dpToPx(Context context, int dp) {
		// Rounds to the nearest pixel, so 20dp at density 2.75 gives 55px.
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}

	/**
	 * A content: or file: Uri goes through the content resolver; one without a scheme is a bare
	 * file path.
	 */
	private static InputStream openStream(Uri uri, Context context) throws IOException {
		if (uri.getScheme() == null)
			return new FileInputStream(uri.getPath());
		return context.getContentResolver().openInputStream(uri);
	}

	/** Reads only the image's bounds. */
	public static BitmapFactory.Options getBitmapOptions(Uri uri, Context context) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		try {
			InputStream in = openStream(uri, context);
			BitmapFactory.decodeStream(in, null, options);
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return options;
	}

	/** The largest power of two that still leaves side at least wanted. */
	private static int sampleSize(int side, int wanted) {
		// Example: side 4000 and wanted 1000 give 4, since 4000 / 8 = 500 would drop below 1000. A
		// wanted of zero or less always gives 1.
		int sample = 1;
		while (wanted > 0 && side / (sample * 2) >= wanted)
			sample *= 2;
		return sample;
	}

	/**
	 * Decodes the image, turns it upright by its EXIF orientation and scales it so its longer
	 * side is size. Returns null when nothing decodes.
	 */
	public static Bitmap loadScaledBitmap(Uri uri, Context context, int size) throws IOException {
		BitmapFactory.Options options = getBitmapOptions(uri, context);
		options.inJustDecodeBounds = false;
		// The decode lands between the target and twice it on the longer side. The matrix below
		// then scales it exactly.
		options.inSampleSize = sampleSize(Math.max(options.outWidth, options.outHeight), size);
		InputStream in = openStream(uri, context);
		Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
		in.close();
		if (bitmap == null)
			return null;

		// This can scale up as well as down. A 2000x1000 decode with size 1500 gives 0.75.
		float scale = (float) size / Math.max(bitmap.getWidth(), bitmap.getHeight());
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		// Rotating about 0,0 is harmless here: createBitmap moves the transformed bounds back to
		// the origin.
		matrix.postRotate(ExifUtils.getExifRotation(uri.getPath()));
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/** Scales the bitmap to the largest size of the same aspect that fits width x height. */
	public static Bitmap scaleToFit(Bitmap bitmap, int width, int height) {
		// Example: 200x100 into 50x50 takes min(0.25, 0.5) = 0.25 and gives 50x25.
		float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
		return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
				Math.round(bitmap.getHeight() * scale), true);
	}

	/** Crops away the fully transparent rows and columns around the image. */
	public static Bitmap trimBitmap(Bitmap bitmap) {
		int width = bitmap.getWidth(), height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		// The bounds start inverted, so any visible pixel tightens them. right stays -1 only when
		// every pixel has alpha 0.
		int left = width, top = height, right = -1, bottom = -1;
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Alpha 1 already counts as content. Only exact zero is trimmed.
				if (Color.alpha(pixels[y * width + x]) != 0) {
					left = Math.min(left, x);
					right = Math.max(right, x);
					top = Math.min(top, y);
					bottom = Math.max(bottom, y);
				}
			}
		}
		// A fully transparent bitmap comes back as the same instance, not a copy.
		if (right < 0)
			return bitmap;
		return Bitmap.createBitmap(bitmap, left, top, right - left + 1, bottom - top + 1);
	}

	/** A new bitmap: the image with the watermark in its bottom-right corner. */
	public static Bitmap addWatermark(Bitmap image, Bitmap watermark) {
		Bitmap result = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(image, 0, 0, null);
		// A watermark larger than the image gets negative offsets and is clipped at the top-left.
		canvas.drawBitmap(watermark, image.getWidth() - watermark.getWidth(),
				image.getHeight() - watermark.getHeight(), null);
		return result;
	}

	/** The source's colours where the cut-out has alpha; both must be the same size. */
	public static Bitmap combineBitmaps(Bitmap source, Bitmap cutout) {
		Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		// The cut-out must go down first. SRC_IN keeps the source's colours times the alpha
		// already in the result, so swapping the two draws would give the cut-out's colours.
		canvas.drawBitmap(cutout, 0, 0, null);
		Paint paint = new Paint();
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(source, 0, 0, paint);
		return result;
	}

	/** Decodes the drawable subsampled as far as it stays at least width x height. */
	public static Bitmap decodeSampledBitmap(Context context, int resId, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(context.getResources(), resId, options);
		options.inJustDecodeBounds = false;
		// The smaller sample keeps both sides at least as asked. For 1000x400 and 200x200, width
		// allows 4 and height 2, so 2 is used.
		options.inSampleSize = Math.min(sampleSize(options.outWidth, width), sampleSize(options.outHeight, height));
		return BitmapFactory.decodeResource(context.getResources(), resId, options);
	}

	/** The drawable repeated over width x height. */
	public static Bitmap loadTiledBitmap(Context context, int resId, int width, int height) {
		Bitmap tile = BitmapFactory.decodeResource(context.getResources(), resId);
		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint();
		paint.setShader(new BitmapShader(tile, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
		new Canvas(result).drawRect(0, 0, width, height, paint);
		return result;
	}
}
