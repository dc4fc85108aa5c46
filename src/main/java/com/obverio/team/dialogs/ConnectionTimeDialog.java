/*
 * Offers a bottom sheet that lets the user extend connection time by watching an ad, and shows it
 * as soon as it is constructed. On the boost button it swaps in a BoostTimeDialog as a waiting
 * indicator, then requests an ad from the network named by the "adcotype" entry of
 * AppConfigs.APP_DATA, either AdMob or Appodeal. A completed ad calls the listener's setTimer,
 * stores ServersUtils.SUPER_CONNECTION_TIME_LIMIT as the connection limit and sets the
 * IS_CONNECTION_ON_SUPER preference to "true". The failure paths dismiss the waiting dialog, show
 * a failure toast and keep that preference "false". For AdMob, shouldShowRewarded alternates
 * between a rewarded interstitial and a plain interstitial through a stored preference. For
 * Appodeal, a load callback, timed polls and a timeout race, and a shared flag lets only the first
 * of them act.
 */
package com.obverio.team.dialogs;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.RewardedVideoCallbacks;
import com.appodeal.ads.initializing.ApdInitializationCallback;
import com.appodeal.ads.initializing.ApdInitializationError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.obverio.team.MainApplication;
import com.obverio.team.R;
import com.obverio.team.ads.admob.AdmobInterstitialAds;
import com.obverio.team.ads.admob.AdmobRewardedInterstitialAds;
import com.obverio.team.interfaces.SetTimerListener;
import com.obverio.team.utils.AppConfigs;
import com.obverio.team.utils.PreferencesUtils;
import com.obverio.team.utils.ServersUtils;

import java.util.List;

import org.json.JSONException;

public class ConnectionTimeDialog {
    /**
     * The sheet is shown at the end of the constructor. It is dismissed by the cancel label, by
     * back or an outside tap, and by the boost button before any ad work starts.
     */
    private BottomSheetDialog bottomSheetDialog;
    /**
     * This is the Appodeal wait in milliseconds. It is the delay of the final timeout and also
     * bounds the polling loop. A click overwrites it from "appodeal_reward" when that read
     * succeeds; if the read fails, the value set by an earlier click on this instance stays.
     */
    int appodealWaitTime = 15_000;

    /**
     * The constructor builds, wires and shows the sheet, so callers only need to construct it. The
     * activity supplies views, toasts and the AdMob show target. callback.setTimer runs once for
     * each reward event that reaches a success handler.
     */
    public ConnectionTimeDialog(Activity activity, SetTimerListener callback) {
        bottomSheetDialog = new BottomSheetDialog(activity, R.style.BottomSheetDialog);
        bottomSheetDialog.setContentView(R.layout.dialog_connection_time);
        // This font is applied only in the Iran branch below. Other users keep the layout's
        // default typeface.
        Typeface iranianSansFont = ResourcesCompat.getFont(activity, R.font.iranian_sans);
        TextView dct_description = bottomSheetDialog.findViewById(R.id.dct_description);

        Button dct_btn_click = bottomSheetDialog.findViewById(R.id.dct_btn_click);

        TextView dct_cancel = bottomSheetDialog.findViewById(R.id.dct_cancel);

        TextView dct_title = bottomSheetDialog.findViewById(R.id.dct_title);

        // With a single value, each holder animates from the button's current scale to 1.15.
        // REVERSE mode with INFINITE repeats makes the button pulse every 1200 ms for as long as
        // the animator runs. Nothing in this class stops it.
        PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat(View.SCALE_X, 1.15f);
        PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.15f);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(dct_btn_click, pvhX, pvhY);
        animator.setDuration(1200);
        animator.setRepeatCount(ObjectAnimator.INFINITE);
        animator.setRepeatMode(ObjectAnimator.REVERSE);
        animator.start();

