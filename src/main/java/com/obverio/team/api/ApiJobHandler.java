/*
 * Loads the app's remote configuration at startup and wires up the features that depend on it.
 * getAppData checks connectivity and posts through ApiMethods. parseAppData then installs the
 * result into AppConfigs.APP_DATA and builds the ad, update, blocking, server and dialog helpers.
 * If the request or the parse fails, a cached copy in preferences is replayed, provided
 * isSaveDataOk finds it still within SAVE_DATA_LIFE_TIME; otherwise a blocking error with a retry
 * action is shown. setConstructors must run before getAppData, because ApiMethods needs its
 * device-info map.
 */
package com.obverio.team.api;

import android.app.Activity;
import android.content.Context;

import com.obverio.team.ads.AdsServicesWrapper;
import com.obverio.team.ads.admob.AdmobWrapper;
import com.obverio.team.ads.custom.CustomDialog;
import com.obverio.team.dialogs.UpdateDialog;
import com.obverio.team.fragments.LogFragment;
import com.obverio.team.network.HttpRequestWrapper;
import com.obverio.team.network.NetworkUtils;
import com.obverio.team.utils.AppConfigs;
import com.obverio.team.utils.BlockedAppsUtils;
import com.obverio.team.utils.BlockedCountriesUtils;
import com.obverio.team.utils.PreferencesUtils;
import com.obverio.team.utils.ServersUtils;

import org.json.JSONObject;

public final class ApiJobHandler {

    /**
     * Must be called before getAppData or setUserContact, since both read the map built here.
     */
    public static void setConstructors(Activity activity) {
        ApiMethods.initialize(activity);
    }

    public static void getAppData(Activity activity, Context context, String url, APIJobListener apiJobListener) {
        // The retry action calls this method again with the same arguments, so the user can keep
        // retrying until a connection appears.
        if (!NetworkUtils.isNetworkConnected(activity))
            NetworkUtils.showNetworkError(activity,
                    "Network Error",
                    "No internet connection , please check your connection and retry.",
                    "NETWORK_ERROR",
                    false,
                    () -> getAppData(activity, context, url, apiJobListener));
        else {
            // Failed requests fall back to the cache when it is fresh. Only when no usable cache
            // exists is the failure logged and shown.
            ApiMethods.getAppData(activity, url, httpResponseWrapper -> {
                if (!httpResponseWrapper.isAPIResponseSuccess()) {
                    if (isSaveDataOk()) {
                        getAppDataFromSave(activity, context, apiJobListener);
                    } else {
                        // The retry uses the last URL the request wrapper tried rather than the
                        // original argument.
                        NetworkUtils.showNetworkError(activity,
                                "Server Error",
                                "Application can`t connect to server, please retry.",
                                httpResponseWrapper.getHTTPResponse(), false,
                                () -> getAppData(activity, context, httpResponseWrapper.getLastUrl(), apiJobListener));
                        setEvent(activity, "Network_Exception", httpResponseWrapper.getHTTPResponse());
                    }
                } else {
                    try {
                        // Throws for a malformed body or for any status other than success or
                        // device_blocked, which routes the response into the same cache-or-error
                        // handling as a failed request.
                        parseAppData(activity, context, httpResponseWrapper.getJSONResponse(), false, apiJobListener);
                    } catch (Exception e) {
                        setEvent(activity, "Network_Exception", e.toString());
                        if (isSaveDataOk()) {
                            getAppDataFromSave(activity, context, apiJobListener);
                        } else {
                            NetworkUtils.showNetworkError(activity,
                                    "Invalid Server Response",
                                    "Application can`t validate server responses, retry later.",
                                    e.toString(), false,
                                    () -> getAppData(activity, context, httpResponseWrapper.getLastUrl(), apiJobListener));
                        }
                    }
                }
            });
        }
    }

    public static void readAppAddress(Activity activity) {
        // A one-element array so the lambda can replace the URL before the second attempt.
        String[] url = {PreferencesUtils.getFirstAddressUrl("")};
        HttpRequestWrapper.GETRequest(activity, url[0], httpResponseWrapper -> {
            if (httpResponseWrapper.isAPIResponseSuccess()) {
                try {
                    // Only the "address2" field is stored. A response without it is ignored.
                    PreferencesUtils.setAppAddress(httpResponseWrapper.getJSONResponse().getString("address2"));
                } catch (Exception ignore) {
                }
            } else {
                // The failed URL is passed back to getFirstAddressUrl for the second attempt. Only
                // one retry is made, and a second failure leaves the stored address unchanged.
                url[0] = PreferencesUtils.getFirstAddressUrl(url[0]);
                HttpRequestWrapper.GETRequest(activity, url[0], secondResponse -> {
                    if (secondResponse.isAPIResponseSuccess()) {
                        try {
                            PreferencesUtils.setAppAddress(secondResponse.getJSONResponse().getString("address2"));
                        } catch (Exception ignore) {
                        }
                    }
                });
            }
        });
    }

