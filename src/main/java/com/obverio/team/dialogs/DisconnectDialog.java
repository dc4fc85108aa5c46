/*
 * Builds and at once shows a yes/no dialog that asks the user to confirm disconnecting, with an
 * optional native ad below the question. The constructor does all the work: it inflates the shared
 * yes/no layout, starts a spinner, then chooses an ad source from the VPN state and the "adcotype"
 * config value. The sources are an AdMob ad already held in the static disconnectNativeAd, a
 * native ad already held by HomeFragment, or a fresh Appodeal load whose callbacks later swap the
 * spinner for the ad. Each failure and each unmatched branch hides the Appodeal view and stops the
 * spinner. Confirming releases the static AdMob ad, runs the caller's runnable, then dismisses.
 */
package com.obverio.team.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.NativeCallbacks;
import com.appodeal.ads.initializing.ApdInitializationCallback;
import com.appodeal.ads.initializing.ApdInitializationError;
import com.appodeal.ads.native_ad.views.NativeAdViewContentStream;
import com.appodeal.ads.regulator.GDPRUserConsent;
import com.appodeal.ads.utils.Log;
import com.google.android.gms.ads.nativead.NativeAd;
import com.obverio.team.MainApplication;
import com.obverio.team.R;
import com.obverio.team.ads.admob.AdmobNativeAds;
import com.obverio.team.fragments.HomeFragment;
import com.obverio.team.utils.AppConfigs;

import java.util.List;

public class DisconnectDialog {
    /**
     * Assigned only at the end of initDisconnectDialog. The button listeners read it when clicked,
     * which can only happen after create() and show() have run.
     */
    private AlertDialog alertDialog;
    /**
     * Static, so it is shared by every instance. This class only reads it, then destroys and nulls
     * it on confirm, so a later dialog shows no AdMob ad until something sets it again.
     */
    public static NativeAd disconnectNativeAd;
    /**
     * Holder for the AdMob ad layout. On the AdMob path it is either filled or emptied and hidden;
     * the yes listener also empties it before the ad is destroyed.
     */
    private FrameLayout nativeAdView = null;
    /**
     * One spinner animation that every branch and every ad callback cancels once an ad is bound or
     * given up.
     */
    RotateAnimation rotateAnimation;

    /**
     * Creating an instance shows the dialog; there is no separate show call. The runnable runs
     * only when the user confirms.
     */
    public DisconnectDialog(Activity activity, Runnable runnable) {
        initDisconnectDialog(activity, runnable);
    }

