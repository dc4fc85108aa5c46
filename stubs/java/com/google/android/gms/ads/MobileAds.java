/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads, v20+ API):
 * only the members this app calls. Initialisation completes; every ad load answers "no fill"
 * (code 3) on the main looper, unless a test has switched MobileAds.STAND_IN_TEST_FILL on.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.function.Supplier;

public class MobileAds {

    /**
     * Test switch of the stand-in, for tests only (the app never sets it). When true, ad loads
     * succeed and shown ads run their callbacks; when false (the default) every load answers
     * "no fill". It is read when a load starts.
     */
    public static volatile boolean STAND_IN_TEST_FILL = false;

    private MobileAds() {
    }

    /**
     * Completes at once: the listener gets the status on the main looper.
     */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        InitializationStatus status = new InitializationStatus() {
        };
        new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationComplete(status));
    }

    /**
     * Stand-in only, shared by the full-screen ads: answers a load on the main looper with "no
     * fill", or (test fill on) with the ad.
     */
    public static <AdT> void answerLoad(AdLoadCallback<AdT> loadCallback, Supplier<AdT> ad) {
        boolean isFilled = STAND_IN_TEST_FILL;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (isFilled)
                loadCallback.onAdLoaded(ad.get());
            else
                loadCallback.onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill.", "com.google.android.gms.ads"));
        });
    }

    /**
     * Stand-in only: runs a shown ad's life at once on the main looper: showed, impression, the
     * reward when there is one, dismissed.
     */
    public static void play(FullScreenContentCallback callback, Runnable reward) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback != null) {
                callback.onAdShowedFullScreenContent();
                callback.onAdImpression();
            }
            if (reward != null)
                reward.run();
            if (callback != null)
                callback.onAdDismissedFullScreenContent();
        });
    }
}
