/*
 * Drives the editor screen under Robolectric: text placing and editing, stickers from the graphics
 * dialog, fonts, colours, opacity, filters, sticker tools, purchase locks, the watermark, sharing,
 * and lists filled in the background. Helpers click views, tap list rows and send timed touch
 * events, then idle the main looper so that posted work has run before views, bitmaps and started
 * SalesActivity intents are checked. PurchaseVariable flags set inside a test decide which locked
 * items open the sales screen.
 */
package com.syratia;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.syratia.utils.PurchaseVariable;
import com.syratia.utils.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditActivityTest {
    private ActivityController<EditActivity> controller;
    private EditActivity a;
    private long t;

    @Before
    public void setUp() throws Exception {
        // Reset runs before the activity is built and drainTasks runs after it, so each test
        // starts from reset state with the background-made lists already shown.
        TestSupport.reset();
        controller = Robolectric.buildActivity(EditActivity.class).setup();
        a = controller.get();
        TestSupport.drainTasks();
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T v(int id) {
        return (T) a.findViewById(id);
    }

    private void click(int id) {
        v(id).performClick();
        // Idling lets work that the click posted to the main looper run before the caller checks
        // anything.
        TestSupport.idle();
    }

    private void tap(int list, int position) {
        TestSupport.tapRow(v(list), position);
    }

    private int count(int list) {
        return ((RecyclerView) v(list)).getAdapter().getItemCount();
    }

    private ViewGroup frame() {
        return v(R.id.frameview);
    }

    private View last() {
        // This is the newest view in the design, because added views go to the end of the frame's
        // children; with no children, getChildAt gives null.
        return frame().getChildAt(frame().getChildCount() - 1);
    }

    private EditText edit(int id) {
        return v(id);
    }

    private TextView placeText(String text) {
        click(R.id.tv_addtext);
        edit(R.id.et_edittext).setText(text);
        click(R.id.iv_done);
        return (TextView) last();
    }

    private Dialog graphics(int category) {
        click(R.id.ll_sticker);
        Dialog dialog = ShadowDialog.getLatestDialog();
        TestSupport.tapRow(dialog.findViewById(R.id.recycler_sticker), category);
        return dialog;
    }

    private ImageView placeSticker(int category, int position) throws Exception {
        int children = frame().getChildCount();
        TestSupport.tapRow(graphics(category).findViewById(R.id.recycler_sticker_all), position);
        // The sticker is added after the tap returns, so this waits for the frame to grow instead
        // of idling once.
        TestSupport.idleUntil(() -> frame().getChildCount() > children);
        return (ImageView) last();
    }

    private static Bitmap bitmap(ImageView image) {
        // This works only for images shown through a BitmapDrawable; any other drawable throws
        // ClassCastException.
        return ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    private static int centre(ImageView image) {
        Bitmap b = bitmap(image);
        // For a 100 x 80 bitmap, this reads pixel (50, 40).
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    private void touch(View view, int action, float x, float y) {
        // Times never go backwards and are at least 60 ms apart, so the views see distinct events
        // in order.
        t = Math.max(t + 60, SystemClock.uptimeMillis());
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    private void doubleTap(View view) {
        // Sends down, up, down, up at (10, 10), 60 ms apart, which GestureDetector treats as a
        // double tap.
        for (int i = 0; i < 4; i++) {
            touch(view, i % 2 == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP, 10, 10);
        }
        TestSupport.idle();
    }

    private void drag(View view, float dx, float dy) {
        float x = view.getX(), y = view.getY();
        // Coordinates are local to the view and the 200-pixel start point is arbitrary; the
        // position must shift by exactly dx and dy, within half a pixel.
        touch(view, MotionEvent.ACTION_DOWN, 200, 200);
        touch(view, MotionEvent.ACTION_MOVE, 200 + dx, 200 + dy);
        touch(view, MotionEvent.ACTION_UP, 200 + dx, 200 + dy);
        TestSupport.idle();
        assertEquals(x + dx, view.getX(), 0.5);
        assertEquals(y + dy, view.getY(), 0.5);
    }

    // A drag on a selector handle (img_rotate, img_resize) from and to points given around the target's centre.
    private void pull(int handle, View target, float x1, float y1, float x2, float y2) {
        int[] at = new int[2];
        frame().getLocationInWindow(at);
        // The target's centre in window coordinates is the frame's origin plus the target's offset
        // in the frame plus half its size. With the frame at (0, 100) and a 200 x 100 target at
        // (40, 60), the centre is (140, 210), so offsets (50, 0) to (90, 0) press at (190, 210)
        // and move to (230, 210).
        float cx = at[0] + target.getX() + target.getWidth() / 2f, cy = at[1] + target.getY() + target.getHeight() / 2f;
        touch(v(handle), MotionEvent.ACTION_DOWN, cx + x1, cy + y1);
        touch(v(handle), MotionEvent.ACTION_MOVE, cx + x2, cy + y2);
        TestSupport.idle();
    }

    // The opacity set on the styles tab's seek bar.
    private void opacity(int alpha) {
        // The styles tab must be shown first; a change made through setProgress reaches the seek
        // bar's listener with fromUser false, and the progress is taken as the alpha.
        click(R.id.ll_styles);
        ((SeekBar) v(R.id.seekBar1)).setProgress(alpha);
    }

    private void assertSelected(View view) {
        View selector = v(R.id.mselector);
        // The selector frame sits 10 dp above and to the left of the selected view, checked to
        // within one pixel.
        float dp10 = EditActivity.dpToPx(a, 10);
        assertEquals(View.VISIBLE, selector.getVisibility());
        assertEquals(view.getX() - dp10, selector.getX(), 1);
        assertEquals(view.getY() - dp10, selector.getY(), 1);
    }

    // The SEND_SALE of the SalesActivity started since the last call, or -1 when nothing was started.
    private int sale() {
        // getNextStartedActivity removes the intent it returns, so each call sees only activities
        // started since the previous call.
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertTrue(intent == null || intent.getComponent().getClassName().equals(SalesActivity.class.getName()));
        return intent == null ? -1 : intent.getIntExtra("SEND_SALE", -1);
    }

    // The width of the text in the given asset font, or in its own font when null.
    private float width(TextView text, String font) {
        // The paint is copied, so measuring with another typeface leaves the shown text unchanged;
        // equal widths serve as the check that a font is set.
        Paint paint = new Paint(text.getPaint());
        paint.setTypeface(font == null ? text.getTypeface() : Typeface.createFromAsset(a.getAssets(), "font/" + font));
        return paint.measureText(text.getText().toString());
    }

    @Test
    public void addedTextIsPlacedSelectedMovedAndEditedAgain() throws Exception {
        click(R.id.tv_addtext);
        View editor = v(R.id.ll_edittext);
        assertEquals(View.VISIBLE, editor.getVisibility());
        assertEquals(frame().getWidth() / 2f, editor.getX() + editor.getWidth() / 2f, 1);
        assertEquals(frame().getHeight() / 2f, editor.getY() + editor.getHeight() / 2f, 1);
        edit(R.id.et_edittext).setText("Hello");
        click(R.id.iv_done);
        TextView text = (TextView) last();
        assertEquals("Hello", text.getText().toString());
        assertSelected(text);
        drag(text, 30, 40);
        tap(R.id.recycler_fontlist, 1);
        tap(R.id.recycler_color, 6);
        float size = text.getTextSize();
        // Pulling the resize handle from 50 to 90 pixels right of the centre, which is 40 pixels
        // outward, grows the text size by 8 pixels.
        pull(R.id.img_resize, text, 50, 0, 90, 0);
        assertEquals(size + 8, text.getTextSize(), 0.5);
        Typeface font = text.getTypeface();
        size = text.getTextSize();
        // Double-tapping takes the text out of the frame and reopens it, with its text, in the
        // second editor (ll_edittext2).
        doubleTap(text);
        assertNull(text.getParent());
        assertEquals(View.VISIBLE, v(R.id.ll_edittext2).getVisibility());
        assertEquals("Hello", edit(R.id.et_edittext2).getText().toString());
        edit(R.id.et_edittext2).append(" you");
        click(R.id.iv_done);
        TextView again = (TextView) last();
        assertEquals("Hello you", again.getText().toString());
        // The text placed again keeps the old one's size, the red from colour row 6, the same
        // Typeface object and centre gravity.
        assertEquals(size, again.getTextSize(), 0.01);
        assertEquals(0xFFFF0000, again.getCurrentTextColor());
        assertSame(font, again.getTypeface());
        assertEquals(Gravity.CENTER, again.getGravity());
    }

    @Test
    public void alignmentSetsTheGravityOfTheTextBeingEdited() {
        click(R.id.tv_addtext);
        click(R.id.iv_right);
        assertEquals(Gravity.RIGHT, edit(R.id.et_edittext).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        edit(R.id.et_edittext).setText("Hi");
        click(R.id.iv_done);
        TextView text = (TextView) last();
        assertEquals(Gravity.RIGHT, text.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        doubleTap(text);
        click(R.id.iv_left);
        assertEquals(Gravity.LEFT, edit(R.id.et_edittext2).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        click(R.id.iv_center);
        assertEquals(Gravity.CENTER, edit(R.id.et_edittext2).getGravity());
    }

    @Test
    public void tappedFontIsSetOnTheSelectedText() throws Exception {
        TextView text = placeText("Hello");
        String font = a.getAssets().list("font")[1];
        // The two widths must differ first, or the check after the tap could pass with no font
        // change at all.
        assertNotEquals(width(text, font), width(text, null), 0.5);
        tap(R.id.recycler_fontlist, 1);
        assertEquals(width(text, font), width(text, null), 0.01);
    }

    @Test
    public void colourKeepsTheTextsOpacityAndTintsTheSticker() throws Exception {
        TextView text = placeText("Hello");
        opacity(100);
        tap(R.id.recycler_color, 6);
        // Colour keeps the alpha set by opacity: alpha 100 with red gives argb(100, 255, 0, 0).
        assertEquals(Color.argb(100, 255, 0, 0), text.getCurrentTextColor());
        ImageView sticker = placeSticker(0, 0);
        tap(R.id.recycler_color, 6);
        // The sticker is tinted only where it is drawn: its centre turns red while its transparent
        // corner stays transparent.
        assertEquals(Color.RED, centre(sticker));
        assertEquals(Color.TRANSPARENT, bitmap(sticker).getPixel(0, 0));
    }

    @Test
    public void opacitySetsTheAlphaOfTheSelectedTextAndSticker() throws Exception {
        TextView text = placeText("Hello");
        opacity(100);
        assertEquals(Color.argb(100, 0, 0, 0), text.getCurrentTextColor());
        ImageView sticker = placeSticker(0, 0);
        opacity(60);
        assertEquals(60, Color.alpha(centre(sticker)));
    }

    @Test
    public void graphicsDialogListsStepsBackAndPlacesTheTappedSticker() throws Exception {
        Dialog dialog = graphics(2);
        TextView title = dialog.findViewById(R.id.txtTitleDialog);
        RecyclerView categories = dialog.findViewById(R.id.recycler_sticker);
        RecyclerView stickers = dialog.findViewById(R.id.recycler_sticker_all);
        assertEquals(3, categories.getAdapter().getItemCount());
        assertEquals("Baby", title.getText().toString());
        assertEquals(View.VISIBLE, stickers.getVisibility());
        assertEquals(3, stickers.getAdapter().getItemCount());
        View back = dialog.findViewById(R.id.iv_backarrow);
        // Back first steps from the sticker grid to the category list, and only a second back
        // closes the dialog; the hardware back key below is checked for the same two steps.
        back.performClick();
        assertEquals("Graphics", title.getText().toString());
        assertEquals(View.GONE, stickers.getVisibility());
        back.performClick();
        assertFalse(dialog.isShowing());
        graphics(0);
        assertEquals("Accents", title.getText().toString());
        assertEquals(13, stickers.getAdapter().getItemCount());
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.VISIBLE, categories.getVisibility());
        assertTrue(dialog.isShowing());
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(dialog.isShowing());
        ImageView sticker = placeSticker(1, 0);
        assertFalse(dialog.isShowing());
        assertEquals(Color.BLACK, centre(sticker));
        assertSelected(sticker);
    }

    @Test
    public void filtersAreMadeAtStartAndApplyToTheStickerUntilOriginal() throws Exception {
        click(R.id.ll_filter);
        // There is one row for each file in the Filters asset folder, plus the Original row at
        // position 0.
        assertEquals(a.getAssets().list("Filters").length + 1, count(R.id.recycler_filter));
        View original = TestSupport.row(v(R.id.recycler_filter), 0);
        assertEquals("Original", ((TextView) original.findViewById(R.id.text)).getText().toString());
        Bitmap thumbnail = bitmap(original.findViewById(R.id.image));
        View filter = TestSupport.row(v(R.id.recycler_filter), 6);
        assertEquals("Filter 6", ((TextView) filter.findViewById(R.id.text)).getText().toString());
        assertFalse(thumbnail.sameAs(bitmap(filter.findViewById(R.id.image))));
        ImageView sticker = placeSticker(0, 0);
        Bitmap before = bitmap(sticker);
        click(R.id.ll_filter);
        tap(R.id.recycler_filter, 6);
        // Filter 6 turns the black sticker red inside its shape and leaves the corner transparent;
        // Original must then give back exactly the pixels saved before.
        assertEquals(Color.RED, centre(sticker));
        assertEquals(Color.TRANSPARENT, bitmap(sticker).getPixel(0, 0));
        tap(R.id.recycler_filter, 0);
        assertTrue(before.sameAs(bitmap(sticker)));
    }

    /**
     * With mirror true, pixel (x, y) of a must equal pixel (w - 1 - x, y) of b, a left-right flip;
     * with mirror false it must equal (x, h - 1 - y), an upside-down flip. For w = 4, column 0
     * pairs with column 3.
     */
    private static boolean flipped(Bitmap a, Bitmap b, boolean mirror) {
        int w = a.getWidth(), h = a.getHeight();
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                if (a.getPixel(x, y) != b.getPixel(mirror ? w - 1 - x : x, mirror ? y : h - 1 - y)) {
                    return false;
                }
            }
        }
        // Requiring a difference keeps a symmetric image, which equals its own flip, from counting
        // as flipped.
        return !a.sameAs(b);
    }

    @Test
    public void stickerToolsMirrorFlipRestoreCopyTurnSizeMoveAndDelete() throws Exception {
        ImageView sticker = placeSticker(0, 0);
        Bitmap original = bitmap(sticker);
        click(R.id.fab);
        // The floating button must reveal the tools panel (fabLayout3) before its icons can be
        // clicked.
        assertEquals(View.VISIBLE, v(R.id.fabLayout3).getVisibility());
        click(R.id.icon_dualeffect);
        assertTrue(flipped(original, bitmap(sticker), true));
        click(R.id.icon_redu);
        assertTrue(original.sameAs(bitmap(sticker)));
        // icon_down flips the placed bitmap upside down and icon_up flips that result again, each
        // checked against the bitmap before it; icon_redu then restores the placed one.
        click(R.id.icon_down);
        Bitmap down = bitmap(sticker);
        assertTrue(flipped(original, down, false));
        click(R.id.icon_up);
        assertTrue(flipped(down, bitmap(sticker), false));
        click(R.id.icon_redu);
        int children = frame().getChildCount();
        click(R.id.icon_effect);
        assertEquals(children + 1, frame().getChildCount());
        ImageView copy = (ImageView) last();
        assertTrue(original.sameAs(bitmap(copy)));
        assertSelected(copy);
        drag(copy, -20, 25);
        pull(R.id.img_rotate, copy, 50, 0, 0, 50);
        // Moving the rotate handle from 50 pixels right of the centre to 50 pixels below it turns
        // the copy by 90 degrees.
        assertEquals(90, copy.getRotation(), 1);
        int size = copy.getWidth();
        pull(R.id.img_resize, copy, 50, 0, 90, 0);
        // The same 40-pixel outward pull on the resize handle widens the sticker by 40 pixels.
        assertEquals(size + 40, copy.getWidth(), 1);
        click(R.id.iv_delete);
        assertNull(copy.getParent());
        TextView text = placeText("Hi");
        click(R.id.img_del);
        assertNull(text.getParent());
        assertSame(sticker, last());
    }

    @Test
    public void lockedFontsStickersAndFiltersOpenSalesUnlessOwned() throws Exception {
        TextView text = placeText("Hello");
        String[] fonts = a.getAssets().list("font");
        // Items below a limit are free, so index limit - 1 applies at once, while index limit
        // opens sales with that kind's code: 1 for fonts, 2 for stickers, 0 for filters.
        int font = PurchaseVariable.mFontLimit;
        tap(R.id.recycler_fontlist, font - 1);
        assertEquals(-1, sale());
        assertEquals(width(text, fonts[font - 1]), width(text, null), 0.01);
        tap(R.id.recycler_fontlist, font);
        assertEquals(1, sale());
        PurchaseVariable.font_iap = true;
        tap(R.id.recycler_fontlist, font);
        assertEquals(-1, sale());
        assertEquals(width(text, fonts[font]), width(text, null), 0.01);

        Dialog dialog = graphics(0);
        TestSupport.tapRow(dialog.findViewById(R.id.recycler_sticker_all), PurchaseVariable.mStickerLimit);
        assertEquals(2, sale());
        assertTrue(dialog.isShowing());
        dialog.dismiss();
        placeSticker(0, PurchaseVariable.mStickerLimit - 1);
        PurchaseVariable.sticker_iap = true;
        ImageView sticker = placeSticker(0, PurchaseVariable.mStickerLimit);

        click(R.id.ll_filter);
        int filter = PurchaseVariable.mFilterLimit;
        tap(R.id.recycler_filter, filter);
        assertEquals(0, sale());
        assertEquals(Color.BLACK, centre(sticker));
        tap(R.id.recycler_filter, filter - 1);
        assertEquals(-1, sale());
        PurchaseVariable.filter_iap = true;
        tap(R.id.recycler_filter, filter);
        assertEquals(-1, sale());
        assertNotEquals(Color.BLACK, centre(sticker));
    }

    @Test
    public void watermarkFlipsOpensSalesAndHidesOnceBought() throws Exception {
        TextView watermark = v(R.id.watermark);
        assertEquals("Made with SyraTia App", watermark.getText().toString());
        // The watermark text alternates between two messages; waiting for each in turn shows that
        // it also changes back.
        TestSupport.idleUntil(() -> watermark.getText().toString().equals("Tap to remove watermark"));
        TestSupport.idleUntil(() -> watermark.getText().toString().equals("Made with SyraTia App"));
        click(R.id.ll_filter);
        RecyclerView filters = v(R.id.recycler_filter);
        assertEquals(View.VISIBLE, TestSupport.row(filters, PurchaseVariable.mFilterLimit).findViewById(R.id.iv_lock).getVisibility());
        watermark.performClick();
        // peekNextStartedActivityForResult leaves the intent queued, so sale() below still finds
        // it; the intent is kept to answer the request.
        Intent intent = shadowOf(a).peekNextStartedActivityForResult().intent;
        assertEquals(3, sale());
        PurchaseVariable.watermark_iap = true;
        PurchaseVariable.filter_iap = true;
        // Flags are set before the result arrives, as a finished purchase would set them, and
        // RESULT_OK makes the editor hide the watermark and show the filter rows without locks.
        shadowOf(a).receiveResult(intent, EditActivity.RESULT_OK, null);
        assertEquals(View.INVISIBLE, watermark.getVisibility());
        assertEquals(View.INVISIBLE, TestSupport.row(filters, PurchaseVariable.mFilterLimit).findViewById(R.id.iv_lock).getVisibility());
    }

    @Test
    public void shareDrawsTheDesignAndOpensShareAndCancelCloses() {
        TextView text = placeText("Hello");
        click(R.id.tv_share);
        Bitmap design = Util.mBitmapSave;
        assertEquals(frame().getWidth(), design.getWidth());
        assertEquals(frame().getHeight(), design.getHeight());
        // Pixel (1, 1) shows the white background, and at least one pixel on the text's middle row
        // is dark (red below 128), so the text was drawn into the design.
        assertEquals(Color.WHITE, design.getPixel(1, 1));
        boolean inked = false;
        for (int x = (int) text.getX(); x < text.getX() + text.getWidth(); x++) {
            inked |= Color.red(design.getPixel(x, (int) (text.getY() + text.getHeight() / 2))) < 128;
        }
        assertTrue(inked);
        assertEquals(ShareActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        click(R.id.tv_cancel);
        assertTrue(a.isFinishing());
    }

    @Test
    public void listsMadeInTheBackgroundReachTheScreenOnlyWithTheirNotice() throws Exception {
        EditActivity b = Robolectric.buildActivity(EditActivity.class).setup().get();
        AtomicBoolean made = new AtomicBoolean();
        // SERIAL_EXECUTOR runs its tasks one at a time in the order given, so once this marker has
        // run, work queued on it earlier has finished; the loop sleeps until the marker sets the
        // flag.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> made.set(true));
        while (!made.get()) {
            Thread.sleep(10);
        }
        // Both lists still hold 0 items, because finished background work reaches the adapters
        // only through what it posts to the main looper, which drainTasks runs.
        assertEquals(0, ((RecyclerView) b.findViewById(R.id.recycler_filter)).getAdapter().getItemCount());
        assertEquals(0, ((RecyclerView) b.findViewById(R.id.recycler_fontlist)).getAdapter().getItemCount());
        TestSupport.drainTasks();
        assertEquals(count(R.id.recycler_filter), ((RecyclerView) b.findViewById(R.id.recycler_filter)).getAdapter().getItemCount());
    }

    @Test
    public void returningToTheEditorDoesNotFillTheListsAgain() throws Exception {
        int filters = count(R.id.recycler_filter), fonts = count(R.id.recycler_fontlist);
        assertEquals(a.getAssets().list("font").length, fonts);
        // A full stop and return to the foreground must not add the rows a second time.
        controller.pause().stop().restart().start().resume();
        TestSupport.drainTasks();
        assertEquals(filters, count(R.id.recycler_filter));
        assertEquals(fonts, count(R.id.recycler_fontlist));
    }
}
