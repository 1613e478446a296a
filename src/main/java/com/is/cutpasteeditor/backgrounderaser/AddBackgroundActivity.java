/*
 * Lets the user place a chosen background behind the image held in FeatherActivity.resultBitmap,
 * then saves the combined view as a PNG and opens ShareActivity with its path. onCreate measures
 * the usable screen area, wires every button, and posts a start-up task that shows a random
 * bundled background and makes the foreground image draggable. Each background source (one of 25
 * bundled pictures, a gallery pick, a camera shot or a solid colour) ends by resizing
 * canvasLayout, so that a later capture matches what is shown. Saving captures canvasLayout on the
 * UI thread, writes the file on a worker thread, and reports the result through savedPath once the
 * progress dialog is dismissed. The "isAdsDisabled" preference decides whether the banner loads,
 * how much height is reserved, and whether a watermark is added on save.
 */
package com.is.cutpasteeditor.backgrounderaser;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.ps.backgroundchanger.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import yuku.ambilwarna.AmbilWarnaDialog;

public class AddBackgroundActivity extends Activity {

    /**
     * Static, so every instance of this activity shares it. It is set on each save, and onDestroy
     * recycles and clears it.
     */
    public static Bitmap savedBitmap;
    /**
     * Points to the same bitmap as savedBitmap right after capture. The save worker compares the
     * watermark result against it to decide whether to recycle it.
     */
    private Bitmap originalBitmap;

    AdView adView;
    /**
     * The background currently shown in imageView. Each new background replaces it, and onDestroy
     * recycles the last one.
     */
    private Bitmap currentBitmap;
    SharedPreferences prefs;
    private ImageView imageView, erasedImageView;
    private RelativeLayout canvasLayout, mainLayout;
    /**
     * Set once in onCreate and used as the bound passed to BitmapUtils.scaleToFit for every
     * background source.
     */
    private int availableWidth, availableHeight;
    /**
     * Request codes that let onActivityResult tell a camera result from a gallery result.
     */
    private static final int CAMERA_REQUEST = 9062, PICK_REQUEST = 9072;
    private Button button1, button2, button3, button4,
            button5, button6, button7, button8, button9, button10,
            button11, button12, button13, button14, button15, button16,
            button17, button18, button19, button20, button21, button22,
            button23, button24, button25, colorBackButton, galleryButton, cameraButton;
    /**
     * Colour the picker opens with. It starts as white and is updated each time a colour is
     * confirmed.
     */
    private int selectedColor = Color.WHITE;
    /**
     * Camera output file. It is kept so that onDestroy can delete it.
     */
    private File tempFile = null;
    /**
     * Written by the save worker thread and read by SaveDismissListener on the UI thread. A null
     * value there means the save failed.
     */
    private String savedPath;
    /**
     * Kept because the camera result is read from this URI, not from the returned Intent.
     */
    Uri photoUri;

    //-----------------------------Camera------------------------------
    public void capturePhoto() {

        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The same file name is reused for every capture, so each shot overwrites the last one.
        tempFile = new File(Environment.getExternalStorageDirectory(), "temp1.jpg");
        try {
            // createNewFile only returns false when the file already exists, which is harmless
            // here because the camera overwrites it.
            tempFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (tempFile != null) {
            photoUri = Uri.fromFile(tempFile);
            // EXTRA_OUTPUT asks the camera app to write the full image to this URI. The
            // CAMERA_REQUEST branch of onActivityResult reads it back from photoUri.
            i.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            startActivityForResult(i, CAMERA_REQUEST);
        }
    }

    //----------------------------Gallery-------------------------------------
    public void pickImage() {

        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_PICK);
        startActivityForResult(Intent.createChooser(intent,
                getString(R.string.select_picture)), PICK_REQUEST);
    }

