/*
 * Turns the remote app configuration into static state shared by every ad loader: a table of ad
 * placements keyed by ad_token_key, a lower-cased list of limited countries, and three boolean
 * flags. The constructor must run before getToken, which returns null while the table is unset.
 * For each request, getToken checks the country limit on interstitial requests made while the
 * V2Ray state is not connected, the placement's own show status, and the splash-in-VPN setting.
 */
package com.obverio.team.ads;

import android.app.Activity;

import com.obverio.lib.v2ray.V2rayController;
import com.obverio.team.MainActivity;
import com.obverio.team.network.NetworkUtils;
import com.obverio.team.utils.AppConfigs;
import com.obverio.team.utils.PreferencesUtils;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdsServicesWrapper {

    private static JSONObject ADS_SERVICES;
    public static ArrayList<String> ADS_LIMITED_COUNTRIES;
    public static boolean SHOULD_REFRESH_ADS_AFTER_CONNECT;
    public static boolean nativeOnlyForeignAds = true;
    public static boolean splashOnlyForeignAds = true;

    public AdsServicesWrapper(Activity activity,JSONObject app_configs) {
        try {

            // Limits and tokens are parsed only when the global status is "enable" or "random".
            // Otherwise ADS_SERVICES keeps its previous value, so on a first run getToken keeps
            // returning null.
            if (shouldParseServices(app_configs.getString("ads_service_show_status"))){
                parse_limit_locations(app_configs.getJSONArray("ads_service_limited_countries"));
                // The saved country is read only when a limit list exists and the current code is
                // shorter than two characters. A country lookup also starts while disconnected,
                // and its result is not used here.
                if (ADS_LIMITED_COUNTRIES.size() != 0 && AppConfigs.USER_COUNTRY.length()<2) {
                    AppConfigs.USER_COUNTRY=PreferencesUtils.getStringSinglePrefs("user_country",AppConfigs.USER_COUNTRY);
                    //ask user country for ad limitations if current state is disconnected
                    if(V2rayController.getConnectionState() != com.obverio.lib.v2ray.utils.AppConfigs.V2RAY_STATES.V2RAY_CONNECTED)
                    NetworkUtils.setUserCountry(activity, result -> {});
                }
                parse_tokens(app_configs.getJSONArray("ad_services_list"));

            }
            // Each flag has its own try, so a missing key sets only that flag to false. A failure
            // in the parsing above skips these flags, which keep their previous values.
            try {
                SHOULD_REFRESH_ADS_AFTER_CONNECT=app_configs.getString("ads_service_refresh_after_connect").equals("true");
            } catch (Exception e) {
                SHOULD_REFRESH_ADS_AFTER_CONNECT=false;
            }

            try {
                nativeOnlyForeignAds=app_configs.getString("native_only_foreign_ads").equals("true");
            } catch (Exception e) {
                nativeOnlyForeignAds=false;
            }

            try {
                splashOnlyForeignAds=app_configs.getString("splash_only_foreign_ads").equals("true");
            } catch (Exception e) {
                splashOnlyForeignAds=false;
            }

        } catch (Exception ignored) {
        }

    }

    private static boolean shouldParseServices(String show_ads){

        // Both "enable" and "random" count as on. Any other value, including a different letter
        // case, counts as off.
        if(show_ads.equals("enable"))
            return true;
        else if (show_ads.equals("random"))
            return true;
        return false;
    }

    public static JSONObject getToken(String ads_token, boolean interstitial) {
        if (ADS_SERVICES==null)
            return null;

        JSONObject token;
        boolean should_show;

        try {
            token=ADS_SERVICES.getJSONObject(ads_token);
            // Example: with list ["ir"], USER_COUNTRY "IR" and ad_show_in_limited_country "false",
            // an interstitial request made while not connected returns null.
            if (interstitial && V2rayController.getConnectionState() != com.obverio.lib.v2ray.utils.AppConfigs.V2RAY_STATES.V2RAY_CONNECTED) {
                if (token.getString("ad_show_in_limited_country").equals("false"))
                    if(ADS_LIMITED_COUNTRIES!=null && ADS_LIMITED_COUNTRIES.size()!=0)
                        if (ADS_LIMITED_COUNTRIES.contains(AppConfigs.USER_COUNTRY.toLowerCase(Locale.ROOT)))
                        return null;
            }

            should_show=shouldParseServices(token.getString("ad_show_status"));

        } catch (Exception ignored) {
            return null;
        }

        if(!should_show)
            return null;

        try {
            // Only after_splash_ads has this rule: when spl_ad_vpn is true, it is returned only
            // while MainActivity reports the VPN as connected.
            if(ads_token.equals("after_splash_ads")){
                boolean mustShowSplashAdsInVpn=false;
                try {
                    mustShowSplashAdsInVpn=AppConfigs.APP_DATA.getBoolean("spl_ad_vpn");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (mustShowSplashAdsInVpn && !MainActivity.isVpnConnected())
                    return null;
            }
        }catch (Exception ignored){}

        return token;
    }

    private void parse_limit_locations(JSONArray ads_locations) throws Exception {
        ADS_LIMITED_COUNTRIES=new ArrayList<>();
        for (int j=0;j<ads_locations.length();j++)
           ADS_LIMITED_COUNTRIES.add(ads_locations.getString(j).toLowerCase(Locale.ROOT));
    }

    private void parse_tokens(JSONArray ad_services_list) throws Exception {
        ADS_SERVICES=new JSONObject();
        for (int i=0;i<ad_services_list.length();i++) {
            JSONObject ad_token = ad_services_list.getJSONObject(i);
            // A repeated ad_token_key overwrites the earlier entry, so the last one in the list
            // wins.
            ADS_SERVICES.put(ad_token.getString("ad_token_key"),ad_token);
        }
    }

}
