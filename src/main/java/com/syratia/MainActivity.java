/*
 * Launch screen that starts crash reporting, Remote Config and analytics, then checks in-app
 * purchases to decide whether a banner ad is shown. onCreate starts two asynchronous jobs: a
 * Remote Config fetch that may copy the ReviewPrompt value into PurchaseVariable, and billing
 * setup that queries owned products and sets the static PurchaseVariable flags. The Create button
 * goes through a storage-permission check, with a rationale dialog when access is missing, to
 * EditActivity, and this activity then finishes. The billing helper lives from onCreate to
 * onDestroy, where it is disposed and set to null so late billing callbacks return early.
 */
package com.syratia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.syratia.inapp.IabHelper;
import com.syratia.inapp.IabResult;
import com.syratia.inapp.Inventory;
import com.syratia.utils.PurchaseVariable;
import com.syratia.utils.Util;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;

public class MainActivity extends Activity {

    /**
     * Request codes passed to requestPermissions and matched in onRequestPermissionsResult; only
     * the gallery code leads on to EditActivity, while the camera code ends with no action.
     */
    protected static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_GALLERY = 3;
    protected static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_CAMERA = 4;

    private FirebaseAnalytics mFirebaseAnalytics;
    Context mContext;

    private FirebaseRemoteConfig mfirebaseRemoteConfig;
    /**
     * Overwritten in onCreate from Util.getReviewPromptInfo; the fetch callback copies the remote
     * ReviewPrompt value only while this still equals "0", compared case-insensitively.
     */
    private String mPromptValue = "0";
    AdView mAdView;

    /**
     * Created in checkInApp and disposed in onDestroy; it is null after destroy, which the
     * inventory callback checks before using any result.
     */
    private IabHelper mHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Window features must be requested before setContentView, otherwise the framework throws,
        // so this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);

        // Crashlytics is registered before the rest of the setup, so crashes later in onCreate are
        // captured too.
        Fabric.with(this, new Crashlytics());

        setContentView(R.layout.activity_main);

        // Fullscreen hides the status bar for this screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        mContext = this;

        mfirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build();

        // Cache expiration in seconds for fetch: a cached config younger than 5 seconds is reused
        // instead of contacting the server.
        long cacheExpiration = 5;

        // Read before the fetch starts, so the completion callback compares against the locally
        // stored value.
        mPromptValue = Util.getReviewPromptInfo(this);

