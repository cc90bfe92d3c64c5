package com.syratia;

import android.content.Intent;
import android.view.WindowManager;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.ads.AdView;
import com.syratia.utils.PurchaseVariable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    private MainActivity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.syratia");
        return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
    }

    @Test
    public void startScreenIsFullScreenAndAsksForTheBannerWhenNothingIsOwned() throws Exception {
        MainActivity activity = launch();
        assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        AdView banner = activity.findViewById(R.id.adView);
        TestSupport.idleUntil(banner::isLoading);
        assertFalse(PurchaseVariable.allproduct_iap || PurchaseVariable.watermark_iap || PurchaseVariable.font_iap);
    }

    @Test
    public void ownedAllProductsSetsEveryFlagAndShowsNoBanner() throws Exception {
        IInAppBillingService.Stub.setOwned(PurchaseVariable.ALLPRODUCT_IAP, true);
        MainActivity activity = launch();
        TestSupport.idleUntil(() -> PurchaseVariable.allproduct_iap);
        assertTrue(PurchaseVariable.watermark_iap && PurchaseVariable.filter_iap && PurchaseVariable.sticker_iap && PurchaseVariable.font_iap);
        TestSupport.idle();
        assertFalse(((AdView) activity.findViewById(R.id.adView)).isLoading());
    }
}
