/*
 * Loads one interstitial ad for a configured placement and reports the result through
 * InterstitialAdListener. The constructor fetches the placement from AdsServicesWrapper, starts a
 * timer of ad_timeout milliseconds and begins loading. Whichever finishes first wins: a load
 * clears the timer, and a late load is ignored once the timer has fired. Failed loads are retried
 * while ad_try_to_show is above zero. A loaded ad goes to the caller to show, and clicks, shows
 * and dismissals are logged as events named after the ad_token_key.
 */
package com.obverio.team.ads.admob;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.obverio.team.ads.AdsServicesWrapper;
import com.obverio.team.api.ApiJobHandler;

import org.json.JSONObject;

public class AdmobInterstitialAds {

    /**
     * Placement entry from AdsServicesWrapper. Its ad_try_to_show value is lowered by one in this
     * object on each retry.
     */
    private final JSONObject interstitialAdsToken;
    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that builds
     * this object. All timeout removal goes through removeCallbacksAndMessages(null).
     */
    private final Handler interstitialAdsTimeoutHandler;
    private final Context context;
    private final Activity activity;
    /**
     * Set by the timeout runnable. Load callbacks check it so the listener is not told of a result
     * after the timeout has already reported failure.
     */
    private boolean isInterstitialAdTimerFinished = false;

    /**
     * onInterstitialAdLoaded passes a null ad on failure. onInterstitialAdShowDone fires after the
     * shown ad is dismissed or fails to show.
     */
    public interface InterstitialAdListener{
        void onInterstitialAdLoaded(boolean isAdLoaded,InterstitialAd ad);
        void onInterstitialAdShowDone();
    }

    public AdmobInterstitialAds(Context context, Activity activity, String ad_token, boolean interstitial, InterstitialAdListener listener){
        this.interstitialAdsToken = AdsServicesWrapper.getToken(ad_token, interstitial);
        this.interstitialAdsTimeoutHandler= new Handler();
        this.context=context;
        this.activity=activity;

        // With no usable placement, failure is reported at once and no timer is started.
        if(this.interstitialAdsToken==null){
            listener.onInterstitialAdLoaded(false,null);
            return;
        }
        
        try {
            // Example: with ad_timeout 5000 and no load result within five seconds, the timer is
            // marked finished and failure is reported. A later load result is then dropped.
            interstitialAdsTimeoutHandler.postDelayed(() -> {
                isInterstitialAdTimerFinished = true;
                listener.onInterstitialAdLoaded(false,null);
            }, interstitialAdsToken.getInt("ad_timeout"));

            load_interstitial_ad(listener);
            
        } catch (Exception ignored) {
            // Reached when a required key such as ad_timeout or ad_token_value is missing or has
            // the wrong type. The timeout is cancelled so failure is reported once.
            interstitialAdsTimeoutHandler.removeCallbacksAndMessages(null);
            listener.onInterstitialAdLoaded(false,null);
        }

    }

    private void load_interstitial_ad(InterstitialAdListener listener) throws Exception {
        if(interstitialAdsToken==null){
            interstitialAdsTimeoutHandler.removeCallbacksAndMessages(null);
            listener.onInterstitialAdLoaded(false,null);
            return;
        }

        // Loading is skipped unless AdmobWrapper finished SDK initialization before its own
        // timeout.
        if(!AdmobWrapper.IS_ADMOB_ENABLED) {
            interstitialAdsTimeoutHandler.removeCallbacksAndMessages(null);
            listener.onInterstitialAdLoaded(false,null);
            return;
        }

        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(context, interstitialAdsToken.getString("ad_token_value"), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        // The timer is cleared before the check so the pending timeout cannot fire
                        // after a load that arrived in time.
                        interstitialAdsTimeoutHandler.removeCallbacksAndMessages(null);
                        if(!isInterstitialAdTimerFinished) {
                            // Callbacks are attached before the ad is passed on, so events are
                            // logged once the caller shows it.
                            ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdClicked() {
                                    super.onAdClicked();
                                    try {
                                        ApiJobHandler.setEvent(activity, interstitialAdsToken.getString("ad_token_key") + "_CLICKED",
                                                "user clicked on interstitial ads");
                                    } catch (Exception ignored) {
                                    }
                                }

                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    super.onAdDismissedFullScreenContent();
                                    try {
                                        ApiJobHandler.setEvent(activity, interstitialAdsToken.getString("ad_token_key") + "_DISMISSED",
                                                "user dismissed interstitial ads");
                                    } catch (Exception ignored) {
                                    }
                                    // The caller learns the show is finished only on dismissal or
                                    // on a show failure.
                                    listener.onInterstitialAdShowDone();
                                }

                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                    super.onAdFailedToShowFullScreenContent(adError);
                                    listener.onInterstitialAdShowDone();
                                }

                                @Override
                                public void onAdImpression() {
                                    super.onAdImpression();
                                }

                                @Override
                                public void onAdShowedFullScreenContent() {
                                    super.onAdShowedFullScreenContent();
                                    try {
                                        ApiJobHandler.setEvent(activity, interstitialAdsToken.getString("ad_token_key") + "_SHOW",
                                                "user saw interstitial ads");
                                    } catch (Exception ignored) {
                                    }
                                }
                            });
                            listener.onInterstitialAdLoaded(true, ad);
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        // A failure after the timeout is ignored, since the timer already reported
                        // failure.
                        if(!isInterstitialAdTimerFinished) {
                            try {
                                // Example: ad_try_to_show 2 allows two more loads as the value
                                // goes 2, 1, 0. The third failure logs _FAILED and reports
                                // failure. All retries run inside the original timer, which is not
                                // restarted.
                                if(interstitialAdsToken.getInt("ad_try_to_show")>0){
                                    interstitialAdsToken.put("ad_try_to_show",(interstitialAdsToken.getInt("ad_try_to_show")-1));
                                    load_interstitial_ad(listener);
                                }else {
                                    try {
                                        ApiJobHandler.setEvent(activity,interstitialAdsToken.getString("ad_token_key")+"_FAILED",
                                                "failed to load interstitial ads.");
                                    } catch (Exception ignored) { }

                                    interstitialAdsTimeoutHandler.removeCallbacksAndMessages(null);
                                    listener.onInterstitialAdLoaded(false,null);
                                }
                            }catch (Exception ignored) {
                                interstitialAdsTimeoutHandler.removeCallbacksAndMessages(null);
                                listener.onInterstitialAdLoaded(false, null);
                            }
                        }
                    }
                });

    }

}
