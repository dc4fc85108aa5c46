/*
 * Loads a rewarded interstitial ad for a configured placement and hands it to the caller, who
 * shows it. It uses the same timer-and-retry pattern as the other loaders: ad_timeout bounds the
 * load, ad_try_to_show bounds the retries, and a result that arrives after the timer fires is
 * ignored. Full-screen events are only written to the log. onRewardedInterstitialAdShowDone always
 * receives false, because this class does not track rewards.
 */
package com.obverio.team.ads.admob;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;
import com.obverio.team.ads.AdsServicesWrapper;
import com.obverio.team.api.ApiJobHandler;

import org.json.JSONObject;

public class AdmobRewardedInterstitialAds {

    /**
     * Placement from AdsServicesWrapper. Its ad_try_to_show value is lowered by one on each retry.
     */
    private final JSONObject rewardedInterstitialAdsToken;
    private final Handler rewardedInterstitialAdsTimeoutHandler;
    private final Activity activity;
    /**
     * Set by the timeout runnable. Load callbacks check it to avoid reporting a result after the
     * timeout has done so.
     */
    private boolean isRewardedInterstitialAdTimerFinished = false;

    public interface RewardedInterstitialAdListener{
        /**
         * The ad is null when isAdLoaded is false.
         */
        void onRewardedInterstitialAdLoaded(boolean isAdLoaded,RewardedInterstitialAd ad);
        void onRewardedInterstitialAdShowDone(boolean isRewardEarned);

    };
    public AdmobRewardedInterstitialAds(Activity activity, String ad_token, boolean interstitial, RewardedInterstitialAdListener listener){
        this.rewardedInterstitialAdsToken=AdsServicesWrapper.getToken(ad_token, interstitial);
        this.rewardedInterstitialAdsTimeoutHandler= new Handler();
        this.activity=activity;

        // Unlike the other loaders, a missing placement is reported after a fixed one-second delay
        // rather than at once. No load is attempted.
        if(this.rewardedInterstitialAdsToken==null){
            rewardedInterstitialAdsTimeoutHandler.postDelayed(() ->
                            listener.onRewardedInterstitialAdLoaded(false,null),
                    1000L);
            return;
        }

        try {
            // Example: with ad_timeout 8000, failure is reported after eight seconds if neither
            // load callback has reported yet. Later results are then ignored.
            rewardedInterstitialAdsTimeoutHandler.postDelayed(() -> {
                isRewardedInterstitialAdTimerFinished = true;
                listener.onRewardedInterstitialAdLoaded(false,null);
            }, rewardedInterstitialAdsToken.getInt("ad_timeout"));

            load_rewarded_interstitial_ad(listener);
            
        } catch (Exception ignored) {
            // A missing ad_timeout or ad_token_value ends here. The timer is removed so failure is
            // reported only once.
            rewardedInterstitialAdsTimeoutHandler.removeCallbacksAndMessages(null);
            listener.onRewardedInterstitialAdLoaded(false,null);
        }


    }

    private void load_rewarded_interstitial_ad(RewardedInterstitialAdListener listener) throws Exception {
        if(rewardedInterstitialAdsToken==null){
            rewardedInterstitialAdsTimeoutHandler.removeCallbacksAndMessages(null);
            listener.onRewardedInterstitialAdLoaded(false,null);
            return;
        }

        // Loading is skipped when SDK initialization in AdmobWrapper did not finish in time.
        if(!AdmobWrapper.IS_ADMOB_ENABLED) {
            rewardedInterstitialAdsTimeoutHandler.removeCallbacksAndMessages(null);
            listener.onRewardedInterstitialAdLoaded(false,null);
            return;
        }

        AdRequest adRequest = new AdRequest.Builder().build();
        RewardedInterstitialAd.load(activity, rewardedInterstitialAdsToken.getString("ad_token_value"), adRequest,
                new RewardedInterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(RewardedInterstitialAd ad) {
                        // The timer is removed before the flag check so a load that arrives in
                        // time is not followed by a timeout failure.
                        rewardedInterstitialAdsTimeoutHandler.removeCallbacksAndMessages(null);
                        if(!isRewardedInterstitialAdTimerFinished) {
                            ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdClicked() {
                                    // Called when a click is recorded for an ad.
                                    Log.d("TAG", "Ad was clicked.");
                                }

                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    // Called when ad is dismissed.
                                    Log.d("TAG", "Ad dismissed fullscreen content.");
                                    // Reward state is not tracked here, so false is passed whether
                                    // or not the user earned a reward.
                                    listener.onRewardedInterstitialAdShowDone(false);
                                }

                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                    // Called when ad fails to show.
                                    Log.e("TAG", "Ad failed to show fullscreen content.");
                                    listener.onRewardedInterstitialAdShowDone(false);
                                }

                                @Override
                                public void onAdImpression() {
                                    // Called when an impression is recorded for an ad.
                                    Log.d("RewardedInters_ads", "Ad recorded an impression.");
                                }

                                @Override
                                public void onAdShowedFullScreenContent() {
                                    // Called when ad is shown.
                                    Log.d("RewardedInters_ads", "Ad showed fullscreen content.");
                                }
                            });
                            // The caller must show the ad. Dismissal or a show failure then
                            // triggers onRewardedInterstitialAdShowDone.
                            listener.onRewardedInterstitialAdLoaded(true, ad);
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        Log.d("TAG", adError.toString());
                        // The load error is logged even after the timer has fired, but nothing is
                        // reported in that case.
                        if(!isRewardedInterstitialAdTimerFinished) {
                            try {
                                // Example: ad_try_to_show 1 allows one retry, and a second failure
                                // logs _FAILED and reports failure. Retries share the original
                                // timer.
                                if(rewardedInterstitialAdsToken.getInt("ad_try_to_show")>0){
                                    rewardedInterstitialAdsToken.put("ad_try_to_show",(rewardedInterstitialAdsToken.getInt("ad_try_to_show")-1));
                                    load_rewarded_interstitial_ad(listener);
                                }else {
                                    try {
                                        ApiJobHandler.setEvent(activity,rewardedInterstitialAdsToken.getString("ad_token_key")+"_FAILED",
                                                "failed to load rewarded interstitial ads.");
                                    } catch (Exception ignored) { }

                                    rewardedInterstitialAdsTimeoutHandler.removeCallbacksAndMessages(null);
                                    listener.onRewardedInterstitialAdLoaded(false,null);
                                }
                            }catch (Exception ignored) {
                                rewardedInterstitialAdsTimeoutHandler.removeCallbacksAndMessages(null);
                                listener.onRewardedInterstitialAdLoaded(false, null);
                            }
                        }
                    }
                }
        );

    }


}
