/*
 * Sales screen offering one premium feature plus an all-features bundle. The caller chooses the
 * feature with the int extra SEND_SALE (0 filters, 1 fonts, 2 stickers, 3 watermark); onCreate
 * sets fixed texts for it, and a billing inventory query then replaces the button labels with
 * store prices. A button tap starts a purchase flow whose result passes through onActivityResult
 * into the helper and then to mPurchaseFinishedListener, which sets the matching PurchaseVariable
 * flags and finishes with RESULT_OK. The chosen feature survives recreation through
 * onSaveInstanceState, and the helper is disposed in onDestroy.
 */
package com.syratia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syratia.inapp.IabHelper;
import com.syratia.inapp.IabResult;
import com.syratia.inapp.Inventory;
import com.syratia.inapp.Purchase;
import com.syratia.inapp.SkuDetails;
import com.syratia.utils.PurchaseVariable;

import java.util.ArrayList;

public class SalesActivity extends AppCompatActivity {

    Button mBuy, mBuyAll;
    TextView tvTitle = null;
    TextView mTitleMain = null;
    TextView mDescription = null;
    LinearLayout mLLBuy = null;
    LinearLayout mLLBuyall = null;
    /**
     * Chosen feature: 0 filters, 1 fonts, 2 stickers, 3 watermark. It is -1 when the intent has no
     * extras; then the single-item button keeps its layout text and a tap on it launches nothing.
     */
    int mSaleGet = -1;
    /**
     * Bundle label with a fixed price, shown from onCreate until the inventory query supplies the
     * store price.
     */
    String mBuyAllStringFull = "Unlock All Feature for $4.99 \\n Remove Watermark and Ads, Unlock Filters, Font and Sticker";
    /**
     * Suffix appended to the priced "Unlock All Feature for ..." text built after the inventory
     * query.
     */
    String mBuyAllString = "\n Remove Watermark and Ads, Unlock Filters, Font and Sticker";

