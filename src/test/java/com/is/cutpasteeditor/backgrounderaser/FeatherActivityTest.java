/*
 * Drives the feather screen on the erased image that AppTest.feather prepares: seek-bar smoothing,
 * dragging, and saving as PNG or JPEG through to the share screen. It also covers failed saves,
 * which end in a resolution error whose OK offers the sizes again, with those already tried left
 * without a click listener.
 */
package com.is.cutpasteeditor.backgrounderaser;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.ps.backgroundchanger.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

public class FeatherActivityTest extends AppTest {

	@Test
	public void smoothingSoftensTheEdgesAndTheImageDrags() throws Exception {
		FeatherActivity feather = feather();
		// The screen must show the very bitmap handed over in erasedBitmap.
		assertSame(EraserActivity.erasedBitmap, bitmapOf(feather, R.id.main_img));
		// A pixel three in from the right border is opaque before smoothing; after smoothing its
		// alpha must drop below half, while (160, 80) stays red.
		int edge = EraserActivity.erasedBitmap.getWidth() - 3;
		assertEquals(255, Color.alpha(EraserActivity.erasedBitmap.getPixel(edge, 80)));

		SeekBar seekBar = (SeekBar) feather.findViewById(R.id.seekbar);
		seekBar.setProgress(10);
		// setProgress alone doesn't call onStopTrackingTouch, so the test calls the listener
		// directly.
		shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
		Bitmap smooth = bitmapOf(feather, R.id.main_img);
		assertTrue(Color.alpha(smooth.getPixel(edge, 80)) < 128);
		assertColor(Color.RED, smooth.getPixel(160, 80));

		View image = feather.findViewById(R.id.main_img);
		// A move of (30, 20) from the down point must shift the image by the same amount.
		touch(image, MotionEvent.ACTION_DOWN, 100, 100);
		touch(image, MotionEvent.ACTION_MOVE, 130, 120);
		assertEquals(30, image.getTranslationX(), 0.01);
		assertEquals(20, image.getTranslationY(), 0.01);
	}

	@Test
	public void pngSaveWritesTheCutOutAtFullSizeAndOpensTheShareScreen() throws Exception {
		FeatherActivity feather = feather();
		// Chooses PNG in the format dialog, then the button with id btn_add_bg in the dialog that
		// follows.
		save(feather, R.id.btn_save_png, R.id.btn_add_bg);
		Intent share = nextStarted(feather);
		assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
		assertTrue(share.getBooleanExtra("showTbg", false));
		String path = share.getStringExtra("path");
		assertTrue(path.startsWith(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath()));
		Bitmap saved = BitmapFactory.decodeFile(path);
		// The file is written at the source's 200x100 size, not at the size shown on screen, and
		// the erased left strip stays transparent.
		assertEquals(200, saved.getWidth());
		assertEquals(100, saved.getHeight());
		assertEquals(0, Color.alpha(saved.getPixel(2, 50)));
		assertColor(Color.RED, saved.getPixel(150, 50));
	}

	@Test
	public void jpegSaveFlattensOnWhiteWithTheWatermark() throws Exception {
		FeatherActivity feather = feather();
		save(feather, R.id.btn_save_jpg);
		Intent share = nextStarted(feather);
		assertFalse(share.getBooleanExtra("showTbg", true));
		String path = share.getStringExtra("path");
		assertTrue(path.endsWith(".jpg"));
		Bitmap saved = BitmapFactory.decodeFile(path);
		// The JPEG puts the erased area on white; the bottom-right pixel's red below 200 comes
		// from the watermark.
		assertColor(Color.WHITE, saved.getPixel(2, 10));
		assertColor(Color.RED, saved.getPixel(150, 10));
		assertTrue(Color.red(saved.getPixel(198, 98)) < 200);
	}

	@Test
	public void aFailedSaveOffersOnlyTheSizesNotYetTried() throws Exception {
		FeatherActivity feather = feather();
		// Deleting the source image makes the save fail at the first size tried.
		assertTrue(new File(EraserActivity.sourceImage.getPath()).delete());
		save(feather, R.id.btn_save_png, R.id.btn_add_bg);
		assertSaveFails(feather);
		Dialog sizes = ShadowDialog.getLatestDialog();
		// The size just tried loses its click listener, while the other two still respond.
		assertFalse(sizes.findViewById(R.id.btn_add_bg).hasOnClickListeners());
		assertTrue(sizes.findViewById(R.id.btn_save_png).hasOnClickListeners());
		assertTrue(sizes.findViewById(R.id.btn_save_jpg).hasOnClickListeners());
		assertNull(shadowOf(feather).getNextStartedActivity());
	}

	/** Waits out the save, then takes the resolution error's OK, which offers the sizes again. */
	private static void assertSaveFails(FeatherActivity feather) throws InterruptedException {
		// Waits until the latest alert dialog is no longer the save's progress dialog.
		waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		assertEquals(feather.getString(R.string.resolution_error_title),
				shadowOf(clickDialog(BUTTON_POSITIVE)).getTitle());
	}

	@Test
	public void aSaveThatCannotWriteEndsInTheErrorAtEverySize() throws Exception {
		FeatherActivity feather = feather();
		// The symlinked folder makes the first save fail.
		blockSaveFolder(true);
		save(feather, R.id.btn_save_png, R.id.btn_add_bg);
		assertSaveFails(feather);

		// A file where the folder belongs: after normal resolution the retries shrink to a pixel.
		blockSaveFolder(false);
		// With a plain file in the folder's place, the retry at the remaining size fails too, and
		// nothing starts.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_save_jpg).performClick();
		assertSaveFails(feather);
		assertNull(shadowOf(feather).getNextStartedActivity());
	}

	@Test
	public void addBackgroundOpensFromTheSaveDialog() throws Exception {
		FeatherActivity feather = feather();
		save(feather, R.id.btn_add_bg);
		// The add-background button in the save dialog starts AddBackgroundActivity.
		assertEquals(AddBackgroundActivity.class.getName(),
				shadowOf(feather).getNextStartedActivity().getComponent().getClassName());
	}
}
