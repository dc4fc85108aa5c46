/*
 * Stand-in for the Appodeal SDK (com.appodeal.ads:sdk 3.0.x-3.2.x): only the members this app
 * calls. Initialisation completes; every cache request answers "no fill" (failed to load,
 * nothing loaded, no native ads) on the main looper, unless a test has switched
 * Appodeal.STAND_IN_TEST_FILL on.
 */
package com.appodeal.ads;

public interface NativeCallbacks {
    void onNativeLoaded();

    void onNativeFailedToLoad();

    void onNativeShown(NativeAd nativeAd);

    void onNativeShowFailed(NativeAd nativeAd);

    void onNativeClicked(NativeAd nativeAd);

    void onNativeExpired();
}
