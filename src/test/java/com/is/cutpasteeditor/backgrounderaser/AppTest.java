package com.is.cutpasteeditor.backgrounderaser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.ps.backgroundchanger.R;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/** Helpers that drive the app as a user does: images on the device, touches, waits. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/** A w x h image of one colour in external storage; PNG or JPEG by the name's ending. */
	static File writeImage(String name, int w, int h, int color) throws IOException {
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		File file = new File(Environment.getExternalStorageDirectory(), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			// Quality 100, but JPEG still shifts colours slightly; assertColor allows for that.
			bitmap.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
		}
		return file;
	}

	/**
	 * Makes the save folder unusable: a link that can't be made a folder, as if the folder were
	 * missing on storage that refuses it, or else a plain file in its place.
	 */
	static void blockSaveFolder(boolean cannotBeMade) throws IOException {
		File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		File folder = new File(dcim, "Ultimate Background Eraser"), file = new File(dcim, "file");
		// Clears a block left by an earlier call. createNewFile leaves an existing file as it is.
		folder.delete();
		file.createNewFile();
		if (cannotBeMade)
			Files.createSymbolicLink(folder.toPath(), new File(file, "folder").toPath());
		else
			assertTrue(folder.createNewFile());
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the app's worker threads and the main looper run until done holds (20 s at most). */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// 400 rounds of 50 ms give the 20 s limit. The main looper is drained after each sleep so
		// posted results land.
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			idle();
		}
		// Fails the test if the condition still doesn't hold.
		assertTrue(done.getAsBoolean());
	}

	static <T extends Activity> T start(Class<T> type, Intent intent) {
		// setup takes the activity through create, start, resume and visible.
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return activity;
	}

	/** The activity that the app started next, once its worker threads have started it. */
	static Intent nextStarted(Activity activity) throws InterruptedException {
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		// Peek waits without consuming; get then takes the intent off the queue.
		return shadowOf(activity).getNextStartedActivity();
	}

	static AlertDialog clickDialog(int which) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(which).performClick();
		idle();
		return dialog;
	}

	/** The feather screen's save button, then each given button of the dialog it shows in turn. */
	static void save(FeatherActivity feather, int... buttons) {
		feather.findViewById(R.id.save_image_btn).performClick();
		for (int id : buttons)
			ShadowDialog.getLatestDialog().findViewById(id).performClick();
	}

	static void touch(View view, int action, float x, float y) {
		// A single-pointer event with zero times and no meta keys.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	static Bitmap bitmapOf(Activity activity, int id) {
		return ((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap();
	}

	static int colorOf(Activity activity, int drawable) {
		return BitmapFactory.decodeResource(activity.getResources(), drawable).getPixel(0, 0);
	}

	static void assertColor(int expected, int actual) {
		// Each channel's difference is divided by 8 with integer division, so up to 7 per channel
		// passes. 255 vs 248 passes; 255 vs 247 fails.
		assertEquals(Integer.toHexString(expected) + " vs " + Integer.toHexString(actual), 0,
				Math.abs(Color.red(expected) - Color.red(actual)) / 8 + Math.abs(Color.green(expected) - Color.green(actual)) / 8
						+ Math.abs(Color.blue(expected) - Color.blue(actual)) / 8 + Math.abs(Color.alpha(expected) - Color.alpha(actual)) / 8);
	}

	/** The eraser screen on the image, as MainActivity opens it. */
	static EraserActivity eraser(Uri image) {
		return start(EraserActivity.class, new Intent().setData(image));
	}

	/**
	 * The feather screen for a red 200x100 image whose left edge was erased by one stroke down
	 * the eraser screen.
	 */
	static FeatherActivity feather() throws IOException {
		EraserActivity eraser = eraser(Uri.fromFile(writeImage("source.png", 200, 100, Color.RED)));
		View image = eraser.findViewById(R.id.image);
		// The stroke starts above the image and ends well below it, so it clears a full-height
		// strip near the left edge.
		touch(image, MotionEvent.ACTION_DOWN, 5, -20);
		touch(image, MotionEvent.ACTION_MOVE, 5, 400);
		eraser.findViewById(R.id.btn_done).performClick();
		return start(FeatherActivity.class, shadowOf(eraser).getNextStartedActivity());
	}
}