        mfirebaseRemoteConfig.setConfigSettings(configSettings);
        // The listener is bound to this activity, so the Tasks API removes it when the activity
        // stops.
        mfirebaseRemoteConfig.fetch(cacheExpiration).addOnCompleteListener(this, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    // activateFetched makes the newly fetched values visible to getString; without
                    // it getString keeps returning the previously active values.
                    mfirebaseRemoteConfig.activateFetched();
                    if (mPromptValue.equalsIgnoreCase("0")) {
                        // Only when the local value is still "0" does the remote ReviewPrompt
                        // replace the shared Local_Review_Prompt; any other local value leaves
                        // that field untouched here.
                        PurchaseVariable.Local_Review_Prompt = mfirebaseRemoteConfig.getString("ReviewPrompt");
                        Log.e("PurchaseVariableRPrompt", "ReviewPrompt>>>" + PurchaseVariable.Local_Review_Prompt);
                    }
                }
            }
        });

        //Firebase
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Util.recordScreenView(mFirebaseAnalytics, Util.mMainActivity, "StartApplication", this);

        // Runs last; its inventory result decides, on the UI thread, whether the banner is loaded.
        checkInApp();

    }

    public void onClickCreate(View v) {

        // The tap is logged to analytics before the permission check, so it is counted even if
        // access is then refused.
        Util.recordLogView(mFirebaseAnalytics, "create_btn", "CreateButtonClick");

        openGallery();

    }

    /**
     * Initialises Mobile Ads with the app id from resources and loads a banner into the layout's
     * adView; called only from checkInApp's UI-thread runnable when the all-products item is not
     * owned.
     */
    private void admobBanner() {
        MobileAds.initialize(this, getString(R.string.admob_id));

        AdView mAdView = (AdView) findViewById(R.id.adView);

        AdRequest adRequest = new AdRequest.Builder()
                .build();

        mAdView.loadAd(adRequest);
    }

    protected void openGallery() {
        // Only PERMISSION_GRANTED opens the editor; a plain denial or an app-op denial both fall
        // through to the rationale dialog.
        int permissionCheck = PermissionChecker.checkCallingOrSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {

            Util.recordLogView(mFirebaseAnalytics, "MainActivityResult", "PermissionGranted and StartActivity");

            startActivity(new Intent(MainActivity.this, EditActivity.class));
            // Finishing removes the launch screen, so Back from EditActivity does not return here.
            finish();

        } else {
            // Any caller value other than 1 makes showMenu use the gallery request code.
            showMenu(2);
        }
    }

    /**
     * Rationale dialog shown before the system prompt: caller 1 requests with the camera code, any
     * other value with the gallery code, and the answer arrives in onRequestPermissionsResult.
     * Declining only shows a toast, so the user stays here and can tap Create again.
     */
    public void showMenu(final int caller) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage("To attach photos, we need to access media on your device");
        builder.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {

                if (caller == 1) {

                    ActivityCompat.requestPermissions(MainActivity.this,
                            new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_CAMERA);

                } else {
                    ActivityCompat.requestPermissions(MainActivity.this,
                            new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_GALLERY);
                }
            }
        });
        builder.setNegativeButton("NOT NOW", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Toast.makeText(MainActivity.this, "You denied storage access, no photos will be save.", Toast.LENGTH_SHORT).show();
            }
        });
        builder.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        // The permission is re-checked instead of reading grantResults, which also copes with the
        // empty arrays delivered when a request is interrupted.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_CAMERA:
                break;
            case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_GALLERY: {
                int permissionCheck = PermissionChecker.checkCallingOrSelfPermission(MainActivity.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (permissionCheck == PackageManager.PERMISSION_GRANTED) {

                    Util.recordLogView(mFirebaseAnalytics, "MainActivityResult", "PermissionGranted");

                    startActivity(new Intent(MainActivity.this, EditActivity.class));
                    // Same hand-off as openGallery: open the editor and close this screen.
                    finish();

                } else {
                    Util.recordLogView(mFirebaseAnalytics, "MainActivityResult", "PermissionDenied");
                    Toast.makeText(this, "You denied storage access, no photos will be save.", Toast.LENGTH_SHORT).show();
                }
            }
            break;
        }
    }

    @Override
    public void onDestroy() {
        // Disposing unbinds the billing service; if an async operation is still running, dispose
        // throws and the exception is only printed. Clearing mHelper afterwards lets the inventory
        // callback see that the activity is gone.
        super.onDestroy();
        if (mHelper != null) {
            try {
                mHelper.dispose();
            } catch (IabHelper.IabAsyncInProgressException e) {
                e.printStackTrace();
            }
        }
        mHelper = null;
    }

    //Check In-appBilling
    private void checkInApp() {
        String base64EncodedPublicKey = getString(R.string.base64_encoded);

        // The helper is built from the key in string resources and must finish startSetup before
        // any query is made.
        mHelper = new IabHelper(this, base64EncodedPublicKey);

        // Setup is asynchronous; the inventory query is started only inside this callback, once
        // setup has reported its result.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {

                // On failure nothing is queried, so every PurchaseVariable flag keeps the value it
                // had and no banner is loaded.
                if (!result.isSuccess()) {
                    Log.d("IN APP", "In-app Billing failed: " + result);
                    return;
                } else {
                    Log.d("IN APP", "In-app Billing Success =" + result.getMessage());
                }

                Log.d("IN APP", "Setup successful.");

                try {

                    // The five product ids passed as the item list for the inventory query, with
                    // null for the subscription list.
                    final ArrayList<String> skuList = new ArrayList<>();

                    skuList.add("com.syratia.watermark_iap");
                    skuList.add("com.syratia.filter_iap");
                    skuList.add("com.syratia.sticker_iap");
                    skuList.add("com.syratia.font_iap");
                    skuList.add("com.syratia.allproduct_iap");

                    mHelper.queryInventoryAsync(true, skuList, null, new IabHelper.QueryInventoryFinishedListener() {
                        public void onQueryInventoryFinished(IabResult result, Inventory inv) {

                            // A result that arrives after onDestroy, or a failed query, changes no
                            // flag and loads no banner.
                            if (mHelper == null || result.isFailure()) {
                                return;
                            }

                            // Each owned product sets only its own flag, and flags are never
                            // cleared here, so a flag that was already true stays true.
                            if (inv.hasPurchase("com.syratia.watermark_iap")) {
                                Log.d("WATERMARK_IAP", "WATERMARK_IAP=com.syratia.watermark_iap");
                                PurchaseVariable.watermark_iap = true;
                            }
                            if (inv.hasPurchase("com.syratia.filter_iap")) {
                                Log.d("FILTER_IAP", "FILTER_IAP=com.syratia.filter_iap");
                                PurchaseVariable.filter_iap = true;
                            }
                            if (inv.hasPurchase("com.syratia.sticker_iap")) {
                                Log.d("STICKER_IAP", "STICKER_IAP=com.syratia.sticker_iap");
                                PurchaseVariable.sticker_iap = true;
                            }
                            if (inv.hasPurchase("com.syratia.font_iap")) {
                                Log.d("FONT_IAP", "FONT_IAP=com.syratia.font_iap");
                                PurchaseVariable.font_iap = true;
                            }

                            // The bundle turns on every single-feature flag as well as
                            // allproduct_iap, so a check for one feature passes without also
                            // testing allproduct_iap.
                            if (inv.hasPurchase("com.syratia.allproduct_iap")) {
                                PurchaseVariable.watermark_iap = true;
                                PurchaseVariable.filter_iap = true;
                                PurchaseVariable.allproduct_iap = true;
                                PurchaseVariable.sticker_iap = true;
                                PurchaseVariable.font_iap = true;
                                Log.d("PurchaseVariable", "PurchaseVariable.ALLPRODUCT_IAP=com.syratia.allproduct_iap");
                            }

                            // Loading the banner touches views, so it is posted to the UI thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Only owners of the all-products item skip the banner; owning
                                    // only the watermark, filter, sticker or font item still shows
                                    // ads.
                                    if (!PurchaseVariable.allproduct_iap) {
                                        admobBanner();
                                    }

                                }
                            });

                        }
                    });
                } catch (IabHelper.IabAsyncInProgressException e) {
                    // Thrown when another async billing operation is running; the inventory is
                    // then not queried and no banner is loaded.
                    Log.d("Error", "IabHelper=" + e.getMessage());
                }

            }
        });
    }
}
