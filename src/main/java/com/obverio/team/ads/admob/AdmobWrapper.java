/*
 * Initializes the Mobile Ads SDK with the app id from the admob_app_id placement and records in
 * IS_ADMOB_ENABLED whether it finished in time. onLoadDone is called once on success, failure or
 * timeout. The ad loaders in this package check the flag before loading.
 */
package com.obverio.team.ads.admob;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;

import com.google.android.gms.ads.MobileAds;
import com.obverio.team.ads.AdsServicesWrapper;

import org.json.JSONObject;

public class AdmobWrapper {

    /**
     * Becomes true only when initialization completes before the timeout.
     */
    public static boolean IS_ADMOB_ENABLED = false;

    public interface AdmobWrapperListener{
        void onLoadDone();
    }

    public static void initAdmobWrapper(Activity activity, Context context, AdmobWrapperListener listener){
        JSONObject tokenObject= AdsServicesWrapper.getToken("admob_app_id",false);
        if (tokenObject==null){
            IS_ADMOB_ENABLED=false;
            listener.onLoadDone();
            return;
        }
        try {
            initLoad(activity,context, tokenObject.getString("ad_token_value"), tokenObject.getInt("ad_timeout"), listener);
        } catch (Exception ignored) {
            IS_ADMOB_ENABLED=false;
            listener.onLoadDone();
        }
    }

    private static void initLoad(Activity activity,Context context,String token,int timeout, AdmobWrapperListener listener) {
        final Handler timeoutHandler = new Handler();
        try {
            // A single-element array lets the lambdas change the flag, since captured locals must
            // be effectively final.
            final boolean[] isTimerDone = {false};
            timeoutHandler.postDelayed(() -> {
                isTimerDone[0] = true;
                listener.onLoadDone();
            }, timeout);

            ApplicationInfo app = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = app.metaData;
            // Writes the app id into the package metadata bundle before MobileAds.initialize runs.
            bundle.putString("com.google.android.gms.ads.APPLICATION_ID", token);

            MobileAds.initialize(context, initializationStatus -> {
                // If the timeout fired first, onLoadDone was already called and the flag stays
                // false.
                if (!isTimerDone[0]) {
                    IS_ADMOB_ENABLED = true;
                    timeoutHandler.removeCallbacksAndMessages(null);
                    listener.onLoadDone();
                }
            });
        }catch (Exception ignored) {
            timeoutHandler.removeCallbacksAndMessages(null);
            listener.onLoadDone();
        }

    }

}
