package com.obverio.team.ads.admob;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.obverio.team.R;
import com.obverio.team.ads.AdsServicesWrapper;
import com.obverio.team.api.ApiJobHandler;

import org.json.JSONObject;

/**
 * Loads one native ad for a config key and reports the result through the listener, exactly
 * once. The result is always reported after the constructor has returned, since callers read the
 * field they assign this object to from inside the listener. Showing the ad is up to the caller,
 * through populateUnifiedNativeAdView.
 */
public class AdmobNativeAds {

    public boolean isLoadSuccess = false;
    public NativeAd nativeAd;

    private final JSONObject nativeAdsToken;
    private final String adTokenKey;
    private final Handler nativeAdsHandler;
    private final Context context;
    private final Activity activity;
    private final NativeAdListener listener;
    private final Runnable nativeAdsTimeout;
    private boolean isResultReported = false;

    public interface NativeAdListener {
        void onNativeAdLoaded(boolean isLoaded, NativeAd ad);
    }

    public AdmobNativeAds(Activity activity, Context context, String adTokenKey, boolean interstitial, NativeAdListener listener) {
        this.nativeAdsToken = AdsServicesWrapper.getToken(adTokenKey, interstitial);
        this.adTokenKey = adTokenKey;
        this.nativeAdsHandler = new Handler(Looper.getMainLooper());
        this.context = context;
        this.activity = activity;
        this.listener = listener;
        this.nativeAdsTimeout = () -> reportResult(false, null);

        // With no token (switched off, blocked or missing), failure is reported on the next pass
        // of the main looper.
        if (this.nativeAdsToken == null) {
            nativeAdsHandler.post(() -> reportResult(false, null));
            return;
        }

        try {
            // ad_timeout is in milliseconds. Once it fires, failure has been reported and a later
            // load result is dropped.
            nativeAdsHandler.postDelayed(nativeAdsTimeout, nativeAdsToken.getInt("ad_timeout"));
            load_native_ad();
        } catch (Exception ignored) {
            // A required key such as ad_timeout or ad_token_value is missing or has the wrong type.
            nativeAdsHandler.post(() -> reportResult(false, null));
        }
    }

    private void load_native_ad() throws Exception {
        // AdMob counts as enabled only if AdmobWrapper finished initializing before its own
        // timeout. The failure is posted, as this may run inside the constructor.
        if (!AdmobWrapper.IS_ADMOB_ENABLED) {
            nativeAdsHandler.post(() -> reportResult(false, null));
            return;
        }

        AdLoader adLoader = new AdLoader.Builder(context, nativeAdsToken.getString("ad_token_value"))
                .forNativeAd(ad -> {
                    if (isResultReported) {
                        // The timeout has already reported failure, so the late ad is released.
                        ad.destroy();
                        return;
                    }
                    nativeAd = ad;
                    isLoadSuccess = true;
                    reportResult(true, ad);
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        if (isResultReported)
                            return;
                        try {
                            // ad_try_to_show counts the extra attempts left, decremented on the
                            // object stored in AdsServicesWrapper as AdmobInterstitialAds does.
                            if (nativeAdsToken.getInt("ad_try_to_show") > 0) {
                                nativeAdsToken.put("ad_try_to_show", nativeAdsToken.getInt("ad_try_to_show") - 1);
                                load_native_ad();
                            } else {
                                ApiJobHandler.setEvent(activity, adTokenKey + "_FAILED",
                                        "failed to load native ads.");
                                reportResult(false, null);
                            }
                        } catch (Exception ignored) {
                            reportResult(false, null);
                        }
                    }
                })
                .build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Runs on the main looper. Only the first result reaches the listener.
     */
    private void reportResult(boolean isLoaded, NativeAd ad) {
        if (isResultReported)
            return;
        isResultReported = true;
        nativeAdsHandler.removeCallbacks(nativeAdsTimeout);
        listener.onNativeAdLoaded(isLoaded, ad);
    }

    public void populateUnifiedNativeAdView(NativeAd ad, FrameLayout holder) {
        populateUnifiedNativeAdView(activity, ad, holder);
    }

    /**
     * Inflates container_admob_native_ads, fills its asset views from the ad (an asset the ad
     * lacks hides its view) and puts it into the holder in place of what it held.
     */
    public static void populateUnifiedNativeAdView(Activity activity, NativeAd ad, FrameLayout holder) {
        NativeAdView nativeAdView = (NativeAdView) activity.getLayoutInflater()
                .inflate(R.layout.container_admob_native_ads, holder, false);

        TextView headlineView = nativeAdView.findViewById(R.id.ad_headline);
        TextView bodyView = nativeAdView.findViewById(R.id.ad_body);
        TextView callToActionView = nativeAdView.findViewById(R.id.ad_call_to_action);
        ImageView iconView = nativeAdView.findViewById(R.id.ad_app_icon);
        TextView advertiserView = nativeAdView.findViewById(R.id.ad_advertiser);
        TextView priceView = nativeAdView.findViewById(R.id.ad_price);
        TextView storeView = nativeAdView.findViewById(R.id.ad_store);
        RatingBar starsView = nativeAdView.findViewById(R.id.ad_stars);
        MediaView mediaView = nativeAdView.findViewById(R.id.ad_media);

        nativeAdView.setHeadlineView(headlineView);
        nativeAdView.setBodyView(bodyView);
        nativeAdView.setCallToActionView(callToActionView);
        nativeAdView.setIconView(iconView);
        nativeAdView.setAdvertiserView(advertiserView);
        nativeAdView.setPriceView(priceView);
        nativeAdView.setStoreView(storeView);
        nativeAdView.setStarRatingView(starsView);
        nativeAdView.setMediaView(mediaView);

        setAssetText(headlineView, ad.getHeadline());
        setAssetText(bodyView, ad.getBody());
        setAssetText(callToActionView, ad.getCallToAction());
        setAssetText(advertiserView, ad.getAdvertiser());
        setAssetText(priceView, ad.getPrice());
        setAssetText(storeView, ad.getStore());

        if (iconView != null) {
            if (ad.getIcon() == null) {
                iconView.setVisibility(View.GONE);
            } else {
                iconView.setImageDrawable(ad.getIcon().getDrawable());
                iconView.setVisibility(View.VISIBLE);
            }
        }

        if (starsView != null) {
            if (ad.getStarRating() == null) {
                starsView.setVisibility(View.GONE);
            } else {
                starsView.setRating(ad.getStarRating().floatValue());
                starsView.setVisibility(View.VISIBLE);
            }
        }

        nativeAdView.setNativeAd(ad);
        holder.removeAllViews();
        holder.addView(nativeAdView);
    }

    private static void setAssetText(TextView view, String text) {
        if (view == null)
            return;
        if (text == null) {
            view.setVisibility(View.GONE);
        } else {
            view.setText(text);
            view.setVisibility(View.VISIBLE);
        }
    }

    public void destroy() {
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
        isLoadSuccess = false;
    }

    public void destroy(FrameLayout holder) {
        holder.removeAllViews();
        destroy();
    }
}
