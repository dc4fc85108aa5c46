/*
 * Stand-in for the Appodeal SDK (com.appodeal.ads:sdk 3.0.x-3.2.x): only the members this app
 * calls. Initialisation completes; every cache request answers "no fill" (failed to load,
 * nothing loaded, no native ads) on the main looper, unless a test has switched
 * Appodeal.STAND_IN_TEST_FILL on.
 */
package com.appodeal.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.appodeal.ads.initializing.ApdInitializationCallback;
import com.appodeal.ads.regulator.GDPRUserConsent;
import com.appodeal.ads.utils.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Ad types are bit masks and may be combined with |. Callbacks run on the main looper and go to
 * the callbacks set at that moment.
 */
public class Appodeal {

    public static final int INTERSTITIAL = 3;
    public static final int REWARDED_VIDEO = 128;
    public static final int NATIVE = 512;

    /**
     * Test switch of the stand-in, for tests only (the app never sets it). When true, cache
     * requests load an ad and show runs the ad's callbacks; when false (the default) every cache
     * request answers "no fill". It is read when a cache request starts.
     */
    public static volatile boolean STAND_IN_TEST_FILL = false;

    /**
     * Test switch of the stand-in, for tests only: when true, a filled rewarded video load leaves
     * the video loaded without calling its load callback (as when that callback comes late).
     */
    public static volatile boolean STAND_IN_TEST_SILENT_VIDEO_LOAD = false;

    /**
     * Test switch of the stand-in, for tests only: when true, getNativeAds hands out nothing (as
     * when the loaded ad was taken elsewhere first).
     */
    public static volatile boolean STAND_IN_TEST_NO_NATIVE_LEFT = false;

    private static int initializedTypes = 0;
    private static int autoCacheTypes = INTERSTITIAL | REWARDED_VIDEO | NATIVE;
    private static int loadedTypes = 0;
    private static final List<NativeAd> nativeAds = new ArrayList<>();
    private static boolean isTesting = false;
    private static Log.LogLevel logLevel;
    private static GDPRUserConsent gdprUserConsent;
    private static NativeCallbacks nativeCallbacks;
    private static InterstitialCallbacks interstitialCallbacks;
    private static RewardedVideoCallbacks rewardedVideoCallbacks;

    private Appodeal() {
    }

    public static boolean isInitialized(int adType) {
        return hasType(initializedTypes, adType);
    }

    public static void setTesting(boolean testing) {
        isTesting = testing;
    }

    public static void setLogLevel(Log.LogLevel level) {
        logLevel = level;
    }

    public static void updateGDPRUserConsent(GDPRUserConsent consent) {
        gdprUserConsent = consent;
    }

    /**
     * Auto-caching (on for every type until switched off, as in the SDK) makes initialize
     * request an ad of those types by itself.
     */
    public static void setAutoCache(int adTypes, boolean autoCache) {
        if (autoCache)
            autoCacheTypes |= adTypes;
        else
            autoCacheTypes &= ~adTypes;
    }

    /**
     * Succeeds at once: the callback gets a null error list on the main looper.
     */
    public static void initialize(Context context, String appKey, int adTypes, ApdInitializationCallback callback) {
        initializedTypes |= adTypes;
        post(() -> callback.onInitializationFinished(null));
        int autoCached = adTypes & autoCacheTypes;
        if (autoCached != 0)
            requestAds(autoCached);
    }

    public static void cache(Activity activity, int adTypes) {
        requestAds(adTypes);
    }

    public static boolean isLoaded(int adType) {
        return adType != 0 && hasType(loadedTypes, adType);
    }

    /**
     * Returns false when no ad of that type is loaded. Otherwise the loaded ad is used up and its
     * life runs at once on the main looper: shown, (rewarded video) finished with amount 1 of
     * "reward", closed.
     */
    public static boolean show(Activity activity, int adType, String placement) {
        if (adType == INTERSTITIAL && isLoaded(INTERSTITIAL)) {
            loadedTypes &= ~INTERSTITIAL;
            post(() -> {
                InterstitialCallbacks callbacks = interstitialCallbacks;
                if (callbacks != null) {
                    callbacks.onInterstitialShown();
                    callbacks.onInterstitialClosed();
                }
            });
            return true;
        }
        if (adType == REWARDED_VIDEO && isLoaded(REWARDED_VIDEO)) {
            loadedTypes &= ~REWARDED_VIDEO;
            post(() -> {
                RewardedVideoCallbacks callbacks = rewardedVideoCallbacks;
                if (callbacks != null) {
                    callbacks.onRewardedVideoShown();
                    callbacks.onRewardedVideoFinished(1, "reward");
                    callbacks.onRewardedVideoClosed(true);
                }
            });
            return true;
        }
        return false;
    }

    /**
     * Hands out up to count loaded native ads; they are no longer loaded afterwards.
     */
    public static List<NativeAd> getNativeAds(int count) {
        List<NativeAd> result = new ArrayList<>();
        while (!STAND_IN_TEST_NO_NATIVE_LEFT && result.size() < count && !nativeAds.isEmpty())
            result.add(nativeAds.remove(0));
        if (nativeAds.isEmpty())
            loadedTypes &= ~NATIVE;
        return result;
    }

    public static void setNativeCallbacks(NativeCallbacks callbacks) {
        nativeCallbacks = callbacks;
    }

    public static void setInterstitialCallbacks(InterstitialCallbacks callbacks) {
        interstitialCallbacks = callbacks;
    }

    public static void setRewardedVideoCallbacks(RewardedVideoCallbacks callbacks) {
        rewardedVideoCallbacks = callbacks;
    }

    /**
     * One load per type in adTypes, answered on the main looper.
     */
    private static void requestAds(int adTypes) {
        boolean isFilled = STAND_IN_TEST_FILL;
        if (hasType(adTypes, INTERSTITIAL))
            post(() -> {
                if (isFilled)
                    loadedTypes |= INTERSTITIAL;
                InterstitialCallbacks callbacks = interstitialCallbacks;
                if (callbacks == null)
                    return;
                if (isFilled)
                    callbacks.onInterstitialLoaded(false);
                else
                    callbacks.onInterstitialFailedToLoad();
            });
        if (hasType(adTypes, REWARDED_VIDEO))
            post(() -> {
                if (isFilled)
                    loadedTypes |= REWARDED_VIDEO;
                RewardedVideoCallbacks callbacks = rewardedVideoCallbacks;
                if (callbacks == null || (isFilled && STAND_IN_TEST_SILENT_VIDEO_LOAD))
                    return;
                if (isFilled)
                    callbacks.onRewardedVideoLoaded(false);
                else
                    callbacks.onRewardedVideoFailedToLoad();
            });
        if (hasType(adTypes, NATIVE))
            post(() -> {
                if (isFilled) {
                    nativeAds.add(new NativeAd() {
                    });
                    loadedTypes |= NATIVE;
                }
                NativeCallbacks callbacks = nativeCallbacks;
                if (callbacks == null)
                    return;
                if (isFilled)
                    callbacks.onNativeLoaded();
                else
                    callbacks.onNativeFailedToLoad();
            });
    }

    private static boolean hasType(int types, int adType) {
        return (types & adType) == adType;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