    public static void getAppDataFromSave(Activity activity, Context context, APIJobListener apiJobListener) {
        try {
            // With no cache, the "{}" default has no "status" key, so parsing throws and lands in
            // the error dialog below.
            parseAppData(activity, context, new JSONObject(PreferencesUtils.getStringSinglePrefs("app_data", "{}")), true, apiJobListener);
        } catch (Exception e) {
            // The retry goes back to the network with an empty URL rather than re-reading the
            // cache.
            NetworkUtils.showNetworkError(activity,
                    "Invalid Server Response",
                    "Application can`t validate server responses, retry later.",
                    e.toString(), false,
                    () -> getAppData(activity, context, "", apiJobListener));

        }
    }

    /**
     * APP_DATA must be assigned before the helpers below, since CustomDialog reads it directly.
     * Data is cached and ads initialised only when the country check reports not blocked; data
     * replayed from the cache keeps its save time, so the cache still expires. Any
     * status other than success or device_blocked throws the server message, which getAppData
     * handles like a failed request.
     */
    private static void parseAppData(Activity activity, Context context, JSONObject jsonObject, boolean fromSave, APIJobListener apiJobListener) throws Exception {
        if (jsonObject.getString("status").equals("success")) {
            AppConfigs.APP_DATA = jsonObject.getJSONObject("result");
            // Copied into AppConfigs.APPLICATION_LOAD_TIME for use elsewhere.
            AppConfigs.APPLICATION_LOAD_TIME = AppConfigs.APP_DATA.getLong("app_load_timeout");
            new AdsServicesWrapper(activity, AppConfigs.APP_DATA.getJSONObject("ad_services_details"));
            new UpdateDialog(activity, AppConfigs.APP_DATA);
            new BlockedAppsUtils(activity, AppConfigs.APP_DATA.getJSONArray("blocked_apps_details"));
            // Launches that carry the FROM_DISCONNECT_BTN action build ServersUtils with false;
            // every other launch passes true.
            if ("FROM_DISCONNECT_BTN".equals(activity.getIntent().getAction())) {
                new ServersUtils(false);
            } else
                new ServersUtils(true);
            new CustomDialog(activity);
            // The cache write and ad initialisation happen only in this callback. If the country
            // is blocked, neither runs, so apiJobListener is never reached through this path.
            new BlockedCountriesUtils(activity, AppConfigs.APP_DATA.getJSONObject("blocked_countries_details"), blockedStatus -> {
                if (!blockedStatus) {
                    PreferencesUtils.setStringSinglePref("app_data", jsonObject.toString());
                    if (!fromSave)
                        PreferencesUtils.setStringSinglePref("app_data_save_time", String.valueOf(System.currentTimeMillis() / 1000L));
                    AdmobWrapper.initAdmobWrapper(activity, context, apiJobListener::OnJobDone);
                }
            });
        } else if (jsonObject.getString("status").equals("device_blocked")) {
            PreferencesUtils.setStringSinglePref("app_data", jsonObject.toString());
            if (!fromSave)
                PreferencesUtils.setStringSinglePref("app_data_save_time", String.valueOf(System.currentTimeMillis() / 1000L));
            // A null retry action, so the user gets no way to try again from this dialog.
            NetworkUtils.showNetworkError(activity,
                    "your device is blocked",
                    "Your device has been permanently blocked due to suspicious activity. Contact support for more information.",
                    jsonObject.getString("message"),
                    false, null);
        } else throw new Exception(jsonObject.getString("message"));
    }

    /**
     * True while the cache age is under SAVE_DATA_LIFE_TIME seconds. Example: saved at 1000, now
     * 1600, so the age is 600, and with a lifetime of 3600 the cache is usable. A missing save
     * time defaults to 100000, which makes the age nearly the whole current epoch time. A
     * non-numeric value returns false.
     */
    private static boolean isSaveDataOk() {
        try {
            // DataTime Checking
            long SaveDataTime = Long.parseLong(PreferencesUtils.getStringSinglePrefs("app_data_save_time", "100000"));
            long CurrentTime = System.currentTimeMillis() / 1000L;
            // The comparison is strict: an age exactly equal to the lifetime counts as expired.
            return CurrentTime - SaveDataTime < AppConfigs.SAVE_DATA_LIFE_TIME;
        } catch (Exception ignore) {
        }

        return false;
    }

    public static void setEvent(Activity activity, String eventName, String errorDetails) {
        // Events go only to the in-app log kept by LogFragment.
        LogFragment.setLog(eventName, errorDetails);
    }

    public static void setConnectionStatus(Activity activity, String serverName, String serverCountry, String serverCity, String sessionDownload, String sessionUpload, boolean status) {
    }

}
