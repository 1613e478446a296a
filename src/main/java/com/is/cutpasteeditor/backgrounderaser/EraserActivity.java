package com.is.cutpasteeditor.backgrounderaser;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ps.backgroundchanger.R;

/**
 * The eraser screen: the picked image, fitted to the screen, loses its pixels under the finger.
 * Done hands the result on to FeatherActivity through the static fields.
 */
public class EraserActivity extends Activity {

	/**
	 * Shared with FeatherActivity. Each onCreate overwrites sourceImage.
	 */
	public static Uri sourceImage;
	public static Bitmap erasedBitmap;
	// 1 is the transparent background, 2 to 6 are tbg1 to tbg5.
	public static int bgIndex = 1;
	private static final int[] BACKGROUNDS = {R.drawable.bg_transparent, R.drawable.tbg1,
			R.drawable.tbg2, R.drawable.tbg3, R.drawable.tbg4, R.drawable.tbg5};

	private Bitmap bitmap;
	private Canvas canvas;
	private Paint erasePaint;
	private ImageView imageView, tbgImage;
	private float lastX, lastY;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_eraser);
		((TextView) findViewById(R.id.headertext)).setTypeface(
				Typeface.createFromAsset(getAssets(), "cinzel-decorative-bold.ttf"));

		// The header and the background button take 105dp; the image fits in the rest.
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		int width = displayMetrics.widthPixels;
		// Example: a 1080x1920 screen at density 3 leaves 1080x1605 for the image.
		int height = displayMetrics.heightPixels - BitmapUtils.dpToPx(this, 105);

		sourceImage = getIntent().getData();
		try {
			// A null from loadScaledBitmap makes scaleToFit throw, so the catch below also covers
			// an image that doesn't decode.
			bitmap = BitmapUtils.loadScaledBitmap(sourceImage, this, Math.max(width, height));
			// The copy is mutable and has an alpha channel. The Canvas needs the first, and CLEAR
			// needs the second to leave transparency.
			bitmap = BitmapUtils.scaleToFit(bitmap, width, height).copy(Bitmap.Config.ARGB_8888, true);
		} catch (Exception e) {
			// No image, one that can't be read, or one that doesn't decode.
			e.printStackTrace();
			Toast.makeText(this, getString(R.string.import_error), Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		canvas = new Canvas(bitmap);
		erasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// CLEAR turns every pixel under the stroke fully transparent, whatever its colour.
		erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		erasePaint.setStyle(Paint.Style.STROKE);
		erasePaint.setStrokeCap(Paint.Cap.ROUND);
		erasePaint.setStrokeJoin(Paint.Join.ROUND);
		// The brush is 20dp wide in bitmap pixels, which match view pixels.
		erasePaint.setStrokeWidth(BitmapUtils.dpToPx(this, 20));

		imageView = (ImageView) findViewById(R.id.image);
		tbgImage = (ImageView) findViewById(R.id.tbg_img);
		// The view is the bitmap's size, so a touch point is a pixel.
		ViewGroup.LayoutParams params = imageView.getLayoutParams();
		params.width = bitmap.getWidth();
		params.height = bitmap.getHeight();
		imageView.setImageBitmap(bitmap);
		imageView.setOnTouchListener(new EraseTouchListener());
		showBackground();

		findViewById(R.id.btn_bg).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cycles 1, 2, …, 6 and back to 1: 6 % 6 + 1 = 1. bgIndex is static, so the choice
				// carries over to the next eraser screen.
				bgIndex = bgIndex % BACKGROUNDS.length + 1;
				showBackground();
			}
		});
		findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A copy, as FeatherActivity recycles what it is handed when it closes.
				erasedBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
				startActivity(new Intent(EraserActivity.this, FeatherActivity.class));
			}
		});
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void showBackground() {
		// bgIndex counts from 1, the array from 0.
		tbgImage.setImageResource(BACKGROUNDS[bgIndex - 1]);
	}

	/** Clears the pixels along the finger's path with a round brush. */
	class EraseTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			float x = event.getX(), y = event.getY();
			switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					lastX = x;
					lastY = y;
					// fall through: a tap erases a dot
				case MotionEvent.ACTION_MOVE:
					// Drawing from the last point joins fast moves without gaps. On a down both
					// points match, and the round cap leaves a dot.
					canvas.drawLine(lastX, lastY, x, y, erasePaint);
					lastX = x;
					lastY = y;
					// The bitmap changed under the view without a new setImageBitmap, so the view
					// must be redrawn by hand.
					imageView.invalidate();
					break;
				default:
					break;
			}
			return true;
		}
	}
}
