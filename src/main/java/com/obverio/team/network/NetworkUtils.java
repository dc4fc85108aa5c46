package com.obverio.team.network;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

import com.obverio.team.utils.AppConfigs;
import com.obverio.team.utils.PreferencesUtils;

import org.json.JSONObject;

public class NetworkUtils {

    private static final String TAG = "NetworkUtils";

    public interface UserCountryListener {
        void onUserCountryResult(boolean isSuccess);
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null)
            return false;
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * Shows the message with the details under it. With a retry action the only button is
     * "Retry", which closes the dialog and runs it; without one the button just closes the dialog.
     */
    public static void showNetworkError(Activity activity, String title, String message, String details, boolean cancelable, Runnable retry) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        dialogBuilder.setTitle(title);
        dialogBuilder.setMessage(message + "\n\n" + details);
        dialogBuilder.setCancelable(cancelable);
        if (retry != null)
            dialogBuilder.setPositiveButton("Retry", (dialog, which) -> retry.run());
        else
            dialogBuilder.setPositiveButton("OK", (dialog, which) -> dialog.dismiss());
        dialogBuilder.create().show();
    }

    /**
     * The user sees the message; the details go to the log.
     */
    public static void showToastError(Activity activity, String message, String details) {
        Log.e(TAG, message + " " + details);
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Looks the user's country up with the IP-info service. On success USER_COUNTRY gets the full
     * country name (e.g. "Germany"), USER_IP the public address, and the country is stored under
     * "user_country" in main_prefs, where AdsServicesWrapper reads it. The listener is called once,
     * on the UI thread.
     */
    public static void setUserCountry(Activity activity, UserCountryListener listener) {
        HttpRequestWrapper.GETRequest(activity, AppConfigs.IP_INFO_API_URL, httpResponseWrapper -> {
            boolean isSuccess = false;
            if (httpResponseWrapper.isAPIResponseSuccess()) {
                try {
                    JSONObject ipInfo = httpResponseWrapper.getJSONResponse();
                    if (ipInfo.getString("status").equals("success")) {
                        String country = ipInfo.getString("country");
                        String ip = ipInfo.getString("query");
                        AppConfigs.USER_COUNTRY = country;
                        AppConfigs.USER_IP = ip;
                        PreferencesUtils.setStringSinglePref("user_country", country);
                        isSuccess = true;
                    }
                } catch (Exception e) {
                    Log.e(TAG, "setUserCountry: " + e);
                }
            }
            listener.onUserCountryResult(isSuccess);
        });
    }
}
