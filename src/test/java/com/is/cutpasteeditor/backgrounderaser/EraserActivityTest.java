/*
 * Drives the eraser screen: a stroke clears pixels under the finger, the background button cycles
 * through all six backgrounds, Done opens the feather screen with an erased copy, and an image
 * that can't be loaded shows the import error and finishes.
 */
package com.is.cutpasteeditor.backgrounderaser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;

import com.ps.backgroundchanger.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.util.HashSet;
import java.util.Set;

public class EraserActivityTest extends AppTest {

	@Test
	public void strokeErasesBackgroundCyclesAndDoneOpensFeather() throws Exception {
		EraserActivity eraser = eraser(Uri.fromFile(writeImage("photo.png", 200, 100, Color.RED)));
		Bitmap image = bitmapOf(eraser, R.id.image);
		View view = eraser.findViewById(R.id.image);
		// The view is laid out at the bitmap's size, so the touch coordinates below are pixel
		// coordinates.
		assertEquals(image.getWidth(), view.getWidth());
		assertEquals(image.getHeight(), view.getHeight());

		touch(view, MotionEvent.ACTION_DOWN, 50, 50);
		touch(view, MotionEvent.ACTION_MOVE, 100, 50);
		// The stroke runs along y = 50, so (75, 50) lies on it, while (75, 20) is 30 pixels off
		// the line, beyond the brush.
		assertEquals(0, Color.alpha(image.getPixel(75, 50)));
		assertColor(Color.RED, image.getPixel(75, 20));

		int[] backgrounds = {R.drawable.bg_transparent, R.drawable.tbg1, R.drawable.tbg2,
				R.drawable.tbg3, R.drawable.tbg4, R.drawable.tbg5};
		Set<Integer> seen = new HashSet<>();
		// bgIndex is static and may carry over from an earlier test, but six steps of bgIndex % 6
		// + 1 visit each of 1 to 6 exactly once from any start.
		for (int i = 0; i < backgrounds.length; i++) {
			eraser.findViewById(R.id.btn_bg).performClick();
			seen.add(EraserActivity.bgIndex);
			assertColor(colorOf(eraser, backgrounds[EraserActivity.bgIndex - 1]), bitmapOf(eraser, R.id.tbg_img).getPixel(0, 0));
		}
		assertEquals(backgrounds.length, seen.size());

		eraser.findViewById(R.id.btn_done).performClick();
		assertEquals(FeatherActivity.class.getName(), shadowOf(eraser).getNextStartedActivity().getComponent().getClassName());
		// Done hands over a copy, which must still carry the cleared pixel.
		assertEquals(0, Color.alpha(EraserActivity.erasedBitmap.getPixel(75, 50)));
	}

	@Test
	public void anImageThatCannotBeLoadedShowsAnErrorAndFinishes() throws Exception {
		File text = new File(Environment.getExternalStorageDirectory(), "notes.txt");
		try (FileWriter out = new FileWriter(text)) {
			out.write("not an image");
		}
		// A null Uri, a file that isn't an image and a missing file each throw inside the load,
		// which the screen catches.
		Uri[] bad = {null, Uri.fromFile(text), Uri.fromFile(new File(text.getParent(), "missing.png"))};
		for (Uri uri : bad) {
			ShadowToast.reset();
			EraserActivity eraser = eraser(uri);
			assertEquals(eraser.getString(R.string.import_error), ShadowToast.getTextOfLatestToast());
			assertTrue(eraser.isFinishing());
		}
	}
}