        // The comparison ignores case. For any other country, the title, button and cancel texts
        // come from the layout, and only the description is set, to the English text. USER_COUNTRY
        // must be non-null here, or equalsIgnoreCase throws.
        if (AppConfigs.USER_COUNTRY.equalsIgnoreCase("iran")) {
            dct_title.setText("زمان اتصال شما محدود شده است");
            dct_btn_click.setText("2+ ساعت");
            dct_cancel.setText("لغو");
            dct_description.setText(ServersUtils.NORMAL_CONNECTION_TIME_FA_DIALOG);
            dct_title.setTypeface(iranianSansFont);
            dct_btn_click.setTypeface(iranianSansFont);
            dct_cancel.setTypeface(iranianSansFont);
            dct_description.setTypeface(iranianSansFont);
        } else {
            dct_description.setText(ServersUtils.NORMAL_CONNECTION_TIME_EN_DIALOG);
        }
        // Opening the sheet always resets the flag to "false" before any ad is requested. Only the
        // success handlers below set it back to "true", so a dismissed or failed attempt leaves it
        // "false".
        PreferencesUtils.setStringSinglePref("IS_CONNECTION_ON_SUPER", "false");
        // This handler hides this sheet and shows the boost dialog before the ad request starts.
        // The ad callbacks and the failure branches dismiss the boost dialog when an ad is ready or
        // has failed, even when they run before the request returns.
        dct_btn_click.setOnClickListener(view -> {
            // The variable is assigned exactly once, because the catch rethrows. That keeps it
            // effectively final, so the anonymous ad callbacks below can capture and dismiss it.
            BoostTimeDialog boostTimeDialog;
            //INCREASE CONNECTION TIME
            try {
                // If the waiting dialog cannot be built, the JSONException is rethrown unchecked.
                // The click then ends before any ad request or preference write.
                boostTimeDialog = new BoostTimeDialog(activity);
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
            // This sheet is replaced by the boost dialog before any path below can dismiss it.
            bottomSheetDialog.dismiss();
            boostTimeDialog.show();

            try {
                // The match is exact and case-sensitive. Any value other than "admob" or
                // "appodeal" reaches the failure branch further down. A missing key throws a
                // JSONException, which the outer catch turns into the same failure result.
                if (AppConfigs.APP_DATA.getString("adcotype").equals("admob")) {
                    // The choice alternates across clicks. With no stored value, the first click
                    // gets the rewarded interstitial, the second the plain interstitial, the third
                    // the rewarded one again, and so on.
                    if (shouldShowRewarded()) {
                        new AdmobRewardedInterstitialAds(activity, "boost_speed_ads", false, new AdmobRewardedInterstitialAds.RewardedInterstitialAdListener() {
                            @Override
                            public void onRewardedInterstitialAdLoaded(boolean is_showable, RewardedInterstitialAd ad) {
                                // The waiting dialog is dismissed before the ad covers the screen.
                                // The reward is granted only inside onUserEarnedReward, so closing
                                // the ad early grants nothing and leaves the flag "false".
                                if (is_showable) {
                                    boostTimeDialog.dismiss();
                                    ad.show(activity, new OnUserEarnedRewardListener() {
                                        @Override
                                        public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                                            if (AppConfigs.USER_COUNTRY.equalsIgnoreCase("iran")) {
                                                //SUCCESSFUL
                                                Toast.makeText(activity, "تبریک زمان اتصال شماافزایش یافت", Toast.LENGTH_LONG).show();
                                            } else {
                                                Toast.makeText(activity, "Your connection time increased.", Toast.LENGTH_LONG).show();
                                            }

                                            try {
                                                // The increaseTime view may not exist in this
                                                // activity's layout. The empty catch absorbs the
                                                // resulting exception, so setTimer and the
                                                // preference writes after it still run.
                                                activity.findViewById(R.id.increaseTime).setVisibility(View.GONE);
                                            } catch (Exception ex) {
                                            }
                                            // The same reward steps appear in four success
                                            // handlers: this one, the two interstitial show-done
                                            // handlers and Appodeal's onRewardedVideoFinished. A
                                            // change to the reward must be made in every copy. The
                                            // Appodeal copy does not write IS_ADS_LOADED.
                                            callback.setTimer();
                                            PreferencesUtils.setPlainStringSinglePref("CONNECTION_TIME_LIMIT", ServersUtils.SUPER_CONNECTION_TIME_LIMIT);
                                            ServersUtils.IS_ADS_LOADED = true;
                                            PreferencesUtils.setStringSinglePref("IS_CONNECTION_ON_SUPER", "true");
                                        }
                                    });
                                } else {
                                    // When the rewarded interstitial is not showable, this falls
                                    // back to the same plain interstitial the alternation would
                                    // pick. The waiting dialog stays up until that ad's load
                                    // result arrives.
                                    new AdmobInterstitialAds(activity, activity, "main_after_connect", false, new AdmobInterstitialAds.InterstitialAdListener() {
                                        @Override
                                        public void onInterstitialAdLoaded(boolean is_loaded, InterstitialAd ad) {
                                            // The dismiss comes before the branch, so the waiting
                                            // dialog goes away whether the interstitial loaded or
                                            // not.
                                            boostTimeDialog.dismiss();
                                            if (is_loaded) {
                                                ad.show(activity);
                                            } else {
                                                //FAILED
                                                if (AppConfigs.USER_COUNTRY.equalsIgnoreCase("iran")) {
                                                    Toast.makeText(activity, "متاسفانه در حال حاضر این امکان وجود ندارد.", Toast.LENGTH_LONG).show();
                                                } else {
                                                    Toast.makeText(activity, "Sorry, Can`t increase connection time", Toast.LENGTH_LONG).show();
                                                }
                                                ServersUtils.IS_ADS_LOADED = false;
                                                PreferencesUtils.setStringSinglePref("IS_CONNECTION_ON_SUPER", "false");
                                            }
                                        }

                                        @Override
                                        public void onInterstitialAdShowDone() {
                                            if (AppConfigs.USER_COUNTRY.equalsIgnoreCase("iran")) {
                                                //SUCCESSFUL
                                                Toast.makeText(activity, "تبریک زمان اتصال شماافزایش یافت", Toast.LENGTH_LONG).show();
                                            } else {
                                                Toast.makeText(activity, "Your connection time increased.", Toast.LENGTH_LONG).show();
                                            }

                                            try {
                                                activity.findViewById(R.id.increaseTime).setVisibility(View.GONE);
                                            } catch (Exception ex) {
                                            }
                                            callback.setTimer();
                                            PreferencesUtils.setPlainStringSinglePref("CONNECTION_TIME_LIMIT", ServersUtils.SUPER_CONNECTION_TIME_LIMIT);
                                            ServersUtils.IS_ADS_LOADED = true;
                                            PreferencesUtils.setStringSinglePref("IS_CONNECTION_ON_SUPER", "true");
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onRewardedInterstitialAdShowDone(boolean is_showed) {

                            }
                        });
                    } else {
                        // This is the alternate turn of shouldShowRewarded. Its listener repeats
                        // the fallback interstitial handling: it dismisses on load, shows the
                        // toast and resets the flags on failure, and grants the reward when the
                        // show is done.
                        new AdmobInterstitialAds(activity, activity, "main_after_connect", false, new AdmobInterstitialAds.InterstitialAdListener() {
                            @Override
                            public void onInterstitialAdLoaded(boolean is_loaded, InterstitialAd ad) {
                                boostTimeDialog.dismiss();
                                if (is_loaded) {
                                    ad.show(activity);
                                } else {
                                    //FAILED
                                    if (AppConfigs.USER_COUNTRY.equalsIgnoreCase("iran")) {
                                        Toast.makeText(activity, "متاسفانه در حال حاضر این امکان وجود ندارد.", Toast.LENGTH_LONG).show();
                                    } else {
                                        Toast.makeText(activity, "Sorry, Can`t increase connection time", Toast.LENGTH_LONG).show();
                                    }
                                    ServersUtils.IS_ADS_LOADED = false;
                                    PreferencesUtils.setStringSinglePref("IS_CONNECTION_ON_SUPER", "false");
                                }
                            }

                            @Override
                            public void onInterstitialAdShowDone() {
                                if (AppConfigs.USER_COUNTRY.equalsIgnoreCase("iran")) {
                                    //SUCCESSFUL
                                    Toast.makeText(activity, "تبریک زمان اتصال شماافزایش یافت", Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(activity, "Your connection time increased.", Toast.LENGTH_LONG).show();
                                }

                                try {
                                    activity.findViewById(R.id.increaseTime).setVisibility(View.GONE);
                                } catch (Exception ex) {
                                }
                                callback.setTimer();
                                PreferencesUtils.setPlainStringSinglePref("CONNECTION_TIME_LIMIT", ServersUtils.SUPER_CONNECTION_TIME_LIMIT);
                                ServersUtils.IS_ADS_LOADED = true;
                                PreferencesUtils.setStringSinglePref("IS_CONNECTION_ON_SUPER", "true");
                            }
                        });
                    }
                } else if (AppConfigs.APP_DATA.getString("adcotype").equals("appodeal")) {
                    // This read sits outside the inner try, so a missing key is handled by the
                    // outer catch. A placement of zero or one character skips Appodeal and goes to
                    // the failure branch below.
                    final String placement = AppConfigs.APP_DATA.getString("appodeal_native_exit");
                    if (placement.length() > 1) {
                        try {
                            // The value is treated as milliseconds: it is divided by 1000 for the
                            // poll count and used directly as the timeout delay. Any read error is
                            // ignored.
                            appodealWaitTime = AppConfigs.APP_DATA.getInt("appodeal_reward");
                        } catch (Exception ex) {
                        }
                        try {

                            // A one-element array is used because the anonymous callbacks need an
                            // effectively final reference but must change the value. It stays true
                            // until the load callback, a poll, the timeout, a load failure, a show
                            // failure or the finish callback clears it. A path that finds it false
                            // does nothing, which keeps the waiting flow from showing twice or
                            // toasting after success.
                            final boolean[] isWaiting = {true};
                            // Auto-caching is off, so a rewarded video is fetched only by the
                            // explicit cache call made after initialization.
                            Appodeal.setAutoCache(Appodeal.REWARDED_VIDEO, false);
                            // Initialization is requested on every Appodeal click, using the app
                            // id from "appodeal_appid". The error list passed to the callback is
                            // ignored. Caching is requested 100 ms later on
                            // MainApplication.currentActivity, not on the activity passed in.
                            Appodeal.initialize(MainApplication.context, AppConfigs.APP_DATA.getString("appodeal_appid"), Appodeal.REWARDED_VIDEO, new ApdInitializationCallback() {
                                @Override
                                public void onInitializationFinished(List<ApdInitializationError> list) {
                                    new Handler().postDelayed(new Runnable() {
                                        public void run() {
                                            Appodeal.cache(MainApplication.currentActivity, Appodeal.REWARDED_VIDEO);
                                        }
                                    }, 100);
                                }
                            });
                            //Set callback for reward video
                            Appodeal.setRewardedVideoCallbacks(new RewardedVideoCallbacks() {
                                @Override
                                public void onRewardedVideoLoaded(boolean isPrecache) {
                                    // A load reported after a poll or the timeout has already
                                    // acted is ignored. The 500 ms delay is followed by a fresh
                                    // isLoaded check, and if no video is available at that moment
                                    // the click ends with the failure toast.
                                    if (isWaiting[0]) {
                                        isWaiting[0] = false;
                                        new Handler().postDelayed(new Runnable() {
                                            public void run() {
                                                boostTimeDialog.dismiss();
                                                if (Appodeal.isLoaded(Appodeal.REWARDED_VIDEO)) {
                                                    Appodeal.show(MainApplication.currentActivity, Appodeal.REWARDED_VIDEO, placement);
                                                } else {
                                                    //FAILED
                                                    if (AppConfigs.USER_COUNTRY.equalsIgnoreCase("iran")) {
                                                        Toast.makeText(activity, "متاسفانه در حال حاضر این امکان وجود ندارد.", Toast.LENGTH_LONG).show();
                                                    } else {
                                                        Toast.makeText(activity, "Sorry, Can`t increase connection time", Toast.LENGTH_LONG).show();
                                                    }
                                                    PreferencesUtils.setStringSinglePref("IS_CONNECTION_ON_SUPER", "false");
                                                }
                                            }
                                        }, 500);
                                    }
                                }

                                @Override
                                public void onRewardedVideoFailedToLoad() {
                                    if (isWaiting[0]) {
                                        isWaiting[0] = false;
                                        boostTimeDialog.dismiss();
                                        //FAILED
                                        if (AppConfigs.USER_COUNTRY.equalsIgnoreCase("iran")) {
                                            Toast.makeText(activity, "متاسفانه در حال حاضر این امکان وجود ندارد.", Toast.LENGTH_LONG).show();
                                        } else {
                                            Toast.makeText(activity, "Sorry, Can`t increase connection time", Toast.LENGTH_LONG).show();
                                        }
                                        PreferencesUtils.setStringSinglePref("IS_CONNECTION_ON_SUPER", "false");
                                    }
                                }

                                @Override
                                public void onRewardedVideoShowFailed() {
                                    // This runs after a show was already started, so it does not
                                    // consult the flag. It clears the flag to stop pending polls
                                    // and the timeout from acting.
                                    isWaiting[0] = false;
                                    boostTimeDialog.dismiss();
                                    //FAILED
                                    if (AppConfigs.USER_COUNTRY.equalsIgnoreCase("iran")) {
                                        Toast.makeText(activity, "متاسفانه در حال حاضر این امکان وجود ندارد.", Toast.LENGTH_LONG).show();
                                    } else {
                                        Toast.makeText(activity, "Sorry, Can`t increase connection time", Toast.LENGTH_LONG).show();
                                    }

                                    PreferencesUtils.setStringSinglePref("IS_CONNECTION_ON_SUPER", "false");
                                }

                                @Override
                                public void onRewardedVideoShown() {

                                }

                                @Override
                                public void onRewardedVideoExpired() {

                                }

                                @Override
                                public void onRewardedVideoFinished(double amount, String name) {
                                    isWaiting[0] = false;
                                    if (AppConfigs.USER_COUNTRY.equalsIgnoreCase("iran")) {
                                        //SUCCESSFUL
                                        Toast.makeText(activity, "تبریک زمان اتصال شماافزایش یافت", Toast.LENGTH_LONG).show();
                                    } else {
                                        Toast.makeText(activity, "Your connection time increased.", Toast.LENGTH_LONG).show();
                                    }

                                    try {
                                        activity.findViewById(R.id.increaseTime).setVisibility(View.GONE);
                                    } catch (Exception ex) {
                                    }
                                    callback.setTimer();
                                    PreferencesUtils.setPlainStringSinglePref("CONNECTION_TIME_LIMIT", ServersUtils.SUPER_CONNECTION_TIME_LIMIT);
                                    PreferencesUtils.setStringSinglePref("IS_CONNECTION_ON_SUPER", "true");
                                }

                                @Override
                                public void onRewardedVideoClosed(boolean finished) {

                                }

                                @Override
                                public void onRewardedVideoClicked() {

                                }
                            });

                            // The polls start at second 3 and stop one second before the timeout.
                            // For example, with the default 15000, the integer division gives 15,
                            // so checks run at 3, 4 and so on up to 14 seconds, twelve in all.
                            // With 4000 or less, the loop runs zero times and only the timeout
                            // remains. A poll shows the video directly when it finds one loaded
                            // and the flag still set.
                            Handler handler = new Handler();
                            for (int i = 3; i < appodealWaitTime / 1000; i++) {
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (Appodeal.isLoaded(Appodeal.REWARDED_VIDEO)) {
                                            if (isWaiting[0]) {
                                                isWaiting[0] = false;
                                                boostTimeDialog.dismiss();
                                                Appodeal.show(MainApplication.currentActivity, Appodeal.REWARDED_VIDEO, placement);
                                            }
                                        }
                                    }
                                }, i * 1000);
                            }

                            // This is the last step of the race. Firing at appodealWaitTime, 15
                            // seconds by default and one second after the last poll, it reports
                            // failure only if no other path has acted.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (isWaiting[0]) {
                                        isWaiting[0] = false;
                                        boostTimeDialog.dismiss();
                                        //FAILED
                                        if (AppConfigs.USER_COUNTRY.equalsIgnoreCase("iran")) {
                                            Toast.makeText(activity, "متاسفانه در حال حاضر این امکان وجود ندارد.", Toast.LENGTH_LONG).show();
                                        } else {
                                            Toast.makeText(activity, "Sorry, Can`t increase connection time", Toast.LENGTH_LONG).show();
                                        }
                                        PreferencesUtils.setStringSinglePref("IS_CONNECTION_ON_SUPER", "false");
                                    }
                                }
                            }, appodealWaitTime);
                        } catch (Exception e) {
                            boostTimeDialog.dismiss();
                            //FAILED
                            if (AppConfigs.USER_COUNTRY.equalsIgnoreCase("iran")) {
                                Toast.makeText(activity, "متاسفانه در حال حاضر این امکان وجود ندارد.", Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(activity, "Sorry, Can`t increase connection time", Toast.LENGTH_LONG).show();
                            }
                            PreferencesUtils.setStringSinglePref("IS_CONNECTION_ON_SUPER", "false");
                        }
                    } else {
                        // Both the try and its catch run the same failure steps. If dismissing or
                        // toasting throws once, the steps are attempted a second time.
                        try {
                            boostTimeDialog.dismiss();
                            //FAILED
                            if (AppConfigs.USER_COUNTRY.equalsIgnoreCase("iran")) {
                                Toast.makeText(activity, "متاسفانه در حال حاضر این امکان وجود ندارد.", Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(activity, "Sorry, Can`t increase connection time", Toast.LENGTH_LONG).show();
                            }
                            PreferencesUtils.setStringSinglePref("IS_CONNECTION_ON_SUPER", "false");
                        } catch (Exception ex) {
                            boostTimeDialog.dismiss();
                            //FAILED
                            if (AppConfigs.USER_COUNTRY.equalsIgnoreCase("iran")) {
                                Toast.makeText(activity, "متاسفانه در حال حاضر این امکان وجود ندارد.", Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(activity, "Sorry, Can`t increase connection time", Toast.LENGTH_LONG).show();
                            }
                            PreferencesUtils.setStringSinglePref("IS_CONNECTION_ON_SUPER", "false");
                        }
                    }
                } else {
                    // Reached when "adcotype" names neither network.
                    boostTimeDialog.dismiss();
                    //FAILED
                    if (AppConfigs.USER_COUNTRY.equalsIgnoreCase("iran")) {
                        Toast.makeText(activity, "متاسفانه در حال حاضر این امکان وجود ندارد.", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(activity, "Sorry, Can`t increase connection time", Toast.LENGTH_LONG).show();
                    }
                    PreferencesUtils.setStringSinglePref("IS_CONNECTION_ON_SUPER", "false");
                }
            } catch (Exception e) {
                boostTimeDialog.dismiss();
                //FAILED
                if (AppConfigs.USER_COUNTRY.equalsIgnoreCase("iran")) {
                    Toast.makeText(activity, "متاسفانه در حال حاضر این امکان وجود ندارد.", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(activity, "Sorry, Can`t increase connection time", Toast.LENGTH_LONG).show();
                }
                PreferencesUtils.setStringSinglePref("IS_CONNECTION_ON_SUPER", "false");
            }
        });
        // Cancelling only closes the sheet. The flag was already set to "false" when the sheet
        // opened, so no preference write is needed here.
        bottomSheetDialog.findViewById(R.id.dct_cancel).setOnClickListener(view -> bottomSheetDialog.dismiss());
        // Back and outside taps close the sheet the same way the cancel label does.
        bottomSheetDialog.setCancelable(true);
        // Shown last, after every listener is attached, so a click cannot arrive before its
        // handler is set.
        bottomSheetDialog.show();
    }

    /**
     * Returns the stored turn and flips it, so the result alternates on every call across dialog
     * instances, because the value lives in preferences. A missing value counts as "true". Any
     * stored value other than "true" returns false and resets the value to "true". For example:
     * missing gives true and stores "false"; the next call gives false and stores "true".
     */
    private boolean shouldShowRewarded() {
        String res = PreferencesUtils.getStringSinglePrefs("shouldShowRewarded", "true");
        if (res.equals("true")) {
            PreferencesUtils.setStringSinglePref("shouldShowRewarded", "false");
            return true;
        } else {
            PreferencesUtils.setStringSinglePref("shouldShowRewarded", "true");
            return false;
        }
    }


}
