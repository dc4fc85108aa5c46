/*
 * Loads a rewarded ad for a configured placement and, unlike the interstitial loader, shows the ad
 * itself as soon as it loads. A timer of ad_timeout milliseconds runs against the load, and
 * retries follow ad_try_to_show. The listener hears about the load result, each earned reward and
 * the end of the show. A field remembers whether any reward was earned and passes it to
 * onRewardedAdShowDone.
 */
package com.obverio.team.ads.admob;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.obverio.team.ads.AdsServicesWrapper;
import com.obverio.team.api.ApiJobHandler;

import org.json.JSONObject;

public class AdmobRewardedAds {

    private final Context context;
    private final Activity activity;
    private final JSONObject rewardedAdsToken;
    private final Handler rewardedAdsTimeoutHandler;
    private RewardedAd rewardedAd;
    private boolean isRewardedAdTimerFinished = false;
    /**
     * Set only by the reward callback. It stays false if the user closes the ad before earning,
     * and it is reported at dismissal or on a show failure.
     */
    private boolean isRewardEarned = false;

    /**
     * onRewardedAdLoaded passes a null ad on failure. onRewardEarned comes before
     * onRewardedAdShowDone, which carries whether any reward was earned.
     */
    public interface RewardedAdListener{
        void onRewardedAdLoaded(boolean isAdLoaded, RewardedAd ad);
        void onRewardEarned();
        void onRewardedAdShowDone(boolean isRewardEarned);
    }

    public AdmobRewardedAds(Context context, Activity activity, String ad_token, boolean interstitial, RewardedAdListener listener){
        this.context=context;
        this.activity=activity;
        this.rewardedAdsToken = AdsServicesWrapper.getToken(ad_token, interstitial);
        this.rewardedAdsTimeoutHandler= new Handler();

        // Without a placement, failure is reported at once and no timer is started.
        if(this.rewardedAdsToken==null){
            listener.onRewardedAdLoaded(false, null);
            return;
        }

        try {
            // Timeout path: marks the timer finished so any later load result is ignored, then
            // reports failure.
            rewardedAdsTimeoutHandler.postDelayed(() -> {
                isRewardedAdTimerFinished = true;
                listener.onRewardedAdLoaded(false, null);
            }, rewardedAdsToken.getInt("ad_timeout"));

            load_rewarded_ad(listener);

        } catch (Exception ignored) {
            // Also covers a missing ad_timeout or ad_token_value key. The timer is removed so
            // failure is not reported twice.
            rewardedAdsTimeoutHandler.removeCallbacksAndMessages(null);
            listener.onRewardedAdLoaded(false, null);
        }

    }

    private void load_rewarded_ad(RewardedAdListener listener) throws Exception {
        if(rewardedAdsToken==null){
            rewardedAdsTimeoutHandler.removeCallbacksAndMessages(null);
            listener.onRewardedAdLoaded(false, null);
            return;
        }

        // Loading requires AdmobWrapper to have set IS_ADMOB_ENABLED during SDK initialization.
        if(!AdmobWrapper.IS_ADMOB_ENABLED) {
            rewardedAdsTimeoutHandler.removeCallbacksAndMessages(null);
            listener.onRewardedAdLoaded(false, null);
            return;
        }

        AdRequest adRequest = new AdRequest.Builder().build();
        RewardedAd.load(context, rewardedAdsToken.getString("ad_token_value"), adRequest, new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedAd ad) {
                // The timer is cleared first so it cannot report failure after a load that arrived
                // in time.
                rewardedAdsTimeoutHandler.removeCallbacksAndMessages(null);
                if(!isRewardedAdTimerFinished) {
                    ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdClicked() {
                            super.onAdClicked();
                            try {
                                ApiJobHandler.setEvent(activity, rewardedAdsToken.getString("ad_token_key") + "_CLICKED",
                                        "user clicked on reward ads");
                            } catch (Exception ignored) { }
                        }

                        @Override
                        public void onAdDismissedFullScreenContent() {
                            super.onAdDismissedFullScreenContent();
                            try {
                                ApiJobHandler.setEvent(activity, rewardedAdsToken.getString("ad_token_key") + "_DISMISSED",
                                        "user dismissed reward ads");
                            } catch (Exception ignored) {
                            }
                            listener.onRewardedAdShowDone(isRewardEarned);
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            super.onAdFailedToShowFullScreenContent(adError);
                            listener.onRewardedAdShowDone(isRewardEarned);
                        }

                        @Override
                        public void onAdImpression() {
                            super.onAdImpression();
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            super.onAdShowedFullScreenContent();
                            try {
                                ApiJobHandler.setEvent(activity, rewardedAdsToken.getString("ad_token_key") + "_SHOW",
                                        "user saw reward ads");
                            } catch (Exception ignored) {
                            }
                        }
                    });
                    // The ad is shown here, before onRewardedAdLoaded is called, so the caller
                    // receives an ad that is already on screen.
                    ad.show(activity, rewardItem -> {
                        int rewardAmount = rewardItem.getAmount();
                        String rewardType = rewardItem.getType();
                        // Example: amount 10 and type "coins" log "user earned rewards => coins :
                        // 10" under the _EARNED event.
                        try {
                            ApiJobHandler.setEvent(activity, rewardedAdsToken.getString("ad_token_key") + "_EARNED",
                                    "user earned rewards => " + rewardType + " : " + rewardAmount);
                        } catch (Exception ignored) {
                        }
                        isRewardEarned = true;
                        listener.onRewardEarned();
                    });
                    listener.onRewardedAdLoaded(true, ad);
                }
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                // A failure after the timeout is dropped, because failure was already reported.
                if(!isRewardedAdTimerFinished) {
                    try {
                        // Each retry lowers ad_try_to_show in the placement object, for example
                        // from 1 to 0, and the next failure is final and logs _FAILED. Retries do
                        // not restart the running timer.
                        if(rewardedAdsToken.getInt("ad_try_to_show")>0){
                            rewardedAdsToken.put("ad_try_to_show",(rewardedAdsToken.getInt("ad_try_to_show")-1));
                            load_rewarded_ad(listener);
                        }else {
                            try {
                                ApiJobHandler.setEvent(activity,rewardedAdsToken.getString("ad_token_key")+"_FAILED",
                                        "failed to load rewarded ads.");
                            } catch (Exception ignored) { }

                            rewardedAdsTimeoutHandler.removeCallbacksAndMessages(null);
                            listener.onRewardedAdLoaded(false,null);
                        }
                    }catch (Exception ignored) {
                        rewardedAdsTimeoutHandler.removeCallbacksAndMessages(null);
                        listener.onRewardedAdLoaded(false, null);
                    }
                }
            }
        });

    }

}
