// Stand-in for Fabric, the host of the Crashlytics crash-report service, which is not served here: it does nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    /**
     * Starts no kit here; the real Fabric initializes each kit given.
     */
    public static void with(Context context, Object... kits) {
    }
}