    private void initDisconnectDialog(Activity activity, Runnable runnable) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity, R.style.AlertDialog);
        View layout = activity.getLayoutInflater().inflate(R.layout.dialog_yes_or_no, null);
        TextView description = layout.findViewById(R.id.dyn_tv_description);
        Button yesButton = layout.findViewById(R.id.dyn_btn_yes);
        Button noButton = layout.findViewById(R.id.dyn_btn_no);
        ImageView loadingImage = layout.findViewById(R.id.imgdcloading);
        nativeAdView = layout.findViewById(R.id.dyn_native_ads_holder);
        // The spinner turns 0 to 359 degrees every 1300 ms about a point at 0.51 of the view's
        // size, and repeats without end.
        try {
            // Rotate Animation View
            rotateAnimation = new RotateAnimation(0, 359,
                    Animation.RELATIVE_TO_SELF, 0.51f, Animation.RELATIVE_TO_SELF, 0.51f);
            rotateAnimation.setDuration(1300);
            rotateAnimation.setRepeatCount(Animation.INFINITE);
            rotateAnimation.setInterpolator(new LinearInterpolator());
            loadingImage.setAnimation(rotateAnimation);
        } catch (Exception e) {

        }
        // Appodeal's native view. The callbacks below capture it, so they keep referring to this
        // dialog's view after the constructor returns.
        NativeAdViewContentStream contentStreamAdView = layout.findViewById(R.id.native_ad_view_content_stream_dc);

            // Ads appear only while the VPN is connected. Any other state hides the Appodeal view
            // and the spinner.
            if (HomeFragment.VPN_CONNECTION_STATE == HomeFragment.VPN_CONNECTED) {
            try {
                // Only "admob" and "appodeal" take an ad path. Any other value falls to the last
                // else, which hides the Appodeal view and the spinner.
                if (AppConfigs.APP_DATA.getString("adcotype").equals("admob")) {
                    contentStreamAdView.setVisibility(View.GONE);
                    // The AdMob path loads nothing here, so the spinner stops at once: the ad is
                    // either already held or absent.
                    rotateAnimation.cancel();
                    loadingImage.setVisibility(View.GONE);
                    if (disconnectNativeAd != null)
                        AdmobNativeAds.populateUnifiedNativeAdView(activity, disconnectNativeAd, nativeAdView);
                    else {
                        // With no held ad, the holder is emptied and collapsed so that it takes no
                        // space in the dialog.
                        nativeAdView.removeAllViews();
                        nativeAdView.setVisibility(View.GONE);
                    }
                } else if (AppConfigs.APP_DATA.getString("adcotype").equals("appodeal")) {
                    // A placement value of 0 or 1 characters counts as unset and takes the else
                    // branch that hides the ad area.
                    if (AppConfigs.APP_DATA.getString("appodeal_native_dc").length() > 1) {
                        // Global SDK settings are applied only while neither native nor
                        // interstitial ads are initialized, so a running SDK is not reconfigured.
                        if (!Appodeal.isInitialized(Appodeal.NATIVE) && !Appodeal.isInitialized(Appodeal.INTERSTITIAL)) {
                            Appodeal.setTesting(false);
                            Appodeal.setLogLevel(Log.LogLevel.verbose);
                            Appodeal.updateGDPRUserConsent(GDPRUserConsent.Personalized);
                        }
                        // The spinner stays visible until a callback binds an ad or reports a
                        // failure.
                        loadingImage.setVisibility(View.VISIBLE);
                        // A native ad already held by HomeFragment is bound directly. Otherwise
                        // the SDK is initialized for native ads with auto-caching off, and a single
                        // cache request follows.
                        if (HomeFragment.mNativeAd != null) {
                            // If binding the held ad throws, the view is hidden and the spinner
                            // stopped instead of the error escaping.
                            try {
                                contentStreamAdView.setVisibility(View.VISIBLE);
                                rotateAnimation.cancel();
                                loadingImage.setVisibility(View.GONE);

                                contentStreamAdView.setNativeAd(HomeFragment.mNativeAd);

                            } catch (Exception e) {
                                contentStreamAdView.setVisibility(View.GONE);
                                rotateAnimation.cancel();
                                loadingImage.setVisibility(View.GONE);
                            }
                        } else {
                            // With auto-caching off, the SDK loads a native ad only when cache()
                            // is called, which happens once after initialization.
                            Appodeal.setAutoCache(Appodeal.NATIVE, false);
                            // Initialization uses the application context and the app id from
                            // config. The completion callback ignores the error list, so a cache
                            // request is made even when errors were reported.
                            Appodeal.initialize(MainApplication.context, AppConfigs.APP_DATA.getString("appodeal_appid"), Appodeal.NATIVE, new ApdInitializationCallback() {
                                @Override
                                public void onInitializationFinished(List<ApdInitializationError> errors) {
                                    // The no-argument Handler posts to the looper of the thread
                                    // running this callback; after 100 ms the cache request uses
                                    // MainApplication.currentActivity, not the activity passed to
                                    // this dialog.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            Appodeal.cache(MainApplication.currentActivity, Appodeal.NATIVE);
                                        }
                                    }, 100);
                                }
                            });
                        }
                        // Registered on both sub-paths, including after a held ad was bound,
                        // replacing any native callbacks set earlier. Only onNativeLoaded,
                        // onNativeFailedToLoad and onNativeShowFailed act.
                        Appodeal.setNativeCallbacks(new NativeCallbacks() {
                            // Appodeal Callbacks
                            @Override
                            public void onNativeLoaded() {
                                // Binding waits 100 ms. The returned list may be empty by then (the
                                // ad was taken elsewhere); the ad view is hidden in that case.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        //     Start native ad
                                        contentStreamAdView.setVisibility(View.VISIBLE);
                                        // The view is made visible before the list is checked and
                                        // hidden again if no ad is available.
                                        rotateAnimation.cancel();
                                        loadingImage.setVisibility(View.GONE);
                                        // Requests at most one ad and binds the first entry.
                                        List<com.appodeal.ads.NativeAd> nativeAds = Appodeal.getNativeAds(1);
                                        if (nativeAds.isEmpty()) {
                                            contentStreamAdView.setVisibility(View.GONE);
                                            return;
                                        }
                                        contentStreamAdView.setNativeAd(nativeAds.get(0));
                                    }
                                }, 100);

                            }

                            // A load failure leaves no ad to show, so the spinner area is
                            // collapsed.
                            @Override
                            public void onNativeFailedToLoad() {
                                //     Error loading native ad
                                contentStreamAdView.setVisibility(View.GONE);
                                rotateAnimation.cancel();
                                loadingImage.setVisibility(View.GONE);
                            }

                            // A show failure hides the view in the same way as a load failure.
                            @Override
                            public void onNativeShowFailed(com.appodeal.ads.NativeAd ad) {
                                //     Error showing native ad
                                contentStreamAdView.setVisibility(View.GONE);
                                rotateAnimation.cancel();
                                loadingImage.setVisibility(View.GONE);
                            }

                            // Shown, clicked and expired events need no change to the layout.
                            @Override
                            public void onNativeShown(com.appodeal.ads.NativeAd ad) {
                            }

                            @Override
                            public void onNativeClicked(com.appodeal.ads.NativeAd nativeAd) {
                            }

                            @Override
                            public void onNativeExpired() {
                            }
                        });
                    } else {
                        // Placement unset: no ad request is made and the ad area is hidden.
                        contentStreamAdView.setVisibility(View.GONE);
                        rotateAnimation.cancel();
                        loadingImage.setVisibility(View.GONE);
                    }
                } else {
                    contentStreamAdView.setVisibility(View.GONE);
                    rotateAnimation.cancel();
                    loadingImage.setVisibility(View.GONE);
                }
            }catch (Exception e) {
                // Any exception while reading config or binding an ad lands here and leaves the
                // dialog usable, only without an ad.
                contentStreamAdView.setVisibility(View.GONE);
                rotateAnimation.cancel();
                loadingImage.setVisibility(View.GONE);
            }
        }else {
            // Not connected: no ad is requested at all.
            contentStreamAdView.setVisibility(View.GONE);
            rotateAnimation.cancel();
            loadingImage.setVisibility(View.GONE);
        }

        // Texts are set in code because the same layout is shared with other yes/no dialogs.
        description.setText("Are you sure to disconnect?");
        noButton.setText("No, Cancel");
        yesButton.setText("Yes, disconnect");
        // Cancel only closes the dialog; the runnable does not run and disconnectNativeAd is kept
        // for the next dialog.
        noButton.setOnClickListener(view -> alertDialog.dismiss());
        yesButton.setOnClickListener(view -> {
            // The holder is emptied before destroy(), so no view keeps showing a destroyed ad.
            // Nulling the field makes later dialogs take the branch that hides the holder.
            if (disconnectNativeAd != null) {
                if (nativeAdView != null)
                    nativeAdView.removeAllViews();
                disconnectNativeAd.destroy();
                disconnectNativeAd = null;
            }
            // The caller's action runs before the dialog closes.
            runnable.run();
            alertDialog.dismiss();
        });
        dialogBuilder.setView(layout);
        // Back or an outside tap dismisses the dialog the same way as cancel, without running the
        // runnable.
        dialogBuilder.setCancelable(true);
        alertDialog = dialogBuilder.create();
        alertDialog.show();
    }
}
