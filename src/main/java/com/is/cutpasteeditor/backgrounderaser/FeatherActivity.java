/*
 * Lets the user soften the edges of the cutout made in EraserActivity, preview it over a chosen
 * backdrop, and save it as PNG or JPG. onCreate loads a mask from the source image; releasing the
 * seek bar runs applyMask, which calls featherEdges and insetBitmap, and puts the result in the
 * static resultBitmap shown in mainImage. The save dialog leads to saveImage, which writes the
 * file on a worker thread through savePng or saveJpg. Closing the progress dialog then opens
 * ShareActivity or offers another resolution. The save methods replace resultBitmap with a
 * full-size composite and rebuild the preview-size version in their finally blocks.
 */
package com.is.cutpasteeditor.backgrounderaser;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ps.backgroundchanger.R;

import java.io.File;
import java.io.FileOutputStream;

public class FeatherActivity extends Activity implements View.OnClickListener {

	/**
	 * Pixels of the source image, loaded in onCreate and rescaled in place by every applyMask call
	 * to match the bitmap being masked.
	 */
	private Bitmap maskBitmap;
	private SeekBar seekBar;
	/**
	 * Longest side requested for the last save; set to the screen width in onCreate until a save
	 * starts.
	 */
	public static int saveResolution;
	private String savedPath;
	private ImageView mainImage, tbgImage;
	ImageView currentImageView;
	private RelativeLayout mainLayout;
	/**
	 * Bounds for decoding the backdrop image: screen width, and screen height minus 105 dp.
	 */
	private int maxImageHeight, screenWidth;
	Typeface typeface;
	/**
	 * Picks the file extension, the save method and the showTbg extra passed to ShareActivity.
	 */
	private boolean saveAsPng = true;
	/**
	 * Logo strip rendered from logoLayout when JPG is chosen; saveJpg may shrink it and recycles
	 * it after a successful write.
	 */
	private Bitmap watermarkBitmap = null;
	LinearLayout logoLayout;

	SharedPreferences prefs;

	/**
	 * Current preview output. Static, so it is shared with other screens, and reassigned by the
	 * seek bar, both save methods and onDestroy.
	 */
	public static Bitmap resultBitmap = null;

	/**
	 * Keeps the mask's pixels only where the feathered alpha of bmp1 is non-zero, fading them
	 * where that alpha is soft. The mask is first scaled to bmp1's exact size, so the two layers
	 * line up pixel for pixel.
	 */
	Bitmap applyMask(Bitmap bmp1, int progress) {
		Bitmap masked = Bitmap.createBitmap(bmp1.getWidth(), bmp1.getHeight(),
				bmp1.getConfig());
		maskBitmap = Bitmap.createScaledBitmap(maskBitmap, bmp1.getWidth(),
				bmp1.getHeight(), false);
		// Blurred alpha shape of bmp1, with a radius of progress pixels and shrunk inward by the
		// same amount.
		Bitmap b = featherEdges(bmp1, progress);
		Canvas cv = new Canvas();
		cv.setBitmap(masked);
		Paint p = new Paint();
		p.setAntiAlias(true);
		cv.drawBitmap(b, 0, 0, p);
		// SRC_IN keeps the mask colour scaled by the alpha already on the canvas, so the blur from
		// step one becomes the soft edge.
		p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		cv.drawBitmap(maskBitmap, 0, 0, p);
		b.recycle();
		return masked;
	}

	/**
	 * Scales the bitmap down by insetPixels on every side and centres it on a transparent canvas
	 * of the original size. For example, 500x400 with an inset of 10 becomes 480x380 drawn at
	 * (10,10). Twice the inset must stay below both dimensions, since createScaledBitmap rejects
	 * sizes of zero or less.
	 */
	public Bitmap insetBitmap(Bitmap feathered, int insetPixels) {
		Bitmap insetBitmap = Bitmap.createBitmap(feathered.getWidth(),
				feathered.getHeight(), feathered.getConfig());
		// Filtering is on here, so the shrunken edge stays smooth.
		Bitmap scaledFeathered = Bitmap.createScaledBitmap(feathered, feathered
				.getWidth()
				- (insetPixels * 2), feathered.getHeight() - (insetPixels * 2),
				true);
		Canvas c = new Canvas();
		c.setBitmap(insetBitmap);
		c.drawBitmap(scaledFeathered, insetPixels, insetPixels, null);

		return insetBitmap;
	}