    //-------------------------On Activity Result--------------------------------
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {

        // A cancelled or failed result is ignored, so the current background stays.
        if (resultCode == RESULT_OK) {

            if (requestCode == PICK_REQUEST) {

                try {

                    // The picked item's URI comes from data.getData(), and the width of mainLayout
                    // is passed as the size argument to the loader.
                    this.currentBitmap = BitmapUtils.loadScaledBitmap(
                            data.getData(), this, mainLayout.getWidth());
                    if (this.currentBitmap == null) {
                        // Turning a null bitmap into an exception sends it down the same catch
                        // path as any other load failure, which shows the import_error toast.
                        throw new Exception();
                    }

                    this.currentBitmap = BitmapUtils.scaleToFit(currentBitmap,
                            availableWidth,
                            availableHeight);
                    imageView.setImageBitmap(currentBitmap);
                    // canvasLayout is resized to exactly the bitmap so that captureLayout later
                    // saves the image area and not the whole screen.
                    canvasLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                            currentBitmap.getWidth(), currentBitmap.getHeight()));
                    // Transparent removes any colour set earlier with the picker, so only the
                    // picture shows.
                    canvasLayout.setBackgroundColor(Color.TRANSPARENT);

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(this,
                            this.getResources().getString(R.string.import_error),
                            Toast.LENGTH_SHORT).show();
                }
            }

