/*
 * Persists app settings in a private SharedPreferences file and chooses service addresses. Strings
 * written through setStringSinglePref are encoded with CryptoUtils and decoded on read, while
 * integers and plain strings are stored as given. setPreferenceContext must run before any method
 * that uses the main file, because those methods dereference the static fields it sets. The
 * address helpers instead use the default preferences via MainApplication.context, decrypt a
 * comma-separated list and pick one entry at random.
 */
package com.obverio.team.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.obverio.team.MainApplication;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONObject;

//SETTING PREFERENCE UTILS
public final class PreferencesUtils {

    // Preferences' name
    private final static String APP_DEFAULT_PREFS_NAME = "main_prefs";

    // Preferences
    private static SharedPreferences MainPreference;
    /**
     * One editor is shared by every setter, and each write calls apply, which commits
     * asynchronously.
     */
    private static SharedPreferences.Editor MainPreferenceEditor;
    private static String servers[] ={"https://api.service.example/app/"};

    public static void setPreferenceContext(Context context) {
        MainPreference = context.getSharedPreferences(APP_DEFAULT_PREFS_NAME, Context.MODE_PRIVATE);
        MainPreferenceEditor = MainPreference.edit();
    }

    /**
     * Values stored here pass through encode, while setPlainStringSinglePref stores them as
     * given. getStringSinglePrefs always decodes.
     */
    public static void setStringSinglePref(String prefName, String prefValue) {
        MainPreferenceEditor.putString(prefName, CryptoUtils.encode(prefValue));
        MainPreferenceEditor.apply();
    }

    public static void setPlainStringSinglePref(String prefName, String prefValue) {
        MainPreferenceEditor.putString(prefName, prefValue);
        MainPreferenceEditor.apply();
    }

    /**
     * The default also passes through decode. A default that fails to decode comes back
     * unchanged.
     */
    public static String getStringSinglePrefs(String prefName, String defValue) {
        return CryptoUtils.decode(MainPreference.getString(prefName, defValue));
    }

    public static void setIntSinglePref(String prefName, int prefValue){
        MainPreferenceEditor.putInt(prefName, prefValue);
        MainPreferenceEditor.apply();
    }

    public static int getIntSinglePrefs(String prefName, int defValue){
        return MainPreference.getInt(prefName, defValue);
    }

    public static void removeSinglePref(String prefName){
        MainPreferenceEditor.remove(prefName).apply();
    }

    public static boolean isExistPref(String prefName) {
        return MainPreference.contains(prefName);
    }

    public static void saveServer(JSONObject data) {
        PreferencesUtils.setStringSinglePref("selected_server", data.toString());
    }

