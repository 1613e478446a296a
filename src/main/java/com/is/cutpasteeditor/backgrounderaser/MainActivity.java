/*
 * Home screen where the user takes a photo with the camera or picks one from the gallery, and the
 * chosen image's Uri is passed to EraserActivity. Both pickers are started for a result: 906 marks
 * the camera and 907 the gallery, and onActivityResult routes each to the eraser. The static
 * imageUri is shared by openCamera, onActivityResult and the help dialog. onResume checks
 * write-storage permission on every resume and asks for it if it is missing. onDestroy deletes the
 * camera's temp file, and back press opens an exit-or-rate dialog instead of closing.
 */
package com.is.cutpasteeditor.backgrounderaser;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.ps.backgroundchanger.R;

import java.io.File;
import java.io.IOException;

public class MainActivity extends Activity implements View.OnClickListener
{
	AdView adView;
	InterstitialAd interstitialAd;
	/**
	 * Set by openCamera before the camera starts, or by a gallery result. It is read whenever
	 * EraserActivity is launched, and stays null until one of those has run.
	 */
	public static Uri imageUri;
	/**
	 * The camera's output file. It is null until openCamera runs and is deleted in onDestroy.
	 */
	private File tempFile=null;
	/**
	 * Set once the plain permission request has been sent. Nothing in this class clears it, so the
	 * direct request happens at most once per instance.
	 */
	private boolean storageRequested=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which Android enforces by
		// throwing otherwise.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_main);

		Bundle extras = getIntent().getExtras();
		// When started with a "url" extra, the link is opened in a viewer and this activity
		// finishes. The rest of onCreate still runs, because finish() does not return early.
		if(extras!=null){
			String url = extras.getString("url");
			if(url!=null){
				Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(myIntent);
				finish();
			}
		}

		adView = (AdView) this.findViewById(R.id.adView);
		adView.loadAd(new AdRequest.Builder().build());

		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(getResources().getString(R.string.intertital_ads_unit));
		interstitialAd.setAdListener(new InterstitialCallback());
		loadInterstitialAd();

		// The banner request above is still sent; only the view is hidden when there is no
		// connected network.
		if (!isNetworkAvailable())
		{
			adView.setVisibility(View.GONE);
		}