            if (requestCode == CAMERA_REQUEST) {

                try {
                    // The camera wrote to photoUri, so that URI is loaded instead of anything in
                    // data.
                    currentBitmap = BitmapUtils.loadScaledBitmap(photoUri,
                            this, mainLayout.getWidth());
                    if (currentBitmap == null) {
                        throw new Exception();
                    }
                    currentBitmap = BitmapUtils.scaleToFit(currentBitmap, availableWidth, availableHeight);

                    imageView.setImageBitmap(currentBitmap);
                    canvasLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                            currentBitmap.getWidth(), currentBitmap.getHeight()));
                    canvasLayout.setBackgroundColor(Color.TRANSPARENT);
                    // Forces a redraw of canvasLayout after its size and background change.
                    canvasLayout.invalidate();

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(this,
                            this.getResources().getString(R.string.import_error),
                            Toast.LENGTH_SHORT).show();
                }


            }


        }
    }

    //-------------------------Create View--------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_background);

        // The "isAdsDisabled" key read here is also checked in onResume and when saving.
        prefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        adView = (AdView) findViewById(R.id.adView);

        // When ads are not disabled the banner is requested, and it is hidden when there is no
        // connection. When ads are disabled it is left alone here, and onResume hides it.
        if (!prefs.getBoolean("isAdsDisabled", false)) {
            adView.loadAd(new AdRequest.Builder().build());
            if (!isNetworkAvailable()) {
                adView.setVisibility(View.GONE);
            }
        }


        canvasLayout = (RelativeLayout) findViewById(R.id.rel);
        mainLayout = (RelativeLayout) findViewById(R.id.main_rel);

        colorBackButton = (Button) findViewById(R.id.colorback);
        cameraButton = (Button) findViewById(R.id.cam1);
        galleryButton = (Button) findViewById(R.id.gal1);

        imageView = (ImageView) findViewById(R.id.image);
        erasedImageView = (ImageView) findViewById(R.id.erased_image);

        TextView headerTextView = (TextView) findViewById(R.id.headertext);
        // The header font is loaded from the app's assets by file name.
        headerTextView.setTypeface(Typeface.createFromAsset(getAssets(), "cinzel-decorative-bold.ttf"));

        button1 = (Button) findViewById(R.id.b1);
        button2 = (Button) findViewById(R.id.b2);
        button3 = (Button) findViewById(R.id.b3);
        button4 = (Button) findViewById(R.id.b4);
        button5 = (Button) findViewById(R.id.b5);
        button6 = (Button) findViewById(R.id.b6);
        button7 = (Button) findViewById(R.id.b7);
        button8 = (Button) findViewById(R.id.b8);
        button9 = (Button) findViewById(R.id.b9);
        button10 = (Button) findViewById(R.id.b10);
        button11 = (Button) findViewById(R.id.b11);
        button12 = (Button) findViewById(R.id.b12);
        button13 = (Button) findViewById(R.id.b13);
        button14 = (Button) findViewById(R.id.b14);
        button15 = (Button) findViewById(R.id.b15);
        button16 = (Button) findViewById(R.id.b16);
        button17 = (Button) findViewById(R.id.b17);
        button18 = (Button) findViewById(R.id.b18);
        button19 = (Button) findViewById(R.id.b19);
        button20 = (Button) findViewById(R.id.b20);
        button21 = (Button) findViewById(R.id.b21);
        button22 = (Button) findViewById(R.id.b22);
        button23 = (Button) findViewById(R.id.b23);
        button24 = (Button) findViewById(R.id.b24);
        button25 = (Button) findViewById(R.id.b25);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int height = displaymetrics.heightPixels;
        int width = displaymetrics.widthPixels;
        // The usable area is the screen size in pixels minus 2 dp of width and 107 dp of height,
        // both converted by BitmapUtils.dpToPx.
        availableWidth = width - BitmapUtils.dpToPx(this, 2);
        availableHeight = height - BitmapUtils.dpToPx(this, 107);

        // 50 dp more height is reserved only when the banner stays visible, that is, when there is
        // a connection and ads are not disabled, the same condition used above.
        if (this.isNetworkAvailable() && !prefs.getBoolean("isAdsDisabled", false)) {
            availableHeight -= BitmapUtils.dpToPx(this, 50);
        }

        // Posting defers the random background and the foreground setup until onCreate has
        // returned and the UI thread handles its queue.
        this.canvasLayout.post(new RandomBackgroundRunnable());

        this.colorBackButton.setOnClickListener(new ColorPickClickListener());
        this.cameraButton.setOnClickListener(new CameraClickListener());
        this.galleryButton.setOnClickListener(new PickImageClickListener());
        // Buttons 1 to 5 use named listener classes and 6 to 25 use anonymous ones. Each passes
        // its own b-numbered drawable to loadBackground.
        this.button1.setOnClickListener(new Background1ClickListener());
        this.button2.setOnClickListener(new Background2ClickListener());
        this.button3.setOnClickListener(new Background3ClickListener());
        this.button4.setOnClickListener(new Background4ClickListener());
        this.button5.setOnClickListener(new Background5ClickListener());
        this.button6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadBackground(R.drawable.b6);
            }
        });
        this.button7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadBackground(R.drawable.b7);
            }
        });
        this.button8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadBackground(R.drawable.b8);
            }
        });
        this.button9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadBackground(R.drawable.b9);
            }
        });
        this.button10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadBackground(R.drawable.b10);
            }
        });
        this.button11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadBackground(R.drawable.b11);
            }
        });
        this.button12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadBackground(R.drawable.b12);
            }
        });
        this.button13.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadBackground(R.drawable.b13);
            }
        });
        this.button14.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadBackground(R.drawable.b14);
            }
        });

        this.button15.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadBackground(R.drawable.b15);
            }
        });

        this.button16.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadBackground(R.drawable.b16);
            }
        });

        this.button17.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadBackground(R.drawable.b17);
            }
        });

        this.button18.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadBackground(R.drawable.b18);
            }
        });

        this.button19.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadBackground(R.drawable.b19);
            }
        });

        this.button20.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadBackground(R.drawable.b20);
            }
        });

        this.button21.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadBackground(R.drawable.b21);
            }
        });

        this.button22.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadBackground(R.drawable.b22);
            }
        });

        this.button23.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadBackground(R.drawable.b23);
            }
        });

        this.button24.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadBackground(R.drawable.b24);
            }
        });

        this.button25.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadBackground(R.drawable.b25);
            }
        });


        // Back finishes the activity without saving anything.
        this.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        this.findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                // The capture happens on the UI thread, because it draws views. savedBitmap and
                // originalBitmap then refer to the same bitmap.
                AddBackgroundActivity.savedBitmap = captureLayout(canvasLayout);
                originalBitmap = savedBitmap;

                final ProgressDialog progressDialog = ProgressDialog.show(AddBackgroundActivity.this, "", getString(R.string.save_image_), true);
                // The dialog cannot be cancelled, so the only way it closes is the worker's
                // dismiss call, and that is what triggers SaveDismissListener.
                progressDialog.setCancelable(false);

                // Writes the image on a worker thread; the dialog's dismissal opens the share screen
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The path stays null unless this save writes the file.
                        savedPath = null;
                        try {

                            Bitmap finalSavedBitmap = null;
                            // With ads disabled the capture is saved as it is. Otherwise the
                            // result of BitmapUtils.addWatermark is saved.
                            if (prefs.getBoolean("isAdsDisabled", false)) {
                                finalSavedBitmap = AddBackgroundActivity.savedBitmap;
                            } else {
                                finalSavedBitmap = BitmapUtils.addWatermark(AddBackgroundActivity.savedBitmap, originalBitmap);
                            }

                            // The capture is recycled only when the watermark step returned a
                            // different bitmap. With ads disabled both references are the same
                            // object, and recycling it would break the compress call below.
                            if (finalSavedBitmap != originalBitmap) {
                                originalBitmap.recycle();
                            }

                            // The folder is created only when missing. If mkdirs fails, savedPath
                            // stays null, a toast is shown, and the dismissal then also reports
                            // the save error.
                            File sddir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "/Ultimate Background Eraser");
                            if (!sddir.exists() && !sddir.mkdirs()) {
                                Log.d("", "Can't create directory to save image.");
                                // A toast needs the UI thread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(getApplicationContext(), "Can't create directory to save image.", Toast.LENGTH_LONG).show();
                                    }
                                });
                            } else {

                                // The current time in milliseconds gives each save its own file
                                // name, unless two saves land in the same millisecond.
                                savedPath = sddir.getPath() + File.separator + "Photo_" + System.currentTimeMillis() + ".png";
                                File imageFile = new File(savedPath);

                                try {
                                    if (!imageFile.exists()) {
                                        imageFile.createNewFile();
                                    }

                                    // Try-with-resources closes the stream even if compress
                                    // throws. PNG is lossless, so the quality value of 100 has no
                                    // effect.
                                    try (FileOutputStream out = new FileOutputStream(imageFile)) {
                                        finalSavedBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                                        out.flush();
                                    }

                                    // The written bitmap is no longer needed once the file is
                                    // complete.
                                    finalSavedBitmap.recycle();
                                    // The media scanner broadcast asks the system to index the new
                                    // file so that gallery apps can find it.
                                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(imageFile)));

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // Any failure while writing clears the path, so the dismiss
                                    // listener shows error_on_save instead of opening the share
                                    // screen.
                                    savedPath = null;
                                }

                                // The one-second pause keeps the progress dialog on screen before
                                // dismissing it. Dismissal is what runs SaveDismissListener, which
                                // opens the share screen or tells of a failed save.
                                Thread.sleep(1000);

                            }
                        } catch (Exception e) {

                        }
                        // Reached on success and on failure alike, because the outer catch
                        // swallows every exception, so the dialog always closes.
                        progressDialog.dismiss();
                    }
                }).start();

                // The listener is attached after the worker thread starts. It only fires once the
                // worker's dismiss, posted from that thread, runs on this one after this line.
                progressDialog.setOnDismissListener(new SaveDismissListener());
            }

            // Runs on the UI thread once the dialog closes. It reads savedPath only after the
            // worker has set it.
            class SaveDismissListener implements DialogInterface.OnDismissListener {

                @Override
                public void onDismiss(DialogInterface dialog) {

                    if (savedPath == null) {
                        Toast.makeText(getApplicationContext(), getString(R.string.error_on_save), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Toast.makeText(getApplicationContext(), getString(R.string.saved) + " " + savedPath, Toast.LENGTH_SHORT).show();
                    // ShareActivity receives the saved file's path under "path", plus the boolean
                    // "fromAddBackground".
                    Intent shareActivityIntent = new Intent(AddBackgroundActivity.this, ShareActivity.class);
                    shareActivityIntent.putExtra("path", savedPath);
                    shareActivityIntent.putExtra("fromAddBackground", true);
                    startActivity(shareActivityIntent);
                }
            }
        });


    }

    class ColorPickClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The picker opens on the last confirmed colour, which is white on first use.
            AmbilWarnaDialog picker = new AmbilWarnaDialog(AddBackgroundActivity.this, selectedColor, new ColorPickedListener());
            picker.show();
        }

        class ColorPickedListener implements AmbilWarnaDialog.OnAmbilWarnaListener {

            /**
             * Cancelling keeps the current background and colour.
             */
            @Override
            public void onCancel(AmbilWarnaDialog dialog) {

            }

            @Override
            public void onOk(AmbilWarnaDialog dialog, int color) {

                // The confirmed colour becomes the background, canvasLayout fills its parent, and
                // the picture is cleared. A save then captures the colour behind the foreground
                // image at full layout size.
                canvasLayout.setBackgroundColor(color);
                selectedColor = color;
                canvasLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));

                imageView.setImageBitmap(null);
            }
        }


    }

    class CameraClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            capturePhoto();
        }
    }

    class PickImageClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            pickImage();
        }
    }

    class Background1ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            loadBackground(R.drawable.b1);
        }
    }

    class Background2ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            loadBackground(R.drawable.b2);
        }
    }

    class Background3ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            loadBackground(R.drawable.b3);
        }
    }

    class Background4ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            loadBackground(R.drawable.b4);
        }
    }

    class Background5ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            loadBackground(R.drawable.b5);
        }
    }

    /**
     * Shared by every bundled-background button and by the random choice at start-up. It decodes
     * the resource, fits it to availableWidth by availableHeight, and sizes canvasLayout to the
     * result.
     */
    private void loadBackground(int resId) {

        try {

            currentBitmap = BitmapFactory.decodeResource(getResources(), resId);
            currentBitmap = BitmapUtils.scaleToFit(currentBitmap, availableWidth, availableHeight);

            // If decoding or fitting yields null, nothing changes and the previous background
            // stays.
            if (currentBitmap != null) {

                imageView.setImageBitmap(currentBitmap);
                canvasLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                        currentBitmap.getWidth(), currentBitmap.getHeight()));
                canvasLayout.setBackgroundColor(Color.TRANSPARENT);
            }

        } catch (NullPointerException e) {
            e.printStackTrace();
            // A NullPointerException during decoding or fitting falls back to the b1 drawable.
            loadBackground(R.drawable.b1);
        }

    }

    /**
     * The layout must already have a nonzero width and height, because Bitmap.createBitmap rejects
     * a zero size.
     */
    private Bitmap captureLayout(RelativeLayout canvasLayout) {
        try {
            Bitmap layoutBitmap = Bitmap.createBitmap(canvasLayout.getWidth(),
                    canvasLayout.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(layoutBitmap);
            // draw renders the layout's background and all its children, including both image
            // views, into the new bitmap.
            canvasLayout.draw(canvas);
            // The value returned is whatever BitmapUtils.trimBitmap gives for the full-layout
            // bitmap.
            layoutBitmap = BitmapUtils.trimBitmap(layoutBitmap);
            return layoutBitmap;
        } finally {
            // The finally block runs whether or not the capture throws.
            canvasLayout.destroyDrawingCache();
        }

    }

    @Override
    protected void onDestroy() {

        // Each bitmap is recycled and its reference cleared. savedBitmap is static, so clearing it
        // stops the next instance of the activity from seeing a recycled bitmap.
        if (savedBitmap != null) {
            savedBitmap.recycle();
            savedBitmap = null;
        }

        if (currentBitmap != null) {
            currentBitmap.recycle();
            currentBitmap = null;
        }
        if (originalBitmap != null) {
            originalBitmap.recycle();
            originalBitmap = null;
        }


        // Removes the camera's temp1.jpg, if one was ever created, when the screen closes.
        if (tempFile != null && tempFile.exists()) {
            tempFile.delete();
        }
        super.onDestroy();
    }

    /**
     * Returns true only when there is an active network and it reports itself connected. No active
     * network gives false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so the banner is hidden whenever the preference is set on
        // return to this screen.
        if (prefs.getBoolean("isAdsDisabled", false)) {
            adView.setVisibility(View.GONE);
        }
    }

    /**
     * Posted from onCreate to canvasLayout. It then posts again through mainLayout, so the real
     * work runs one more turn of the UI queue later.
     */
    class RandomBackgroundRunnable implements Runnable {

        @Override
        public void run() {

            mainLayout.post(new RandomBackgroundPostRunnable());
        }

        class RandomBackgroundPostRunnable implements Runnable {
            @Override
            public void run() {
                // Math.random() is in [0, 1), so the expression is in [1, 26) and the cast gives 1
                // to 25. For example, 0.5 gives 13.5, which becomes "b13".
                String drawable = "b" + (int) (Math.random() * 25 + 1);
                // The drawable id is looked up by that name in this app's package and passed to
                // loadBackground.
                int drawableId = getResources().getIdentifier(drawable, "drawable", getPackageName());
                loadBackground(drawableId);

                // Shows FeatherActivity.resultBitmap in front of the background. Its touch handler
                // is a DragTouchListener with scaling enabled and a minimum scale of 0.1.
                erasedImageView.setImageBitmap(FeatherActivity.resultBitmap);
                erasedImageView.setOnTouchListener(new DragTouchListener()
                        .setScaleEnabled(true)
                        .setMinimumScale(0.1f));

            }
        }


    }
}
