/*
 * Checks the sales screen under Robolectric: the texts for each product code passed as SEND_SALE,
 * that the buy buttons change nothing without a completed purchase, how a finished purchase sets
 * PurchaseVariable flags and returns RESULT_OK, and that a recreated screen keeps its product.
 */
package com.syratia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.syratia.inapp.IabResult;
import com.syratia.inapp.Purchase;
import com.syratia.utils.PurchaseVariable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SalesActivityTest {

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    private static ActivityController<SalesActivity> open(int sale) throws Exception {
        ActivityController<SalesActivity> controller = Robolectric.buildActivity(SalesActivity.class,
                new Intent().putExtra("SEND_SALE", sale)).setup();
        // Waits for a log under the tag startSetup, so billing setup has begun before the test
        // acts.
        TestSupport.idleUntil(() -> !ShadowLog.getLogsForTag("startSetup").isEmpty());
        return controller;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean anyFlag() {
        return PurchaseVariable.filter_iap || PurchaseVariable.font_iap || PurchaseVariable.sticker_iap
                || PurchaseVariable.watermark_iap || PurchaseVariable.allproduct_iap;
    }

    @Test
    public void showsEachProductsTexts() throws Exception {
        String[] titles = {"Unlock Premium Filters", "Unlock Premium Fonts", "Unlock Premium Stickers", "Remove Watermark"};
        // Codes 0 to 3 stand for filters, fonts, stickers and watermark, in the order of titles;
        // the title and the buy button show the same text.
        for (int sale = 0; sale < 4; sale++) {
            SalesActivity activity = open(sale).get();
            assertEquals(titles[sale], text(activity, R.id.tv_title));
            assertEquals(titles[sale], text(activity, R.id.tv_buy));
        }
        assertEquals("Over 20+ Professionally Premium Stickers", text(open(2).get(), R.id.tv_des));
    }

    @Test
    public void buyAndBuyAllAreAnsweredUnpaidAndChangeNothing() throws Exception {
        SalesActivity activity = open(1).get();
        activity.findViewById(R.id.tv_buy).performClick();
        activity.findViewById(R.id.tv_buyall).performClick();
        // Each click writes one log under In App, two in all, while no flag is set and the screen
        // stays open.
        assertEquals(2, ShadowLog.getLogsForTag("In App").size());
        assertFalse(anyFlag());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void finishedPurchaseSetsItsFlagsAndReturnsOk() throws Exception {
        SalesActivity activity = open(1).get();
        // Response 6 is not the OK code, so this failed result must change nothing.
        activity.mPurchaseFinishedListener.onIabPurchaseFinished(new IabResult(6, "Error"), null);
        assertFalse(anyFlag() || activity.isFinishing());

        // Response 0 with a font productId must set only font_iap, send RESULT_OK back and finish
        // the screen.
        activity.mPurchaseFinishedListener.onIabPurchaseFinished(new IabResult(0, "Success"),
                new Purchase("{\"productId\":\"com.syratia.font_iap\"}"));
        assertTrue(PurchaseVariable.font_iap);
        assertFalse(PurchaseVariable.filter_iap || PurchaseVariable.allproduct_iap);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());

        // The all-products item, bought from the watermark screen, sets the other flags as well.
        open(3).get().mPurchaseFinishedListener.onIabPurchaseFinished(new IabResult(0, "Success"),
                new Purchase("{\"productId\":\"com.syratia.allproduct_iap\"}"));
        assertTrue(PurchaseVariable.filter_iap && PurchaseVariable.sticker_iap && PurchaseVariable.watermark_iap
                && PurchaseVariable.allproduct_iap);
    }

    @Test
    public void recreatedScreenKeepsItsProductAndBackFinishes() throws Exception {
        Bundle state = new Bundle();
        // State is saved from sale 3 and the new screen gets an intent without SEND_SALE, so its
        // title can only come from the saved Bundle.
        open(3).pause().saveInstanceState(state).stop().destroy();
        SalesActivity activity = Robolectric.buildActivity(SalesActivity.class, new Intent()).setup(state).get();
        assertEquals("Remove Watermark", text(activity, R.id.tv_title));
        // The back arrow finishes the screen.
        activity.findViewById(R.id.iv_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
