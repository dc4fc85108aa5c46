/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads, v20+ API):
 * only the members this app calls. Initialisation completes; every ad load answers "no fill"
 * (code 3) on the main looper, unless a test has switched MobileAds.STAND_IN_TEST_FILL on.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.nativead.NativeAd;

/**
 * Loads native ads. Built with AdLoader.Builder; each loadAd answers once on the main looper.
 */
public class AdLoader {

    private final NativeAd.OnNativeAdLoadedListener onNativeAdLoadedListener;
    private final AdListener adListener;

    private AdLoader(NativeAd.OnNativeAdLoadedListener onNativeAdLoadedListener, AdListener adListener) {
        this.onNativeAdLoadedListener = onNativeAdLoadedListener;
        this.adListener = adListener;
    }

    /**
     * "No fill" goes to the AdListener; with test fill on, a stand-in ad goes to the native ad
     * listener.
     */
    public void loadAd(AdRequest adRequest) {
        boolean isFilled = MobileAds.STAND_IN_TEST_FILL;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (isFilled) {
                if (onNativeAdLoadedListener != null)
                    onNativeAdLoadedListener.onNativeAdLoaded(new StandInNativeAd());
            } else if (adListener != null)
                adListener.onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill.", "com.google.android.gms.ads"));
        });
    }

    public static class Builder {

        private NativeAd.OnNativeAdLoadedListener onNativeAdLoadedListener;
        private AdListener adListener;

        public Builder(Context context, String adUnitId) {
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener onNativeAdLoadedListener) {
            this.onNativeAdLoadedListener = onNativeAdLoadedListener;
            return this;
        }

        public Builder withAdListener(AdListener adListener) {
            this.adListener = adListener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(onNativeAdLoadedListener, adListener);
        }
    }

    /**
     * The ad served while test fill is on: text assets only (no icon, price, store or rating).
     * destroy() drops the assets.
     */
    private static class StandInNativeAd extends NativeAd {

        private String headline = "Stand-in test ad";
        private String body = "Served by the stand-in ads SDK.";
        private String callToAction = "Open";
        private String advertiser = "Stand-in";

        @Override
        public String getHeadline() {
            return headline;
        }

        @Override
        public String getBody() {
            return body;
        }

        @Override
        public String getCallToAction() {
            return callToAction;
        }

        @Override
        public Image getIcon() {
            return null;
        }

        @Override
        public String getAdvertiser() {
            return advertiser;
        }

        @Override
        public String getPrice() {
            return null;
        }

        @Override
        public String getStore() {
            return null;
        }

        @Override
        public Double getStarRating() {
            return null;
        }

        @Override
        public void destroy() {
            headline = null;
            body = null;
            callToAction = null;
            advertiser = null;
        }
    }
}
