package com.obverio.team;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.google.android.gms.ads.MobileAds;
import com.obverio.team.fragments.LogFragment;
import com.obverio.team.utils.AppConfigs;
import com.obverio.team.utils.PreferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private AppDriver app;
    private StandInServer restarted;

    @Before
    public void setUp() throws Exception {
        AppConfigs.USER_COUNTRY = "U"; // a fresh process knows no country yet
        app = new AppDriver();
        app.appData(null).put("app_load_timeout", 100); // shorter splash, same path
    }

    @After
    public void tearDown() {
        MobileAds.STAND_IN_TEST_FILL = false;
        if (app != null)
            app.stop();
        if (restarted != null)
            restarted.stop();
    }

    private String firstServerName() {
        return (String) ((Map<?, ?>) ((List<?>) app.appData(null).get("free_servers")).get(0)).get("vpn_server_en_title");
    }

    private void launchNoWait() {
        app.launch(app.context.getPackageManager().getLaunchIntentForPackage(app.context.getPackageName()), false);
    }

    private void waitFor(String text) {
        app.runUntil(() -> app.screenText().contains(text), 20000);
    }

    private void retry() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        app.runUntil(() -> app.home() != null && app.home().isVisible(), 20000);
    }

    private void relaunch() {
        ShadowDialog.getShownDialogs().forEach(Dialog::dismiss); // the old activity's windows go with it
        app.controller.pause().stop().destroy();
        app.launch();
    }

    // Job 1: launcher intent -> home with the first server of the data file, no dialog.
    @Test
    public void startReachesHomeWithFirstServer() {
        app.launch();
        assertEquals(firstServerName(), ((TextView) app.activity.findViewById(R.id.fh_tv_server_name)).getText().toString());
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }

    // No network: "Network Error"; Retry once the network is back reaches home.
    @Test
    public void noNetworkShowsErrorAndRetryReachesHome() {
        ConnectivityManager cm = app.context.getSystemService(ConnectivityManager.class);
        NetworkInfo up = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
        launchNoWait();
        waitFor("Network Error");
        shadowOf(cm).setActiveNetworkInfo(up);
        retry();
        assertTrue(app.screenText().contains(firstServerName()));
    }

    // Server down, no cache: "Server Error"; Retry with the server up reaches home; the log screen shows both events.
    @Test
    public void serverDownShowsErrorRetryReachesHomeAndLogsRecordIt() throws Exception {
        app.server.stop();
        launchNoWait();
        waitFor("Server Error");
        assertTrue(app.home() == null);
        restarted = StandInServer.start(Path.of(System.getProperty("standin.data", "stubs/server/data.json")));
        retry();
        app.click(R.id.cnl_ll_logs);
        app.runUntil(() -> app.fragment("LogFragment") != null && app.fragment("LogFragment").isVisible(), 5000);
        String logs = ((TextView) app.activity.findViewById(R.id.et_logs_data)).getText().toString();
        assertTrue(logs, logs.startsWith("APP_OPEN => ---------\n"));
        assertTrue(logs, logs.contains("Network_Exception => java.net.ConnectException"));
    }

    // Server down with a fresh cache from an earlier start: home from the cache, which keeps its save time (so it still expires).
    @Test
    public void serverDownWithFreshCacheStartsFromCache() {
        app.launch();
        app.server.stop();
        String savedAt = String.valueOf(System.currentTimeMillis() / 1000L - 3600);
        PreferencesUtils.setStringSinglePref("app_data_save_time", savedAt);
        relaunch();
        assertTrue(app.screenText().contains(firstServerName()));
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        assertEquals(savedAt, PreferencesUtils.getStringSinglePrefs("app_data_save_time", ""));
    }

    // Random selection with one server in the pick range: the next start keeps that server.
    @Test
    public void randomSelectionWithOneServerInRangeStartsAgain() {
        app.appData("server_setting_details").put("default_server_selection", "random");
        app.appData("server_setting_details").put("max_random_server_id", "1");
        app.launch();
        relaunch();
        assertTrue(app.screenText().contains(firstServerName()));
    }

    // Leaving during the splash (stopped, then destroyed) before the delayed home commit runs: no retry of it stays queued.
    @Test
    public void destroyedDuringSplashLeavesNoHomeRetry() {
        app.appData(null).put("app_load_timeout", 1500);
        launchNoWait();
        app.runUntil(this::homeLoadQueued, 20000);
        app.controller.pause().stop().destroy();
        app.run(3000);
        assertFalse(homeLoadQueued());
    }

    /** Whether a runnable of MainActivity (its delayed home commit) waits on the main looper. */
    private boolean homeLoadQueued() {
        MessageQueue queue = Looper.getMainLooper().getQueue();
        synchronized (queue) {
            for (Message message = ReflectionHelpers.getField(queue, "mMessages"); message != null; message = ReflectionHelpers.getField(message, "next"))
                if (message.getCallback() != null && message.getCallback().getClass().getName().startsWith(MainActivity.class.getName() + "$"))
                    return true;
        }
        return false;
    }

    // Unknown status -> "Invalid Server Response" with the server's message.
    @Test
    public void unknownStatusShowsInvalidResponse() {
        app.server.data().put("app_data_status", "maintenance");
        launchNoWait();
        waitFor("Invalid Server Response");
        assertTrue(app.screenText().contains((String) app.server.data().get("app_data_message")));
    }

    // device_blocked for this device's id -> "your device is blocked", no home.
    @Test
    public void blockedDeviceShowsBlockedDialog() {
        PreferencesUtils.setStringSinglePref("UUID", "BLOCKED-DEVICE");
        app.server.data().put("blocked_device_ids", List.of("BLOCKED-DEVICE"));
        launchNoWait();
        waitFor("your device is blocked");
        app.run(1000);
        assertTrue(app.home() == null);
    }

    // The IP-info country is in blocked_countries_list -> the blocked dialog with the data file's texts, no home.
    @SuppressWarnings("unchecked")
    @Test
    public void blockedCountryShowsDialog() {
        Map<String, Object> blocked = app.appData("blocked_countries_details");
        ((Map<String, Object>) app.server.data().get("ip_countries")).put("127.0.0.1", Map.of("country", "North Korea", "countryCode", "KP"));
        launchNoWait();
        waitFor((String) blocked.get("blocked_countries_title"));
        assertTrue(app.screenText().contains((String) blocked.get("blocked_countries_details")));
        assertTrue(app.screenText().contains((String) blocked.get("blocked_countries_button_title")));
        app.run(1000);
        assertTrue(app.home() == null);
    }

    // A newer latest_version shows the update dialog, an older one (1.99 against the app's 1.120) does not; a custom dialog id shows on the first start only.
    @Test
    public void updateDialogAndCustomDialogOnce() {
        app.appData("version_details").put("update_show_status", "enable");
        app.appData("version_details").put("latest_version", "99.5");
        app.appData("custom_dialog_details").put("custom_dialog_show_status", "enable");
        app.launch();
        String screen = app.screenText();
        assertTrue(screen, screen.contains("New version : 99.5"));
        assertTrue(screen, screen.contains((String) app.appData("custom_dialog_details").get("custom_dialog_details")));
        relaunch();
        screen = app.screenText();
        assertTrue(screen, screen.contains("New version : 99.5"));
        assertFalse(screen, screen.contains((String) app.appData("custom_dialog_details").get("custom_dialog_details")));
        app.appData("version_details").put("latest_version", "1.99");
        relaunch();
        assertFalse(app.screenText(), app.screenText().contains("New version"));
    }

    // Job 10: Appodeal config reaches home; with AdMob fill the after-splash interstitial is shown and dismissed first.
    @Test
    public void adsEndAtHome() {
        app.appData(null).put("adcotype", "appodeal");
        app.launch();
        app.controller.pause().stop().destroy();
        app.appData(null).put("adcotype", "admob");
        MobileAds.STAND_IN_TEST_FILL = true;
        launchNoWait();
        String[] logsAtHome = {null};
        app.runUntil(() -> {
            if (app.home() == null)
                return false;
            logsAtHome[0] = LogFragment.getLogs();
            return true;
        }, 20000);
        assertTrue(logsAtHome[0], logsAtHome[0].contains("after_splash_ads_SHOW"));
        assertTrue(logsAtHome[0], logsAtHome[0].contains("after_splash_ads_DISMISSED"));
    }

    // Job 11: the review flow is requested on the set open count only, reports failure, and home stays.
    @Test
    public void reviewRequestedAfterSetOpens() {
        app.appData(null).put("google_review_show_steps", "2");
        app.launch();
        app.run(1000);
        assertFalse(LogFragment.getLogs().contains("GOOGLE_REVIEW"));
        relaunch();
        app.runUntil(() -> LogFragment.getLogs().contains("GOOGLE_REVIEW_NOT_SUCCESSFUL"), 10000);
        assertTrue(app.home().isVisible());
    }

    // Built-in address defaults (undecodable with this key) read "404": a failed request, not a crash; of two mirrors the referrer is avoided.
    @Test
    public void undecodableAddressFailsCleanlyAndReferrerMirrorIsAvoided() {
        PreferenceManager.getDefaultSharedPreferences(app.context).edit().clear().commit();
        launchNoWait();
        waitFor("no protocol: 404");
        PreferenceManager.getDefaultSharedPreferences(app.context).edit()
                .putString("appAddress2", StandInServer.encrypt("https://a.example/app/,https://b.example/app/")).commit();
        for (int i = 0; i < 20; i++)
            assertEquals("https://b.example/app/", PreferencesUtils.getAppAddressUrl("https://a.example/app/"));
    }
}
