/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads, v20+ API):
 * only the members this app calls. Initialisation completes; every ad load answers "no fill"
 * (code 3) on the main looper, unless a test has switched MobileAds.STAND_IN_TEST_FILL on.
 */
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Root of a native ad layout. The app fills the asset views itself, registers them here and then
 * hands over the ad; the SDK uses the registered views for click and impression tracking, which
 * the stand-in does not do.
 */
public class NativeAdView extends FrameLayout {

    private View headlineView;
    private View bodyView;
    private View callToActionView;
    private View iconView;
    private View advertiserView;
    private View priceView;
    private View storeView;
    private View starRatingView;
    private MediaView mediaView;
    private NativeAd nativeAd;

    public NativeAdView(Context context) {
        super(context);
    }

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHeadlineView(View view) {
        headlineView = view;
    }

    public void setBodyView(View view) {
        bodyView = view;
    }

    public void setCallToActionView(View view) {
        callToActionView = view;
    }

    public void setIconView(View view) {
        iconView = view;
    }

    public void setAdvertiserView(View view) {
        advertiserView = view;
    }

    public void setPriceView(View view) {
        priceView = view;
    }

    public void setStoreView(View view) {
        storeView = view;
    }

    public void setStarRatingView(View view) {
        starRatingView = view;
    }

    public void setMediaView(MediaView view) {
        mediaView = view;
    }

    public void setNativeAd(NativeAd ad) {
        nativeAd = ad;
    }
}
