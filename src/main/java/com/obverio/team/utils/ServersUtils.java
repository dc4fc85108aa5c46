/*
 * Turns the app's downloaded configuration into connection settings kept in static fields that
 * other code reads. Building an instance is the entry point. It rejects a panel whose default
 * protocol is not V2Ray and rebuilds the free and special server lists. It then picks a server or
 * restores the saved one, and last loads time limits and retry settings. Picks come from a random
 * draw over a configured index range and are persisted through PreferencesUtils, and
 * ChangeSelectedServer draws from the free list the constructor built.
 */
package com.obverio.team.utils;

import android.os.CountDownTimer;
import android.widget.TextView;

import com.obverio.lib.v2ray.V2rayController;

import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServersUtils {

    /**
     * Current server, shared by all callers. The constructor and ChangeSelectedServer replace it,
     * and getRandomServer reads it to avoid handing back the same server.
     */
    public static JSONObject SELECTED_SERVER;
    public static int TRY_TO_CONNECT_STEPS;
    public static int TRY_TO_CONNECT_TIMEOUT;
    public static boolean AUTO_SELECT_SERVER_ON_TIMEOUT = true;
    /**
     * Time limits are "HH:MM:SS" strings. These defaults stay only when the configuration lacks
     * the matching key.
     */
    public static String NORMAL_CONNECTION_TIME_LIMIT = "00:40:00";
    public static String SUPER_CONNECTION_TIME_LIMIT = "03:00:00";
    public static String NORMAL_CONNECTION_TIME_FA_DIALOG = "زمان اتصال شما به سرور های ما به مدت ۲۰ دقیقه محدود شده است اگر میخواید تایم بیشتری از اینترنت ازاد استفاده کنید دکمه زیر را بزنید.";
    public static String NORMAL_CONNECTION_TIME_EN_DIALOG = "Your connection time limited to 20 minutes if you want more time click on button blew.";
    public static String Boost_TITLE_EN = "Please Wait (do not leave the application)";
    public static String Boost_TITLE_FA = "منتظر بمانید (برنامه را نبندید )";
    public static String Boost_DESC_EN = "Showing the video… If you close the video, your connection time will not increase";
    public static String Boost_DESC_FA = "درحال نمایش ویدیو ... درصورت بستن ویدیو تایم اتصال شما افزایش پیدا نمیکند.";
    public static boolean IS_ADS_LOADED = false;

    public ServersUtils(boolean choose_server) throws Exception {

        // Lower-casing and trimming let values such as " V2Ray " pass. Any other protocol aborts
        // construction before the lists or the selection change.
        if (!AppConfigs.APP_DATA.getJSONObject("server_setting_details").getString("default_protocol").toLowerCase(Locale.ROOT).trim().contains("v2ray")) {
            throw new Exception("Panel default protocol error.");
        }
        makeFreeServersList();
        makeSplServersList();
        if (choose_server) {
            chooseDefaultServer(AppConfigs.APP_DATA.getJSONObject("server_setting_details"), AppConfigs.FREE_SERVERS_LIST);
        } else {
            SELECTED_SERVER = PreferencesUtils.getSavedServer();
        }

        // The four text settings are optional. A missing key stops this block at that point, so
        // earlier keys keep their new values and later ones keep the defaults. The limit reaches
        // preferences only when all four were read.
        try {
            NORMAL_CONNECTION_TIME_LIMIT = AppConfigs.APP_DATA.getJSONObject("server_setting_details").getString("normal_connection_time");
            SUPER_CONNECTION_TIME_LIMIT = AppConfigs.APP_DATA.getJSONObject("server_setting_details").getString("super_connection_time");
            NORMAL_CONNECTION_TIME_FA_DIALOG = AppConfigs.APP_DATA.getJSONObject("server_setting_details").getString("normal_connection_time_fa_dialog");
            NORMAL_CONNECTION_TIME_EN_DIALOG = AppConfigs.APP_DATA.getJSONObject("server_setting_details").getString("normal_connection_time_en_dialog");
            PreferencesUtils.setPlainStringSinglePref("CONNECTION_TIME_LIMIT",NORMAL_CONNECTION_TIME_LIMIT);
        } catch (Exception e) {
        }

        // Unlike the block above, these keys are required. A missing key or a non-numeric value
        // throws out of the constructor, after the server has already been chosen and saved.
        TRY_TO_CONNECT_STEPS = Integer.parseInt(AppConfigs.APP_DATA.getJSONObject("server_setting_details").getString("try_to_reconnect_server"));
        TRY_TO_CONNECT_TIMEOUT = Integer.parseInt(AppConfigs.APP_DATA.getJSONObject("server_setting_details").getString("try_to_connect_timeout"));
        // Only the exact text "true" enables switching; "TRUE" or "1" leave it off.
        AUTO_SELECT_SERVER_ON_TIMEOUT = AppConfigs.APP_DATA.getJSONObject("server_setting_details").getString("change_server_on_timeout_enabled").equals("true");
    }

    /**
     * Rebuilds the free list from scratch, keeping in their original order only entries whose
     * protocol contains DEFAULT_PROTOCOL_NAME. An entry without "vpn_server_protocol" throws and
     * aborts the constructor.
     */
    private void makeFreeServersList() throws Exception {
        JSONArray freeServers = AppConfigs.APP_DATA.getJSONArray("free_servers");
        AppConfigs.FREE_SERVERS_LIST = null;
        AppConfigs.FREE_SERVERS_LIST = new JSONArray();
        for (int i = 0; i < freeServers.length(); i++) {
            if (freeServers.getJSONObject(i).getString("vpn_server_protocol").contains(AppConfigs.DEFAULT_PROTOCOL_NAME)) {
                AppConfigs.FREE_SERVERS_LIST.put(freeServers.getJSONObject(i));
            }
        }
    }

    /**
     * When "spl_servers" is absent, the previous special list is left as it was. Any failure is
     * swallowed, and if it happens mid-copy the list keeps the entries copied so far.
     */
    private void makeSplServersList() throws Exception {
        try {
            if (AppConfigs.APP_DATA.has("spl_servers")) {
                JSONArray splServers = AppConfigs.APP_DATA.getJSONArray("spl_servers");
                AppConfigs.SPL_SERVERS_LIST = null;
                AppConfigs.SPL_SERVERS_LIST = new JSONArray();
                for (int i = 0; i < splServers.length(); i++) {
                    AppConfigs.SPL_SERVERS_LIST.put(splServers.getJSONObject(i));
                }
            }
        } catch (Exception e) {
        }

    }

    /**
     * While V2Ray reports connected, the saved server is kept and not re-saved. Otherwise a random
     * free server replaces it when none is saved, when its protocol no longer matches, or when
     * "default_server_selection" is "random". Any other mode keeps the saved server. Every path
     * past the early return saves the result.
     */
    private void chooseDefaultServer(JSONObject SERVER_SUMMARY, JSONArray FREE_SERVERS_LIST) throws Exception {
        SELECTED_SERVER = PreferencesUtils.getSavedServer();
        if (V2rayController.getConnectionState() == com.obverio.lib.v2ray.utils.AppConfigs.V2RAY_STATES.V2RAY_CONNECTED) {
            return;
        }
        if (SELECTED_SERVER == null || SELECTED_SERVER.toString().equals("{}")) {
            SELECTED_SERVER = getRandomServer(SERVER_SUMMARY, FREE_SERVERS_LIST);
        } else {
            if (!SELECTED_SERVER.getString("vpn_server_protocol").contains(AppConfigs.DEFAULT_PROTOCOL_NAME)) {
                SELECTED_SERVER = getRandomServer(SERVER_SUMMARY, FREE_SERVERS_LIST);
            } else {
                if (SERVER_SUMMARY.getString("default_server_selection").equals("random")) {
                    SELECTED_SERVER = getRandomServer(SERVER_SUMMARY, FREE_SERVERS_LIST);
                }
            }
        }
        PreferencesUtils.saveServer(SELECTED_SERVER);
    }

    /**
     * Picks a random server and saves it. On failure the error is dropped and the previous
     * selection stays, unless only saving failed; then the new pick is in memory but not stored.
     */
    public static void ChangeSelectedServer() {
        try {
            SELECTED_SERVER = getRandomServer(AppConfigs.APP_DATA.getJSONObject("server_setting_details"), AppConfigs.FREE_SERVERS_LIST);
            PreferencesUtils.saveServer(SELECTED_SERVER);
        } catch (Exception e) {
        }
    }

    /**
     * Draws an index in [MIN_ID, MAX_ID) after clamping both bounds to the list length. Example:
     * min 0 and max 10 with four free servers clamps MAX_ID to 4, so nextInt(4) yields index 0 to
     * 3. Equal bounds, or MAX_ID below MIN_ID, make nextInt throw, and the catch then returns the
     * first server. An empty list makes that fallback throw too.
     */
    private static JSONObject getRandomServer(JSONObject SERVER_SUMMARY, JSONArray FREE_SERVERS_LIST) throws Exception {
        try {
            int MIN_ID = Integer.parseInt(SERVER_SUMMARY.getString("min_random_server_id"));
            int MAX_ID = Integer.parseInt(SERVER_SUMMARY.getString("max_random_server_id"));
            if (MIN_ID < 0) {
                MIN_ID = 0;
            }
            // A negative maximum becomes 1, not 0, so with MIN_ID 0 the draw can only land on
            // index 0.
            if (MAX_ID < 0) {
                MAX_ID = 1;
            }
            if (MIN_ID > FREE_SERVERS_LIST.length()) {
                MIN_ID = FREE_SERVERS_LIST.length();
            }
            if (MAX_ID > FREE_SERVERS_LIST.length()) {
                MAX_ID = FREE_SERVERS_LIST.length();
            }
            Random random = new Random();
            int server_id = random.nextInt(MAX_ID - MIN_ID) + MIN_ID;

            if (FREE_SERVERS_LIST.getJSONObject(server_id).getString("vpn_server_protocol").contains(AppConfigs.DEFAULT_PROTOCOL_NAME)) {
                // When the range holds more than one server, this redraws until the pick differs
                // from the current selection. If nothing is selected yet, this line throws and the
                // first server is returned.
                if (MAX_ID - MIN_ID > 1 && FREE_SERVERS_LIST.getJSONObject(server_id).getString("vpn_server_id").equals(SELECTED_SERVER.getString("vpn_server_id"))) {
                    return getRandomServer(SERVER_SUMMARY, FREE_SERVERS_LIST);
                } else {
                    return FREE_SERVERS_LIST.getJSONObject(server_id);
                }
            } else {
                // An entry with another protocol triggers a fresh draw instead of being returned.
                return getRandomServer(SERVER_SUMMARY, FREE_SERVERS_LIST);
            }
        } catch (Exception e) {
            return FREE_SERVERS_LIST.getJSONObject(0);
        }
    }


    public CountDownTimer reverseTimer(int Seconds, TextView tv) {
        // The extra second lets the display reach zero before "Completed" replaces it. The started
        // timer is returned so its owner can cancel it when the view goes away.
        return new CountDownTimer(Seconds * 1000L + 1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Example: 3725 seconds gives 1 hour, 125 remaining seconds, 2 minutes and 5
                // seconds, shown as "TIME : 01:02:05". Integer division drops the partial second.
                int seconds = (int) (millisUntilFinished / 1000);
                int hours = seconds / (60 * 60);
                int remainingSeconds = (seconds - (hours * 60 * 60));
                int minutes = remainingSeconds / 60;
                seconds = remainingSeconds - (minutes * 60);
                tv.setText("TIME : " + String.format("%02d", hours) + ":" + String.format("%02d", minutes) + ":" + String.format("%02d", seconds));
            }

            @Override
            public void onFinish() {
                tv.setText("Completed");
            }
        }.start();
    }

}
