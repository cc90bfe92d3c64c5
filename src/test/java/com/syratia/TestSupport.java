package com.syratia;

import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.android.vending.billing.IInAppBillingService;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.syratia.utils.PurchaseVariable;
import com.syratia.utils.Util;

import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

final class TestSupport {
    static final String[] SKUS = {PurchaseVariable.FILTER_IAP, PurchaseVariable.STICKER_IAP, PurchaseVariable.FONT_IAP,
            PurchaseVariable.WATERMARK_IAP, PurchaseVariable.ALLPRODUCT_IAP};

    // The app's statics and the stand-ins live on between tests in one sandbox: back to a fresh install.
    static void reset() {
        PurchaseVariable.sticker_iap = false;
        PurchaseVariable.font_iap = false;
        PurchaseVariable.filter_iap = false;
        PurchaseVariable.watermark_iap = false;
        PurchaseVariable.allproduct_iap = false;
        PurchaseVariable.Local_Review_Prompt = "0";
        Util.mBitmapSave = null;
        for (String sku : SKUS) {
            IInAppBillingService.Stub.setOwned(sku, false);
        }
        FirebaseRemoteConfig.setServerValue(PurchaseVariable.ReviewPrompt, "");
        // The watermark's animation never ends: frames come with the clock, not at once.
        ShadowChoreographer.setPaused(true);
    }

    static void idle() {
        // Advances the main looper's clock by 100 ms, running each task that falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    // Idles the main looper until work on other threads (billing, Glide, the filter task) has delivered.
    static void idleUntil(Callable<Boolean> condition) throws Exception {
        // A 30-second wall-clock limit. fail throws, which ends the loop.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            idle();
            // Gives the other threads time to post their results.
            Thread.sleep(10);
        }
    }

    // Waits for the background tasks started so far (the list-filling task) and their results on the main thread.
    static void drainTasks() throws Exception {
        AtomicBoolean done = new AtomicBoolean();
        // SERIAL_EXECUTOR runs tasks one at a time in order, so this marker runs only after every
        // task queued before it.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
        TestSupport.idleUntil(done::get);
        // One more pass for the result the last task posts to the main thread.
        TestSupport.idle();
    }

    // The row at position, scrolled into view.
    static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idle();
        // The holder is null until the row is laid out, which is why the idle comes before this.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    // A user's tap on the row at position.
    static void tapRow(RecyclerView list, int position) {
        View row = row(list, position);
        // Left and top are relative to the list, so this is the row's centre in the list's
        // coordinates: left 0 and width 300 give x 150.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Down and up share one time, so the gesture is a tap, not a long press.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        // a pause, so that a next tap is not taken for a double tap
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 100));
    }
}
