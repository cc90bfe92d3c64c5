// Stand-in for the Crashlytics crash-report kit, which is not served here: it does nothing.
package com.crashlytics.android;

/**
 * No members here, unlike the real Crashlytics class.
 */
public class Crashlytics {
}
