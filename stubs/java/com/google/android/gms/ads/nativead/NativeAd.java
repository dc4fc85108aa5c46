/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads, v20+ API):
 * only the members this app calls. Initialisation completes; every ad load answers "no fill"
 * (code 3) on the main looper, unless a test has switched MobileAds.STAND_IN_TEST_FILL on.
 */
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;

/**
 * A loaded native ad: its assets, any of which may be null.
 */
public abstract class NativeAd {

    public abstract String getHeadline();

    public abstract String getBody();

    public abstract String getCallToAction();

    public abstract Image getIcon();

    public abstract String getAdvertiser();

    public abstract String getPrice();

    public abstract String getStore();

    public abstract Double getStarRating();

    /**
     * Releases the ad; it must not be shown afterwards. Calling it again does nothing.
     */
    public abstract void destroy();

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }

    public abstract static class Image {
        public abstract Drawable getDrawable();
    }
}
