/*
 * Checks ShareActivity, the screen that shows a saved image and offers share, more, rate, home and
 * back, and checks what its reward callback does with the file. The first test opens the screen on
 * a file named by the path extra with showTbg set. The second test gets its intent from a
 * FeatherActivity save, then calls onRewarded directly, on the file and again after deleting it.
 */
package com.is.cutpasteeditor.backgrounderaser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;

import com.ps.backgroundchanger.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class ShareActivityTest extends AppTest {

	@Test
	public void showsTheFileOnTilesSharesRatesAndGoesHome() throws Exception {
		File png = writeImage("shared.png", 80, 40, Color.RED);
		// With showTbg set, tbg_img is expected to hold tbg1 tiles at the shown image's size. The
		// same intent is reused for the second start below.
		Intent open = new Intent().putExtra("path", png.getPath()).putExtra("showTbg", true);
		ShareActivity share = start(ShareActivity.class, open);
		Bitmap shown = bitmapOf(share, R.id.image);
		Bitmap tiles = bitmapOf(share, R.id.tbg_img);
		// The 80x40 file is shown at the display width, so the check on pixel (10, 10) reads the
		// red content after scaling.
		assertEquals(share.getResources().getDisplayMetrics().widthPixels, shown.getWidth());
		assertColor(Color.RED, shown.getPixel(10, 10));
		assertEquals(shown.getWidth(), tiles.getWidth());
		assertEquals(shown.getHeight(), tiles.getHeight());
		// The bottom-right corner is checked, so the tiles must reach the last pixel and not stop
		// after the first tile.
		assertColor(colorOf(share, R.drawable.tbg1), tiles.getPixel(tiles.getWidth() - 1, tiles.getHeight() - 1));

		share.findViewById(R.id.btn_share).performClick();
		Intent chooser = nextStarted(share);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The shared stream is the file URI of the very file that was opened.
		assertEquals(Uri.fromFile(png), send.getParcelableExtra(Intent.EXTRA_STREAM));

		share.findViewById(R.id.btn_more).performClick();
		assertTrue(shadowOf(share).getNextStartedActivity().getDataString().contains("/store/apps/developer"));
		share.findViewById(R.id.btn_rate).performClick();
		assertEquals("https://play.google.com/store/apps/details?id=com.ps.backgroundchanger",
				shadowOf(share).getNextStartedActivity().getDataString());

		share.findViewById(R.id.btn_home).performClick();
		Intent home = shadowOf(share).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		// CLEAR_TOP brings back an existing main screen instead of stacking a new one over the
		// share screen.
		assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(share.isFinishing());

		ShareActivity again = start(ShareActivity.class, open);
		again.findViewById(R.id.btn_back).performClick();
		// Back starts nothing and only finishes.
		assertNull(shadowOf(again).getNextStartedActivity());
		assertTrue(again.isFinishing());
	}

	@Test
	public void theRewardSavesTheImageAgainOverTheFile() throws Exception {
		FeatherActivity feather = feather();
		save(feather, R.id.btn_save_png, R.id.btn_add_bg);
		Intent open = nextStarted(feather);
		String path = open.getStringExtra("path");
		// After this save the pixel at (2, 50) is fully transparent, while (150, 50) is red, as
		// checked after the reward.
		assertEquals(0, Color.alpha(BitmapFactory.decodeFile(path).getPixel(2, 50)));

		ShareActivity share = start(ShareActivity.class, open);
		// Clears toasts left by earlier steps, so the wait below ends only on the reward's own
		// toast.
		ShadowToast.reset();
		share.onRewarded(null);
		// The reward's save finishes later, hence polling for its toast rather than checking at
		// once.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(share.getString(R.string.saved) + " " + path, ShadowToast.getTextOfLatestToast());
		Bitmap saved = BitmapFactory.decodeFile(path);
		// The transparent pixel is now white and the red one is unchanged: the reward rewrote the
		// same path with an opaque background.
		assertColor(Color.WHITE, saved.getPixel(2, 50));
		assertColor(Color.RED, saved.getPixel(150, 50));

		// The file gone when the screen opens: the reward writes it anew and shows it.
		assertTrue(new File(path).delete());
		ShareActivity reopened = start(ShareActivity.class, open);
		ShadowToast.reset();
		reopened.onRewarded(null);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		Bitmap shown = bitmapOf(reopened, R.id.image);
		// The centre pixel is read from the view after the rewrite, so the new file is both
		// written and shown.
		assertColor(Color.RED, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
	}
}
