/*
 * Checks BitmapUtils against small hand-built bitmaps: trimming, fitting into a box, combining a
 * source with a cut-out's alpha, loading with subsampling and an EXIF turn, and tiling a drawable.
 * Sizes are chosen so that each expected dimension or pixel follows from simple arithmetic.
 */
package com.is.cutpasteeditor.backgrounderaser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

public class BitmapUtilsTest extends AppTest {

	private static Bitmap bitmap(int width, int height) {
		return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	}

	@Test
	public void trimCropsOnlyTheFullyTransparentBorder() {
		Bitmap image = bitmap(10, 8);
		image.setPixel(2, 3, Color.RED);
		// Alpha 1 still counts as visible, so the bounds span x 2 to 6 and y 3 to 5, giving 5x3,
		// with (2, 3) landing at (0, 0).
		image.setPixel(6, 5, 0x01000000);
		Bitmap trimmed = BitmapUtils.trimBitmap(image);
		assertEquals(5, trimmed.getWidth());
		assertEquals(3, trimmed.getHeight());
		assertEquals(Color.RED, trimmed.getPixel(0, 0));

		Bitmap empty = bitmap(4, 4);
		// With no visible pixel, right stays -1 and trimBitmap returns the same object.
		assertSame(empty, BitmapUtils.trimBitmap(empty));
	}

	@Test
	public void scaleToFitKeepsTheAspectInsideTheBox() {
		// 200x100 in 50x50 takes min(0.25, 0.5) = 0.25, giving 50x25; 100x200 in 300x100 takes
		// min(3, 0.5) = 0.5, giving 50x100.
		Bitmap wide = BitmapUtils.scaleToFit(bitmap(200, 100), 50, 50);
		assertEquals(50, wide.getWidth());
		assertEquals(25, wide.getHeight());
		Bitmap tall = BitmapUtils.scaleToFit(bitmap(100, 200), 300, 100);
		assertEquals(50, tall.getWidth());
		assertEquals(100, tall.getHeight());
	}

	@Test
	public void combineKeepsTheSourceColoursUnderTheCutOutsAlpha() {
		Bitmap source = bitmap(3, 1);
		source.eraseColor(Color.BLUE);
		Bitmap cutout = bitmap(3, 1);
		cutout.setPixel(0, 0, Color.GREEN);
		// SRC_IN keeps the source's colour under the cut-out's alpha: opaque green gives blue,
		// half alpha gives blue at 0x80, and transparent stays transparent.
		cutout.setPixel(1, 0, 0x80FF0000);
		Bitmap combined = BitmapUtils.combineBitmaps(source, cutout);
		assertEquals(Color.BLUE, combined.getPixel(0, 0));
		assertColor(0x800000FF, combined.getPixel(1, 0));
		assertEquals(0, Color.alpha(combined.getPixel(2, 0)));
	}

	@Test
	public void loadScaledBitmapSizesTheLongerSideTurnsByExifAndTakesBarePaths() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Left half red, right half blue; the camera marks it as turned a quarter clockwise.
		Bitmap photo = bitmap(80, 40);
		photo.eraseColor(Color.RED);
		for (int x = 40; x < 80; x++)
			for (int y = 0; y < 40; y++)
				photo.setPixel(x, y, Color.BLUE);
		File jpg = new File(context.getExternalCacheDir(), "turned.jpg");
		try (FileOutputStream out = new FileOutputStream(jpg)) {
			photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
		}
		ExifInterface exif = new ExifInterface(jpg.getPath());
		// Marks the 80x40 JPEG with ORIENTATION_ROTATE_90, a quarter turn.
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
		exif.saveAttributes();

		// For size 20, sampleSize(80, 20) stops at 4, since 80 / 8 = 10 < 20; that decodes 20x10
		// with scale 1, and the turn gives 10x20 with the red half on top.
		Bitmap upright = BitmapUtils.loadScaledBitmap(Uri.fromFile(jpg), context, 20);
		assertEquals(10, upright.getWidth());
		assertEquals(20, upright.getHeight());
		assertColor(Color.RED, upright.getPixel(5, 2));
		assertColor(Color.BLUE, upright.getPixel(5, 17));

		// Uri.parse of a bare path has no scheme, so the file is opened directly; size 160 keeps
		// sample 1 and scales by 160 / 80 = 2, giving 80x160 once turned.
		Bitmap bare = BitmapUtils.loadScaledBitmap(Uri.parse(jpg.getPath()), context, 160);
		assertEquals(80, bare.getWidth());
		assertEquals(160, bare.getHeight());

		File text = new File(context.getExternalCacheDir(), "text.png");
		try (FileOutputStream out = new FileOutputStream(text)) {
			out.write("not an image".getBytes());
		}
		// The text doesn't decode, so the bounds stay unset, the sample stays 1 and the decode
		// returns null.
		assertNull(BitmapUtils.loadScaledBitmap(Uri.fromFile(text), context, 20));
	}

	@Test
	public void tiledBitmapRepeatsTheDrawable() {
		Context context = RuntimeEnvironment.getApplication();
		Bitmap tile = BitmapFactory.decodeResource(context.getResources(), android.R.drawable.star_big_on);
		int w = tile.getWidth(), h = tile.getHeight();
		// REPEAT tiling makes the pixel at x + w equal the one at x, and (2w + 1, h + 2) wraps
		// back to (1, 2).
		Bitmap tiled = BitmapUtils.loadTiledBitmap(context, android.R.drawable.star_big_on, 2 * w + 3, h + 5);
		assertEquals(2 * w + 3, tiled.getWidth());
		assertEquals(h + 5, tiled.getHeight());
		for (int[] p : new int[][]{{w / 2, h / 2}, {w / 3, 2}, {w - 1, h / 4}}) {
			assertEquals(tile.getPixel(p[0], p[1]), tiled.getPixel(p[0], p[1]));
			assertEquals(tile.getPixel(p[0], p[1]), tiled.getPixel(p[0] + w, p[1]));
		}
		assertEquals(tile.getPixel(1, 2), tiled.getPixel(2 * w + 1, h + 2));
	}
}
