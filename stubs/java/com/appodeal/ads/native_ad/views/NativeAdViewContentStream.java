/*
 * Stand-in for the Appodeal SDK (com.appodeal.ads:sdk 3.0.x-3.2.x): only the members this app
 * calls. Initialisation completes; every cache request answers "no fill" (failed to load,
 * nothing loaded, no native ads) on the main looper, unless a test has switched
 * Appodeal.STAND_IN_TEST_FILL on.
 */
package com.appodeal.ads.native_ad.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.appodeal.ads.NativeAd;

/**
 * Appodeal's "content stream" native ad template. The stand-in's ads have no assets to draw, so
 * the view only holds the ad it was given.
 */
public class NativeAdViewContentStream extends FrameLayout {

    private NativeAd nativeAd;

    public NativeAdViewContentStream(Context context) {
        super(context);
    }

    public NativeAdViewContentStream(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNativeAd(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }
}
