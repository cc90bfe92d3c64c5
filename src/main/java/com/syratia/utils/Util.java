/*
 * Static helpers used across screens: decoding bitmaps from the app's assets, storing and reading
 * one review-prompt string in private preferences, and showing a feedback dialog that opens the
 * store page. They also send analytics events and build a fixed color palette. The dialog's OK
 * handler writes "1" through saveReviewPromptInfo, and getReviewPromptInfo reads it back, with "0"
 * as the default. The same handler also resets PurchaseVariable.Local_Review_Prompt, so the stored
 * preference and the in-memory field change together.
 */
package com.syratia.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.syratia.model.DataItem;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class Util {

    /**
     * Process-wide bitmap slot, null until a caller assigns it; because it is static, it keeps its
     * bitmap referenced until something clears it.
     */
    public static Bitmap mBitmapSave = null;

    public static String mMainActivity = "MainActivity_class";
    public static String mEditActivity = "EditActivity_class";

    /**
     * Opens the named asset and decodes it with the options below, returning null when the asset
     * cannot be opened or read.
     */
    public static Bitmap getBitmapFromAsset(Context mContext, String strName, boolean isScaled) {
        AssetManager assetManager = mContext.getAssets();

        InputStream istr;
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        if(isScaled){
            // BitmapFactory rounds inSampleSize down to a power of two, so 5 acts as 4: a
            // 2000x1600 asset comes back as 500x400, using a sixteenth of the memory.
            options.inSampleSize = 5;
        }
        try {
            istr = assetManager.open(strName);
            // decodeStream returns null rather than throwing when the bytes are not a decodable
            // image, so callers get null both here and from the catch below.
            bitmap = BitmapFactory.decodeStream(istr,null,options);
            istr.close();

        } catch (IOException e) {
            // A missing asset path or a read error ends here, and the caller sees the same null as
            // for an undecodable image.
            return null;
        }



        return bitmap;
    }

    public static void saveReviewPromptInfo(Context mContext, String nvalue){

        SharedPreferences prefs = mContext.getApplicationContext().getSharedPreferences(PurchaseVariable.ReviewPromptPref, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString(PurchaseVariable.ReviewPromptkey,nvalue);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a following getReviewPromptInfo already sees nvalue.
        editor.apply();

    }

    /**
     * Returns the stored review-prompt value, or "0" when saveReviewPromptInfo has never run, for
     * example on a fresh install.
     */
    public static String getReviewPromptInfo(Context mContext){

        SharedPreferences prefs =  mContext.getApplicationContext().getSharedPreferences(PurchaseVariable.ReviewPromptPref, Context.MODE_PRIVATE);
        return prefs.getString(PurchaseVariable.ReviewPromptkey, "0");
    }

    /**
     * Shows a two-button dialog whose message embeds msg. Cancel only dismisses it, while OK opens
     * the store listing and records the prompt as answered. mContext must be able to host a
     * dialog, such as an activity, and it is also used to launch the store intent.
     */
    public static void showPrompt(final Context mContext, String msg){
        final android.support.v7.app.AlertDialog alertDialog = new android.support.v7.app.AlertDialog.Builder(mContext).create();

        alertDialog.setTitle("Leave us a Feedback");
        alertDialog.setMessage("Leave us a feedback on the play store to unlock FREE "+msg+". " +
                "Tell us what you want to see in the next update and we promised to make this app even better in the next update.");
        alertDialog.setButton(android.support.v7.app.AlertDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.setButton(android.support.v7.app.AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                final String appPackageName = mContext.getPackageName(); // getPackageName() from Context or Activity object
                try {
                    // The market scheme targets the store app directly, and if no app handles it,
                    // the catch opens the web listing for the same package.
                    mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (android.content.ActivityNotFoundException anfe) {
                    mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
                // This is saved as soon as the store is launched, whether or not a review is
                // written, so getReviewPromptInfo returns "1" from then on.
                Util.saveReviewPromptInfo(mContext, "1");
                PurchaseVariable.Local_Review_Prompt = "0";
            }
        });
        // Button colors are set in onShow because getButton only returns the buttons after the
        // dialog has been shown and its views exist.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                alertDialog.getButton(android.support.v7.app.AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.BLACK);
                alertDialog.getButton(android.support.v7.app.AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLACK);
            }
        });
        alertDialog.show();
    }

    /**
     * Logs a SELECT_CONTENT event, carrying id and name as the item ID and item name parameters.
     */
    public static void recordLogView(FirebaseAnalytics mFirebaseAnalytics, String id, String name) {

        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_ID, id);
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, name);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
    }

    /**
     * Reports the activity as the current screen under ScreenName, then sets a user property named
     * after ScreenName with value mUserProp, so each distinct screen name becomes its own property
     * key.
     */
    public static void recordScreenView(FirebaseAnalytics mFirebaseAnalytics, String ScreenName, String mUserProp, Activity mContext) {
        mFirebaseAnalytics.setCurrentScreen(mContext, ScreenName, /* class override */ null);
        mFirebaseAnalytics.setUserProperty(ScreenName, mUserProp);
    }

    /**
     * Builds a new list on every call holding 100 entries in fixed order. Each entry has a hex
     * color string first and empty strings in the other two fields. Callers may change the
     * returned list without affecting later calls.
     */
    public static ArrayList<DataItem> getColors() {

        ArrayList<DataItem> mColorList = new ArrayList<>();

        mColorList.add(new DataItem("#CD5C5C", "", ""));
        mColorList.add(new DataItem("#F08080", "", ""));
        mColorList.add(new DataItem("#FA8072", "", ""));
        mColorList.add(new DataItem("#E9967A", "", ""));
        mColorList.add(new DataItem("#FFA07A", "", ""));
        mColorList.add(new DataItem("#DC143C", "", ""));
        mColorList.add(new DataItem("#FF0000", "", ""));
        mColorList.add(new DataItem("#B22222", "", ""));
        mColorList.add(new DataItem("#8B0000", "", ""));
        mColorList.add(new DataItem("#FFC0CB", "", ""));
        mColorList.add(new DataItem("#FFB6C1", "", ""));
        mColorList.add(new DataItem("#C71585", "", ""));
        mColorList.add(new DataItem("#FF1493", "", ""));
        mColorList.add(new DataItem("#DB7093", "", ""));
        mColorList.add(new DataItem("#FF8C00", "", ""));
        mColorList.add(new DataItem("#FFA500", "", ""));
        mColorList.add(new DataItem("#FF4500", "", ""));
        mColorList.add(new DataItem("#FF6347", "", ""));
        mColorList.add(new DataItem("#FFFF00", "", ""));
        mColorList.add(new DataItem("#FFD700", "", ""));
        mColorList.add(new DataItem("#BDB76B", "", ""));
        mColorList.add(new DataItem("#F0E68C", "", ""));
        mColorList.add(new DataItem("#EEE8AA", "", ""));
        mColorList.add(new DataItem("#FFE4B5", "", ""));
        mColorList.add(new DataItem("#FF00FF", "", ""));
        mColorList.add(new DataItem("#BA55D3", "", ""));
        mColorList.add(new DataItem("#9400D3", "", ""));
        mColorList.add(new DataItem("#9932CC", "", ""));
        mColorList.add(new DataItem("#8B008B", "", ""));
        mColorList.add(new DataItem("#800080", "", ""));
        mColorList.add(new DataItem("#4B0082", "", ""));
        mColorList.add(new DataItem("#6A5ACD", "", ""));
        mColorList.add(new DataItem("#483D8B", "", ""));
        mColorList.add(new DataItem("#7B68EE", "", ""));
        mColorList.add(new DataItem("#00FF00", "", ""));
        mColorList.add(new DataItem("#7CFC00", "", ""));
        mColorList.add(new DataItem("#ADFF2F", "", ""));
        mColorList.add(new DataItem("#98FB98", "", ""));
        mColorList.add(new DataItem("#00FA9A", "", ""));
        mColorList.add(new DataItem("#00FF7F", "", ""));
        mColorList.add(new DataItem("#3CB371", "", ""));
        mColorList.add(new DataItem("#2E8B57", "", ""));
        mColorList.add(new DataItem("#008000", "", ""));
        mColorList.add(new DataItem("#006400", "", ""));
        mColorList.add(new DataItem("#9ACD32", "", ""));
        mColorList.add(new DataItem("#808000", "", ""));
        mColorList.add(new DataItem("#008080", "", ""));
        mColorList.add(new DataItem("#20B2AA", "", ""));
        mColorList.add(new DataItem("#66CDAA", "", ""));
        mColorList.add(new DataItem("#00FFFF", "", ""));
        mColorList.add(new DataItem("#40E0D0", "", ""));
        mColorList.add(new DataItem("#00CED1", "", ""));
        mColorList.add(new DataItem("#4682B4", "", ""));
        mColorList.add(new DataItem("#87CEEB", "", ""));
        mColorList.add(new DataItem("#87CEFA", "", ""));
        mColorList.add(new DataItem("#00BFFF", "", ""));
        mColorList.add(new DataItem("#1E90FF", "", ""));
        mColorList.add(new DataItem("#1E90FF", "", ""));
        mColorList.add(new DataItem("#7B68EE", "", ""));
        mColorList.add(new DataItem("#0000FF", "", ""));
        mColorList.add(new DataItem("#0000CD", "", ""));
        mColorList.add(new DataItem("#00008B", "", ""));
        mColorList.add(new DataItem("#000080", "", ""));
        mColorList.add(new DataItem("#191970", "", ""));
        mColorList.add(new DataItem("#FFEBCD", "", ""));
        mColorList.add(new DataItem("#FFE4C4", "", ""));
        mColorList.add(new DataItem("#FFDEAD", "", ""));
        mColorList.add(new DataItem("#F5DEB3", "", ""));
        mColorList.add(new DataItem("#DEB887", "", ""));
        mColorList.add(new DataItem("#D2B48C", "", ""));
        mColorList.add(new DataItem("#B8860B", "", ""));
        mColorList.add(new DataItem("#DAA520", "", ""));
        mColorList.add(new DataItem("#CD853F", "", ""));
        mColorList.add(new DataItem("#D2691E", "", ""));
        mColorList.add(new DataItem("#8B4513", "", ""));
        mColorList.add(new DataItem("#A0522D", "", ""));
        mColorList.add(new DataItem("#A52A2A", "", ""));
        mColorList.add(new DataItem("#800000", "", ""));
        // The order of entries here is the order callers receive, with the light tones and then
        // the black-to-gray run closing out the palette.
        mColorList.add(new DataItem("#FFFFFF", "", ""));
        mColorList.add(new DataItem("#FFFAFA", "", ""));
        mColorList.add(new DataItem("#F0FFF0", "", ""));
        mColorList.add(new DataItem("#F5FFFA", "", ""));
        mColorList.add(new DataItem("#F0FFFF", "", ""));
        mColorList.add(new DataItem("#F0F8FF", "", ""));
        mColorList.add(new DataItem("#F8F8FF", "", ""));
        mColorList.add(new DataItem("#F5F5F5", "", ""));
        mColorList.add(new DataItem("#FFF5EE", "", ""));
        mColorList.add(new DataItem("#F5F5DC", "", ""));
        mColorList.add(new DataItem("#FFFAF0", "", ""));
        mColorList.add(new DataItem("#000000", "", ""));
        mColorList.add(new DataItem("#2F4F4F", "", ""));
        mColorList.add(new DataItem("#2F4F4F", "", ""));
        mColorList.add(new DataItem("#696969", "", ""));
        mColorList.add(new DataItem("#778899", "", ""));
        mColorList.add(new DataItem("#808080", "", ""));
        mColorList.add(new DataItem("#A9A9A9", "", ""));
        mColorList.add(new DataItem("#C0C0C0", "", ""));
        mColorList.add(new DataItem("#DCDCDC", "", ""));
        mColorList.add(new DataItem("#D3D3D3", "", ""));
        mColorList.add(new DataItem("#FFFFF0", "", ""));

        return mColorList;
    }

}
