// Stand-in for the AdMob ad service, which is not served here: no ad is served.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    /**
     * Does nothing here; the real call starts the ad SDK.
     */
    public static void initialize(Context context, String applicationCode) {
    }
}
