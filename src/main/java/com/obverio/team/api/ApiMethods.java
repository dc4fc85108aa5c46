package com.obverio.team.api;

import android.app.Activity;

import com.obverio.team.network.HTTPRequestListener;
import com.obverio.team.network.HttpRequestWrapper;
import com.obverio.team.utils.DeviceUtils;
import com.obverio.team.utils.PreferencesUtils;

import java.util.HashMap;
import java.util.Map;

public final class ApiMethods {

    /**
     * One map is shared by all requests: getAppData puts its action into it, and setUserContact
     * sends a copy with its own keys. initialize must run first, or every request method throws
     * NullPointerException.
     */
    private static Map<String, String> DeviceInfo;

    public static void initialize(Activity activity) {
        DeviceInfo = new DeviceUtils(activity).getDeviceInfo();
    }

    public static void getAppData(Activity activity, String url, HTTPRequestListener httpRequestListener) {
        // "action" selects the server operation. It is overwritten on every call because the map
        // is shared.
        DeviceInfo.put("action", "app_data");
        HttpRequestWrapper.POSTRequest(activity, PreferencesUtils.getAppAddressUrl(url), DeviceInfo, httpRequestListener);
    }


    /**
     * This posts to PreferencesUtils.getServer(), not the app address that getAppData uses. Flags
     * are converted through DeviceUtils.getValueOfBoolean.
     */
    public static void setUserContact(Activity activity, boolean speedIssue, boolean connectionIssue, boolean adsIssue,
                                      boolean serversIssue, boolean applicationIssue, String description, String email, HTTPRequestListener httpRequestListener) {
        // A copy, so the contact fields are not sent again with later requests.
        Map<String, String> DeviceInfo = new HashMap<>(ApiMethods.DeviceInfo);
        DeviceInfo.put("action", "contact");

        DeviceInfo.put("speed_issue", DeviceUtils.getValueOfBoolean(speedIssue));
        DeviceInfo.put("connection_issue", DeviceUtils.getValueOfBoolean(connectionIssue));
        DeviceInfo.put("ads_issue", DeviceUtils.getValueOfBoolean(adsIssue));
        DeviceInfo.put("servers_issue", DeviceUtils.getValueOfBoolean(serversIssue));
        DeviceInfo.put("application_issue", DeviceUtils.getValueOfBoolean(applicationIssue));
        DeviceInfo.put("description", description);
        DeviceInfo.put("email", email);
        HttpRequestWrapper.POSTRequest(activity, PreferencesUtils.getServer(), DeviceInfo, httpRequestListener);
    }
}