    public static JSONObject getSavedServer() {
        try {
            // The "{}" default is not valid hex, so decode returns it unchanged and a missing
            // entry yields an empty object. Unparsable stored text also yields an empty object.
            return new JSONObject(PreferencesUtils.getStringSinglePrefs("selected_server", "{}"));
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    public static String getServer() {
        int savedIndex = PreferencesUtils.getIntSinglePrefs("URL_INDEX",0);
        // Assumes the stored index lies within servers. addServerIndex keeps any index it writes
        // in range.
        return servers[savedIndex];
    }

    public static void addServerIndex() {
        // Advances to the next URL and wraps to 0 past the end. With the single entry shown, 0
        // becomes 1, which is not below length 1, so the index stays 0.
        int savedIndex = PreferencesUtils.getIntSinglePrefs("URL_INDEX",0);
        savedIndex +=1;
        if(savedIndex < servers.length ){
            PreferencesUtils.setIntSinglePref("URL_INDEX", savedIndex);
        }else{
            PreferencesUtils.setIntSinglePref("URL_INDEX", 0);
        }
    }

    public static String firstAddressUrl() {
        // Returns the stored value, or a built-in encrypted default, without decrypting it.
        // getFirstAddressUrl does the decryption.
        return PreferenceManager.getDefaultSharedPreferences(MainApplication.context).getString("firstAddressUrl", "n3+pLoSUm6sbEf4ZvIwPYLfJHg69ckLi+3Jp8i2X6vmONK0RoHU2yTfMx/pho8bI");
    }

    public static void setAppAddress(String url) {
        // Writes to the default preference file, not main_prefs, and stores the value as given.
        // appAddress reads it back.
        PreferenceManager.getDefaultSharedPreferences(MainApplication.context).edit().putString("appAddress2", url).apply();
    }

    public static String appAddress() {
        return PreferenceManager.getDefaultSharedPreferences(MainApplication.context).getString("appAddress2", "eU1ZtFDPjRHivIj3RCSUGraSbGh4ELDuYETbBc05jXGpAmquo4mCWanTwF6djPYX");
    }

    /**
     * Decrypts the address list and splits it on commas. It returns one entry at random with
     * double quotes and backslashes removed, picking again when the entry equals referer. Any
     * exception, including a decryption failure, returns "".
     */
    public static String getFirstAddressUrl(String referer){
        ArrayList <String>urls = new ArrayList();
        try {
            String sites = firstAddressUrl();
            sites = MainApplication.myDecrypt(sites);
            String site[] = sites.split(",");
            int i = 0;
            // The entry count is the number of commas plus one. For example, "a,b,c" has two
            // commas and gives three entries.
            for (i = 0; i < sites.length() - sites.replaceAll(",", "").length() + 1; i++) {
                urls.add(site[i]);
            }
            int leftLimit = 0;
            int rightLimit = urls.size() - 1;
            Random rand = new Random();
            rand.nextInt((rightLimit - leftLimit) + 1);

            int ii = 0;
            leftLimit = 0;
            rightLimit = (sites.length() - sites.replaceAll(",", "").length()) + 1;
            rightLimit = rightLimit - 1;
            // rightLimit is the count minus one, so nextInt(count) picks an index from 0 to
            // count-1. For "a,b,c" that is 0, 1 or 2.
            String url = (site[rand.nextInt((rightLimit - leftLimit) + 1) + leftLimit]).replaceAll("\"",
                    "").replaceAll("\\\\", "");
            // pick again while the choice equals the referer, at most 50 times
            while (url.equals(referer) && ii < 50) {
                // If every entry equals referer, as with a single-entry list, the loop stops after
                // 50 picks and returns the referer itself.
                url = (site[rand.nextInt((rightLimit - leftLimit) + 1) + leftLimit]).replaceAll("\"",
                        "").replaceAll("\\\\", "");
                ii++;
            }
            return url;
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }
    }

    /**
     * Uses the same selection as getFirstAddressUrl, applied to the list from appAddress.
     */
    public static String getAppAddressUrl(String referer){
        ArrayList <String>urls = new ArrayList();
        try {
            String sites = appAddress();
            sites = MainApplication.myDecrypt(sites);
            String site[] = sites.split(",");
            int i = 0;
            for (i = 0; i < sites.length() - sites.replaceAll(",", "").length() + 1; i++) {
                urls.add(site[i]);
            }
            int leftLimit = 0;
            int rightLimit = urls.size() - 1;
            Random rand = new Random();
            rand.nextInt((rightLimit - leftLimit) + 1);

            int ii = 0;
            leftLimit = 0;
            rightLimit = (sites.length() - sites.replaceAll(",", "").length()) + 1;
            rightLimit = rightLimit - 1;
            String url = (site[rand.nextInt((rightLimit - leftLimit) + 1) + leftLimit]).replaceAll("\"",
                    "").replaceAll("\\\\", "");
            // pick again while the choice equals the referer, at most 50 times
            while (url.equals(referer) && ii < 50) {
                url = (site[rand.nextInt((rightLimit - leftLimit) + 1) + leftLimit]).replaceAll("\"",
                        "").replaceAll("\\\\", "");
                ii++;
            }
            return url;
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }
    }

}
