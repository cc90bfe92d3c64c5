/*
 * Checks the start screen under Robolectric: its full-screen window and banner, how owned
 * purchases and the remote review setting are taken over at launch, and the storage-permission
 * path from the create button to the editor. Each test resets TestSupport, launches with a
 * launcher intent and then inspects flags, dialogs, toasts and started activities.
 */
package com.syratia;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.ads.AdView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.syratia.utils.PurchaseVariable;
import com.syratia.utils.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The toast text for both a denied permission and the "not now" button, compared exactly.
     */
    private static final String DENIED = "You denied storage access, no photos will be save.";

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    private MainActivity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.syratia");
        // setup runs create, start and resume, so the screen is shown before the test acts on it.
        return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
    }

    private static void clickCreate(MainActivity activity) {
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // The create button is found by position, as the first child of the layout root, so
        // reordering that layout changes which view gets clicked.
        root.getChildAt(0).performClick();
    }

    private static void assertEditorOpened(MainActivity activity) {
        assertEquals(EditActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Opening the editor must also finish the start screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void startScreenIsFullScreenAndAsksForTheBannerWhenNothingIsOwned() throws Exception {
        MainActivity activity = launch();
        assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        AdView banner = activity.findViewById(R.id.adView);
        // With no purchases, the banner must start loading; the flags checked afterwards show that
        // nothing was taken as owned.
        TestSupport.idleUntil(banner::isLoading);
        assertFalse(PurchaseVariable.allproduct_iap || PurchaseVariable.watermark_iap || PurchaseVariable.font_iap);
    }

    @Test
    public void ownedAllProductsSetsEveryFlagAndShowsNoBanner() throws Exception {
        // The billing service reports the all-products item as owned, and this must set every
        // other flag too and leave the banner not loading.
        IInAppBillingService.Stub.setOwned(PurchaseVariable.ALLPRODUCT_IAP, true);
        MainActivity activity = launch();
        TestSupport.idleUntil(() -> PurchaseVariable.allproduct_iap);
        assertTrue(PurchaseVariable.watermark_iap && PurchaseVariable.filter_iap && PurchaseVariable.sticker_iap && PurchaseVariable.font_iap);
        TestSupport.idle();
        assertFalse(((AdView) activity.findViewById(R.id.adView)).isLoading());
    }

    @Test
    public void remoteReviewPromptIsTakenUnlessAlreadyAnswered() {
        // With no saved answer, the remote value 1 is copied into Local_Review_Prompt at launch.
        FirebaseRemoteConfig.setServerValue(PurchaseVariable.ReviewPrompt, "1");
        launch();
        TestSupport.idle();
        assertEquals("1", PurchaseVariable.Local_Review_Prompt);

        // Setting the local value to 0 and saving an answered prompt means the second launch would
        // bring back 1 only if it ignored the saved answer.
        PurchaseVariable.Local_Review_Prompt = "0";
        Util.saveReviewPromptInfo(RuntimeEnvironment.getApplication(), "1");
        launch();
        TestSupport.idle();
        assertEquals("0", PurchaseVariable.Local_Review_Prompt);
    }

    @Test
    public void createWithPermissionOpensTheEditor() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = launch();
        clickCreate(activity);
        assertEditorOpened(activity);
    }

    @Test
    public void createWithoutPermissionExplainsAndAsks() {
        MainActivity activity = launch();
        clickCreate(activity);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("To attach photos, we need to access media on your device", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        // The positive button must request the permission with request code 3, the code the
        // results below are sent with.
        assertEquals(3, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Started activities are cleared so that the null check below sees only what the denied
        // result starts.
        shadowOf(activity).clearNextStartedActivities();

        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        activity.onRequestPermissionsResult(3, permissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(DENIED, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());

        // The permission is granted in the shadow before the granted result is sent, so the app's
        // state and the result agree.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(3, permissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEditorOpened(activity);
    }

    @Test
    public void notNowShowsTheToast() {
        MainActivity activity = launch();
        clickCreate(activity);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.idle();
        assertEquals(DENIED, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void reviewPromptOnAFontOpensTheStoreAndIsNotShownAgain() throws Exception {
        PurchaseVariable.Local_Review_Prompt = "1";
        EditActivity editor = Robolectric.buildActivity(EditActivity.class).setup().get();
        RecyclerView fonts = (RecyclerView) editor.findViewById(R.id.recycler_fontlist);
        TestSupport.drainTasks();
        // After drainTasks the font list holds its 11 rows, so row 8 can be tapped.
        assertEquals(11, fonts.getAdapter().getItemCount());
        TestSupport.tapRow(fonts, 8);
        Dialog prompt = ShadowDialog.getLatestDialog();
        // With Local_Review_Prompt at 1, tapping a font shows the review prompt as a
        // support-library AlertDialog.
        assertTrue(prompt.isShowing());
        ((android.support.v7.app.AlertDialog) prompt).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        // Accepting opens this app's store page, saves 1 as the answered value and sets the local
        // flag back to 0, so the prompt is not shown again.
        assertEquals(Uri.parse("market://details?id=com.syratia"), shadowOf(editor).getNextStartedActivity().getData());
        assertEquals("1", Util.getReviewPromptInfo(editor));
        assertEquals("0", PurchaseVariable.Local_Review_Prompt);
    }
}
