/*
 * Shows a finished image named by the "path" extra and saves it to that same path once a rewarded
 * video pays out. It also offers share, home, rate and developer-page actions. onCreate reads the
 * extras, loads a banner and a rewarded ad, then decodes the image after layout. The save runs on
 * a worker thread: saveBitmapToFile builds a PNG either from AddBackgroundActivity.savedBitmap or
 * from FeatherActivity.resultBitmap combined with EraserActivity.sourceImage. The worker sets the
 * saved flag, and the progress dialog's dismiss listener reads it to report success and reload the
 * view.
 */
package com.is.cutpasteeditor.backgrounderaser;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.ps.backgroundchanger.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ShareActivity extends Activity implements RewardedVideoAdListener
{
	Typeface typeface;
	ImageButton shareButton,moreButton,rateButton,homeButton;
	AdView adView;
	TextView headerText;
	ImageView imageView;
	RelativeLayout tbgLayout;

	/**
	 * All three refer to the same default preferences. adPrefs is the one read, in onResume.
	 */
	SharedPreferences appPrefs,userPrefs,adPrefs;

	private RewardedVideoAd rewardedVideoAd;
	/**
	 * Parsed as a Uri for display and used as a plain File path for saving and sharing, so one
	 * string serves both.
	 */
	String filePath;
	RelativeLayout mainLayout;
	Bitmap bitmap;
	/**
	 * Chooses which static bitmap saveBitmapToFile starts from.
	 */
	private boolean fromAddBackground=false;
	/**
	 * When true, a tiled background is drawn behind the displayed image.
	 */
	private boolean showTbg=false;
	/**
	 * Result of the last save. It is written by the worker thread and read in SaveDismissListener.
	 */
	private boolean saved=false;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	private boolean isNetworkAvailable()
	{
		ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_share);

		adView = (AdView) this.findViewById(R.id.adView);

		appPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		adPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		adView.loadAd(new AdRequest.Builder().build());

		if (!isNetworkAvailable())
			adView.setVisibility(View.GONE);

		rewardedVideoAd = MobileAds.a(this);
		// This activity takes the rewarded callbacks. onRewarded starts the save, and d() loads
		// the next ad.
		rewardedVideoAd.setRewardedVideoAdListener(this);
		loadRewardedAd();

		userPrefs=PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		imageView = (ImageView) findViewById(R.id.image);
		tbgLayout = (RelativeLayout) findViewById(R.id.tbg);

		homeButton = (ImageButton) findViewById(R.id.btn_home);
		shareButton = (ImageButton) findViewById(R.id.btn_share);
		moreButton = (ImageButton) findViewById(R.id.btn_more);
		rateButton = (ImageButton) findViewById(R.id.btn_rate);
		headerText = (TextView)findViewById(R.id.headertext);
		typeface = Typeface.createFromAsset(getAssets(), "cinzel-decorative-bold.ttf");

		TextView toolBarTitleTextView = (TextView) findViewById(R.id.txt_toolbar);
		toolBarTitleTextView.setTypeface(typeface);

		Intent intent = getIntent();
		filePath = intent.getStringExtra("path");
		showTbg=intent.getBooleanExtra("showTbg", false);
		fromAddBackground=intent.getBooleanExtra("fromAddBackground",false);

		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		// The screen width is the target width for the scaled decode of the displayed image.
		final int screenWidth = displayMetrics.widthPixels;

		mainLayout = (RelativeLayout) findViewById(R.id.main_rel);
		// Posting defers the decode until onCreate has returned and the layout is attached, so the
		// views below exist and are laid out.
		mainLayout.post(new Runnable() {
			@Override
			public void run() {
				try {
					bitmap = BitmapUtils.loadScaledBitmap(Uri.parse(filePath), ShareActivity.this, screenWidth);
				} catch (IOException e1) {
					e1.printStackTrace();
				}

				if (bitmap != null) {
					imageView.setImageBitmap(bitmap);

					if (showTbg) {

						ImageView tbgImageView = (ImageView) findViewById(R.id.tbg_img);
						// The tiles are sized to the decoded bitmap, so the background exactly
						// covers the image.
						Bitmap tbgBitmap = BitmapUtils.loadTiledBitmap(ShareActivity.this, R.drawable.tbg1, bitmap.getWidth(), bitmap.getHeight());
						tbgImageView.setImageBitmap(tbgBitmap);

					}

				} else {
					try {
						imageView.setImageURI(Uri.parse(filePath));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});

		findViewById(R.id.btn_back).setOnClickListener(new BackClickListener());
		homeButton.setOnClickListener(new HomeClickListener());
		shareButton.setOnClickListener(new ShareClickListener());
		moreButton.setOnClickListener(new DeveloperClickListener());
		rateButton.setOnClickListener(new RateClickListener());
	}
	/**
	 * Runs on the UI thread after the save worker dismisses the progress dialog. It reads saved to
	 * choose between a success toast with a reload of the written file and an error toast.
	 */
	class SaveDismissListener implements DialogInterface.OnDismissListener
	{

		@Override
		public void onDismiss(DialogInterface dialog) {

			if(saved){
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.saved) +" "+filePath , Toast.LENGTH_SHORT).show();
				try {
					// Reloads at the current bitmap width, or at the screen width as onCreate does if
					// the first decode had failed and bitmap is null.
					bitmap = BitmapUtils.loadScaledBitmap(Uri.parse(filePath), ShareActivity.this, bitmap != null ? bitmap.getWidth() : getResources().getDisplayMetrics().widthPixels);
				} catch (IOException e1) {
					e1.printStackTrace();
				}

				if (bitmap != null) {
					imageView.setImageBitmap(bitmap);
				} else {
					try {
						imageView.setImageURI(Uri.parse(filePath));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}else{
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_on_save), Toast.LENGTH_SHORT).show();
			}

		}
	}
	/**
	 * saved is cleared before the worker starts, so a true left from an earlier save cannot report
	 * success. The one-second sleep keeps the dialog up at least that long. Any exception,
	 * including an interrupt, is swallowed, and the dialog is dismissed either way.
	 */
	private void saveImage()
	{
		final ProgressDialog progressDialog = ProgressDialog.show(ShareActivity.this, "", getString(R.string.save_image_), true);
		progressDialog.setCancelable(false);
		saved=false;
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					saved=saveBitmapToFile();
					Thread.sleep(1000);
				}
				catch (Exception ignored){}
				progressDialog.dismiss();
			}
		}).start();
		progressDialog.setOnDismissListener(new SaveDismissListener());
	}

	/**
	 * Returns true only after the PNG is written and the media scan is requested. It returns false
	 * on an OutOfMemoryError while composing, or on any failure while writing.
	 */
	private boolean saveBitmapToFile()
	{
		boolean ok;
		Bitmap resultBitmap;
		if(fromAddBackground){
			// Both branches work on a mutable copy, so the recycle after writing frees the copy
			// and not the shared static bitmap.
			resultBitmap=AddBackgroundActivity.savedBitmap.copy(AddBackgroundActivity.savedBitmap.getConfig(), true);
		}else{
			Bitmap srcBitmap=FeatherActivity.resultBitmap.copy(FeatherActivity.resultBitmap.getConfig(), true);
			ok=false;
			try
			{
				Bitmap original = null;
				try {
					// The source photo is decoded at FeatherActivity.saveResolution, and its size
					// sets the size of the saved image.
					original = BitmapUtils.loadScaledBitmap(EraserActivity.sourceImage,this,FeatherActivity.saveResolution);
				} catch (IOException e) {
					e.printStackTrace();
				}
				// The cut-out is scaled to the original's exact size so the two inputs line up.
				// For example, a 540x720 cut-out with a 1080x1440 original is stretched to
				// 1080x1440 before combining.
				Bitmap clipart=BitmapUtils.combineBitmaps(original, Bitmap.createScaledBitmap(srcBitmap, original.getWidth(), original.getHeight(), true));
				original.recycle();

				// The combined image is drawn over white, so its transparent pixels come out white
				// in the PNG.
				resultBitmap=Bitmap.createBitmap(clipart.getWidth(), clipart.getHeight(), clipart.getConfig());
				Canvas canvas = new Canvas(resultBitmap);
				canvas.drawColor(Color.WHITE);
				canvas.drawBitmap(clipart, 0, 0,null);

			}
			catch (OutOfMemoryError e)
			{
				try
				{
					e.printStackTrace();
					Log.i("texting", "In OutOfMemoryError " + e.getMessage());
					// ok was set to false above, so this path reports failure.
					return ok;
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
					return ok;
				}
			}
		}

		// The bitmap is written straight to filePath, replacing any existing content there.
		File file = new File(filePath);
		try {
			if (!file.exists())
				file.createNewFile();

			try (FileOutputStream ostream = new FileOutputStream(file)) {
				resultBitmap.compress(Bitmap.CompressFormat.PNG, 100, ostream);//quality=100 ,it is ignored for PNG format
				ostream.flush();
			}
			resultBitmap.recycle();
			// The scan broadcast lets gallery apps list the new file.
			sendBroadcast(new Intent( Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file) ) );
			ok=true;
		} catch (Exception e) {
			e.printStackTrace();
			ok=false;
		}
		return ok;
	}

	class BackClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			finish();
		}
	}

	/**
	 * CLEAR_TOP with SINGLE_TOP returns to an existing MainActivity and removes the activities
	 * above it, rather than stacking a new home screen.
	 */
	class HomeClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			Intent myIntent = new Intent(getApplicationContext(), MainActivity.class);
			myIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(myIntent);
			finish();
		}
	}

	/**
	 * Builds an ACTION_SEND carrying the file's Uri, a subject and promotional text, then opens a
	 * chooser. This runs on a worker thread with a wait dialog. Any exception is swallowed, and
	 * the dialog is dismissed either way.
	 */
	class ShareClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			final ProgressDialog progressDialog = ProgressDialog.show(ShareActivity.this, "", getString(R.string.plzwait) ,  true);
			progressDialog.setCancelable(false);
			new Thread(new Runnable() {
				@Override
				public void run()
				{

					try {
						Intent sharingIntent = new Intent(Intent.ACTION_SEND);
						File file = new File(filePath);
						sharingIntent.setType("image/*");
						sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
						sharingIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.sharetext) + " " + getResources().getString(R.string.app_name) + ". " + getResources().getString(R.string.sharetext1) + "https://play.google.com/store/apps/details?id=com.is.cutpasteeditor.backgrounderaser");
						sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
						startActivity(Intent.createChooser(sharingIntent, getString(R.string.shareusing)));
					} catch (Exception e) {
					}
					progressDialog.dismiss();
				}
			}).start();
			progressDialog.setOnDismissListener(new ShareDismissListener());
		}

		class ShareDismissListener implements DialogInterface.OnDismissListener
		{
			@Override
			public void onDismiss(DialogInterface dialog) {
			}
		}
	}

	class DeveloperClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("https://play.google.com/store/apps/developer?id=Example+Developer"));
			startActivity(intent);
		}
	}

	/**
	 * Opens the store listing for this app's own package name.
	 */
	class RateClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("https://play.google.com/store/apps/details?id="+getPackageName()));
			startActivity(intent);
		}
	}

	/**
	 * Frees the displayed bitmap's pixels once the screen is gone.
	 */
	@Override
	protected void onDestroy() {
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
		super.onDestroy();
	}
	/**
	 * Checked on each resume, so a change to "isAdsDisabled" made elsewhere takes effect on
	 * return. Once hidden, the banner is not shown again here.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();

		boolean isAdsDisabled= adPrefs.getBoolean("isAdsDisabled", false);
		if(isAdsDisabled)
			adView.setVisibility(View.GONE);
	}

	private void loadRewardedAd() {
		rewardedVideoAd.loadAd(getResources().getString(R.string.rewared_video_unit_id), new AdRequest.Builder().build());
	}

	@Override
	public void a() {}

	/**
	 * A failed load is ignored, so no reward arrives and no save starts until a later load
	 * succeeds.
	 */
	@Override
	public void onRewardedVideoAdFailedToLoad(int error) {
	}

	/**
	 * Saving is triggered only by a reward, so the save path runs only after a rewarded video.
	 */
	@Override
	public void onRewarded(RewardItem reward)
	{
		saveImage();
	}

	@Override
	public void b() {}

	@Override
	public void c() {}

	/**
	 * Loads another rewarded video each time the library calls d().
	 */
	@Override
	public void d() {
		loadRewardedAd();
	}

	@Override
	public void e() {}

}
