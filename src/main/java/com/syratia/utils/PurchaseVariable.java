/*
 * Holds process-wide static state and constants: five purchase flags that start false, numeric
 * limits, the preference names for the review prompt, and one product ID string per flag.
 */
package com.syratia.utils;

public class PurchaseVariable {

    /**
     * These are plain mutable statics shared by every reader in the process, and nothing here
     * saves them across restarts.
     */
    public static boolean sticker_iap = false;
    public static boolean font_iap = false;
    public static boolean filter_iap = false;
    public static boolean watermark_iap = false;
    public static boolean allproduct_iap = false;

    public static int RESULT_CODE = 1010;

    public static final String ReviewPrompt = "ReviewPrompt";
    /**
     * Util uses this as the preferences file name, with ReviewPromptkey as the key inside it.
     */
    public static final String ReviewPromptPref = "ReviewPromptPref";
    public static final String ReviewPromptkey = "ReviewPromptKey";
    public static String Local_Review_Prompt = "0";

    public static int mFilterLimitPrompt = 18;
    public static int mFilterLimit = 20;
    public static int mStickerLimitPrompt = 10;
    public static int mStickerLimit = 12;
    public static int mFontLimitPrompt = 7;
    public static int mFontLimit = 10;


    /**
     * Each product ID string lines up with one of the flags above.
     */
    public static final String FILTER_IAP = "com.syratia.filter_iap";
    public static final String STICKER_IAP = "com.syratia.sticker_iap";
    public static final String FONT_IAP = "com.syratia.font_iap";
    public static final String WATERMARK_IAP = "com.syratia.watermark_iap";
    public static final String ALLPRODUCT_IAP = "com.syratia.allproduct_iap";
}
