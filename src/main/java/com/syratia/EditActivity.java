/*
 * Runs a photo editor in which text and sticker overlays are placed on a FrameView, dragged,
 * rotated, resized, recoloured, faded, flipped and filtered, then the frame is captured and passed
 * to ShareActivity. The selected overlay is an index into TextArray (indexselect) or ImageArray
 * (indexselectImg), and one selector frame with handles follows it. resized holds the selected
 * sticker's base bitmap, which opacity, colour, filter and restore start from. Filter thumbnails
 * and fonts are built in a background task into staging lists, then moved to the adapter lists on
 * the UI thread. Items beyond purchase limits open SalesActivity, and billing results set
 * PurchaseVariable flags.
 */
package com.syratia;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.syratia.adapter.ColorAdapter;
import com.syratia.adapter.FilterAdapter;
import com.syratia.adapter.FontAdapter;
import com.syratia.adapter.GridElementAdapter;
import com.syratia.adapter.StickerAdapter;
import com.syratia.filter.GPUImageAddBlendFilterV2;
import com.syratia.inapp.IabHelper;
import com.syratia.inapp.IabResult;
import com.syratia.inapp.Inventory;
import com.syratia.model.DataItem;
import com.syratia.ui.FrameView;
import com.syratia.utils.PurchaseVariable;
import com.syratia.utils.RecyclerItemClickListener;
import com.syratia.utils.ResizeAnimation;
import com.syratia.utils.Util;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageLookupFilter;

/**
 * The fields below are shared by many anonymous listeners, so changing how one handler uses a
 * field changes the behaviour of the others too.
 */
public class EditActivity extends AppCompatActivity {

    LayoutInflater layoutInflater;
    View view;
    /**
     * True while the floating menu is expanded. The fab click toggles it, and closeFABMenu's end
     * callback checks it so that a menu reopened mid-animation is not hidden.
     */
    boolean isFABOpen = false;
    /**
     * Billing helper created in checkInApp. onDestroy disposes it and sets it to null, and the
     * inventory callback checks for that null before doing anything.
     */
    IabHelper mHelper;
    private TextView mTextMessage;
    TextView mAddText;
    SeekBar mStyleseekBar;
    /**
     * Base bitmap of the selected sticker. It is set when a sticker is loaded or scaled, when a
     * different sticker is touched, and after a colour tint. The opacity slider, changeFilter and
     * the restore button all draw from it, so what it holds decides what those actions undo.
     */
    Bitmap resized;
    InputMethodManager imm;
    ImageView imgclr1, imgclr2, imgclr3, imgclr4, imgclr0;
    ImageView img1, img2, img3;
    /**
     * Watermark flip animators. Each starts the other from its end listener, forming an endless
     * loop, which is why onDestroy strips the listeners before cancelling them.
     */
    ObjectAnimator anim, anim2;
    private FirebaseRemoteConfig mfirebaseRemoteConfig;
    private ImageView iv_backarrow;
    private AlertDialog.Builder builder;
    private ArrayList<DataItem> mStickerList = new ArrayList<>();
    private ArrayList<DataItem> mStickerListAll = new ArrayList<>();
    private ArrayList<DataItem> mColorList = new ArrayList<>();
    private ProgressDialog progressBar;
    private LinearLayout mLLBottomRow, mLLText, mLLFilter, mLLGraphics_popup, mLLBadges, mLLSticker, mLLStyles;
    /**
     * Display width in pixels, read in onCreate. Stickers are loaded into a square box of half
     * this size.
     */
    private int width;
    private RecyclerView mRecyclerSticker, mRecyclerStickerAll;
    private RecyclerView mRecyclerColor;
    private StickerAdapter mStickerAdapter;
    private GridElementAdapter mStickerAdapterAll;
    private ColorAdapter mColorAdapter;
    boolean changeView = false;
    private RecyclerView filterRecyclerView, fontRecyclerView;
    private FontAdapter fontAdapter;
    ImageView mIvAlignLeft, mIvAlignRight, mIvAlignCenter;
    private TextView mTvText, mTvSticker, mTvFilter, mTvStyles;
    private LinearLayout ll_text, ll_sticker, ll_filter, ll_styles;
    private ImageView mIvText, mIvSticker, mIvFilter, mIvStyles;
    private TextView tv_badges, mDialogTitle;
    int old_height = 0;
    private ImageView mFontOrgi;
    private ImageView mArrowUp, mArrowDown;
    private ResizeAnimation resizeAnimation, resizeAnimation1;

    /**
     * Position of the sticker pack open in the dialog, or -1 while the pack grid is shown. Back
     * handling uses it to choose between returning to the grid and dismissing the dialog.
     */
    private int mStickerSelection = -1;
    private TextView tvWatermark;
    /**
     * Copied from PurchaseVariable.mFilterLimit when the class is initialised.
     */
    protected static final int Filter_Limit = PurchaseVariable.mFilterLimit;
    private FilterAdapter filterAdapter;
    private ArrayList<DataItem> filterList = new ArrayList<>();
    private ArrayList<DataItem> fontList = new ArrayList<>();
    // Made by the background tasks and handed to the lists on screen in onPostExecute.
    private ArrayList<DataItem> filterListNew = new ArrayList<>();
    private ArrayList<DataItem> fontListNew = new ArrayList<>();
    /**
     * Tab indices shared by state_selection, changeLayout and the bottom-row click handler.
     */
    public static int LL_TEXT_POS = 0, LL_FILTER_POS = 1, LL_STICKER_POS = 2, LL_STYLES_POS = 3;
    private FirebaseAnalytics mFirebaseAnalytics;
    private Dialog mDialog;
    private ImageView mIvDelete, mIvDone;
    private ImageView mFabRedu, mFabEffect, mFabDualEffect, mFabDown, mFabUp;
    private LinearLayout fabLayout0, fabLayout1, fabLayout2, fabLayout3, fabLayout4, fabLayout5;
    private ImageView fab;
    Bitmap icon;
    private Bitmap resizedSmall;
    /**
     * Offset from the finger to the dragged view's top-left corner, set on ACTION_DOWN and shared
     * by the text and sticker drag handlers. Example: a finger at (300, 400) over a view at (250,
     * 380) stores (50, 20); moving the finger to (320, 450) puts the view at (270, 430), so the
     * view never jumps under the finger.
     */
    private int _xDelta, _yDelta;
    /**
     * Editor for new text. Its position also serves as the drop point for new stickers in
     * addSticker.
     */
    LinearLayout llEdittext = null;
    EditText etEdittext = null;

    /**
     * Second editor, used to change a text overlay that was double-tapped. removeEditText fills it
     * from the old view.
     */
    private LinearLayout llEdittext2 = null;
    private EditText etEdittext2 = null;
    FrameView mframeView = null;
    /**
     * Selection frame drawn around the selected overlay, kept dpToPx(10) outside the overlay's
     * top-left corner. Parking it at (5000, 5000) is how the code deselects, instead of changing
     * its visibility.
     */
    FrameLayout mselector = null;
    LinearLayout mContainer = null;
    ImageView mImgDel = null;
    ImageView mImgResize = null;
    ImageView mImgRotate = null;
    /**
     * Index in ImageArray of the selected sticker, or -1 for none. Removing an entry shifts later
     * indices down, so this is reset to -1 after each removal.
     */
    private int indexselectImg = -1;
    /**
     * Index in TextArray of the selected text view, or -1 for none. It follows the same
     * reset-after-removal rule as indexselectImg.
     */
    private int indexselect = -1;

