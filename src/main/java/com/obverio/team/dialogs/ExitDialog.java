/*
 * Builds and at once shows a yes/no dialog asking whether to leave the app; confirming dismisses
 * it and finishes the given activity. The AdMob holder is always hidden, so an ad can appear only
 * through Appodeal, and only while the VPN is connected, "adcotype" is "appodeal" and the exit
 * placement is set. As in the disconnect flow, a native ad already held by HomeFragment is bound
 * directly; otherwise the SDK is initialized, a single cache request follows, and the callbacks
 * replace the spinner with the ad or hide it. Native callbacks are cleared when the dialog closes.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.NativeAd;
import com.appodeal.ads.NativeCallbacks;
import com.appodeal.ads.initializing.ApdInitializationCallback;
import com.appodeal.ads.initializing.ApdInitializationError;
import com.appodeal.ads.native_ad.views.NativeAdViewContentStream;
import com.appodeal.ads.regulator.GDPRUserConsent;
import com.appodeal.ads.utils.Log;
import com.obverio.team.MainApplication;
import com.obverio.team.R;
import com.obverio.team.fragments.HomeFragment;
import com.obverio.team.utils.AppConfigs;

import java.util.List;

public class ExitDialog {
    /**
     * Assigned just before show(); the button listeners read it only after that point.
     */
    private AlertDialog alertDialog;
    /**
     * Spinner animation cancelled by every branch and callback once the ad area is settled.
     */
    RotateAnimation rotateAnimation;

    /**
     * Constructing the object shows the dialog; no show method exists.
     */
    public ExitDialog(Activity activity) {
        initExitDialog(activity);
    }

    private void initExitDialog(Activity activity) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity, R.style.AlertDialog);
        View layout = activity.getLayoutInflater().inflate(R.layout.dialog_yes_or_no, null);

        TextView description = layout.findViewById(R.id.dyn_tv_description);
        Button yesButton = layout.findViewById(R.id.dyn_btn_yes);
        Button noButton = layout.findViewById(R.id.dyn_btn_no);
        ImageView loadingImage = layout.findViewById(R.id.imgdcloading);

        // This dialog never shows an AdMob ad, so the holder is collapsed at once.
        layout.findViewById(R.id.dyn_native_ads_holder).setVisibility(View.GONE);

        description.setText("Are you want exit application?");
        noButton.setText("No, Cancel");
        yesButton.setText("Yes, Exit");
        // Cancel only dismisses; the activity keeps running.
        noButton.setOnClickListener(view -> alertDialog.dismiss());
        yesButton.setOnClickListener(view -> {
            // The dialog is dismissed before finish(), so its window is gone before the activity
            // ends.
            alertDialog.dismiss();
            activity.finish();
        });
        // The spinner turns 0 to 359 degrees every 1300 ms about a point at 0.51 of the view's
        // size, repeating without end.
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


        // Appodeal's native view, captured by the callbacks below.
        NativeAdViewContentStream contentStreamAdView = layout.findViewById(R.id.native_ad_view_content_stream_dc);
        // Ads appear only while the VPN is connected. Otherwise the view and spinner are hidden.
        if (HomeFragment.VPN_CONNECTION_STATE == HomeFragment.VPN_CONNECTED) {
            try {
                // Only "appodeal" leads to an ad here; "admob" and every other value hide the ad
                // area.
                if (AppConfigs.APP_DATA.getString("adcotype").equals("appodeal")) {
                    // Appodeal
                    if (AppConfigs.APP_DATA.getString("appodeal_native_exit").length() > 1) {
                        // SDK settings are applied only while neither native nor interstitial
                        // ads are initialized.
                        if (!Appodeal.isInitialized(Appodeal.NATIVE) && !Appodeal.isInitialized(Appodeal.INTERSTITIAL)) {
                            Appodeal.setTesting(false);
                            Appodeal.setLogLevel(Log.LogLevel.verbose);
                            Appodeal.updateGDPRUserConsent(GDPRUserConsent.Personalized);
                        }

                        // The spinner shows until an ad is bound or a failure arrives.
                        loadingImage.setVisibility(View.VISIBLE);

                        // A native ad already held by HomeFragment is bound without a new request;
                        // a binding exception hides the view.
                        if (HomeFragment.mNativeAd != null) {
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
                            // Auto-caching is off, so the SDK loads only on the explicit cache()
                            // call made 100 ms after initialization finishes, with
                            // MainApplication.currentActivity.
                            Appodeal.setAutoCache(Appodeal.NATIVE, false);
                            // The error list passed to the callback is not checked; the cache
                            // request is made regardless.
                            Appodeal.initialize(MainApplication.context, AppConfigs.APP_DATA.getString("appodeal_appid"), Appodeal.NATIVE, new ApdInitializationCallback() {
                                @Override
                                public void onInitializationFinished(List<ApdInitializationError> errors) {
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            Appodeal.cache(MainApplication.currentActivity, Appodeal.NATIVE);
                                        }
                                    }, 100);
                                }
                            });
                        }

                        // Registered on both sub-paths, replacing earlier native callbacks; the
                        // dismiss listener set below clears them again.
                        Appodeal.setNativeCallbacks(new NativeCallbacks() {
                            // Appodeal Callbacks
                            @Override
                            public void onNativeLoaded() {
                                // The list returned for a request of 1 may be empty by then (the
                                // ad was taken elsewhere); the ad view is hidden in that case.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        contentStreamAdView.setVisibility(View.VISIBLE);
                                        rotateAnimation.cancel();
                                        loadingImage.setVisibility(View.GONE);
                                        // Asks for at most one ad and binds the first one
                                        // returned.
                                        List<NativeAd> nativeAds = Appodeal.getNativeAds(1);
                                        if (nativeAds.isEmpty()) {
                                            contentStreamAdView.setVisibility(View.GONE);
                                            return;
                                        }
                                        contentStreamAdView.setNativeAd(nativeAds.get(0));
                                    }
                                }, 100);
                            }


                            // A load failure collapses the ad area and stops the spinner.
                            @Override
                            public void onNativeFailedToLoad() {
                                //     Error loading native ad
                                contentStreamAdView.setVisibility(View.GONE);
                                rotateAnimation.cancel();
                                loadingImage.setVisibility(View.GONE);
                            }

                            // A show failure is handled the same way as a load failure.
                            @Override
                            public void onNativeShowFailed(NativeAd ad) {
                                //     Error showing native ad
                                contentStreamAdView.setVisibility(View.GONE);
                                rotateAnimation.cancel();
                                loadingImage.setVisibility(View.GONE);
                            }

                            // Shown, clicked and expired events leave the layout unchanged.
                            @Override
                            public void onNativeShown(NativeAd ad) {
                            }

                            @Override
                            public void onNativeClicked(NativeAd nativeAd) {
                            }

                            @Override
                            public void onNativeExpired() {
                            }
                        });
                        // The SDK keeps its callbacks statically; they hold this dialog's views and
                        // activity, so they are released when the dialog closes.
                        dialogBuilder.setOnDismissListener(dialog -> Appodeal.setNativeCallbacks(null));
                    } else {
                        // Placement unset: no request is made.
                        contentStreamAdView.setVisibility(View.GONE);
                        rotateAnimation.cancel();
                        loadingImage.setVisibility(View.GONE);
                    }
                } else {
                    // Not the Appodeal ad type: the ad area is hidden.
                    contentStreamAdView.setVisibility(View.GONE);
                    rotateAnimation.cancel();
                    loadingImage.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                // Any exception while reading config or binding leaves the dialog working without
                // an ad.
                contentStreamAdView.setVisibility(View.GONE);
                rotateAnimation.cancel();
                loadingImage.setVisibility(View.GONE);
            }
        }else {
            contentStreamAdView.setVisibility(View.GONE);
            rotateAnimation.cancel();
            loadingImage.setVisibility(View.GONE);
        }
        dialogBuilder.setView(layout);
        // A cancel by back or an outside tap also dismisses, so the dismiss listener clears the
        // callbacks in that case too.
        dialogBuilder.setCancelable(true);
        // create() takes the view, the cancelable flag and any dismiss listener set above, so
        // these must be set first.
        alertDialog = dialogBuilder.create();
        alertDialog.show();
    }
}