	/**
	 * Turns the bitmap's alpha channel into a blurred silhouette, then insets it by the blur
	 * radius. The inset pulls the soft edge back inside the cutout, so the blur does not grow past
	 * the original outline.
	 */
	public Bitmap featherEdges(Bitmap b, int pixels) {

		Bitmap blurred = Bitmap.createBitmap(b.getWidth(), b.getHeight(),
				b.getConfig());
		// An alpha-only bitmap; drawing it paints the paint's colour wherever the source had
		// coverage.
		Bitmap alpha = b.extractAlpha();
		Canvas cv = new Canvas();
		cv.setBitmap(blurred);
		Paint p = new Paint();
		p.setAntiAlias(true);
		// The radius equals the seek bar progress, so a larger value gives a wider fade.
		BlurMaskFilter bf = new BlurMaskFilter(pixels, BlurMaskFilter.Blur.NORMAL);
		p.setMaskFilter(bf);
		cv.drawBitmap(alpha, 0, 0, p);
		// Blur and inset use the same pixel count, so the fade ends roughly at the old edge.
		return insetBitmap(blurred, pixels);
	}

	/**
	 * Recomputes the feathered preview only when the user lets go of the seek bar, not on every
	 * progress step.
	 */
	class SmoothSeekListener implements SeekBar.OnSeekBarChangeListener {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {

		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

			// Progress 0 shows the erased bitmap as it is and skips the blur and inset entirely.
			if (seekBar.getProgress() == 0) {
				currentImageView = mainImage;
				resultBitmap = EraserActivity.erasedBitmap;
				currentImageView.setImageBitmap(resultBitmap);
			} else {
				currentImageView = mainImage;
				resultBitmap = applyMask(EraserActivity.erasedBitmap, seekBar.getProgress());
				currentImageView.setImageBitmap(resultBitmap);
			}
		}
	}

	/**
	 * Each flag is cleared once its resolution has been tried, so the retry dialog no longer
	 * attaches a click handler to that option.
	 */
	private boolean maxResolAvailable, highResolAvailable, normalResolAvailable;

