/*
 * Shows the finished bitmap from Util.mBitmapSave and lets the user save it as a PNG on external
 * storage, either only saving it or also offering it through a system share chooser. Each of the
 * four buttons shows the progress dialog and starts a worker thread that calls storeImage.
 * storeImage asks getOutputMediaFile for a fresh timestamped file, writes the bitmap to it,
 * registers it with MediaStore and returns a file Uri, which goes into the shared uri field. At
 * creation, checkInApp queries owned in-app products, sets the static PurchaseVariable flags and
 * loads ads unless the all-products flag ends up set. onDestroy disposes the billing helper that
 * checkInApp created.
 */
package com.syratia;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.syratia.inapp.IabHelper;
import com.syratia.inapp.IabResult;
import com.syratia.inapp.Inventory;
import com.syratia.utils.PurchaseVariable;
import com.syratia.utils.Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class ShareActivity extends AppCompatActivity {
    /**
     * Only the reference is read from Util.mBitmapSave, once in onCreate, so reassigning that
     * static field later has no effect here, while changes to the same bitmap object do.
     */
    Bitmap result = null;
    LinearLayout llGallery = null;
    LinearLayout llFacebook = null;
    LinearLayout llInstagram = null;
    LinearLayout llWhatshapp = null;
    private IabHelper mHelper;
    private ProgressDialog progressBar;
    private double startTime;
    private ImageView iv_backarrow = null;
    /**
     * Starts as the SyraTia folder path; getOutputMediaFile overwrites it with the full path of
     * the newest file, which the gallery toast then shows.
     */
    private String path;
    /**
     * Last value returned by storeImage, written by whichever worker thread finished most
     * recently; null when a save failed.
     */
    Uri uri;

    /**
     * Opens EditActivity as a new activity on the stack instead of finishing this one.
     */
    class BackArrowClickListener implements View.OnClickListener {
        public void onClick(View view) {
            ShareActivity.this.startActivity(new Intent(ShareActivity.this, EditActivity.class));
        }
    }

    class GalleryClickListener implements View.OnClickListener {

        /**
         * Runs storeImage off the UI thread so that compressing and writing the PNG does not block
         * the click, then posts the toast back to the UI thread because a toast must be shown from
         * there.
         */
        class SaveImageThread extends Thread {
            public void run() {
                ShareActivity.this.uri = ShareActivity.this.storeImage();
                ShareActivity.this.progressBar.dismiss();
                ShareActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        // A failed save only closes the dialog; the reason is in the log line
                        // written by storeImage.
                        if (ShareActivity.this.uri != null) {
                            Toast.makeText(ShareActivity.this, "Logo Saved to Gallery \n" + ShareActivity.this.path, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }

        /**
         * The dialog is shown before the thread starts, so the dismiss call in run always comes
         * after this show call.
         */
        public void onClick(View view) {
            ShareActivity.this.progressBar.show();
            new SaveImageThread().start();
        }
    }

    class WhatsappClickListener implements View.OnClickListener {

        class ShareImageThread extends Thread {
            ShareImageThread() {
            }

            public void run() {
                ShareActivity.this.uri = ShareActivity.this.storeImage();
                ShareActivity.this.progressBar.dismiss();
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_STREAM, ShareActivity.this.uri);
                shareIntent.setType("image/*");
                ShareActivity.this.startActivity(Intent.createChooser(shareIntent, "Share"));
            }
        }

        public void onClick(View view) {
            ShareActivity.this.progressBar.show();
            new ShareImageThread().start();
        }
    }

    class InstagramClickListener implements View.OnClickListener {

        /**
         * Same save-then-share sequence as the llWhatshapp thread, with the chooser titled
         * "Share".
         */
        class ShareImageThread extends Thread {
            ShareImageThread() {
            }

            public void run() {
                ShareActivity.this.uri = ShareActivity.this.storeImage();
                ShareActivity.this.progressBar.dismiss();
                Intent i = new Intent();
                i.setAction(Intent.ACTION_SEND);
                i.putExtra(Intent.EXTRA_STREAM, ShareActivity.this.uri);
                i.setType("image/*");
                ShareActivity.this.startActivity(Intent.createChooser(i, "Share"));
            }
        }

        public void onClick(View view) {
            ShareActivity.this.progressBar.show();
            new ShareImageThread().start();
        }
    }

    class FacebookClickListener implements View.OnClickListener {

        /**
         * Same save-then-share sequence as the other share threads, with the chooser titled "Share
         * to".
         */
        class ShareImageThread extends Thread {
            ShareImageThread() {
            }

            public void run() {
                ShareActivity.this.uri = ShareActivity.this.storeImage();
                ShareActivity.this.progressBar.dismiss();
                Intent i = new Intent();
                i.setAction(Intent.ACTION_SEND);
                i.putExtra(Intent.EXTRA_STREAM, ShareActivity.this.uri);
                i.setType("image/*");
                ShareActivity.this.startActivity(Intent.createChooser(i, "Share to"));
            }
        }

        public void onClick(View view) {
            ShareActivity.this.progressBar.show();
            new ShareImageThread().start();
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        // A window feature has to be requested before content is set, which is why this comes
        // before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.iv_backarrow = (ImageView) findViewById(R.id.iv_backarrow);
        this.iv_backarrow.setOnClickListener(new BackArrowClickListener());
        this.startTime = System.currentTimeMillis();
        this.llGallery = (LinearLayout) findViewById(R.id.ll_gallery);
        this.llFacebook = (LinearLayout) findViewById(R.id.ll_facebook);
        this.llInstagram = (LinearLayout) findViewById(R.id.ll_instagram);
        this.llWhatshapp = (LinearLayout) findViewById(R.id.ll_whatshapp);
        this.progressBar = new ProgressDialog(this);
        this.progressBar.setMessage("Saving...");
        this.progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Initial value only; every save replaces it with the path of the written file.
        this.path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/SyraTia";
        this.llGallery.setOnClickListener(new GalleryClickListener());
        this.llWhatshapp.setOnClickListener(new WhatsappClickListener());
        this.llInstagram.setOnClickListener(new InstagramClickListener());
        this.llFacebook.setOnClickListener(new FacebookClickListener());
        // storeImage compresses whatever bitmap this reference holds when a button is clicked.
        this.result = Util.mBitmapSave;
        // Ads are not loaded here; whether they load depends on the purchase query that checkInApp
        // starts.
        checkInApp();
    }

    /**
     * Initializes Mobile Ads with the app id from string resources and loads a default request
     * into the banner view. It is called only from checkInApp's UI-thread runnable.
     */
    public void admobBanner() {
        MobileAds.initialize(this, getString(R.string.admob_id));
        AdRequest mAdRequest = new AdRequest.Builder().build();
        ((AdView) findViewById(R.id.adViewShareAcitivy)).loadAd(mAdRequest);
    }

    /**
     * Builds a new interstitial on each call and shows it from onAdLoaded, so it appears as soon
     * as loading finishes. A failed load is only logged.
     */
    public void InterstitialAdShow() {
        final InterstitialAd mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.admob_interstitial_id));
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdLoaded() {
                super.onAdLoaded();
                Log.d("mInterstitialAd", "mInterstitialAd success to load");
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }
            }

            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                Log.d("mInterstitialAd", "mInterstitialAd failed to load");
            }
        });
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
    }

    private Uri storeImage() {
        File pictureFile = getOutputMediaFile();
        if (pictureFile == null) {
            Log.d("Error", "Error creating media file, check storage permissions: ");
            return null;
        }
        try {
            FileOutputStream fos = new FileOutputStream(pictureFile);
            this.result.compress(Bitmap.CompressFormat.PNG, 90, fos);
            fos.close();
        } catch (FileNotFoundException e) {
            Log.d("Error", "File not found: " + e.getMessage());
            return null;
        } catch (IOException e) {
            Log.d("Error", "Error accessing file: " + e.getMessage());
            return null;
        }
        // Registers the file with MediaStore so that gallery apps list it. The content Uri
        // returned by insert is dropped, and the plain file Uri is returned instead.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, "Thumbnail");
        values.put(MediaStore.Images.Media.DESCRIPTION, "Thumbnail");
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        // The bucket id is the hash of the lowercased full file path, and the bucket name is the
        // lowercased file name.
        values.put(MediaStore.Images.Media.BUCKET_ID, pictureFile.toString().toLowerCase(Locale.US).hashCode());
        values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, pictureFile.getName().toLowerCase(Locale.US));
        values.put(MediaStore.Images.Media.DATA, pictureFile.getAbsolutePath());
        getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return Uri.fromFile(pictureFile);
    }

    /**
     * Names the file PE_ plus a day, month, year, hour, minute, second and millisecond stamp, then
     * .png, so names are unique only down to the millisecond. As a side effect it sets path, which
     * the gallery toast reads.
     */
    private File getOutputMediaFile() {
        String file_path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/SyraTia";
        File mediaStorageDir = new File(file_path);
        // Because exists() short-circuits, mkdirs runs only when the folder is missing; null is
        // returned only when the folder is missing and cannot be created.
        if (mediaStorageDir.exists() || mediaStorageDir.mkdirs()) {
            File mediaFile = new File(mediaStorageDir.getPath() + File.separator + "PE_" + new SimpleDateFormat("ddMMyyyy_HHmmssSSS").format(new Date()) + ".png");
            this.path = mediaFile.getAbsolutePath();
            return mediaFile;
        }
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // dispose can throw IabAsyncInProgressException while an async billing call is running.
        // That exception is only printed, and mHelper is cleared in either case; the inventory
        // callback checks mHelper before it touches any results.
        if (this.mHelper != null) {
            try {
                this.mHelper.dispose();
            } catch (IabHelper.IabAsyncInProgressException e) {
                e.printStackTrace();
            }
        }
        this.mHelper = null;
    }

    // Looks up owned in-app products and shows ads only when the all-products item is not owned.
    private void checkInApp() {
        // The helper gets the app's key from a string resource. startSetup reports back
        // asynchronously to the listener below.
        this.mHelper = new IabHelper(this, getString(R.string.base64_encoded));
        this.mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                // On a failed setup the method returns before querying, so no flags are set and no
                // ads are loaded.
                if (result.isSuccess()) {
                    Log.d("IN APP", "In-app Billing Success =" + result.getMessage());
                } else {
                    Log.d("IN APP", "In-app Billing failed: " + result);
                    return;
                }
                Log.d("IN APP", "Setup successful.");
                try {
                    ArrayList<String> additionalSkuList = new ArrayList<>();
                    additionalSkuList.add("com.syratia.watermark_iap");
                    additionalSkuList.add("com.syratia.filter_iap");
                    additionalSkuList.add("com.syratia.sticker_iap");
                    additionalSkuList.add("com.syratia.font_iap");
                    additionalSkuList.add("com.syratia.allproduct_iap");
                    // The true argument asks for product details as well as purchases, covering
                    // the five SKUs listed.
                    ShareActivity.this.mHelper.queryInventoryAsync(true, additionalSkuList, null, new IabHelper.QueryInventoryFinishedListener() {
                        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                            // mHelper is null once onDestroy has run. A failed query also sets no
                            // flags and loads no ads.
                            if (ShareActivity.this.mHelper != null && !result.isFailure()) {
                                // The flags are only ever set to true here and never cleared, so a
                                // flag set earlier in the process stays set.
                                if (inventory.hasPurchase("com.syratia.watermark_iap")) {
                                    Log.d("WATERMARK_IAP", "WATERMARK_IAP=" + "com.syratia.watermark_iap");
                                    PurchaseVariable.watermark_iap = true;
                                }
                                if (inventory.hasPurchase("com.syratia.filter_iap")) {
                                    Log.d("FILTER_IAP", "FILTER_IAP=" + "com.syratia.filter_iap");
                                    PurchaseVariable.filter_iap = true;
                                }
                                if (inventory.hasPurchase("com.syratia.sticker_iap")) {
                                    Log.d("STICKER_IAP", "STICKER_IAP=" + "com.syratia.sticker_iap");
                                    PurchaseVariable.sticker_iap = true;
                                }
                                if (inventory.hasPurchase("com.syratia.font_iap")) {
                                    Log.d("FONT_IAP", "FONT_IAP=" + "com.syratia.font_iap");
                                    PurchaseVariable.font_iap = true;
                                }
                                // Owning the all-products item turns on every individual flag, so
                                // adapters that check a single flag such as font_iap or
                                // sticker_iap unlock as well.
                                if (inventory.hasPurchase("com.syratia.allproduct_iap")) {
                                    PurchaseVariable.watermark_iap = true;
                                    PurchaseVariable.filter_iap = true;
                                    PurchaseVariable.allproduct_iap = true;
                                    PurchaseVariable.sticker_iap = true;
                                    PurchaseVariable.font_iap = true;
                                    Log.d("PurchaseVariable", "PurchaseVariable.ALLPRODUCT_IAP=" + "com.syratia.allproduct_iap");
                                }
                                // The ad calls are posted to the UI thread because both of them
                                // touch views.
                                ShareActivity.this.runOnUiThread(new Runnable() {
                                    public void run() {
                                        if (!PurchaseVariable.allproduct_iap) {
                                            ShareActivity.this.admobBanner();
                                            ShareActivity.this.InterstitialAdShow();
                                        }
                                    }
                                });
                            }
                        }
                    });
                } catch (IabHelper.IabAsyncInProgressException e) {
                    // Thrown when another async billing operation is already running; the only
                    // result is a log line.
                    Log.d("Error", "IabHelper=" + e.getMessage());
                }
            }
        });
    }
}
