// Stand-in for AdMob's banner view (the ad service is not served here): a request is never answered, the banner stays empty.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private boolean mLoading = false;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
        mLoading = true;
    }

    public boolean isLoading() {
        return mLoading;
    }
}