	/**
	 * Offers three choices: add a background, PNG (which goes on to the resolution dialog) or JPG
	 * (which saves straight away at the source's longest side). All resolution flags are reset
	 * here, so each new save starts with every size available.
	 */
	private void showSaveDialog() {
		maxResolAvailable = highResolAvailable = normalResolAvailable = true;
		final Dialog dialog = new Dialog(FeatherActivity.this);
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.layout_save);
		// set text and on click handlers
		final TextView addBgView = (TextView) dialog
				.findViewById(R.id.btn_add_bg);
		addBgView.setTypeface(typeface);
		addBgView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				startActivity(new Intent(FeatherActivity.this,
						AddBackgroundActivity.class));
			}
		});

		final TextView savePngView = (TextView) dialog
				.findViewById(R.id.btn_save_png);
		savePngView.setTypeface(typeface);
		savePngView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				showResolutionDialog();
				// Set after the dialog opens, but it is read only once a resolution is tapped and
				// the worker thread runs, so it still takes effect.
				saveAsPng = true;
			}
		});

		// Source image bounds, used by the JPG handler to pick the longest side.
		BitmapFactory.Options options = BitmapUtils.getBitmapOptions(EraserActivity.sourceImage, this);
		final int width = options.outWidth;
		final int height = options.outHeight;

		final TextView saveJpgView = (TextView) dialog
				.findViewById(R.id.btn_save_jpg);
		saveJpgView.setTypeface(typeface);
		saveJpgView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				int maxResol = (width > height) ? width : height;
				// Captures the on-screen logo layout as the JPG watermark; the layout must already
				// be measured for its size to be non-zero.
				watermarkBitmap = Bitmap.createBitmap(logoLayout.getWidth(), logoLayout.getHeight(), Bitmap.Config.ARGB_8888);
				logoLayout.draw(new Canvas(watermarkBitmap));
				saveAsPng = false;
				saveImage(maxResol);
			}
		});

		dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
		dialog.show();
	}

	/**
	 * Written by savePng or saveJpg on the worker thread and read by the progress dialog's dismiss
	 * listener to choose between the success path and the error path.
	 */
	private boolean saved = false;

	/**
	 * Shows a non-cancelable progress dialog, then builds a unique file path and writes the image
	 * off the UI thread. The dismiss listener decides what comes next from the saved flag.
	 */
	private void saveImage(final int textureSize) {

		saveResolution = textureSize;

		saved = false;
		final ProgressDialog pdialog = ProgressDialog.show(
				FeatherActivity.this, "", getString(R.string.save_image_),
				true);
		pdialog.setCancelable(false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Output goes into a fixed subfolder of the public DCIM directory, created if
					// it is missing.
					File dir = new File(
							Environment
									.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
							"/Ultimate Background Eraser");

					if (!dir.exists()) {
						if (!dir.mkdirs()) {
							Log.d("", "Can't create directory to save image.");
							// A toast needs the UI thread; the dismissal shows the save error.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(getApplicationContext(),
											"Can't create directory to save image.",
											Toast.LENGTH_SHORT).show();
								}
							});
							pdialog.dismiss();
							return;
						}
					}

					// Using the current time in milliseconds keeps repeated saves from overwriting
					// each other.
					String imgName = "Photo_" + System.currentTimeMillis();

					if (saveAsPng) {
						imgName += ".png";
					} else {
						imgName += ".jpg";
					}

					savedPath = dir.getPath() + File.separator + imgName;

					File file = new File(savedPath);

					// The dismiss calls after writing are what fire the listener below that
					// reports the outcome.
					if (saveAsPng) {
						savePng(file, textureSize);
						pdialog.dismiss();

					} else {
						saveJpg(file, textureSize);
						pdialog.dismiss();
					}

					Thread.sleep(1000);
					pdialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();

		pdialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {

				// On success, the path is passed to ShareActivity along with saveAsPng. On
				// failure, an alert is shown whose OK button reopens the resolution dialog, where
				// only untried sizes still respond to taps.
				if (saved) {

					Toast.makeText(
							getApplicationContext(),
							getString(R.string.saved) + " "
									+ savedPath, Toast.LENGTH_SHORT).show();

					Intent intent = new Intent(FeatherActivity.this,
							ShareActivity.class);
					intent.putExtra("path", savedPath);
					intent.putExtra("showTbg", saveAsPng);
					startActivity(intent);
				} else {

					// Uses the device-default dialog theme on API 14 and above, and the plain
					// dialog theme on older versions.
					int theme = android.R.style.Theme_Dialog;
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
						theme = android.R.style.Theme_DeviceDefault_Dialog;
					}

					AlertDialog alertDialog = new AlertDialog.Builder(
							FeatherActivity.this,
							theme)
							.setTitle(
									getResources().getString(
											R.string.resolution_error_title))
							.setMessage(
									getResources().getString(
											R.string.rsolution_error_msg))
							.setCancelable(false)
							.setPositiveButton(
									getResources().getString(R.string.ok),
									new RetryResolutionListener()).create();

					alertDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;

					alertDialog.show();

				}
			}

			class RetryResolutionListener implements
					DialogInterface.OnClickListener {
				@TargetApi(Build.VERSION_CODES.M)
				@Override
				public void onClick(DialogInterface dialog, int which) {

					showResolutionDialog();
				}
			}

		});

	}

	/**
	 * Redraws the source at textureResolution (its longest side), scales the current cutout to the
	 * same size, combines the two and writes a PNG. The quality value of 100 is ignored for the
	 * lossless PNG format.
	 */
	private void savePng(File outputFile, int textureResolution) {

		Log.i("texting", "In savePNGImage "+textureResolution);
		Bitmap originalImageScaleBitmap = null;
		try {
			originalImageScaleBitmap = BitmapUtils.loadScaledBitmap(EraserActivity.sourceImage, this,
					textureResolution);
			// The preview-size resultBitmap is replaced by the full-size composite; the finally
			// block rebuilds the preview version afterwards.
			resultBitmap = Bitmap.createScaledBitmap(resultBitmap,
					originalImageScaleBitmap.getWidth(),
					originalImageScaleBitmap.getHeight(), true);
			resultBitmap = BitmapUtils.combineBitmaps(originalImageScaleBitmap,
					resultBitmap);
			originalImageScaleBitmap.recycle();

			if (!outputFile.exists()) {
				outputFile.createNewFile();
			}

			try (FileOutputStream outputStream = new FileOutputStream(outputFile)) {
				resultBitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);

				outputStream.flush();
			}

			saved = true;
			// The media scan broadcast makes the new file show up in gallery apps.
			sendBroadcast(new Intent(
					Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(outputFile)));
			
		} catch (OutOfMemoryError ex) {
			// A resolution too large for memory lands here with saved still false, leaving the
			// finally block to decide on a retry.
			ex.printStackTrace();
			Log.i("texting", "In OutOfMemoryError "+ex.getMessage());
		} catch (Throwable ex) {
			// saving failed; saved stays false
		} finally {
			Log.i("texting", "In Finally");
			try {
				if (originalImageScaleBitmap != null)
					originalImageScaleBitmap.recycle();

				// Restores the preview-size result, either plain or feathered, because the
				// composite above replaced it.
				if (seekBar.getProgress() == 0) {
					resultBitmap = EraserActivity.erasedBitmap;

				} else {
					resultBitmap = applyMask(EraserActivity.erasedBitmap, seekBar.getProgress());

				}

				// Retry path: once the normal resolution has been tried and the save still failed,
				// this calls itself again at 90% of the size until a save succeeds or the size is
				// down to one pixel. For example, 1000 becomes 900, then 810. The earlier bitmaps
				// are released first, so each attempt has more free memory.
				if (!normalResolAvailable && !saved && textureResolution > 1)
					savePng(outputFile, (int) (textureResolution * .9f));
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Reuses the save layout but relabels its three buttons with sizes of 100%, 60% and 40% of the
	 * source. For a 4000x3000 source, the labels read 4000 x 3000 and 2400 x 1800; normal
	 * (1600x1200) shows no size. The tapped option passes its longer side, such as 2400, to
	 * saveImage.
	 */
	private void showResolutionDialog() {
		BitmapFactory.Options options = BitmapUtils
				.getBitmapOptions(EraserActivity.sourceImage, this);
		final int maxwidth = options.outWidth;
		final int maxheight = options.outHeight;
		final int highWidth = (int) (options.outWidth * 0.6f);
		final int highHeight = (int) (options.outHeight * 0.6f);
		final int normalWidth = (int) (options.outWidth * 0.4f);
		final int normalHeight = (int) (options.outHeight * 0.4f);

		final Dialog dialog = new Dialog(FeatherActivity.this);
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.layout_save);
		// set text and on click handlers
		final TextView maxResolutionBtn = (TextView) dialog
				.findViewById(R.id.btn_add_bg);
		maxResolutionBtn.setText(getResources().getString(R.string.max_resol)
				+ "\n" + maxwidth + " x " + maxheight);
		maxResolutionBtn.setTypeface(typeface);
		// Options already tried get no click listener, so a failed size cannot be picked again
		// from the retry dialog.
		if (maxResolAvailable) {
			maxResolutionBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					int maxResol = (maxwidth > maxheight) ? maxwidth : maxheight;
					saveImage(maxResol);
					// Cleared after saveImage starts, so a later error dialog sees this option as
					// used.
					maxResolAvailable = false;
				}
			});
			maxResolutionBtn.setBackgroundResource(0);
			maxResolutionBtn.setBackgroundColor(Color.GRAY);
			maxResolutionBtn.setTextColor(Color.parseColor("#FF282828"));
		} else {
			maxResolutionBtn.setBackgroundResource(0);
			maxResolutionBtn.setBackgroundColor(Color.GRAY);
			maxResolutionBtn.setTextColor(Color.parseColor("#FF282828"));
		}
		final TextView highResolutionBtn = (TextView) dialog
				.findViewById(R.id.btn_save_png);
		highResolutionBtn.setText(getResources().getString(R.string.high_resol)
				+ "\n" + highWidth + " x " + highHeight);
		highResolutionBtn.setTypeface(typeface);
		if (highResolAvailable) {
			highResolutionBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					int maxResol = (highWidth > highHeight) ? highWidth
							: highHeight;
					saveImage(maxResol);
					highResolAvailable = false;
				}
			});
			maxResolutionBtn.setBackgroundResource(0);
			maxResolutionBtn.setBackgroundColor(Color.GRAY);
			maxResolutionBtn.setTextColor(Color.parseColor("#FF282828"));
		} else {
			highResolutionBtn.setBackgroundResource(0);
			highResolutionBtn.setBackgroundColor(Color.GRAY);
			highResolutionBtn.setTextColor(Color.parseColor("#FF282828"));
		}
		final TextView normalResolutionBtn = (TextView) dialog
				.findViewById(R.id.btn_save_jpg);
		normalResolutionBtn.setText(getResources().getString(
				R.string.normal_resol));
		normalResolutionBtn.setTypeface(typeface);
		if (normalResolAvailable) {
			normalResolutionBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					int maxResol = (normalWidth > normalHeight) ? normalWidth
							: normalHeight;
					saveImage(maxResol);
					normalResolAvailable = false;
				}
			});
			maxResolutionBtn.setBackgroundResource(0);
			maxResolutionBtn.setBackgroundColor(Color.GRAY);
			maxResolutionBtn.setTextColor(Color.parseColor("#FF282828"));
		} else {
			normalResolutionBtn.setBackgroundResource(0);
			normalResolutionBtn.setBackgroundColor(Color.GRAY);
			normalResolutionBtn.setTextColor(Color.parseColor("#FF282828"));
		}
		dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
		dialog.show();
	}

	
	/**
	 * Works like savePng, but fills the background with white because JPEG has no alpha, so the
	 * erased areas come out white. It also stamps the watermark in the bottom-right corner unless
	 * ads are disabled in preferences.
	 */
	private void saveJpg(File outputFile, int textureResolution) {

		Bitmap originalImageScaleBitmap = null;
		Log.i("texting", "In saveJPGImage "+textureResolution);
		try {

			originalImageScaleBitmap = BitmapUtils.loadScaledBitmap(EraserActivity.sourceImage, this,
					textureResolution);

			float originalBmpWidth = originalImageScaleBitmap.getWidth();
			float originalBmpHeight = originalImageScaleBitmap.getHeight();
			float wBmpWidth = watermarkBitmap.getWidth();
			float wBmpHeight = watermarkBitmap.getHeight();
			// Both ratios are taken before any rescaling, so whichever side gets clamped, the
			// other one keeps the logo's proportions.
			float aspectRatioWm = wBmpWidth / wBmpHeight;
			float aspectRatio = wBmpHeight / wBmpWidth;

			resultBitmap = Bitmap.createScaledBitmap(resultBitmap,
					originalImageScaleBitmap.getWidth(),
					originalImageScaleBitmap.getHeight(), true);
			resultBitmap = BitmapUtils.combineBitmaps(originalImageScaleBitmap,
					resultBitmap);
			originalImageScaleBitmap.recycle();

			// Fits the watermark inside the image. For example, a 600x150 logo on a 400-wide image
			// becomes 400x100. Height is checked only when the width already fits.
			if (wBmpWidth > originalBmpWidth) {
				wBmpWidth = originalBmpWidth;
				wBmpHeight = wBmpWidth * aspectRatio;
				watermarkBitmap = Bitmap.createScaledBitmap(watermarkBitmap,
						(int) wBmpWidth, (int) wBmpHeight, false);
			} else if (wBmpHeight > originalBmpHeight) {
				wBmpHeight = originalBmpHeight;
				wBmpWidth = wBmpHeight * aspectRatioWm;
				watermarkBitmap = Bitmap.createScaledBitmap(watermarkBitmap,
						(int) wBmpWidth, (int) wBmpHeight, false);
			}

			Bitmap jpgBitmap = Bitmap.createBitmap(resultBitmap.getWidth(),
					resultBitmap.getHeight(), resultBitmap.getConfig());
			Canvas comboImage = new Canvas(jpgBitmap);

			// The white fill shows through wherever the combined bitmap is transparent.
			comboImage.drawColor(Color.WHITE);
			comboImage.drawBitmap(resultBitmap, 0, 0, null);
			// The watermark's top-left corner is placed so that its bottom-right corner meets the
			// image's bottom-right corner.
			if (!prefs.getBoolean("isAdsDisabled", false))
				comboImage.drawBitmap(watermarkBitmap, originalBmpWidth
						- watermarkBitmap.getWidth(), originalBmpHeight
						- watermarkBitmap.getHeight(), null);

			if (!outputFile.exists()) {
				outputFile.createNewFile();
			}

			try (FileOutputStream outputStream = new FileOutputStream(outputFile)) {
				jpgBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);

				outputStream.flush();
			}
			jpgBitmap.recycle();
			watermarkBitmap.recycle();

			saved = true;

			sendBroadcast(new Intent(
					Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(outputFile)));
			
		} catch (OutOfMemoryError ex) {
			ex.printStackTrace();
			Log.i("texting", "In OutOfMemoryError "+ex.getMessage());
		} catch (Throwable ex) {
			// saving failed; saved stays false
		} finally {
			Log.i("texting", "In Finally");
			try {
				if (originalImageScaleBitmap != null)
					originalImageScaleBitmap.recycle();
				if (seekBar.getProgress() == 0) {
					resultBitmap = EraserActivity.erasedBitmap;

				} else {
					resultBitmap = applyMask(EraserActivity.erasedBitmap, seekBar.getProgress());

				}

				
				// Applies the same 90% shrinking retry as savePng, this time for the JPG path.
				if (!normalResolAvailable && !saved && textureResolution > 1)
					saveJpg(outputFile, (int) (textureResolution * .9f));
			
			} catch (Exception e) {
				
				e.printStackTrace();
			}
			
		}
	}

	@Override
	public void onClick(View view) {
		// The back button closes the screen; the save button opens the save options.
		switch (view.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.save_image_btn:
			// saving image
			showSaveDialog();
			break;
		default:
			break;
		}

	}

	/**
	 * Sets up a full-screen layout and loads the mask from the source image at the erased bitmap's
	 * width. It picks the backdrop from EraserActivity.bgIndex and starts with the unfeathered
	 * erased bitmap as the result. If loading the mask throws, the error is only printed and
	 * maskBitmap stays null.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_feather);
		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		typeface = Typeface.createFromAsset(this.getAssets(), "cinzel-decorative-bold.ttf");

		tbgImage = (ImageView) findViewById(R.id.tbg_img);
		mainImage = (ImageView) findViewById(R.id.main_img);
		mainLayout = (RelativeLayout) findViewById(R.id.main_rel);
		logoLayout = (LinearLayout) findViewById(R.id.logo_ll);

		try {
			// Loading at the erased bitmap's width keeps the mask close to its size; applyMask
			// still rescales it exactly.
			maskBitmap = BitmapUtils.loadScaledBitmap(EraserActivity.sourceImage, this,
					EraserActivity.erasedBitmap.getWidth());
			resultBitmap = EraserActivity.erasedBitmap;

		} catch (Exception e) {
			e.printStackTrace();
		}

		// check screen resolution
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		int screenHeight = displayMetrics.heightPixels;
		screenWidth = displayMetrics.widthPixels;
		maxImageHeight = (screenHeight - (BitmapUtils.dpToPx(this, 105)));
		saveResolution = screenWidth;

		// set selected total background image resource
		final int bgRes;
		// Indexes 2 to 6 map to tbg1 to tbg5; 1 and any other value fall back to the transparent
		// pattern.
		if (EraserActivity.bgIndex == 1) {
			// set transparent background
			bgRes = R.drawable.bg_transparent;
		} else if (EraserActivity.bgIndex == 2) {
			bgRes = R.drawable.tbg1;
		} else if (EraserActivity.bgIndex == 3) {
			bgRes = R.drawable.tbg2;
		} else if (EraserActivity.bgIndex == 4) {
			bgRes = R.drawable.tbg3;
		} else if (EraserActivity.bgIndex == 5) {
			bgRes = R.drawable.tbg4;
		} else if (EraserActivity.bgIndex == 6) {
			bgRes = R.drawable.tbg5;
		} else {
			bgRes = R.drawable.bg_transparent;
		}

		// Posting defers the image setup until the layout's message queue runs, after
		// setContentView has attached the views.
		mainLayout.post(new Runnable() {
			@Override
			public void run() {
				tbgImage.setImageBitmap(BitmapUtils.decodeSampledBitmap(FeatherActivity.this, bgRes,
						screenWidth, maxImageHeight));
				mainImage.setImageBitmap(resultBitmap);
			}
		});

		// Lets the user drag the preview image around.
		mainImage.setOnTouchListener(new DragTouchListener().setTranslateEnabled(true));

		seekBar = (SeekBar) findViewById(R.id.seekbar);
		// Progress 0 matches the initial unfeathered resultBitmap set above.
		seekBar.setProgress(0);
		seekBar.setOnSeekBarChangeListener(new SmoothSeekListener());

		// set fonts
		((TextView) findViewById(R.id.headertext)).setTypeface(typeface);
		((TextView) findViewById(R.id.txt_smooth)).setTypeface(typeface);

	}

	/**
	 * Recycles the bitmaps this screen holds and nulls them, so the static resultBitmap does not
	 * keep a recycled bitmap reachable.
	 */
	@Override
	protected void onDestroy() {
		if (maskBitmap != null) {
			maskBitmap.recycle();
			maskBitmap = null;
		}
		if (watermarkBitmap != null) {
			watermarkBitmap.recycle();
			watermarkBitmap = null;
		}
		if (resultBitmap != null) {
			resultBitmap.recycle();
			resultBitmap = null;
		}
		super.onDestroy();
	}

}
