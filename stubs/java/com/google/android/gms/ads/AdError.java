/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads, v20+ API):
 * only the members this app calls. Initialisation completes; every ad load answers "no fill"
 * (code 3) on the main looper, unless a test has switched MobileAds.STAND_IN_TEST_FILL on.
 */
package com.google.android.gms.ads;

public class AdError {

    private final int code;
    private final String message;
    private final String domain;

    public AdError(int code, String message, String domain) {
        this.code = code;
        this.message = message;
        this.domain = domain;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "AdError{code=" + code + ", message=" + message + ", domain=" + domain + "}";
    }
}
