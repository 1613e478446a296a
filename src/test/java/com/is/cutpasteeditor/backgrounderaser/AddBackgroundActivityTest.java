/*
 * Drives the add-background screen the way a user reaches and uses it: the feather screen's save
 * dialog opens it, then backgrounds come from a bundled drawable, a colour dialog, the gallery and
 * the camera. The cut-out is dragged and pinched through touches on its parent, and saving is
 * checked for both a written composition and a blocked save folder. Each test starts from
 * addBackground, so the cut-out is always the red 200x100 image with one erased stroke that
 * AppTest.feather prepares.
 */
package com.is.cutpasteeditor.backgrounderaser;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import com.ps.backgroundchanger.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class AddBackgroundActivityTest extends AppTest {

	/**
	 * Presses the feather screen's save button, then the dialog's add-background button, and
	 * starts the screen from the intent that press produced.
	 */
	private static AddBackgroundActivity addBackground() throws Exception {
		FeatherActivity feather = feather();
		save(feather, R.id.btn_add_bg);
		return start(AddBackgroundActivity.class, shadowOf(feather).getNextStartedActivity());
	}

	/** Two fingers on the parent, spread apart on x by the given amount. */
	private static void twoFingers(View parent, int action, float spread) {
		MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
		MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
		// Pointer 0 sits at (100, 100) and pointer 1 at (100 + spread, 100), so the distance
		// between the fingers equals spread.
		properties[0].id = 0;
		properties[1].id = 1;
		coords[0].x = 100;
		coords[1].x = 100 + spread;
		coords[0].y = coords[1].y = 100;
		parent.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	@Test
	public void backgroundsComeFromTheBundleAColourTheGalleryAndTheCamera() throws Exception {
		AddBackgroundActivity add = addBackground();
		assertNotNull(bitmapOf(add, R.id.image));
		// The cut-out view must hold the very bitmap object in FeatherActivity.resultBitmap, not a
		// copy of it.
		assertSame(FeatherActivity.resultBitmap, bitmapOf(add, R.id.erased_image));

		add.findViewById(R.id.b3).performClick();
		// The shown background's top-left pixel must match drawable b3's top-left pixel, within
		// assertColor's tolerance.
		assertColor(colorOf(add, R.drawable.b3), bitmapOf(add, R.id.image).getPixel(0, 0));

		add.findViewById(R.id.colorback).performClick();
		// The colour dialog's positive button is expected to clear the image view and paint the
		// parent rel white.
		clickDialog(BUTTON_POSITIVE);
		assertNull(bitmapOf(add, R.id.image));
		assertEquals(Color.WHITE, ((ColorDrawable) add.findViewById(R.id.rel).getBackground()).getColor());

		add.findViewById(R.id.gal1).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(add).getNextStartedActivityForResult();
		Uri picked = Uri.fromFile(writeImage("background.png", 30, 20, Color.BLUE));
		// The gallery request is answered with RESULT_OK and the file Uri of a 30x20 blue PNG.
		shadowOf(add).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
		assertColor(Color.BLUE, bitmapOf(add, R.id.image).getPixel(0, 0));

		add.findViewById(R.id.cam1).performClick();
		ShadowActivity.IntentForResult capture = shadowOf(add).getNextStartedActivityForResult();
		// The camera intent must name temp1.jpg as its output; the test writes the green JPEG
		// there itself and returns null data, so the screen has to read the output file.
		assertEquals("temp1.jpg", ((Uri) capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment());
		writeImage("temp1.jpg", 30, 20, Color.GREEN);
		shadowOf(add).receiveResult(capture.intent, Activity.RESULT_OK, null);
		assertColor(Color.GREEN, bitmapOf(add, R.id.image).getPixel(0, 0));
	}

	@Test
	public void theCutOutDragsAndPinchesDownToATenth() throws Exception {
		AddBackgroundActivity add = addBackground();
		View canvas = add.findViewById(R.id.rel);
		View cutout = add.findViewById(R.id.erased_image);
		// Touches go to the parent rel, not to the cut-out; moving from (50, 50) to (80, 70) must
		// shift the cut-out by (30, 20).
		touch(canvas, MotionEvent.ACTION_DOWN, 50, 50);
		touch(canvas, MotionEvent.ACTION_MOVE, 80, 70);
		touch(canvas, MotionEvent.ACTION_UP, 80, 70);
		assertEquals(30, cutout.getTranslationX(), 0.01);
		assertEquals(20, cutout.getTranslationY(), 0.01);

		touch(canvas, MotionEvent.ACTION_DOWN, 100, 100);
		// A spread of 40 at the second finger's down, then 80 on the move, doubles the scale: 80 /
		// 40 = 2.
		twoFingers(canvas, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 40);
		twoFingers(canvas, MotionEvent.ACTION_MOVE, 80);
		assertEquals(2, cutout.getScaleX(), 0.01);
		// Shrinking the spread to 2 against the starting 40 makes the cut-out much smaller; the
		// expected 0.1 on both axes is the tenth named in the test's title.
		twoFingers(canvas, MotionEvent.ACTION_MOVE, 2);
		assertEquals(0.1, cutout.getScaleX(), 0.001);
		assertEquals(0.1, cutout.getScaleY(), 0.001);
	}

	private static void assertSaveFails(AddBackgroundActivity add) throws InterruptedException {
		// Resets the toasts first, so a toast from an earlier save can't satisfy the wait.
		ShadowToast.reset();
		add.findViewById(R.id.btn_save).performClick();
		// Saving runs off the main thread, so this polls until the error_on_save toast is the
		// latest one shown.
		waitFor(() -> add.getString(R.string.error_on_save).equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(add).getNextStartedActivity());
	}

	@Test
	public void aSaveThatCannotWriteSaysSoAndOpensNothing() throws Exception {
		AddBackgroundActivity add = addBackground();
		// Fails once with a link the folder can't become, then with a plain file in the folder's
		// place.
		blockSaveFolder(true);
		assertSaveFails(add);
		blockSaveFolder(false);
		assertSaveFails(add);
	}

	@Test
	public void saveWritesTheCompositionAndOpensTheShareScreen() throws Exception {
		AddBackgroundActivity add = addBackground();
		add.findViewById(R.id.b3).performClick();
		// Runs pending main-looper work, so the bitmap read next is the b3 background.
		idle();
		Bitmap shown = bitmapOf(add, R.id.image);
		add.findViewById(R.id.btn_save).performClick();
		Intent share = nextStarted(add);
		assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
		assertTrue(share.getBooleanExtra("fromAddBackground", false));
		Bitmap saved = BitmapFactory.decodeFile(share.getStringExtra("path"));
		// The saved file must be exactly the shown background's size; its corner comes from b3 and
		// its centre from the red cut-out.
		assertEquals(shown.getWidth() + "x" + shown.getHeight(), saved.getWidth() + "x" + saved.getHeight());
		assertColor(colorOf(add, R.drawable.b3), saved.getPixel(0, 0));
		assertColor(Color.RED, saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2));
	}
}