    private IabHelper mHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sales);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Views that receive the per-feature heading, description and the two button labels.
        tvTitle = (TextView) findViewById(R.id.tv_title);
        mTitleMain = (TextView) findViewById(R.id.tv_title_main);
        mDescription = (TextView) findViewById(R.id.tv_des);
        mBuy = (Button) findViewById(R.id.tv_buy);
        mBuyAll = (Button) findViewById(R.id.tv_buyall);
        mLLBuy = (LinearLayout) findViewById(R.id.ll_buy);
        mLLBuyall = (LinearLayout) findViewById(R.id.ll_buyall);

        // A fresh start reads SEND_SALE from the intent, and a recreated activity reads the value
        // saved in onSaveInstanceState. Bundle.getInt returns 0 when extras exist but lack the
        // key, so such a launch selects filters.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if (extras == null) {
                mSaleGet = -1;
            } else {
                mSaleGet = extras.getInt("SEND_SALE");
            }
        } else {
            // onSaveInstanceState stores it as a Serializable Integer, so it is cast back and
            // unboxed here.
            mSaleGet = (Integer) savedInstanceState.getSerializable("SEND_SALE");
        }

        Log.d("Sale Type>>", "type >=" + mSaleGet);

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing without setResult hands the caller the default RESULT_CANCELED.
                finish();
            }
        });

        mBuyAll.setText(Html.fromHtml(mBuyAllStringFull));

        mBuyAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("llbuyAll", "Clicked on...");
                try {
                    // The bundle purchase uses PurchaseVariable.RESULT_CODE as the request code;
                    // the outcome comes back through onActivityResult to
                    // mPurchaseFinishedListener.
                    mHelper.launchPurchaseFlow(SalesActivity.this, "com.syratia.allproduct_iap", PurchaseVariable.RESULT_CODE, mPurchaseFinishedListener, "mypurchasetoken");
                } catch (IabHelper.IabAsyncInProgressException e) {
                    e.printStackTrace();
                }
            }
        });

        mBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("llbuy", "Clicked on...");
                try {
                    // mSaleGet picks the single product with the same 0 to 3 mapping as the texts
                    // below; any other value makes the tap do nothing.
                    if (mSaleGet == 0) {
                        mHelper.launchPurchaseFlow(SalesActivity.this, "com.syratia.filter_iap", PurchaseVariable.RESULT_CODE, mPurchaseFinishedListener, "mypurchasetoken");
                    } else if (mSaleGet == 1) {
                        mHelper.launchPurchaseFlow(SalesActivity.this, "com.syratia.font_iap", PurchaseVariable.RESULT_CODE, mPurchaseFinishedListener, "mypurchasetoken");
                    } else if (mSaleGet == 2) {
                        mHelper.launchPurchaseFlow(SalesActivity.this, "com.syratia.sticker_iap", PurchaseVariable.RESULT_CODE, mPurchaseFinishedListener, "mypurchasetoken");
                    } else if (mSaleGet == 3) {
                        mHelper.launchPurchaseFlow(SalesActivity.this, "com.syratia.watermark_iap", PurchaseVariable.RESULT_CODE, mPurchaseFinishedListener, "mypurchasetoken");
                    }
                } catch (IabHelper.IabAsyncInProgressException e) {
                    // Another billing operation, such as the inventory query, is still running;
                    // this tap is dropped and can be repeated.
                    Log.d("Error", "Error launching purchase flow. Another async operation in progress.");
                }
            }
        });

        // Fixed texts for each feature: both titles get the same heading, and the buy label has no
        // price until the inventory query replaces it.
        if (mSaleGet == 0) {

            String mText1 = "Unlock Premium Filters";
            String mText2 = "Over 20+ Professionally Designed Premium Filters";
            String mText3 = "Unlock Premium Filters";

            tvTitle.setText(mText1);
            mTitleMain.setText(mText1);
            mDescription.setText(mText2);
            mBuy.setText(mText3);
        } else if (mSaleGet == 1) {

            String mText1 = "Unlock Premium Fonts";
            String mText2 = "Over 20+ Professionally Premium Fonts";
            String mText3 = "Unlock Premium Fonts";

            tvTitle.setText(mText1);
            mTitleMain.setText(mText1);
            mDescription.setText(mText2);
            mBuy.setText(mText3);
        } else if (mSaleGet == 2) {

            String mText1 = "Unlock Premium Stickers";
            String mText2 = "Over 20+ Professionally Premium Stickers";
            String mText3 = "Unlock Premium Stickers";

            tvTitle.setText(mText1);
            mTitleMain.setText(mText1);

            mDescription.setText(mText2);
            mBuy.setText(mText3);
        } else if (mSaleGet == 3) {

            String mText1 = "Remove Watermark";
            String mText2 = "Remove watermark forever with this pack";
            String mText3 = "Remove Watermark";

            tvTitle.setText(mText1);
            mTitleMain.setText(mText1);

            mDescription.setText(mText2);
            mBuy.setText(mText3);
        }

        // Runs last; its async callback overwrites the button labels set above with priced ones.
        checkInApp();

    }

    /**
     * Connects the billing helper and requests details for all five products so the buttons can
     * show store prices; the inventory's purchases are not examined here.
     */
    private void checkInApp() {
        String base64EncodedPublicKey = getString(R.string.base64_encoded);

        mHelper = new IabHelper(this, base64EncodedPublicKey);

        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {

                if (!result.isSuccess()) {
                    Log.d("IN APP", "In-app Billing failed: " + result);
                } else {
                    Log.d("IN APP", "In-app Billing Success =" + result.getMessage());
                }
                Log.d("IN APP", "Setup successful.");
                try {

                    // Product ids whose details, including price, are requested; lookups below are
                    // by id, so list order does not matter.
                    final ArrayList<String> skuList = new ArrayList<>();

                    skuList.add("com.syratia.filter_iap");
                    skuList.add("com.syratia.font_iap");
                    skuList.add("com.syratia.sticker_iap");
                    skuList.add("com.syratia.watermark_iap");
                    skuList.add("com.syratia.allproduct_iap");

                    mHelper.queryInventoryAsync(true, skuList, null, new IabHelper.QueryInventoryFinishedListener() {
                        public void onQueryInventoryFinished(IabResult result, Inventory inv) {

                            // Drops failed queries and any result that arrives after onDestroy has
                            // cleared mHelper.
                            if (mHelper == null || result.isFailure()) {
                                return;
                            }

                            // Both strings start empty, and each label is replaced only when
                            // details for its product were returned.
                            String mPriceAll = "", mText = "";
                            if (mSaleGet == 0) {
                                if (inv.hasDetails("com.syratia.filter_iap")) {
                                    SkuDetails getDetails = inv.getSkuDetails("com.syratia.filter_iap");
                                    // With a price string of "$2.99" the label becomes "Unlock
                                    // Premium Filters for $2.99".
                                    String mPrice = getDetails.getPrice();

                                    mText = "Unlock Premium Filters for " + mPrice;
                                }
                            } else if (mSaleGet == 1) {
                                if (inv.hasDetails("com.syratia.font_iap")) {
                                    SkuDetails getDetails = inv.getSkuDetails("com.syratia.font_iap");
                                    String mPrice = getDetails.getPrice();

                                    mText = "Unlock Premium Fonts for " + mPrice;
                                }
                            } else if (mSaleGet == 2) {
                                if (inv.hasDetails("com.syratia.sticker_iap")) {
                                    SkuDetails getDetails = inv.getSkuDetails("com.syratia.sticker_iap");
                                    String mPrice = getDetails.getPrice();

                                    mText = "Unlock Premium Stickers for " + mPrice;
                                }
                            } else if (mSaleGet == 3) {
                                if (inv.hasDetails("com.syratia.watermark_iap")) {
                                    SkuDetails getDetails = inv.getSkuDetails("com.syratia.watermark_iap");
                                    String mPrice = getDetails.getPrice();

                                    mText = "Remove Watermark for " + mPrice;
                                }
                            }

                            String mTextAll = "";
                            // The bundle price is read whatever mSaleGet is, so the all-features
                            // button is priced even when mSaleGet is -1.
                            if (inv.hasDetails("com.syratia.allproduct_iap")) {
                                SkuDetails getDetails = inv.getSkuDetails("com.syratia.allproduct_iap");
                                mPriceAll = getDetails.getPrice();

                                mTextAll = "Unlock All Feature for " + mPriceAll;

                            }

                            // Works as a non-empty test: mText is either empty or a whole
                            // sentence.
                            if (mText.length() > 1) {
                                mBuy.setText(mText);
                            }

                            // Tests the bare price, not mTextAll; with no bundle details mPriceAll
                            // stays empty and the startup label is kept.
                            if (mPriceAll.length() > 1) {
                                String fullmsg = mTextAll + mBuyAllString;
                                // The text goes through Html.fromHtml and back to a plain String,
                                // then each backslash directly followed by a newline becomes a
                                // bare newline.
                                fullmsg = String.valueOf(Html.fromHtml(fullmsg));
                                fullmsg = fullmsg.replace("\\\n", "\n");
                                mBuyAll.setText(fullmsg);
                            }

                            Log.d("startSetup", "size of >=" + inv.mSkuMap.size());


                        }
                    });
                } catch (IabHelper.IabAsyncInProgressException e) {
                }
            }
        });
    }

    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        // Receives the outcome of either button's purchase flow. A failure, or a call after
        // onDestroy, returns without finishing, so the screen stays open for another try. A
        // success sets the flag for the bought product, or every flag for the bundle, then returns
        // RESULT_OK and closes the screen.
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

            Log.d("In App", "mPurchaseFinishedListener");

            if (mHelper == null || result.isFailure()) {
                return;
            }

            // The checks are independent, but the ids differ, so at most one of them matches a
            // given purchase.
            if (purchase.getSku().equals("com.syratia.filter_iap")) {
                Log.d("In APP", "FILTER_IAP=com.syratia.filter_iap");
                PurchaseVariable.filter_iap = true;
            }

            if (purchase.getSku().equals("com.syratia.font_iap")) {
                Log.d("In APP", "FILTER_IAP=com.syratia.font_iap");
                PurchaseVariable.font_iap = true;
            }

            if (purchase.getSku().equals("com.syratia.sticker_iap")) {
                Log.d("In APP", "FILTER_IAP=com.syratia.sticker_iap");
                PurchaseVariable.sticker_iap = true;
            }

            if (purchase.getSku().equals("com.syratia.watermark_iap")) {
                Log.d("In APP", "FILTER_IAP=com.syratia.watermark_iap");
                PurchaseVariable.watermark_iap = true;
            }

            // The bundle sets all five flags, just as MainActivity does for an owned bundle at
            // startup.
            if (purchase.getSku().equals("com.syratia.allproduct_iap")) {
                PurchaseVariable.filter_iap = true;
                PurchaseVariable.font_iap = true;
                PurchaseVariable.sticker_iap = true;
                PurchaseVariable.watermark_iap = true;
                PurchaseVariable.allproduct_iap = true;

                Log.d("In APP", "buy all=com.syratia.allproduct_iap");
            }

            // The empty intent carries no data; RESULT_OK alone tells the calling activity that a
            // purchase went through.
            Intent returnIntent = new Intent();
            setResult(Activity.RESULT_OK, returnIntent);
            finish();

        }
    };

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back with getSerializable in onCreate, so a recreated screen keeps the same
        // feature.
        outState.putSerializable("SEND_SALE", mSaleGet);
    }

    @Override
    public void onDestroy() {
        // Same teardown as MainActivity: dispose the helper, print any in-progress exception, then
        // clear mHelper so late billing callbacks return early.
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

    @Override

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("onActivityResult", "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        // The helper sees every result first; when it returns false, the result goes on to the
        // default Activity handling.
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            Log.d("onActivityResult", "onActivityResult handled by In App.");
        }
    }


}