		findViewById(R.id.btn_camera).setOnClickListener(this);
		findViewById(R.id.btn_gallery).setOnClickListener(this);
	}

	/**
	 * Requests a fresh interstitial whenever the ad library calls its overridden c().
	 */
	class InterstitialCallback extends AdListener
	{
		@Override
		public void c()
		{
			loadInterstitialAd();
		}
	}

	private void loadInterstitialAd() {
		interstitialAd.loadAd(new AdRequest.Builder().build());
	}

	/**
	 * Returns false both when there is no active network (getActiveNetworkInfo returns null) and
	 * when one exists but is not connected.
	 */
	private boolean isNetworkAvailable()
	{
		ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	/**
	 * Only acts on API 23 and later, where permissions are granted at run time. If the system says
	 * a rationale is due, it shows a non-cancelable dialog: OK re-requests and Exit closes the
	 * activity. Otherwise it makes the plain request once.
	 */
	private void requestStoragePermission()
	{
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
			if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				final MainActivity activity = this;
				int dialogStyle = Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH?android.R.style.Theme_DeviceDefault_Dialog:android.R.style.Theme_Dialog;
				AlertDialog dialog = new AlertDialog.Builder(this,dialogStyle)
						.setTitle(getResources().getString(R.string.permission_request))
						.setMessage(getResources().getString(R.string.request_read_write_permission))
						.setCancelable(false)
						.setPositiveButton(getResources().getString(R.string.ok),new PermissionListener())
						.setNegativeButton(getResources().getString(R.string.exit), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								activity.finish();
							}
						})
						.create();
				// The animation is set on the window's attributes before show(), so it applies to
				// the dialog's entrance.
				dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
				dialog.show();
			}
			// After "don't ask again" the system denies at once, and the resume that follows would ask
			// again in a loop; so this asks once.
			else if (!storageRequested) {
				storageRequested = true;
				requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 922);
			}
		}
	}

	/**
	 * Marked for API 23 because requestPermissions exists only there. It is reached only from the
	 * API 23+ branch, and it uses the same 922 code as the direct request.
	 */
	class PermissionListener implements DialogInterface.OnClickListener
	{
		@TargetApi(Build.VERSION_CODES.M)
		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},922);
		}
	}

	/**
	 * Below API 23 the permission is granted at install, so it counts as granted without a runtime
	 * check.
	 */
	public boolean hasStoragePermission()
	{
		return Build.VERSION.SDK_INT<Build.VERSION_CODES.M || checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)== PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Dispatches on view id. The help case shows a dialog: Yes opens EraserActivity with the
	 * current imageUri, and No only closes the dialog.
	 */
	@Override
	public void onClick(View v)
	{
		switch (v.getId()) {
			case R.id.btn_camera:
				openCamera();
				break;
			case R.id.btn_gallery:
				openGallery();
				break;
			case R.id.btn_help:
				int dialogStyle = Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH?android.R.style.Theme_DeviceDefault_Dialog:android.R.style.Theme_Dialog;
				AlertDialog dialog = new AlertDialog.Builder(this,dialogStyle)
						.setTitle(getResources().getString(R.string.help))
						.setIcon(R.drawable.icon)
						.setMessage(getResources().getString(R.string.msg_help))
						.setPositiveButton(getResources().getString(R.string.yes), new HelpListener())
						.setNegativeButton(getResources().getString(R.string.no), null)
						.create();
				dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
				dialog.show();
				break;
				default:
		}

	}

	/**
	 * Starts EraserActivity with whatever imageUri holds at that moment, which may be null if no
	 * photo has been taken or picked yet.
	 */
	class HelpListener implements DialogInterface.OnClickListener
	{
		@Override
		public void onClick(DialogInterface dialog, int which) {
			Intent it = new Intent(MainActivity.this, EraserActivity.class);
			it.setData(imageUri);
			startActivity(it);
		}
	}

	/**
	 * Creates temp.jpg at the external storage root and points the camera at it through
	 * EXTRA_OUTPUT, so the full image is written there. It also records the file's Uri in
	 * imageUri, because the result under 906 carries no data Uri to read. A failure to create the
	 * file is only logged.
	 */
	public void openCamera()
	{
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The name is fixed, so each capture overwrites the previous one.
		tempFile = new File(Environment.getExternalStorageDirectory(), "temp.jpg");

		try {
			tempFile.createNewFile();
		} catch (IOException e) {

			e.printStackTrace();
		}
		if (tempFile != null) {

			imageUri = Uri.fromFile(tempFile);
			intent.putExtra(MediaStore.EXTRA_OUTPUT,imageUri);
			startActivityForResult(intent,906);

		}

	}
	/**
	 * An ACTION_PICK for any image type, wrapped in a chooser. The picked Uri comes back in the
	 * result intent under 907.
	 */
	public void openGallery()
	{
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_PICK);
		startActivityForResult(Intent.createChooser(intent,getResources().getString(R.string.select_picture)), 907);
	}

	/**
	 * Canceled or failed results are ignored, so nothing is launched.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) 
	{
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 907) {
				imageUri = intent.getData();
				Intent it = new Intent(MainActivity.this, EraserActivity.class);
				it.setData(imageUri);
				startActivity(it);

			}
			// For the camera, the Uri saved in openCamera is reused, since the image was written
			// to that EXTRA_OUTPUT file.
			if (requestCode == 906) {
				Intent it = new Intent(MainActivity.this, EraserActivity.class);
				it.setData(imageUri);
				startActivity(it);
			}
		}
	}



	@Override
	protected void onResume() 
	{
		super.onResume();
		// Checking on every resume re-prompts, with the rationale, after a denied request.
		if(!hasStoragePermission())
			requestStoragePermission();
	}

	/**
	 * Removes the capture file so the next camera launch starts from a new file.
	 */
	@Override
	protected void onDestroy()
	{
		if(tempFile!=null && tempFile.exists())
			tempFile.delete();
		super.onDestroy();
	}

	/**
	 * Does not call super, so back never closes this screen directly. Only the dialog's exit
	 * button finishes it.
	 */
	@Override
	public void onBackPressed() {

		if (interstitialAd.a())
			interstitialAd.b();

		int dialogStyle = Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH?android.R.style.Theme_DeviceDefault_Dialog:android.R.style.Theme_Dialog;
		AlertDialog dialog = new AlertDialog.Builder(this, dialogStyle)
				.setTitle(getResources().getString(R.string.exit_title))
				.setIcon(R.drawable.icon)
				.setMessage(getResources().getString(R.string.exit_warning))
				.setNegativeButton(getResources().getString(R.string.exit1), new ExitListener())
				.setPositiveButton(getResources().getString(R.string.rate_now), new RateListener())
				.create();
		dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
		dialog.show();

	}
	class ExitListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			finish();
		}
	}
	/**
	 * Opens a fixed store page, closes the dialog and shows a thank-you toast.
	 */
	class RateListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {

			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("https://play.google.com/store/apps/developer?id=Example+Developer"));
			startActivity(intent);
			dialog.cancel();
			Toast.makeText(MainActivity.this, getResources().getString(R.string.thank_toast), Toast.LENGTH_SHORT).show();
		}
	}
}