    private int mChangeFilter = -1;
    private int positionFilter;
    /**
     * Sticker views on the frame, in the order they were added. indexselectImg refers to positions
     * in this list.
     */
    ArrayList<ImageView> ImageArray = new ArrayList<>();
    ArrayList<TextView> TextArray = new ArrayList<>();
    /**
     * Gesture state shared by the rotate and resize handles. mValueMath holds the starting angle
     * offset or starting distance, and mValueX/mValueY hold a sticker's size when the drag began.
     */
    private double mValueX, mValueY, mValueMath, mValueMathX, mValueMathY;
    /**
     * Text size in pixels at the moment a resize drag began.
     */
    private double mFontValue = 0;
    /**
     * True from the add-text tap until done is pressed. While it is set, frame taps do not clear
     * the selection, and text cannot be deleted or reopened for editing.
     */
    private boolean mcheck = false;
    GridElementAdapter adapter;
    private Typeface lastFont;
    private int lastOpacity, lastOpacityImg;
    /**
     * Reset to 0 on every tab change and on dialog back. state_selection(2) opens the sticker
     * dialog only while it is 0.
     */
    private int previous = 0, mStyletab = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);
        // The sticker picker dialog is built first because setUpUi looks up the sticker recyclers,
        // title and back arrow inside its content view.
        mDialog = new Dialog(this, R.style.AppFullScreenTheme);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        DialogKeyListener mDialogKeyListener = new DialogKeyListener();
        // The back key inside the dialog steps out of a pack before it dismisses; see
        // DialogKeyListener.
        mDialog.setOnKeyListener(mDialogKeyListener);
        mDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_2;
        mDialog.setContentView(R.layout.graphics_popup);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Util.recordScreenView(mFirebaseAnalytics, Util.mEditActivity, "EditView", this);
        mColorList = Util.getColors();
        layoutInflater = getLayoutInflater();
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // Full display width in pixels; stickers are later loaded at half of it.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        width = size.x;
        // Fills mStickerList with the pack covers before setUpUi hands the list to StickerAdapter.
        addStickerTitle();
        // setUpUi must run before setUpUiCreater, which attaches listeners to mAddText and mIvDone
        // found here. It must also run before the background task ends, because onPostExecute
        // notifies the filter and font adapters created here.
        setUpUi();
        setUpUiCreater();
        // etEdittext exists only after setUpUiCreater has run.
        lastFont = etEdittext.getTypeface();
        lastOpacity = 255;
        lastOpacityImg = 255;
        checkInApp();
        // Builds the filter thumbnails and the font list off the UI thread; they appear when the
        // task posts back.
        new myAsyncTask().execute();
    }

    /**
     * Called only from the inventory callback, and only when the all-products purchase is absent.
     * It initialises Mobile Ads with the app id string and loads one banner request.
     */
    public void admobBanner() {
        MobileAds.initialize(this, getString(R.string.admob_id));
        AdView mAdView = (AdView) findViewById(R.id.adViewEditActivity);
        AdRequest mAdRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(mAdRequest);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The listeners are removed first because cancelling an animator still fires
        // onAnimationEnd. These listeners start each other there, so cancelling with them still
        // attached would start the other animator again.
        anim.removeAllListeners();
        anim2.removeAllListeners();
        anim.cancel();
        anim2.cancel();
        // dispose can throw while a billing operation is still running. The exception is only
        // logged, and the helper is dropped either way.
        if (mHelper != null) {
            try {
                mHelper.dispose();
            } catch (IabHelper.IabAsyncInProgressException e) {
                e.printStackTrace();
            }
        }
        mHelper = null;
    }

    /**
     * Runs addFilter and addFont in the background. Both only append to the staging lists
     * filterListNew and fontListNew. onPostExecute, on the UI thread, moves the results into the
     * adapter lists, so the adapters never see their lists change off the UI thread.
     */
    public class myAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            addFilter();
            addFont();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The staging lists are emptied after copying so that a later task, such as
            // BitmapAsyncTask, starts from nothing.
            filterList.addAll(filterListNew);
            filterListNew.clear();
            fontList.addAll(fontListNew);
            fontListNew.clear();
            filterAdapter.notifyDataSetChanged();
            fontAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Renders filter thumbnails for the first bitmap passed to execute and appends them to
     * filterList, after whatever filterlistAddFirst left there.
     */
    public class BitmapAsyncTask extends AsyncTask<Bitmap, Void, Void> {

        @Override
        protected Void doInBackground(Bitmap... params) {
            addFilterNew(params[0]);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Drops cached item views so rows recycled from the earlier list are rebuilt for the
            // new thumbnails.
            filterRecyclerView.getRecycledViewPool().clear();
            filterList.addAll(filterListNew);
            filterListNew.clear();
            filterAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Resets the filter list to a single "Original" entry: a square centre crop of the given
     * bitmap, made by createBitmapNew. The adapter is notified after the clear but not after the
     * add, so the entry appears at the next notifyDataSetChanged, such as BitmapAsyncTask's. Call
     * this before that task so the original stays at position 0.
     */
    public void filterlistAddFirst(Bitmap bitmap) {
        if (filterList.size() > 0) {
            filterList.clear();
        }
        filterAdapter.notifyDataSetChanged();
        Bitmap resizedSmall = createBitmapNew(bitmap);
        DataItem mdata = new DataItem("Original", "", "");
        mdata.setBitmap(resizedSmall);
        filterList.add(mdata);

    }

    /**
     * Same rendering as addFilter, but from a given bitmap, without an "Original" entry, and for
     * at most the first 50 files under Filters. Each entry's genre is its asset path, which
     * changeFilter reads later.
     */
    private void addFilterNew(Bitmap mtempBit) {

        Bitmap resizedSmall = mtempBit;
        String path = "Filters";
        String list[] = new String[1];
        try {
            list = getAssets().list(path);
        } catch (IOException e) {

        }
        // If listing throws, list keeps its one-slot placeholder and this test fails, so nothing
        // is added. A folder holding a single file is skipped the same way.
        if ((list.length > 1)) {
            // One GPUImage and one lookup filter are reused for every file; only the lookup bitmap
            // changes on each pass.
            GPUImage mGPUImage = new GPUImage(this);
            GPUImageLookupFilter filter = new GPUImageLookupFilter();
            for (int k = 0; k < Math.min(50, list.length); k++) {
                String mgetpath = path + "/" + list[k];
                Bitmap filteimage = Util.getBitmapFromAsset(this, mgetpath, true);
                filter.setBitmap(filteimage);
                mGPUImage.setFilter(filter);
                // The first pass maps colours through the lookup image. The second pass combines
                // that result with a copy of the source through GPUImageAddBlendFilterV2.
                Bitmap mbitmap = mGPUImage.getBitmapWithFilterApplied(resizedSmall);
                Bitmap myBitmap = Bitmap.createBitmap(resizedSmall);
                GPUImageAddBlendFilterV2 filter2 = new GPUImageAddBlendFilterV2();
                filter2.setBitmap(myBitmap);
                mGPUImage.setFilter(filter2);
                Bitmap mGetBitmap = mGPUImage.getBitmapWithFilterApplied(mbitmap);
                DataItem mdatanew = new DataItem("Filter " + (k + 1), mgetpath, "");
                mdatanew.setBitmap(mGetBitmap);
                filterListNew.add(mdatanew);
            }
        }
    }

    /**
     * Finds the overlay editors, the frame and the selector handles. It wires the delete, rotate
     * and resize handles, frame deselection, add-text, live re-centring and the done button. Text
     * overlays are created in the done handler, each with its own drag and double-tap listener.
     */
    private void setUpUiCreater() {
        llEdittext = (LinearLayout) findViewById(R.id.ll_edittext);
        etEdittext = (EditText) findViewById(R.id.et_edittext);
        llEdittext2 = (LinearLayout) findViewById(R.id.ll_edittext2);
        etEdittext2 = (EditText) findViewById(R.id.et_edittext2);
        mframeView = (FrameView) findViewById(R.id.frameview);
        mselector = (FrameLayout) findViewById(R.id.mselector);
        mContainer = (LinearLayout) findViewById(R.id.ll_container);
        mImgDel = (ImageView) findViewById(R.id.img_del);
        mImgResize = (ImageView) findViewById(R.id.img_resize);
        mImgRotate = (ImageView) findViewById(R.id.img_rotate);
        mFontOrgi = (ImageView) findViewById(R.id.original_btn);
        mImgDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text deletion waits while new text is being typed; stickers can be deleted at
                // any time.
                if (mcheck == false) {
                    if (indexselect != -1) {
                        mselector.setX(5000);
                        mselector.setY(5000);
                        // The view is removed from the frame and from TextArray together, so list
                        // positions keep matching the views on screen.
                        mframeView.removeView(TextArray.get(indexselect));
                        TextArray.remove(indexselect);
                        indexselect = -1;
                    }
                }
                if ((indexselectImg != -1)) {
                    mselector.setX(5000);
                    mselector.setY(5000);
                    mframeView.removeView(ImageArray.get(indexselectImg));
                    ImageArray.remove(indexselectImg);
                    indexselectImg = -1;
                }
            }
        });

        // Rotates the selected overlay around its centre as the finger moves. On down it stores
        // the difference between the touch angle and the current rotation; on move the rotation
        // becomes the touch angle minus that difference. Example: a view at 30 degrees touched at
        // 90 gives an offset of 60; dragging to 120 sets 60 degrees.
        mImgRotate.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                int X, Y;
                float mgetx, mgety;
                if ((indexselectImg != -1)) {
                    // Raw screen coordinates minus the frame's offset in the view tree give
                    // frame-local coordinates, the same space that getX and getY use.
                    X = ((int) event.getRawX()) - getRelativeLeft(mframeView);
                    Y = ((int) event.getRawY()) - getRelativeTop(mframeView);
                    final ImageView testext1 = ImageArray.get(indexselectImg);
                    // The centre comes from the view's top-left corner and size. A View pivots on
                    // its centre by default, so the handle angle is measured around the same point
                    // the rotation uses.
                    mgetx = testext1.getX() + testext1.getWidth() / 2;
                    mgety = testext1.getY() + testext1.getHeight() / 2;
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            mValueMath = (-testext1.getRotation()) + getAngle(X, Y, mgetx, mgety);
                            break;
                        case MotionEvent.ACTION_MOVE:
                            float mAngle = getAngle(X, Y, mgetx, mgety);
                            final float mfinal = mAngle - (float) mValueMath;
                            testext1.setRotation(mfinal);
                            // The selector is rotated by the same amount so its frame stays
                            // aligned with the overlay.
                            mselector.setRotation(mfinal);
                            break;
                    }
                }
                // The same rotation rule, applied to a selected text view.
                if (indexselect != -1) {
                    X = ((int) event.getRawX()) - getRelativeLeft(mframeView);
                    Y = ((int) event.getRawY()) - getRelativeTop(mframeView);
                    final TextView testext1 = TextArray.get(indexselect);
                    mgetx = testext1.getX() + testext1.getWidth() / 2;
                    mgety = testext1.getY() + testext1.getHeight() / 2;
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            mValueMath = (-testext1.getRotation()) + getAngle(X, Y, mgetx, mgety);
                            break;
                        case MotionEvent.ACTION_MOVE:
                            float mAngle = getAngle(X, Y, mgetx, mgety);
                            float muter = mAngle - (float) mValueMath;
                            testext1.setRotation(muter);
                            mselector.setRotation(muter);
                            break;
                    }
                }
                // Returning true keeps the handle receiving the rest of the gesture.
                return true;
            }
        });

        // Grows or shrinks the selected overlay by how far the finger has moved away from, or
        // toward, its centre since the touch began. For a sticker, both sides change by the same
        // number of pixels: a 200x100 sticker touched 150 pixels from its centre and dragged to
        // 180 becomes 230x130.
        mImgResize.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                int X, Y;
                float mgetx, mgety;
                if ((indexselectImg != -1)) {
                    X = ((int) event.getRawX()) - getRelativeLeft(mframeView);
                    Y = ((int) event.getRawY()) - getRelativeTop(mframeView);
                    final ImageView testext1 = ImageArray.get(indexselectImg);
                    // Offset of the finger from the overlay's centre; its length is the distance
                    // used below.
                    mgetx = X - (testext1.getX() + testext1.getWidth() / 2);
                    mgety = Y - (testext1.getY() + testext1.getHeight() / 2);
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            mValueMath = Math.sqrt(((mgetx * mgetx) + (mgety * mgety)));
                            mValueMathX = X;
                            mValueMathY = Y;
                            // The starting size is read from the view at touch-down, so each move
                            // is measured from that size rather than compounding the change on
                            // every step.
                            mValueX = testext1.getWidth();
                            mValueY = testext1.getHeight();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            double mMath = Math.sqrt(((mgetx * mgetx) + (mgety * mgety)));
                            double mfinalX = mValueX + ((mMath - mValueMath) * 1);
                            double mfinalY = mValueY + ((mMath - mValueMath) * 1);
                            ViewGroup.LayoutParams existingLayoutParams = testext1.getLayoutParams();
                            existingLayoutParams.width = (int) mfinalX;
                            existingLayoutParams.height = (int) mfinalY;
                            testext1.setLayoutParams(existingLayoutParams);
                            // The selector container is given the same size so its frame tracks
                            // the overlay.
                            ViewGroup.LayoutParams existingLayoutParams1 = mContainer.getLayoutParams();
                            existingLayoutParams1.width = (int) mfinalX;
                            existingLayoutParams1.height = (int) mfinalY;
                            mContainer.setLayoutParams(existingLayoutParams1);
                            mselector.setX(testext1.getX() - dpToPx(EditActivity.this, 10));
                            mselector.setY(testext1.getY() - dpToPx(EditActivity.this, 10));
                            break;
                    }
                }
                // For text, the font size changes instead: one fifth of the change in distance is
                // added, so 48 px text dragged 50 pixels outward becomes 58 px.
                if (indexselect != -1) {
                    X = ((int) event.getRawX()) - getRelativeLeft(mframeView);
                    Y = ((int) event.getRawY()) - getRelativeTop(mframeView);
                    final TextView testext1 = TextArray.get(indexselect);
                    mgetx = X - (testext1.getX() + testext1.getWidth() / 2);
                    mgety = Y - (testext1.getY() + testext1.getHeight() / 2);
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            mValueMath = Math.sqrt(((mgetx * mgetx) + (mgety * mgety)));
                            mValueMathX = X;
                            mValueMathY = Y;
                            mFontValue = testext1.getTextSize();
                            // Re-applies the size in pixels, the unit getTextSize reports, before
                            // the move steps add to it.
                            testext1.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) mFontValue);
                            break;
                        case MotionEvent.ACTION_MOVE:
                            double mMath = Math.sqrt(((mgetx * mgetx) + (mgety * mgety)));
                            double muterX = (mFontValue + ((mMath - mValueMath) * .2));
                            testext1.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) muterX);
                            ViewGroup.LayoutParams existingLayoutParams = mContainer.getLayoutParams();
                            // Width and height here come from the last layout, so the container
                            // can trail the new text size by one layout pass.
                            existingLayoutParams.width = testext1.getWidth();
                            existingLayoutParams.height = testext1.getHeight();
                            mContainer.setLayoutParams(existingLayoutParams);
                            mselector.setX(testext1.getX() - dpToPx(EditActivity.this, 10));
                            mselector.setY(testext1.getY() - dpToPx(EditActivity.this, 10));
                            break;
                    }
                }
                return true;
            }
        });

        // A touch on the frame that no overlay consumed clears both selections and parks the
        // selector, unless new text is being typed. Returning true keeps the frame receiving the
        // gesture.
        mframeView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (mcheck == false) {
                            indexselect = -1;
                            indexselectImg = -1;
                            mselector.setX(5000);
                            mselector.setY(5000);
                        }
                        break;
                }
                return true;
            }
        });

        // Opens the new-text editor centred on the frame, shows the keyboard, and marks typing as
        // in progress with mcheck. The done button commits the text.
        mAddText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIvDone.setVisibility(View.VISIBLE);
                etEdittext.setText("");
                etEdittext.requestFocus();
                etEdittext.setFocusableInTouchMode(true);
                imm.showSoftInput(etEdittext, InputMethodManager.SHOW_FORCED);
                llEdittext.setVisibility(View.VISIBLE);
                mselector.setVisibility(View.VISIBLE);
                // Centring uses the editor's size from its last layout; onTextChanged re-centres
                // it as the text grows.
                float mgetX = mframeView.getWidth() / 2 - llEdittext.getWidth() / 2;
                float mgetY = mframeView.getHeight() / 2 - llEdittext.getHeight() / 2;
                llEdittext.setX(mgetX);
                llEdittext.setY(mgetY);
                etEdittext.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                ViewGroup.LayoutParams existingLayoutParams = mContainer.getLayoutParams();
                existingLayoutParams.width = llEdittext.getWidth();
                existingLayoutParams.height = llEdittext.getHeight();
                mContainer.setLayoutParams(existingLayoutParams);
                mselector.setX(mgetX - dpToPx(EditActivity.this, 10));
                mselector.setY(mgetY - dpToPx(EditActivity.this, 10));
                mselector.setRotation(llEdittext.getRotation());
                // No text overlay stays selected while the editor is open.
                indexselect = -1;
                mcheck = true;
            }
        });


        etEdittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Keeps the new-text editor centred as its width changes with the typed text, and
                // fits the selector around it.
                float mgetX = mframeView.getWidth() / 2 - llEdittext.getWidth() / 2;
                float mgetY = mframeView.getHeight() / 2 - llEdittext.getHeight() / 2;
                llEdittext.setX(mgetX);
                llEdittext.setY(mgetY);
                ViewGroup.LayoutParams existingLayoutParams = mContainer.getLayoutParams();
                existingLayoutParams.width = llEdittext.getWidth();
                existingLayoutParams.height = llEdittext.getHeight();
                mContainer.setLayoutParams(existingLayoutParams);
                mselector.setX(mgetX - dpToPx(EditActivity.this, 10));
                mselector.setY(mgetY - dpToPx(EditActivity.this, 10));
                mselector.setRotation(llEdittext.getRotation());
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        etEdittext2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // The second editor keeps the position it was opened at; only the selector is
                // fitted to its current size.
                ViewGroup.LayoutParams existingLayoutParams1 = mContainer.getLayoutParams();
                existingLayoutParams1.width = llEdittext2.getWidth();
                existingLayoutParams1.height = llEdittext2.getHeight();
                mContainer.setLayoutParams(existingLayoutParams1);
                mselector.setX(llEdittext2.getX() - dpToPx(EditActivity.this, 10));
                mselector.setY(llEdittext2.getY() - dpToPx(EditActivity.this, 10));
                mselector.setRotation(llEdittext2.getRotation());
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // Turns whichever editor is visible into a new text view on the frame, selects it, and
        // gives it drag and double-tap handling. If neither editor is visible, an empty text view
        // is still added.
        mIvDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mcheck = false;
                mIvDone.setVisibility(View.GONE);

                // The row layout is inflated without attaching it, and only its text view is added
                // to the frame.
                view = layoutInflater.inflate(R.layout.editrow, mframeView, false);
                final TextView testext1 = (TextView) view.findViewById(R.id.text);

                if (llEdittext.getVisibility() == View.VISIBLE) {
                    // From the new-text editor, only the text, gravity, position and rotation are
                    // copied; size, colour and font come from the row layout.
                    testext1.setText(etEdittext.getText().toString());
                    llEdittext.setVisibility(View.GONE);
                    imm.hideSoftInputFromWindow(etEdittext.getWindowToken(), 0);
                    testext1.setGravity(etEdittext.getGravity());
                    // The half-width terms cancel, so the text view lands on the editor's own
                    // top-left corner.
                    testext1.setX(llEdittext.getX() + llEdittext.getWidth() / 2 - llEdittext.getWidth() / 2);
                    testext1.setY(llEdittext.getY() + llEdittext.getHeight() / 2 - llEdittext.getHeight() / 2);
                    testext1.setRotation(llEdittext.getRotation());
                }

                if (llEdittext2.getVisibility() == View.VISIBLE) {
                    testext1.setText(etEdittext2.getText().toString());
                    llEdittext2.setVisibility(View.GONE);
                    imm.hideSoftInputFromWindow(etEdittext2.getWindowToken(), 0);
                    testext1.setX(llEdittext2.getX() + llEdittext2.getWidth() / 2 - llEdittext2.getWidth() / 2);
                    testext1.setY(llEdittext2.getY() + llEdittext2.getHeight() / 2 - llEdittext2.getHeight() / 2);
                    testext1.setRotation(llEdittext2.getRotation());
                    // Editing an existing overlay also carries over its size, colour and font,
                    // which removeEditText loaded into this editor.
                    testext1.setTextSize(TypedValue.COMPLEX_UNIT_PX, etEdittext2.getTextSize());
                    testext1.setGravity(etEdittext2.getGravity());
                    testext1.setTextColor(etEdittext2.getTextColors());
                    testext1.setTypeface(etEdittext2.getTypeface());
                }

                mframeView.addView(testext1);

                TextArray.add(testext1);

                // The new view is last in TextArray, so it becomes the selection.
                indexselect = TextArray.size() - 1;
                indexselectImg = -1;
                testext1.setOnTouchListener(new View.OnTouchListener() {
                    // Set on every touch before the detector runs, so onDoubleTap knows which text
                    // view was tapped.
                    private View textviewget = null;

                    private GestureDetector gestureDetector = new GestureDetector(EditActivity.this,
                            new GestureDetector.SimpleOnGestureListener() {

                                @Override
                                public boolean onDoubleTap(MotionEvent e) {
                                    // Looks up the tapped view's current position in TextArray,
                                    // since earlier removals may have shifted it, and reopens that
                                    // view for editing.
                                    for (int k = 0; k < TextArray.size(); k++) {
                                        if (textviewget == TextArray.get(k)) {

                                            removeEditText(k);

                                        }
                                    }
                                    return super.onDoubleTap(e);
                                }
                            });


                    @Override
                    public boolean onTouch(View view, MotionEvent event) {

                        int X = ((int) event.getRawX()) - getRelativeLeft(mframeView);
                        int Y = ((int) event.getRawY()) - getRelativeTop(mframeView);
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                // On touch-down the selector is fitted to this view, and the view
                                // is selected by finding its position in TextArray.
                                _xDelta = X - (int) view.getX();
                                _yDelta = Y - (int) view.getY();

                                ViewGroup.LayoutParams existingLayoutParams = mContainer.getLayoutParams();
                                existingLayoutParams.width = view.getWidth();
                                existingLayoutParams.height = view.getHeight();
                                mContainer.setLayoutParams(existingLayoutParams);
                                mselector.setX(view.getX() - dpToPx(EditActivity.this, 10));
                                mselector.setY(view.getY() - dpToPx(EditActivity.this, 10));
                                mselector.setRotation(view.getRotation());

                                for (int k = 0; k < TextArray.size(); k++) {
                                    if (view == TextArray.get(k)) {
                                        indexselect = k;
                                        indexselectImg = -1;
                                    }
                                }

                                break;

                            case MotionEvent.ACTION_MOVE:
                                // The view moves only while a text overlay is selected; the
                                // selector follows with the same 10 dp offset.
                                if (indexselect != -1) {

                                    view.setX(X - _xDelta);
                                    view.setY(Y - _yDelta);
                                    mselector.setX(X - _xDelta - dpToPx(EditActivity.this, 10));
                                    mselector.setY(Y - _yDelta - dpToPx(EditActivity.this, 10));

                                }
                                break;
                        }
                        textviewget = view;
                        // Every event is fed to the detector so it can recognise a double tap
                        // across separate down/up pairs.
                        gestureDetector.onTouchEvent(event);
                        return true;
                    }


                });


            }
        });

    }

    /**
     * Reopens text overlay k for editing. It loads the overlay's text, gravity, rotation, size,
     * colour and font into the second editor placed over it, shows the keyboard, and then removes
     * the original view. Pressing done creates a replacement from the editor. Does nothing while
     * new text is being typed or when k is -1.
     */
    private void removeEditText(int k) {
        if (mcheck == false) {
            if (k != -1) {

                etEdittext2.requestFocus();
                etEdittext2.setFocusableInTouchMode(true);
                imm.showSoftInput(etEdittext2, InputMethodManager.SHOW_FORCED);
                llEdittext2.setVisibility(View.VISIBLE);
                mIvDone.setVisibility(View.VISIBLE);
                mselector.setVisibility(View.VISIBLE);

                etEdittext2.setText(TextArray.get(k).getText());
                etEdittext2.setGravity(TextArray.get(k).getGravity());
                // Centres the editor over the old view, using the editor's width from its last
                // layout.
                llEdittext2.setX(TextArray.get(k).getX() + TextArray.get(k).getWidth() / 2 - etEdittext2.getWidth() / 2);
                llEdittext2.setY(TextArray.get(k).getY() + TextArray.get(k).getHeight() / 2 - etEdittext2.getHeight() / 2);
                llEdittext2.setRotation(TextArray.get(k).getRotation());
                etEdittext2.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextArray.get(k).getTextSize());
                etEdittext2.setTextColor(TextArray.get(k).getTextColors());
                etEdittext2.setTypeface(TextArray.get(k).getTypeface());


                ViewGroup.LayoutParams existingLayoutParams = mContainer.getLayoutParams();
                existingLayoutParams.width = TextArray.get(k).getWidth();
                existingLayoutParams.height = TextArray.get(k).getHeight();
                mContainer.setLayoutParams(existingLayoutParams);

                mselector.setX(TextArray.get(k).getX() - dpToPx(EditActivity.this, 10));
                mselector.setY(TextArray.get(k).getY() - dpToPx(EditActivity.this, 10));
                mselector.setRotation(TextArray.get(k).getRotation());

                indexselect = -1;
                // The old view is removed last, after all of its values have been read from
                // TextArray.
                mframeView.removeView(TextArray.get(k));
                TextArray.remove(k);
                indexselect = -1;
            }

        }

    }

    /**
     * Finds the main views and starts the watermark animation. It wires the share, cancel, tab,
     * floating-menu, style slider, font, sticker, filter, colour and alignment controls, then
     * opens the text tab. It must run before setUpUiCreater and before the background task
     * finishes, since both use what it creates.
     */
    public void setUpUi() {
        Typeface tf = Typeface.createFromAsset(getAssets(), "font/BebasNeue-Bold.otf");
        tvWatermark = (TextView) findViewById(R.id.watermark);
        tvWatermark.setTypeface(tf);
        tvWatermark.setVisibility(View.VISIBLE);
        // anim waits 5 s and flips for 750 ms; its end listener then starts the 250 ms anim2,
        // whose end restarts anim. The start delay applies again on each restart, so the watermark
        // flips about every 6 s.
        anim = ((ObjectAnimator) AnimatorInflater.loadAnimator(this, R.animator.anim_rotate_y));
        anim.setTarget(tvWatermark);
        anim.setDuration(750L);
        anim.setStartDelay(5000L);
        anim.start();
        anim2 = ((ObjectAnimator) AnimatorInflater.loadAnimator(this, R.animator.anim_rotate_y1));
        anim2.setTarget(tvWatermark);
        anim2.setDuration(250L);

        findViewById(R.id.tv_share).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The frame is captured before the selection is cleared. The bitmap is handed over
                // through the static Util.mBitmapSave rather than through the intent.
                Bitmap finalPhoto = getBitmapFromView(mframeView);
                Util.mBitmapSave = finalPhoto;
                indexselect = -1;
                indexselectImg = -1;
                mselector.setX(5000);
                mselector.setY(5000);

                Util.recordLogView(mFirebaseAnalytics, "share_btn", "StartShareActivity");
                Intent intent = new Intent(EditActivity.this, ShareActivity.class);
                startActivity(intent);
            }
        });

        anim2.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {

                anim.start();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {

                anim2.start();
                {

                    // Swaps the watermark between its two messages at each flip; any other text is
                    // left as it is.
                    if ((tvWatermark.getText().toString()).equals("Made with SyraTia App")) {
                        tvWatermark.setText("Tap to remove watermark");
                    } else if ((tvWatermark.getText().toString()).equals("Tap to remove watermark")) {
                        tvWatermark.setText("Made with SyraTia App");
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });


        tvWatermark.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(EditActivity.this, SalesActivity.class);
                // SEND_SALE values used in this class are 0 from filters, 1 from fonts, 2 from
                // stickers and 3 from the watermark. A RESULT_OK reply refreshes the UI through
                // onActivityResult.
                intent.putExtra("SEND_SALE", 3);
                startActivityForResult(intent, PurchaseVariable.RESULT_CODE);
            }
        });

        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Util.recordLogView(mFirebaseAnalytics, "cancel_btn", "FinishEditActivity");
                finish();
            }
        });
        mLLBottomRow = (LinearLayout) findViewById(R.id.ll_bottom_row);

        ll_text = (LinearLayout) findViewById(R.id.ll_text);
        ll_sticker = (LinearLayout) findViewById(R.id.ll_sticker);
        ll_filter = (LinearLayout) findViewById(R.id.ll_filter);
        ll_styles = (LinearLayout) findViewById(R.id.ll_styles);
        mIvText = (ImageView) findViewById(R.id.iv_text);
        mIvSticker = (ImageView) findViewById(R.id.iv_sticker);
        mIvFilter = (ImageView) findViewById(R.id.iv_filter);
        mIvStyles = (ImageView) findViewById(R.id.iv_styles);
        mTvText = (TextView) findViewById(R.id.tv_Text);
        mTvSticker = (TextView) findViewById(R.id.tv_sticker);
        mTvFilter = (TextView) findViewById(R.id.tv_filter);
        mTvStyles = (TextView) findViewById(R.id.tv_styles);
        ll_text.setOnClickListener(stateSelectionListner);
        ll_sticker.setOnClickListener(stateSelectionListner);
        ll_filter.setOnClickListener(stateSelectionListner);
        ll_styles.setOnClickListener(stateSelectionListner);
        mIvDelete = (ImageView) findViewById(R.id.iv_delete);
        mIvDone = (ImageView) findViewById(R.id.iv_done);
        fabLayout0 = (LinearLayout) findViewById(R.id.fabLayout0);
        fabLayout1 = (LinearLayout) findViewById(R.id.fabLayout1);
        fabLayout2 = (LinearLayout) findViewById(R.id.fabLayout2);
        fabLayout3 = (LinearLayout) findViewById(R.id.fabLayout3);
        fabLayout4 = (LinearLayout) findViewById(R.id.fabLayout4);
        fabLayout5 = (LinearLayout) findViewById(R.id.fabLayout5);
        fab = (ImageView) findViewById(R.id.fab);
        mFabRedu = (ImageView) findViewById(R.id.icon_redu);
        mFabEffect = (ImageView) findViewById(R.id.icon_effect);
        mFabDualEffect = (ImageView) findViewById(R.id.icon_dualeffect);
        mFabDown = (ImageView) findViewById(R.id.icon_down);
        mFabUp = (ImageView) findViewById(R.id.icon_up);
        mIvDelete.setOnClickListener(mFabSelection);
        mFabRedu.setOnClickListener(mFabSelection);
        mFabEffect.setOnClickListener(mFabSelection);
        mFabDualEffect.setOnClickListener(mFabSelection);
        mFabDown.setOnClickListener(mFabSelection);
        mFabUp.setOnClickListener(mFabSelection);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isFABOpen) {
                    showFABMenu();
                } else {
                    closeFABMenu();
                }
            }
        });


        mLLText = (LinearLayout) findViewById(R.id.ll_text_main);
        mAddText = (TextView) findViewById(R.id.tv_addtext);


        mIvAlignLeft = (ImageView) findViewById(R.id.iv_left);
        mIvAlignRight = (ImageView) findViewById(R.id.iv_right);
        mIvAlignCenter = (ImageView) findViewById(R.id.iv_center);

        mLLFilter = (LinearLayout) findViewById(R.id.ll_filter_main);
        filterRecyclerView = (RecyclerView) findViewById(R.id.recycler_filter);

        mLLSticker = (LinearLayout) mDialog.findViewById(R.id.ll_sticker_main);
        mRecyclerSticker = (RecyclerView) mDialog.findViewById(R.id.recycler_sticker);
        mRecyclerStickerAll = (RecyclerView) mDialog.findViewById(R.id.recycler_sticker_all);

        mDialogTitle = (TextView) mDialog.findViewById(R.id.txtTitleDialog);
        iv_backarrow = (ImageView) mDialog.findViewById(R.id.iv_backarrow);
        // Inside a pack, steps back to the pack grid; on the grid, closes the dialog. This is the
        // same rule DialogKeyListener applies to the back key.
        iv_backarrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mStickerSelection == -1) {
                    mDialog.dismiss();
                    mDialogTitle.setText("Graphics");
                } else {
                    mStickerSelection = -1;
                    mStyletab = 0;
                    mRecyclerStickerAll.setVisibility(View.GONE);
                    mRecyclerSticker.setVisibility(View.VISIBLE);
                    mDialogTitle.setText("Graphics");
                }
            }
        });


        mRecyclerColor = (RecyclerView) findViewById(R.id.recycler_color);
        mLLStyles = (LinearLayout) findViewById(R.id.ll_style_main);
        mStyleseekBar = (SeekBar) findViewById(R.id.seekBar1);
        // Starts fully opaque, matching the 255 used for new overlays.
        mStyleseekBar.setProgress(255);
        mStyleseekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                // Text keeps its colour and takes the slider value, 0 to 255, as its alpha.
                if (indexselect != -1) {
                    int warna = TextArray.get(indexselect).getTextColors().getDefaultColor();
                    int transparent = Color.argb(progress, Color.red(warna), Color.green(warna), Color.blue(warna));
                    TextArray.get(indexselect).setTextColor(transparent);
                }
                if (indexselectImg != -1) {
                    // Sticker opacity is redrawn from resized each time, so changes do not
                    // compound while the sticker stays selected. Moving to 128 and then to 200
                    // gives alpha 200 of the base bitmap, not a mix of both.
                    Bitmap newBitmap = Bitmap.createBitmap(resized.getWidth(), resized.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(newBitmap);
                    Paint alphaPaint = new Paint();
                    alphaPaint.setAlpha(progress);
                    canvas.drawBitmap(resized, 0, 0, alphaPaint);
                    ImageArray.get(indexselectImg).setImageBitmap(newBitmap);
                    lastOpacityImg = progress;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        fontRecyclerView = (RecyclerView) findViewById(R.id.recycler_fontlist);
        fontAdapter = new FontAdapter(this, fontList);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        fontRecyclerView.setLayoutManager(mLayoutManager);
        fontRecyclerView.setItemAnimator(new DefaultItemAnimator());
        fontRecyclerView.setAdapter(fontAdapter);
        fontRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(EditActivity.this, fontRecyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Log.e("position font", "Pos>>" + position);
                // Gating by position. With review prompts on, positions above mFontLimitPrompt and
                // below mFontLimit show a prompt. From mFontLimit up, the sales screen opens
                // unless fonts are purchased. Otherwise the font is applied to the selected text.
                // Unlike the sticker and filter rules, the lower bound here is exclusive.
                if (PurchaseVariable.Local_Review_Prompt.equalsIgnoreCase("1") && position > PurchaseVariable.mFontLimitPrompt && position < PurchaseVariable.mFontLimit) {
                    Util.showPrompt(EditActivity.this, ("Fonts"));
                } else if (position >= PurchaseVariable.mFontLimit && !PurchaseVariable.font_iap) {
                    Intent intent = new Intent(EditActivity.this, SalesActivity.class);
                    intent.putExtra("SEND_SALE", 1);
                    startActivityForResult(intent, PurchaseVariable.RESULT_CODE);
                } else if (indexselect != -1) {
                    // genre holds the font file name stored by addFont.
                    Typeface custom_font = Typeface.createFromAsset(getAssets(), "font/" + fontList.get(position).getGenre());
                    TextArray.get(indexselect).setTypeface(custom_font);

                    Handler handler = new Handler();
                    // The 50 ms delay gives the text view time to re-measure with the new font
                    // before the selector is fitted to it. indexselect is read when the runnable
                    // runs, not at click time.
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            ViewGroup.LayoutParams existingLayoutParams = mContainer.getLayoutParams();
                            existingLayoutParams.width = TextArray.get(indexselect).getWidth();
                            existingLayoutParams.height = TextArray.get(indexselect).getHeight();
                            mContainer.setLayoutParams(existingLayoutParams);
                            mselector.setX(TextArray.get(indexselect).getX() - dpToPx(EditActivity.this, 10));
                            mselector.setY(TextArray.get(indexselect).getY() - dpToPx(EditActivity.this, 10));
                        }
                    }, 50);
                }
            }

            @Override
            public void onLongItemClick(View view, int position) {
            }
        }));


        // Pack grid: two columns of pack covers from addStickerTitle.
        mStickerAdapter = new StickerAdapter(mDialog.getContext(), mStickerList);
        RecyclerView.LayoutManager mLayoutManager1 = new GridLayoutManager(mDialog.getContext(), 2, GridLayoutManager.VERTICAL, false);
        mRecyclerSticker.setLayoutManager(mLayoutManager1);
        mRecyclerSticker.setItemAnimator(new DefaultItemAnimator());
        mRecyclerSticker.setAdapter(mStickerAdapter);
        mRecyclerSticker.addOnItemTouchListener(new RecyclerItemClickListener(getApplicationContext(), mRecyclerSticker, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                mStickerList.get(position).getGenre();
                // Loads the chosen pack's items into mStickerListAll before switching grids.
                addOverStickerPackAll(mStickerList.get(position).getTitle());
                mStickerSelection = position;
                // Titles are tied to list positions, so they are correct only while the asset
                // listing yields the packs in this order. Positions past 16 show the generic
                // title.
                switch (mStickerSelection) {
                    case 0:
                        mDialogTitle.setText("Accents");
                        break;
                    case 1:
                        mDialogTitle.setText("Architecture");
                        break;
                    case 2:
                        mDialogTitle.setText("Baby");
                        break;
                    case 3:
                        mDialogTitle.setText("Basics");
                        break;
                    case 4:
                        mDialogTitle.setText("Communication");
                        break;
                    case 5:
                        mDialogTitle.setText("Doodle");
                        break;
                    case 6:
                        mDialogTitle.setText("Education");
                        break;
                    case 7:
                        mDialogTitle.setText("Geometrics");
                        break;
                    case 8:
                        mDialogTitle.setText("Badges");
                        break;
                    case 9:
                        mDialogTitle.setText("Floral");
                        break;
                    case 10:
                        mDialogTitle.setText("Grunge");
                        break;
                    case 11:
                        mDialogTitle.setText("Icons");
                        break;
                    case 12:
                        mDialogTitle.setText("Ornaments");
                        break;
                    case 13:
                        mDialogTitle.setText("Radials");
                        break;
                    case 14:
                        mDialogTitle.setText("Ribbons");
                        break;
                    case 15:
                        mDialogTitle.setText("Abstract");
                        break;
                    case 16:
                        mDialogTitle.setText("Animal");
                        break;
                    default:
                        mDialogTitle.setText("Graphics");
                        break;

                }
                // An IndexOutOfBoundsException from the refresh is logged and otherwise ignored.
                try {
                    mStickerAdapterAll.notifyDataSetChanged();
                } catch (IndexOutOfBoundsException e) {
                    Log.e("Error", "IndexOutOfBoundsException in RecyclerView happens");
                }
                mRecyclerStickerAll.setVisibility(View.VISIBLE);
                mRecyclerSticker.setVisibility(View.GONE);
                mStyletab = 0;


            }

            @Override
            public void onLongItemClick(View view, int position) {
            }
        }));


        mStickerAdapterAll = new GridElementAdapter(this, mStickerListAll);
        RecyclerView.LayoutManager mLayoutManager2 = new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false);
        mRecyclerStickerAll.setLayoutManager(mLayoutManager2);
        mRecyclerStickerAll.setItemAnimator(new DefaultItemAnimator());
        mRecyclerStickerAll.setAdapter(mStickerAdapterAll);
        mRecyclerStickerAll.addOnItemTouchListener(new RecyclerItemClickListener(this, mRecyclerSticker, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                // Same gating as fonts, but with the sticker limits and an inclusive lower bound.
                // A free or purchased item is loaded at half the screen width, and the dialog
                // closes with its pack state reset.
                if (PurchaseVariable.Local_Review_Prompt.equalsIgnoreCase("1") && position >= PurchaseVariable.mStickerLimitPrompt && position < PurchaseVariable.mStickerLimit) {
                    Util.showPrompt(EditActivity.this, ("Stickers"));
                } else if (position >= PurchaseVariable.mStickerLimit && !PurchaseVariable.sticker_iap) {

                    Intent intent = new Intent(EditActivity.this, SalesActivity.class);
                    intent.putExtra("SEND_SALE", 2);
                    startActivityForResult(intent, PurchaseVariable.RESULT_CODE);
                } else {
                    String mstring = mStickerListAll.get(position).getGenre();
                    addStickerUrl(Uri.parse(mstring), width / 2);
                    mDialog.dismiss();
                    mDialogTitle.setText("Graphics");
                    mStickerSelection = -1;
                }
            }

            @Override
            public void onLongItemClick(View view, int position) {

            }
        }));


        filterAdapter = new FilterAdapter(this, filterList);
        RecyclerView.LayoutManager mLayoutManagerFilter = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        filterRecyclerView.setLayoutManager(mLayoutManagerFilter);
        filterRecyclerView.setItemAnimator(new DefaultItemAnimator());
        filterRecyclerView.setAdapter(filterAdapter);
        filterRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, filterRecyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                positionFilter = 0;
                Log.e("filter>", "pos>>" + position);
                // Filter gating uses the filter limits. An allowed choice goes to changeFilter,
                // which applies it to the selected sticker only.
                if (PurchaseVariable.Local_Review_Prompt.equalsIgnoreCase("1") && position >= PurchaseVariable.mFilterLimitPrompt && position < PurchaseVariable.mFilterLimit) {
                    Util.showPrompt(EditActivity.this, ("Filters"));
                } else if (position >= PurchaseVariable.mFilterLimit && !PurchaseVariable.filter_iap) {

                    Intent intent = new Intent(EditActivity.this, SalesActivity.class);
                    intent.putExtra("SEND_SALE", 0);

                    startActivityForResult(intent, PurchaseVariable.RESULT_CODE);
                } else {
                    // positionFilter is reset to 0 above and set only when a filter is actually
                    // applied.
                    changeFilter(position);
                    positionFilter = position;
                }
            }

            @Override
            public void onLongItemClick(View view, int position) {

            }
        }));

        mColorAdapter = new ColorAdapter(this, mColorList);
        RecyclerView.LayoutManager mLayoutManager3 = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        mRecyclerColor.setLayoutManager(mLayoutManager3);
        mRecyclerColor.setItemAnimator(new DefaultItemAnimator());
        mRecyclerColor.setAdapter(mColorAdapter);
        mColorAdapter.notifyDataSetChanged();
        mRecyclerColor.addOnItemTouchListener(new RecyclerItemClickListener(this, mRecyclerColor, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Text takes the picked colour but keeps its current alpha: text at alpha 128
                // given "#FF0000" becomes 0x80FF0000.
                if (indexselect != -1) {
                    int mDefClr = TextArray.get(indexselect).getTextColors().getDefaultColor();
                    int mOpacity = Color.alpha(mDefClr);
                    // Colour list titles are colour strings that Color.parseColor reads.
                    int mtitleClr = Color.parseColor(mColorList.get(position).getTitle());
                    int mFinalClr = Color.argb(mOpacity, Color.red(mtitleClr), Color.green(mtitleClr), Color.blue(mtitleClr));
                    TextArray.get(indexselect).setTextColor(mFinalClr);
                }

                if (indexselectImg != -1) {
                    final int pos = position;
                    // Tints the selected sticker. An opaque bitmap of the picked colour, the same
                    // size as the sticker, is combined with the sticker through
                    // GPUImageAddBlendFilterV2. resized then becomes the tinted result, so later
                    // opacity, filter and restore steps start from it.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            int mGetClr = Color.parseColor(mColorList.get(pos).getTitle());
                            final Bitmap bitmap = ((BitmapDrawable) ImageArray.get(indexselectImg).getDrawable()).getBitmap();
                            Bitmap tempBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                            Canvas tempCanvas = new Canvas(tempBitmap);
                            Paint paint = new Paint();
                            paint.setColor(Color.argb(255, Color.red(mGetClr), Color.green(mGetClr), Color.blue(mGetClr)));
                            tempCanvas.drawRect(0, 0, bitmap.getWidth(), bitmap.getHeight(), paint);
                            final GPUImage mGPUImage = new GPUImage(EditActivity.this);
                            GPUImageAddBlendFilterV2 filter2 = new GPUImageAddBlendFilterV2();
                            filter2.setBitmap(bitmap);
                            mGPUImage.setFilter(filter2);
                            Bitmap mFinalBit = mGPUImage.getBitmapWithFilterApplied(tempBitmap);
                            ImageArray.get(indexselectImg).setImageBitmap(mFinalBit);
                            if (indexselectImg != -1) {
                                resized = ((BitmapDrawable) ImageArray.get(indexselectImg).getDrawable()).getBitmap();
                            }


                        }
                    });

                }
            }

            @Override
            public void onLongItemClick(View view, int position) {

            }
        }));

        // Alignment applies to whichever editor is open. Placed text views keep their gravity
        // until they are reopened.
        mIvAlignLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (llEdittext.getVisibility() == View.VISIBLE) {
                    etEdittext.setGravity(Gravity.LEFT);
                }
                if (llEdittext2.getVisibility() == View.VISIBLE) {
                    etEdittext2.setGravity(Gravity.LEFT);
                }

            }
        });

        mIvAlignCenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (llEdittext.getVisibility() == View.VISIBLE) {
                    etEdittext.setGravity(Gravity.CENTER);
                }
                if (llEdittext2.getVisibility() == View.VISIBLE) {
                    etEdittext2.setGravity(Gravity.CENTER);
                }
            }
        });

        mIvAlignRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (llEdittext.getVisibility() == View.VISIBLE) {
                    etEdittext.setGravity(Gravity.RIGHT);
                }
                if (llEdittext2.getVisibility() == View.VISIBLE) {
                    etEdittext2.setGravity(Gravity.RIGHT);
                }
            }
        });


        // Opens on the text tab.
        state_selection(0);
    }


    /**
     * Maps each bottom-row tab to its state_selection index.
     */
    View.OnClickListener stateSelectionListner = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_text:
                    state_selection(0);
                    break;
                case R.id.ll_filter:
                    state_selection(1);
                    break;
                case R.id.ll_sticker:
                    state_selection(2);
                    break;
                case R.id.ll_styles:
                    state_selection(3);
                    break;
            }
        }
    };

    /**
     * Switches the bottom panel. The chosen tab gets the selected background, icon and text
     * colour, changeColor resets the others, and changeLayout shows the matching panel. The colour
     * strip shows for the text and styles tabs only. Index 2 only opens the sticker dialog on its
     * pack grid and leaves the tab highlighting unchanged.
     */
    public void state_selection(int position) {
        switch (position) {
            case 0:
                mRecyclerColor.setVisibility(View.VISIBLE);
                ll_text.setBackgroundColor(getResources().getColor(R.color.colorwhite));
                mIvText.setBackgroundResource(R.drawable.icon_text_sel);
                mTvText.setTextColor(getResources().getColor(R.color.colorSelcted));
                changeColor(ll_filter, mIvFilter, mTvFilter, 1);
                changeColor(ll_sticker, mIvSticker, mTvSticker, 2);
                changeColor(ll_styles, mIvStyles, mTvStyles, 3);
                changeLayout(LL_TEXT_POS);
                mStyletab = 0;
                break;
            case 1:
                mRecyclerColor.setVisibility(View.GONE);
                ll_filter.setBackgroundColor(getResources().getColor(R.color.colorwhite));
                mIvFilter.setBackgroundResource(R.drawable.icon_filter_sel);
                mTvFilter.setTextColor(getResources().getColor(R.color.colorSelcted));
                changeColor(ll_text, mIvText, mTvText, 0);
                changeColor(ll_sticker, mIvSticker, mTvSticker, 2);
                changeColor(ll_styles, mIvStyles, mTvStyles, 3);
                changeLayout(LL_FILTER_POS);
                // Records that a sticker was selected when the filter tab opened.
                if (indexselectImg != -1) {
                    mChangeFilter = 1;
                } else if (mChangeFilter > 0) {

                }
                mStyletab = 0;
                break;
            case 2:
                if (mStyletab == 0) {
                    mStickerSelection = -1;
                    mRecyclerStickerAll.setVisibility(View.GONE);
                    mRecyclerSticker.setVisibility(View.VISIBLE);
                    changeLayout(LL_STICKER_POS);
                    changeView = false;
                    mStyletab = 0;
                    mDialog.show();
                }
                break;

            case 3:
                mRecyclerColor.setVisibility(View.VISIBLE);
                ll_styles.setBackgroundColor(getResources().getColor(R.color.colorwhite));
                mIvStyles.setBackgroundResource(R.drawable.icon_styles_sel);
                mTvStyles.setTextColor(getResources().getColor(R.color.colorSelcted));
                changeColor(ll_filter, mIvFilter, mTvFilter, 1);
                changeColor(ll_text, mIvText, mTvText, 0);
                changeColor(ll_sticker, mIvSticker, mTvSticker, 2);
                changeLayout(LL_STYLES_POS);
                mStyletab = 0;
                break;

        }
    }

    /**
     * Number of 180 dp columns that fit the screen width, rounded down. Example: 1080 px at
     * density 3 is 360 dp, giving 2; screens narrower than 180 dp give 0.
     */
    public static int calculateNoOfColumns(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        float dpWidth = displayMetrics.widthPixels / displayMetrics.density;
        int scalingFactor = 180;
        int noOfColumns = (int) (dpWidth / scalingFactor);
        return noOfColumns;
    }

    /**
     * Animates the view's layout height from its measured height to -250 over one second, writing
     * each step into its layout params.
     */
    public void callAnimation(final LinearLayout viewToIncreaseHeight) {
        ValueAnimator anim = ValueAnimator.ofInt(viewToIncreaseHeight.getMeasuredHeight(), -250);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int val = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = viewToIncreaseHeight.getLayoutParams();
                layoutParams.height = val;
                viewToIncreaseHeight.setLayoutParams(layoutParams);
            }
        });
        anim.setDuration(1000);
        anim.start();
    }

    /**
     * For the text, filter and styles tabs, shows one bottom panel and hides the rest. For the
     * sticker tab, pos is still -1 because only one branch can match, so only the sticker panel is
     * made visible and the others stay as they were.
     */
    public void changeLayout(int mLayout) {
        int pos = -1;
        if (mLayout == LL_TEXT_POS) {
            mLLText.setVisibility(View.VISIBLE);
            mLLFilter.setVisibility(View.GONE);
            mLLSticker.setVisibility(View.GONE);
            mLLStyles.setVisibility(View.GONE);
            pos = 0;

        }
        if (mLayout == LL_FILTER_POS) {
            mLLText.setVisibility(View.GONE);
            mLLFilter.setVisibility(View.VISIBLE);
            mLLSticker.setVisibility(View.GONE);
            mLLStyles.setVisibility(View.GONE);
            pos = 1;
        }
        if (mLayout == LL_STICKER_POS) {
            if (pos == 0) {
                mLLText.setVisibility(View.VISIBLE);
                pos = -1;
            }
            if (pos == 1) {
                mLLFilter.setVisibility(View.VISIBLE);
                pos = -1;
            }
            if (pos == 2) {
                mLLStyles.setVisibility(View.VISIBLE);
            }
            mLLSticker.setVisibility(View.VISIBLE);

        }
        if (mLayout == LL_STYLES_POS) {
            mLLText.setVisibility(View.GONE);
            mLLFilter.setVisibility(View.GONE);
            mLLSticker.setVisibility(View.GONE);
            mLLStyles.setVisibility(View.VISIBLE);

        }

    }

    /**
     * Resets a tab to its unselected look. pos picks the icon: 0 text, 1 filter, 2 stickers, 3
     * styles. Any other value passes resource 0, which clears the icon.
     */
    public void changeColor(LinearLayout ll, ImageView img, TextView tv, int pos) {
        int idGet = 0;
        if (pos == 0) {
            idGet = R.drawable.icon_text_unsel;
        }
        if (pos == 1) {
            idGet = R.drawable.icon_filter_unsel;
        }
        if (pos == 2) {
            idGet = R.drawable.icon_stickers_unsel;
        }
        if (pos == 3) {
            idGet = R.drawable.icon_styles_unsel;
        }
        ll.setBackgroundColor(getResources().getColor(R.color.colorBG));
        img.setBackgroundResource(idGet);
        tv.setTextColor(getResources().getColor(R.color.colorUnSelcted));

    }

    /**
     * Expands the floating menu. Each item becomes visible and slides out, item 0 to the left and
     * items 1 to 5 upward by growing distances, while the button turns 180 degrees.
     */
    private void showFABMenu() {
        isFABOpen = true;
        fabLayout0.setVisibility(View.VISIBLE);
        fabLayout1.setVisibility(View.VISIBLE);
        fabLayout2.setVisibility(View.VISIBLE);
        fabLayout3.setVisibility(View.VISIBLE);
        fabLayout4.setVisibility(View.VISIBLE);
        fabLayout5.setVisibility(View.VISIBLE);
        fab.animate().rotationBy(180);
        fabLayout0.animate().translationX(-getResources().getDimension(R.dimen.standard_65));
        fabLayout1.animate().translationY(-getResources().getDimension(R.dimen.standard_52));
        fabLayout2.animate().translationY(-getResources().getDimension(R.dimen.standard_104));
        fabLayout3.animate().translationY(-getResources().getDimension(R.dimen.standard_156));
        fabLayout4.animate().translationY(-getResources().getDimension(R.dimen.standard_208));
        fabLayout5.animate().translationY(-getResources().getDimension(R.dimen.standard_260));
    }

    private void closeFABMenu() {
        isFABOpen = false;
        fab.animate().rotationBy(-180);
        fabLayout0.animate().translationX(0);
        fabLayout1.animate().translationY(0);
        fabLayout2.animate().translationY(0);
        fabLayout3.animate().translationY(0);
        fabLayout4.animate().translationY(0);
        // Items are hidden only when the last slide ends and the menu is still closed, so
        // reopening during the slide keeps them visible. The listener stays on fabLayout5's
        // animator and also runs after later animations such as showFABMenu's, where isFABOpen is
        // true, so nothing is hidden.
        fabLayout5.animate().translationY(0).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (!isFABOpen) {
                    fabLayout0.setVisibility(View.GONE);
                    fabLayout1.setVisibility(View.GONE);
                    fabLayout2.setVisibility(View.GONE);
                    fabLayout3.setVisibility(View.GONE);
                    fabLayout4.setVisibility(View.GONE);
                    fabLayout5.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
    }

    /**
     * Rebuilds mStickerList with every non-cover item whose folder name contains mSelected, using
     * the same matching and path rule as addOverStickerPackAll.
     */
    private void addOverStickerPack(String mSelected) {
        mStickerList.clear();
        long timeStamp = System.currentTimeMillis();
        String mSname, mName;
        String path = "Doodles";
        String list[] = new String[1];
        try {
            list = getAssets().list(path);
        } catch (IOException e) {
        }
        if (list.length > 1) {
            for (int k = 0; k < list.length; k++) {
                if ((list[k].contains("imageset")) && (list[k].contains(mSelected)) && !(list[k].contains("Doodles_0"))) {
                    mSname = "file:///android_asset" + "/" + path + "/" + list[k] + "/" + list[k].replace("imageset", "png");
                    mName = ("Pack") + k;
                    mStickerList.add(new DataItem(mName, mSname, ""));
                }
            }
        }

    }

    /**
     * Fills mStickerListAll with the items of one pack: every folder under Doodles whose name
     * contains "imageset" and the title plus "Doodles", skipping covers that contain "Doodles_0".
     * Matching is by substring, so the title "Art" also pulls in a folder containing
     * "PopArtDoodles".
     */
    private void addOverStickerPackAll(String mSelected1) {
        String mSelected = mSelected1 + "Doodles";
        if (mStickerListAll.size() > 0) {
            mStickerListAll.clear();
        }
        String mSname, mName;
        String path = "Doodles";
        String list[] = new String[1];
        try {
            list = getAssets().list(path);
        } catch (IOException e) {
        }
        if (list.length > 1) {
            for (int k = 0; k < list.length; k++) {
                if ((list[k].contains("imageset")) && (list[k].contains(mSelected)) && !(list[k].contains("Doodles_0"))) {
                    mSname = "file:///android_asset" + "/" + path + "/" + list[k] + "/" + list[k].replace("imageset", "png");
                    mName = ("Pack") + k;
                    mStickerListAll.add(new DataItem(mName, mSname, ""));
                }
            }
        }

    }

    /**
     * Lists the pack covers, folders under Doodles whose names contain "imageset" and "Doodles_0",
     * in asset listing order. Each title is the part of the folder name before "Doodles", which
     * addOverStickerPackAll later uses to find that pack's items.
     */
    private void addStickerTitle() {
        mStickerList.clear();
        long timeStamp = System.currentTimeMillis();
        String mSName, mName;
        String path = "Doodles";
        String list[] = new String[1];
        try {
            list = getAssets().list(path);
        } catch (IOException e) {
        }
        if (list.length > 1) {
            int mPos = 0;
            for (int s = 0; s < list.length; s++) {
                if ((list[s].contains("imageset")) && (list[s].contains("Doodles_0"))) {
                    mSName = "file:///android_asset" + "/" + path + "/" + list[s] + "/" + list[s].replace("imageset", "png");
                    // mName first gets a counter-based label, which the title prefix on the next
                    // line then replaces.
                    mName = ("Pack") + mPos;
                    mName = list[s].split("Doodles")[0];
                    mStickerList.add(new DataItem(mName, mSName, ""));
                    mPos += 1;
                }
            }
        }
    }

    /**
     * Builds the first filter list in the background. It adds an "Original" thumbnail cropped from
     * the filtericon drawable, then one rendered thumbnail per file under Filters, named by its
     * 1-based index. Everything goes to filterListNew for onPostExecute.
     */
    private void addFilter() {
        Bitmap resizedSmall = createBitmap();
        DataItem mdata = new DataItem("Original", "", "");
        mdata.setBitmap(resizedSmall);
        filterListNew.add(mdata);
        String path = "Filters";
        String list[] = new String[1];
        try {
            list = getAssets().list(path);
        } catch (IOException e) {

        }
        if ((list.length > 1)) {
            GPUImage mGPUImage = new GPUImage(this);
            GPUImageLookupFilter filter = new GPUImageLookupFilter();
            for (int k = 0; k < list.length; k++) {
                String mgetpath = path + "/" + list[k];
                Bitmap filteimage = Util.getBitmapFromAsset(this, mgetpath, true);
                filter.setBitmap(filteimage);
                mGPUImage.setFilter(filter);
                Bitmap mbitmap = mGPUImage.getBitmapWithFilterApplied(resizedSmall);
                Bitmap myBitmap = Bitmap.createBitmap(resizedSmall);
                GPUImageAddBlendFilterV2 filter2 = new GPUImageAddBlendFilterV2();
                filter2.setBitmap(myBitmap);
                mGPUImage.setFilter(filter2);
                Bitmap mGetBitmap = mGPUImage.getBitmapWithFilterApplied(mbitmap);
                DataItem mdatanew = new DataItem("Filter " + (k + 1), mgetpath, "");
                mdatanew.setBitmap(mGetBitmap);
                filterListNew.add(mdatanew);
            }
        }
    }

    /**
     * Shrinks the image by an integer factor so its shorter side ends between 144 and just under
     * 288 px, then crops the centre square. Example: 1080x720 gives factor 5, scales to 216x144,
     * and crops x 36 to 180, leaving a 144x144 square. Images with a shorter side under 288 px get
     * factor 1 and are not shrunk.
     */
    public Bitmap createBitmap() {
        int bagi;
        Bitmap dstBmp;
        Bitmap resized = BitmapFactory.decodeResource(getResources(), R.drawable.filtericon);
        if (resized.getWidth() > resized.getHeight()) {
            bagi = resized.getHeight() / 144;
        } else {
            bagi = resized.getWidth() / 144;
        }
        // Guards images whose shorter side is under 144 px, where the division would give 0 and
        // the scale step would divide by zero.
        if (bagi == 0) {
            bagi = 1;
        }
        Bitmap icon2 = Bitmap.createScaledBitmap(resized, resized.getWidth() / bagi, resized.getHeight() / bagi, false);
        if (icon2.getWidth() >= icon2.getHeight()) {
            dstBmp = Bitmap.createBitmap(icon2, icon2.getWidth() / 2 - icon2.getHeight() / 2, 0, icon2.getHeight(), icon2.getHeight());
        } else {
            dstBmp = Bitmap.createBitmap(icon2, 0, icon2.getHeight() / 2 - icon2.getWidth() / 2, icon2.getWidth(), icon2.getWidth());
        }
        return dstBmp;
    }

    /**
     * Same reduction and centre crop as createBitmap, applied to a given bitmap.
     */
    public Bitmap createBitmapNew(Bitmap resized) {
        int bagi;
        Bitmap dstBmp;
        if (resized.getWidth() > resized.getHeight()) {
            bagi = resized.getHeight() / 144;
        } else {
            bagi = resized.getWidth() / 144;
        }
        if (bagi == 0) {
            bagi = 1;
        }
        Bitmap icon2 = Bitmap.createScaledBitmap(resized, resized.getWidth() / bagi, resized.getHeight() / bagi, false);
        if (icon2.getWidth() >= icon2.getHeight()) {
            dstBmp = Bitmap.createBitmap(icon2, icon2.getWidth() / 2 - icon2.getHeight() / 2, 0, icon2.getHeight(), icon2.getHeight());
        } else {
            dstBmp = Bitmap.createBitmap(icon2, 0, icon2.getHeight() / 2 - icon2.getWidth() / 2, icon2.getWidth(), icon2.getWidth());
        }
        return dstBmp;
    }

    /**
     * Lists the font assets into fontListNew. The title drops ".otf" and turns "-" and "_" into
     * spaces, so "My-Font_Bold.otf" shows as "My Font Bold". The file name is kept as genre for
     * loading the font later.
     */
    private void addFont() {
        String path = "font";
        String list[] = new String[1];
        try {
            list = getAssets().list(path);
        } catch (IOException e) {

        }
        if ((list.length > 1)) {
            String namefont, name;
            for (int k = 0; k < list.length; k++) {
                namefont = list[k];
                name = list[k].replace(".otf", "").replace("-", " ").replace("_", " ");
                fontListNew.add(new DataItem(name, namefont, ""));
            }
        }
    }

    /**
     * Sums getLeft up the parent chain until the parent is the root view, giving the view's left
     * edge within the root; translations are not included. The result is subtracted from raw touch
     * x to get frame-local coordinates.
     */
    private int getRelativeLeft(View myView) {
        if (myView.getParent() == myView.getRootView())
            return myView.getLeft();
        else
            return myView.getLeft() + getRelativeLeft((View) myView.getParent());
    }

    /**
     * Same walk up the parent chain, for the top edge.
     */
    private int getRelativeTop(View myView) {
        if (myView.getParent() == myView.getRootView())
            return myView.getTop();
        else
            return myView.getTop() + getRelativeTop((View) myView.getParent());
    }

    /**
     * Angle of point (xo, yo) around centre (xc, yc), in degrees from 0 to 360. Screen y grows
     * downward, so angles grow clockwise, like View rotation. A point right of the centre is 0 and
     * one below is 90; one above is 270, because atan2 gives -90 and 360 is added.
     */
    public float getAngle(double xo, double yo, double xc, double yc) {
        float angle = (float) Math.toDegrees(Math.atan2(yo - yc, xo - xc));
        return angle < 0 ? angle + 360 : angle;

    }

    /**
     * Converts dp to pixels using the display density: 10 dp at density 3 is 30 px.
     */
    public static float dpToPx(Context context, float valueInDp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, valueInDp, metrics);
    }

    /**
     * Loads the image at uri as a bitmap fitted inside a width-by-width square and sets resized to
     * it. After a 50 ms post, it makes a 144x144 centre crop into resizedSmall and places the
     * sticker. The callback runs on the main thread, where the Handler is created.
     */
    private void addStickerUrl(Uri uri, int width) {
        Glide.with(this)
                .load(uri)
                .asBitmap()
                .override(width, width)
                .fitCenter()
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(final Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        resized = resource;
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                resizedSmall = scaleCenterCrop(resized, 144, 144);
                                addSticker(resized);
                            }
                        }, 50);
                    }
                });
    }

    /**
     * Places a bitmap on the frame as a new, selected sticker. It caps both sides at half the
     * frame width while keeping proportions, centres the sticker on the new-text editor's
     * position, fits the selector around it, and adds drag handling. Example: on a frame 1000
     * wide, a 400x800 bitmap becomes 250x500.
     */
    void addSticker(Bitmap bit) {

        view = layoutInflater.inflate(R.layout.imagerow, mframeView, false);

        final ImageView image1 = (ImageView) view.findViewById(R.id.image);
        Bitmap ko = bit;
        // Height is capped first and then width, so a bitmap too large both ways ends up inside
        // the half-width box on both sides.
        if (ko.getHeight() > mframeView.getWidth() * 0.5) {
            double finalheight = mframeView.getWidth() * 0.5;
            double finalWidth = ko.getWidth() * finalheight / ko.getHeight();
            ko = Bitmap.createScaledBitmap(ko, (int) finalWidth, (int) finalheight, false);
            // resized is updated only when scaling happens; otherwise it keeps whatever the caller
            // left in it.
            resized = ko;
        }
        if (ko.getWidth() > mframeView.getWidth() * 0.5) {
            double finalWidth = mframeView.getWidth() * 0.5;
            double finalheight = ko.getHeight() * finalWidth / ko.getWidth();
            ko = Bitmap.createScaledBitmap(ko, (int) finalWidth, (int) finalheight, false);
            resized = ko;
        }

        if (ko != null) {
            image1.setImageBitmap(ko);
        }

        image1.setX(llEdittext.getX() + llEdittext.getWidth() / 2 - ko.getWidth() / 2);
        image1.setY(llEdittext.getY() + llEdittext.getHeight() / 2 - ko.getHeight() / 2);
        mframeView.addView(image1);
        mselector.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams existingLayoutParams = mContainer.getLayoutParams();
        // The container here includes 10 dp of margin on each side, while the touch and resize
        // handlers size it to the bare view.
        existingLayoutParams.width = ko.getWidth() + (((int) dpToPx(EditActivity.this, 10)) * 2);
        existingLayoutParams.height = ko.getHeight() + (((int) dpToPx(EditActivity.this, 10)) * 2);
        mContainer.setLayoutParams(existingLayoutParams);

        mselector.setX(llEdittext.getX() + llEdittext.getWidth() / 2 - ko.getWidth() / 2 - dpToPx(EditActivity.this, 10));
        mselector.setY(llEdittext.getY() + llEdittext.getHeight() / 2 - ko.getHeight() / 2 - dpToPx(EditActivity.this, 10));
        mselector.setRotation(llEdittext.getRotation());
        image1.setRotation(llEdittext.getRotation());

        ImageArray.add(image1);
        // The new sticker is last in ImageArray and becomes the selection, clearing any text
        // selection.
        indexselectImg = ImageArray.size() - 1;
        indexselect = -1;

        image1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                int X = ((int) event.getRawX()) - getRelativeLeft(mframeView);
                int Y = ((int) event.getRawY()) - getRelativeTop(mframeView);
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        _xDelta = X - (int) view.getX();
                        _yDelta = Y - (int) view.getY();

                        ViewGroup.LayoutParams existingLayoutParams = mContainer.getLayoutParams();
                        existingLayoutParams.width = view.getWidth();
                        existingLayoutParams.height = view.getHeight();
                        mContainer.setLayoutParams(existingLayoutParams);
                        mselector.setX(view.getX() - dpToPx(EditActivity.this, 10));
                        mselector.setY(view.getY() - dpToPx(EditActivity.this, 10));
                        mselector.setRotation(view.getRotation());
                        // When the touch moves the selection to a different sticker, resized
                        // becomes that sticker's current bitmap. Restore, opacity and filter then
                        // work on it from its present look.
                        int previousImgIndex = indexselectImg;
                        for (int k = 0; k < ImageArray.size(); k++) {
                            if (view == ImageArray.get(k)) {
                                indexselectImg = k;
                                indexselect = -1;
                            }
                        }
                        if ((indexselectImg != -1) && previousImgIndex != indexselectImg) {
                            resized = ((BitmapDrawable) ImageArray.get(indexselectImg).getDrawable()).getBitmap();
                        }

                        break;
                    case MotionEvent.ACTION_MOVE:
                        if ((indexselectImg != -1)) {
                            view.setX(X - _xDelta);
                            view.setY(Y - _yDelta);
                            mselector.setX(X - _xDelta - dpToPx(EditActivity.this, 10));
                            mselector.setY(Y - _yDelta - dpToPx(EditActivity.this, 10));
                        }
                        break;
                }
                return true;
            }
        });

    }

    /**
     * Floating menu actions on the selected sticker, plus delete for either text or a sticker. A
     * new Matrix on each click keeps flips from stacking their scales.
     */
    View.OnClickListener mFabSelection = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            final Matrix matrix = new Matrix();

            Bitmap bInput, bOutput;
            switch (view.getId()) {
                case R.id.icon_redu:
                    if ((indexselectImg != -1)) {
                        // Restores the sticker to resized, dropping flips, filters and opacity
                        // changes made since resized was last set.
                        ImageArray.get(indexselectImg).setImageBitmap(resized);
                    }
                    break;
                case R.id.icon_dualeffect:
                    if ((indexselectImg != -1)) {
                        bInput = ((BitmapDrawable) ImageArray.get(indexselectImg).getDrawable()).getBitmap();
                        // Mirrors left to right. Flips change only the shown bitmap, not resized.
                        matrix.preScale(-1, 1);
                        bOutput = Bitmap.createBitmap(bInput, 0, 0, bInput.getWidth(), bInput.getHeight(), matrix, true);
                        ImageArray.get(indexselectImg).setImageBitmap(bOutput);
                    }
                    break;
                case R.id.icon_down:
                    if ((indexselectImg != -1)) {
                        bInput = ((BitmapDrawable) ImageArray.get(indexselectImg).getDrawable()).getBitmap();
                        // Mirrors top to bottom.
                        matrix.preScale(1, -1);
                        bOutput = Bitmap.createBitmap(bInput, 0, 0, bInput.getWidth(), bInput.getHeight(), matrix, true);
                        ImageArray.get(indexselectImg).setImageBitmap(bOutput);
                    }
                    break;
                case R.id.icon_up:
                    if ((indexselectImg != -1)) {
                        bInput = ((BitmapDrawable) ImageArray.get(indexselectImg).getDrawable()).getBitmap();
                        // Also mirrors top to bottom.
                        matrix.preScale(1, -1);
                        bOutput = Bitmap.createBitmap(bInput, 0, 0, bInput.getWidth(), bInput.getHeight(), matrix, true);
                        ImageArray.get(indexselectImg).setImageBitmap(bOutput);
                    }
                    break;
                case R.id.iv_delete:
                    // Same delete rule as the selector's delete handle.
                    if (mcheck == false) {
                        if (indexselect != -1) {
                            mselector.setX(5000);
                            mselector.setY(5000);
                            mframeView.removeView(TextArray.get(indexselect));
                            TextArray.remove(indexselect);
                            indexselect = -1;
                        }
                    }
                    if ((indexselectImg != -1)) {
                        mselector.setX(5000);
                        mselector.setY(5000);
                        mframeView.removeView(ImageArray.get(indexselectImg));
                        ImageArray.remove(indexselectImg);
                        indexselectImg = -1;
                    }
                    break;
                case R.id.icon_effect:
                    if ((indexselectImg != -1)) {
                        // Duplicates the sticker from its current bitmap as a new, selected
                        // sticker at the editor's position. resized changes only if addSticker has
                        // to scale it.
                        bInput = ((BitmapDrawable) ImageArray.get(indexselectImg).getDrawable()).getBitmap();
                        addSticker(bInput);
                    }
                    break;
            }
        }
    };

    /**
     * Applies filter entry position to the selected sticker. The lookup pass and the blend start
     * from a copy of resized, and resized itself is left unchanged, so filters do not stack while
     * the sticker stays selected. Entries whose genre is 10 characters or shorter, such as
     * "Original" with its empty genre, restore resized instead.
     */
    private void changeFilter(final int position) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                long timeStamp = System.currentTimeMillis();
                GPUImage mGPUImage = new GPUImage(EditActivity.this);
                GPUImageLookupFilter filter = new GPUImageLookupFilter();
                String mFilterPos = filterList.get(position).getGenre();
                // Filter entries store "Filters/" plus a file name as genre, so any file name
                // longer than two characters passes this test; "Filters/abc.png" is 15 characters.
                if ((mFilterPos).length() > 10) {
                    if (resized != null) {
                        Bitmap mBitOrgi = Bitmap.createBitmap(resized);

                        // The lookup image is decoded here without sampling.
                        Bitmap filteimage = getBitmapFromAsset(EditActivity.this, mFilterPos, false);
                        filter.setBitmap(filteimage);
                        mGPUImage.setFilter(filter);
                        Bitmap mbittemp = mGPUImage.getBitmapWithFilterApplied(mBitOrgi);

                        GPUImageAddBlendFilterV2 filter2 = new GPUImageAddBlendFilterV2();
                        filter2.setBitmap(mBitOrgi);
                        mGPUImage.setFilter(filter2);
                        Bitmap mfinalBit = mGPUImage.getBitmapWithFilterApplied(mbittemp);
                        if (indexselectImg != -1) {
                            ImageArray.get(indexselectImg).setImageBitmap(mfinalBit);
                        }
                    }

                } else {
                    if (indexselectImg != -1) {
                        ImageArray.get(indexselectImg).setImageBitmap(resized);
                    }
                }
            }
        });
    }

    /**
     * Decodes an asset into a bitmap, or returns null when the asset cannot be opened. With
     * compress, inSampleSize 5 requests a smaller decode. BitmapFactory rounds sample sizes down
     * to a power of two, so each side ends up at a quarter.
     */
    public static Bitmap getBitmapFromAsset(Context context, String filePath, boolean compress) {
        AssetManager assetManager = context.getAssets();

        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (compress) {
            options.inSampleSize = 5;
        }


        try {
            InputStream istr = assetManager.open(filePath);
            bitmap = BitmapFactory.decodeStream(istr, null, options);
            istr.close();
        } catch (IOException e) {
        }
        return bitmap;
    }

    /**
     * Scales the source to cover the target and crops the overflow evenly. Example: 300x200 into
     * 144x144 gives scales 0.48 and 0.72 and keeps 0.72; it draws 216x144 with left at -36, so 36
     * px are cut from each side.
     */
    public Bitmap scaleCenterCrop(Bitmap source, int newHeight, int newWidth) {
        int sourceWidth = source.getWidth();
        int sourceHeight = source.getHeight();

        // Compute the scaling factors to fit the new height and width, respectively.
        // To cover the final image, the final scaling will be the bigger
        // of these two.
        float xScale = (float) newWidth / sourceWidth;
        float yScale = (float) newHeight / sourceHeight;
        float scale = Math.max(xScale, yScale);

        // Now get the size of the source bitmap when scaled
        float scaledWidth = scale * sourceWidth;
        float scaledHeight = scale * sourceHeight;

        // Let's find out the upper left coordinates if the scaled bitmap
        // should be centered in the new size give by the parameters
        float left = (newWidth - scaledWidth) / 2;
        float top = (newHeight - scaledHeight) / 2;

        // The target rectangle for the new, scaled version of the source bitmap will now
        // be
        RectF targetRect = new RectF(left, top, left + scaledWidth, top + scaledHeight);

        // Finally, we create a new bitmap of the specified size and draw our new,
        // scaled bitmap onto it.
        Bitmap dest = Bitmap.createBitmap(newWidth, newHeight, source.getConfig());
        Canvas canvas = new Canvas(dest);
        canvas.drawBitmap(source, null, targetRect, null);

        return dest;
    }

    /**
     * The share button calls this with the frame. The bitmap matches the view's current size, so a
     * view with zero width or height makes Bitmap.createBitmap throw.
     */
    public static Bitmap getBitmapFromView(View view) {
        //Define a bitmap with the same size as the view
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        //Bind a canvas to it
        Canvas canvas = new Canvas(returnedBitmap);
        //Get the view's background
        Drawable bgDrawable = view.getBackground();
        if (bgDrawable != null)
            //has background drawable, then draw it on the canvas
            bgDrawable.draw(canvas);
        else
            //does not have background drawable, then draw a transparent background on the canvas
            canvas.drawColor(Color.TRANSPARENT);
        // draw the view on the canvas
        view.draw(canvas);
        //return the bitmap
        return returnedBitmap;
    }

    /**
     * The back key in the sticker dialog leaves a pack for the pack grid, or dismisses the dialog
     * from the grid. It returns true for every key and action, so no key reaches the dialog's
     * default handling.
     */
    class DialogKeyListener implements DialogInterface.OnKeyListener {

        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                if (mStickerSelection == -1) {
                    mDialog.dismiss();
                    mDialogTitle.setText("Graphics");

                } else {
                    mStickerSelection = -1;
                    mStyletab = 0;
                    mRecyclerStickerAll.setVisibility(View.GONE);
                    mRecyclerSticker.setVisibility(View.VISIBLE);
                    mDialogTitle.setText("Graphics");
                }
            }
            return true;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK reply to a sales request refreshes the UI; any other reply changes
        // nothing.
        if (requestCode == PurchaseVariable.RESULT_CODE && resultCode == RESULT_OK) {
            updateUi();
        }
    }

    /**
     * Re-binds the filter, font and pack lists after purchase flags may have changed, then shows
     * or hides the watermark. INVISIBLE keeps the watermark's space in the layout.
     */
    void updateUi() {
        filterAdapter.notifyDataSetChanged();
        fontAdapter.notifyDataSetChanged();
        try {
            mStickerAdapter.notifyDataSetChanged();
        } catch (IndexOutOfBoundsException e) {
            Log.e("Error", "IndexOutOfBoundsException in RecyclerView happens");
        }
        if (PurchaseVariable.watermark_iap) {
            tvWatermark.setVisibility(View.INVISIBLE);
        } else {
            tvWatermark.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts billing setup with the key from resources. On success it queries five products and
     * sets the matching PurchaseVariable flags. Then, on the UI thread, it refreshes and loads the
     * banner unless everything is owned. A setup or query failure leaves the flags as they were
     * and loads no banner.
     */
    private void checkInApp() {
        String base64EncodedPublicKey = getString(R.string.base64_encoded);
        mHelper = new IabHelper(this, base64EncodedPublicKey);
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    Log.d("IN APP", "In-app Billing failed: " + result);
                    return;
                } else {
                    Log.d("IN APP", "In-app Billing Success =" + result.getMessage());

                }
                Log.d("IN APP", "Setup successful.");
                try {
                    ArrayList<String> skuList = new ArrayList<>();
                    skuList.add("com.syratia.watermark_iap");
                    skuList.add("com.syratia.filter_iap");
                    skuList.add("com.syratia.sticker_iap");
                    skuList.add("com.syratia.font_iap");
                    skuList.add("com.syratia.allproduct_iap");
                    mHelper.queryInventoryAsync(true, skuList, null,
                            new IabHelper.QueryInventoryFinishedListener() {
                                public void onQueryInventoryFinished(IabResult result,
                                                                     Inventory inv) {

                                    // onDestroy sets mHelper to null, so a result arriving after
                                    // the activity is gone is ignored.
                                    if (mHelper == null) return;

                                    // Is it a failure?
                                    if (result.isFailure()) {
                                    } else {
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
                                        // The all-products purchase turns on every flag, including
                                        // any that the single checks above already set.
                                        if (inv.hasPurchase("com.syratia.allproduct_iap")) {
                                            PurchaseVariable.watermark_iap = true;
                                            PurchaseVariable.filter_iap = true;
                                            PurchaseVariable.allproduct_iap = true;
                                            PurchaseVariable.sticker_iap = true;
                                            PurchaseVariable.font_iap = true;
                                            Log.d("PurchaseVariable", "PurchaseVariable.ALLPRODUCT_IAP=com.syratia.allproduct_iap");
                                        }


                                        // updateUi and admobBanner touch views, so they run
                                        // through runOnUiThread.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                updateUi();
                                                if (!PurchaseVariable.allproduct_iap) {
                                                    admobBanner();
                                                }
                                            }
                                        });

                                    }

                                }
                            });


                } catch (IabHelper.IabAsyncInProgressException e) {
                    // A query already in progress is only logged; no retry happens here.
                    Log.d("Error", "IabHelper=" + e.getMessage());
                }
            }
        });
    }
}
