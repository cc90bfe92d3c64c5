/*
 * Drives the share screen under Robolectric. setUp resets the app's statics, registers no media
 * provider, sets a 30x20 red bitmap in Util.mBitmapSave as the design, and builds the activity
 * through its lifecycle. Each test then clicks a view and checks what the activity produced. Saved
 * files are compared with that bitmap by assertSavedDesign, and background work is awaited with
 * TestSupport.idleUntil.
 */
package com.syratia;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.google.android.gms.ads.AdView;
import com.syratia.utils.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {
    /**
     * Kept so that a test can take the activity through the later lifecycle steps: pause, stop and
     * destroy.
     */
    private ActivityController<ShareActivity> controller;
    private ShareActivity activity;

    @Before
    public void setUp() {
        // Runs first, so that the build below sees a fresh install's statics and not those a
        // previous test left.
        TestSupport.reset();
        // Robolectric's media provider follows scoped storage (Android 10 on), which refuses "_data"; the app writes
        // the file itself and records its path, as apps did before it: here the media store records the insert only.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, null);
        // The design the activity saves; assertSavedDesign checks its 30 px width and its red
        // fill.
        Util.mBitmapSave = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        Util.mBitmapSave.eraseColor(Color.RED);
        controller = Robolectric.buildActivity(ShareActivity.class).setup();
        activity = controller.get();
    }

    // The design, written as SyraTia/PE_<ddMMyyyy_HHmmssSSS>.png under external storage.
    private static void assertSavedDesign(File file) {
        assertEquals(new File(Environment.getExternalStorageDirectory(), "SyraTia"), file.getParentFile());
        // Eight digits, an underscore, then nine digits; any other name fails.
        assertTrue(file.getName().matches("PE_\\d{8}_\\d{9}\\.png"));
        Bitmap saved = BitmapFactory.decodeFile(file.getPath());
        assertEquals(30, saved.getWidth());
        // Pixel (5,5) lies inside the 30x20 bitmap, and red surviving the PNG round trip shows
        // that the content was written, not only the size.
        assertEquals(Color.RED, saved.getPixel(5, 5));
    }

    @Test
    public void galleryWritesThePngAndRecordsItInTheMediaStore() throws Exception {
        activity.findViewById(R.id.ll_gallery).performClick();
        ShadowContentResolver resolver = shadowOf(activity.getContentResolver());
        // Saving completes only after the main looper has idled; idleUntil fails the test after 30
        // seconds.
        TestSupport.idleUntil(() -> !resolver.getInsertStatements().isEmpty());
        ShadowContentResolver.InsertStatement insert = resolver.getInsertStatements().get(0);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, insert.getUri());
        // The path is read back from the recorded values, so the file on disk is checked, not only
        // the insert.
        assertSavedDesign(new File(insert.getContentValues().getAsString("_data")));
    }

    @Test
    public void eachShareSavesAndOpensTheChooserWithTheImage() throws Exception {
        for (int id : new int[]{R.id.ll_whatshapp, R.id.ll_instagram, R.id.ll_facebook}) {
            activity.findViewById(id).performClick();
            TestSupport.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
            // peekNextStartedActivity waits without consuming; getNextStartedActivity removes the
            // intent, so the next loop pass waits for a new start.
            Intent chooser = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            // Only the Uri's path is used, so the check expects the stream to point at the saved
            // file's path.
            assertSavedDesign(new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()));
        }
    }

    @Test
    public void backOpensTheEditor() {
        activity.findViewById(R.id.iv_backarrow).performClick();
        assertEquals(EditActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withNothingOwnedAsksForBannerAndInterstitialThatAreNotServed() throws Exception {
        AdView banner = (AdView) activity.findViewById(R.id.adViewShareAcitivy);
        // The stub banner only records that loadAd was called, and the stub interstitial fails at
        // once with code 3, which the activity logs.
        TestSupport.idleUntil(banner::isLoading);
        assertEquals("mInterstitialAd failed to load", ShadowLog.getLogsForTag("mInterstitialAd").get(0).msg);
        // A failed interstitial must not close the screen.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void closingTheScreenReleasesTheBillingService() throws Exception {
        TestSupport.idleUntil(((AdView) activity.findViewById(R.id.adViewShareAcitivy))::isLoading);
        controller.pause().stop().destroy();
        // No bound service connection may remain after destroy.
        assertTrue(shadowOf(activity.getApplication()).getBoundServiceConnections().isEmpty());
    }
}
