/*
 * Stand-in for the Appodeal SDK (com.appodeal.ads:sdk 3.0.x-3.2.x): only the members this app
 * calls. Initialisation completes; every cache request answers "no fill" (failed to load,
 * nothing loaded, no native ads) on the main looper, unless a test has switched
 * Appodeal.STAND_IN_TEST_FILL on.
 */
package com.appodeal.ads.initializing;

import java.util.List;

public interface ApdInitializationCallback {
    /**
     * errors is null when initialisation succeeded.
     */
    void onInitializationFinished(List<ApdInitializationError> errors);
}
