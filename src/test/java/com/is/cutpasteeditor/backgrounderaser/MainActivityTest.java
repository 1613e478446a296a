/*
 * Drives MainActivity under Robolectric and checks where each way out of it leads: the storage
 * permission request and its rationale dialog, a url extra, a gallery pick, a camera capture, the
 * help dialog and the back dialog. Two private helpers carry the shared flow. pickFromGallery
 * answers the gallery request with an image file, and assertOpensEraserWith takes the next started
 * intent, starts EraserActivity with it and checks a pixel of its image. The activity's shadow
 * hands out each started intent only once, so the order of reads matters.
 */
package com.is.cutpasteeditor.backgrounderaser;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import com.ps.backgroundchanger.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTest {

	/**
	 * Consumes the next started intent, so call it right after the action that opens the eraser.
	 * Pixel (5, 5) needs the shown image to be at least six pixels each way.
	 */
	private static void assertOpensEraserWith(MainActivity main, int color) {
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(EraserActivity.class.getName(), next.getComponent().getClassName());
		assertColor(color, bitmapOf(start(EraserActivity.class, next), R.id.image).getPixel(5, 5));
	}

	private static void pickFromGallery(MainActivity main, int color) throws Exception {
		main.findViewById(R.id.btn_gallery).performClick();
		// The gallery button starts a chooser for a result. The pick intent sits inside the
		// chooser as EXTRA_INTENT, which is why its action is read from the extra and not from
		// pick.intent.
		ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, ((Intent) pick.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		Uri image = Uri.fromFile(writeImage("picked.jpg", 60, 40, color));
		// The result is answered against the chooser intent, so the activity matches it to the
		// request it started. The data URI points at the written file.
		shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(image));
	}

	@Test
	public void startAsksForStorageAndTheRationaleExitFinishes() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
		MainActivity main = controller.get();
		// setup() runs create, start and resume, so the write storage request has already been
		// made by this point.
		assertArrayEquals(new String[]{WRITE_EXTERNAL_STORAGE}, shadowOf(main).getLastRequestedPermission().requestedPermissions);

		// Denied for good: the system answers at once, and the resume after it asks no more.
		ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
		// Compared by identity, not by content: any new request would replace the shadow's last
		// request and fail this check.
		controller.pause().resume();
		assertSame(asked, shadowOf(main).getLastRequestedPermission());

		// Denied once: the next resume explains why before asking again.
		shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true);
		controller.pause().resume();
		assertEquals(main.getString(R.string.request_read_write_permission),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// Negative is the exit button, and finishing is the only outcome checked.
		clickDialog(BUTTON_NEGATIVE);
		assertTrue(main.isFinishing());
	}

	@Test
	public void aUrlExtraOpensTheLink() {
		// Only create() runs here, so the link is opened and the activity finished in onCreate,
		// before start or resume.
		MainActivity main = Robolectric.buildActivity(MainActivity.class,
				new Intent().putExtra("url", "https://example.com/news")).create().get();
		Intent view = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse("https://example.com/news"), view.getData());
		assertTrue(main.isFinishing());
	}

	@Test
	public void galleryPickOpensTheEraserWithThatImage() throws Exception {
		MainActivity main = start(MainActivity.class, new Intent());
		pickFromGallery(main, Color.BLUE);
		assertOpensEraserWith(main, Color.BLUE);
	}

	@Test
	public void cameraCaptureOpensTheEraserWithThePhoto() throws Exception {
		MainActivity main = start(MainActivity.class, new Intent());
		main.findViewById(R.id.btn_camera).performClick();
		ShadowActivity.IntentForResult capture = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
		Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The camera is told to write to temp.jpg. No camera runs, so the test writes that file
		// itself before sending the result.
		assertEquals("temp.jpg", output.getLastPathSegment());
		writeImage("temp.jpg", 40, 60, Color.GREEN);
		// The result carries null data, so the activity must read the photo from its output file
		// and not from the result intent.
		shadowOf(main).receiveResult(capture.intent, Activity.RESULT_OK, null);
		assertOpensEraserWith(main, Color.GREEN);
	}

	@Test
	public void helpYesOpensTheEraserOnTheLastImage() throws Exception {
		MainActivity main = start(MainActivity.class, new Intent());
		pickFromGallery(main, Color.YELLOW);
		// Drains the eraser intent the pick started, so the check below sees only the one opened
		// from the help dialog.
		shadowOf(main).getNextStartedActivity();
		main.findViewById(R.id.btn_help).performClick();
		// Yes reopens the eraser on the yellow image, so the activity must keep the last picked
		// image after the first eraser launch.
		clickDialog(BUTTON_POSITIVE);
		assertOpensEraserWith(main, Color.YELLOW);
	}

	@Test
	public void backOffersRatingOrExit() {
		MainActivity main = start(MainActivity.class, new Intent());
		main.onBackPressed();
		// Positive is the rate choice: it opens a store page and shows the thank-you toast.
		clickDialog(BUTTON_POSITIVE);
		Intent store = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertTrue(store.getDataString().startsWith("https://play.google.com/store/"));
		assertEquals(main.getString(R.string.thank_toast), ShadowToast.getTextOfLatestToast());

		// A second back press shows the dialog again, and its negative button exits.
		main.onBackPressed();
		clickDialog(BUTTON_NEGATIVE);
		assertTrue(main.isFinishing());
	}
}
