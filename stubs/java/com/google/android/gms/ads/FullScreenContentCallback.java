/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads, v20+ API):
 * only the members this app calls. Initialisation completes; every ad load answers "no fill"
 * (code 3) on the main looper, unless a test has switched MobileAds.STAND_IN_TEST_FILL on.
 */
package com.google.android.gms.ads;

/**
 * Events of a shown full-screen ad. As in the SDK, every method does nothing unless overridden.
 */
public abstract class FullScreenContentCallback {

    public void onAdClicked() {
        // no default action
    }

    public void onAdDismissedFullScreenContent() {
        // no default action
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
        // no default action
    }

    public void onAdImpression() {
        // no default action
    }

    public void onAdShowedFullScreenContent() {
        // no default action
    }
}
