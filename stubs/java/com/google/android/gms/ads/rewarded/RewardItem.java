/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads, v20+ API):
 * only the members this app calls. Initialisation completes; every ad load answers "no fill"
 * (code 3) on the main looper, unless a test has switched MobileAds.STAND_IN_TEST_FILL on.
 */
package com.google.android.gms.ads.rewarded;

public class RewardItem {

    private final int amount;
    private final String type;

    public RewardItem(int amount, String type) {
        this.amount = amount;
        this.type = type;
    }

    public int getAmount() {
        return amount;
    }

    public String getType() {
        return type;
    }
}
