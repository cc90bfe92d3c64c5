// Stand-in for AdMob's interstitial ad (the ad service is not served here): a load reports to its listener
// that no ad was served (error code 3, no fill), and the ad is never loaded.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private AdListener mAdListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        mAdListener.onAdFailedToLoad(3);
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
