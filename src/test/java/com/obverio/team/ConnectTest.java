package com.obverio.team;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.appodeal.ads.Appodeal;
import com.google.android.gms.ads.MobileAds;
import com.obverio.lib.v2ray.V2rayController;
import com.obverio.lib.v2ray.utils.AppConfigs;
import com.obverio.team.utils.PreferencesUtils;
import com.obverio.team.utils.ServersUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ConnectTest {

    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
    }

    @After
    public void tearDown() {
        MobileAds.STAND_IN_TEST_FILL = false;
        Appodeal.STAND_IN_TEST_FILL = false;
        Appodeal.STAND_IN_TEST_SILENT_VIDEO_LOAD = false;
        app.stop();
    }

    // Jobs 3+4: first-time VPN consent, then the full JSON, vless and base64 vmess servers each connect with their filled config and disconnect through the dialog
    @Test
    public void eachConfigFormConnectsAndDisconnects() throws Exception {
        app.launch();
        app.click(R.id.fh_iv_connection);
        ShadowActivity.IntentForResult consent = shadowOf(app.activity).getNextStartedActivityForResult();
        ShadowVpnService.setPrepareResult(null); // the user allows the VPN
        shadowOf(app.activity).receiveResult(consent.intent, Activity.RESULT_OK, null);
        app.run(40);
        assertEquals("Permission granted please click again on connection button", ShadowToast.getTextOfLatestToast());
        assertEquals("Not Connected", status());
        String[] forms = {"vmess 21081", "vless 21082", "vmess 21081"};
        for (int i = 0; i < forms.length; i++) {
            select(i);
            connect();
            assertEquals("00:40:00", shown(R.id.fh_tv_timer_end));
            String started = shown(R.id.fh_tv_timer_normal);
            app.runUntil(() -> !shown(R.id.fh_tv_timer_normal).equals(started), 3000);
            assertTrue(shown(R.id.fh_tv_timer_normal).matches("00:00:0[1-9]"));
            assertEquals(forms[i], client());
            disconnect();
            assertNull(client());
        }
    }

    // Job 3: a server whose port does not answer fails the delay test -> "Finding Another Server..." -> another server connects
    @Test
    public void unreachableServerGivesNextServer() throws Exception {
        ShadowVpnService.setPrepareResult(null);
        app.launch();
        select(3);
        app.click(R.id.fh_iv_connection);
        app.runUntil(() -> "Finding Another Server...".equals(ShadowToast.getTextOfLatestToast()), 20000);
        app.runUntil(() -> "Connected".equals(status()) && V2rayController.getConnectionState() == AppConfigs.V2RAY_STATES.V2RAY_CONNECTED, 30000);
        assertNotEquals(title(3), shown(R.id.fh_tv_server_name));
        assertTrue(client().matches("v[a-z]+ 2108[12]"));
    }

    // Job 5: with a normal_connection_time of 4 s the tunnel stops when its timer reaches it
    @Test
    @SuppressWarnings("unchecked")
    public void tunnelStopsAtTimeLimit() throws Exception {
        ((Map<String, Object>) app.appData("server_setting_details")).put("normal_connection_time", "00:00:04");
        ShadowVpnService.setPrepareResult(null);
        app.launch();
        connect();
        assertEquals("00:00:04", shown(R.id.fh_tv_timer_end));
        app.runUntil(() -> "Not Connected".equals(status()), 8000);
        app.run(1500);
        assertEquals("Not Connected", status());
        assertEquals(title(0), shown(R.id.fh_tv_server_name));
        assertEquals("00:00:03", shown(R.id.fh_tv_timer_normal));
        assertNull(client());
    }

    // Jobs 3+4: tapping while connecting offers to stop; the notification's disconnect opens the app with FROM_DISCONNECT_BTN, where the dialog disconnects
    @Test
    public void stopWhileConnectingAndNotificationDisconnect() throws Exception {
        ShadowVpnService.setPrepareResult(null);
        app.launch();
        app.activity.findViewById(R.id.fh_iv_connection).performClick(); // the VPN service is not started yet
        assertEquals("Connecting...", status());
        app.activity.findViewById(R.id.fh_iv_connecting).performClick();
        assertTrue(app.screenText().contains("Are you sure to disconnect?"));
        app.click(R.id.dyn_btn_yes);
        app.runUntil(() -> "Not Connected".equals(status()), 10000);
        app.run(500);
        assertEquals("Not Connected", status());
        assertEquals(AppConfigs.V2RAY_STATES.V2RAY_DISCONNECTED, V2rayController.getConnectionState());
        assertNull(client());

        connect();
        NotificationManager manager = app.context.getSystemService(NotificationManager.class);
        Notification.Action action = shadowOf(manager).getAllNotifications().get(0).actions[0];
        assertEquals("Disconnect", action.title.toString());
        action.actionIntent.send();
        Intent opened = shadowOf(app.activity.getApplication()).getNextStartedActivity();
        assertEquals("FROM_DISCONNECT_BTN", opened.getAction());
        ShadowDialog.getShownDialogs().forEach(Dialog::dismiss);
        app.controller.pause().stop().destroy();
        app.launch(opened, true);
        assertEquals("Connected", status());
        disconnect();
        assertNull(client());
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
    }

    // Jobs 10+3+4: app data without adcotype: the after-connect ad flow still ends at "Connected", the before-disconnect one at the dialog
    @Test
    public void connectAndDisconnectWithoutAdType() throws Exception {
        app.appData(null).remove("adcotype");
        ShadowVpnService.setPrepareResult(null);
        app.launch();
        connect();
        disconnect();
        assertNull(client());
    }

    // Jobs 12+5: the connection screen shows the broadcast speeds of tunnel traffic; the more-time sheet shows its texts, cancel closes it, "increase time" with a filled ad gives the super limit
    @Test
    public void connectionScreenSpeedsAndIncreaseTime() throws Exception {
        ShadowVpnService.setPrepareResult(null);
        app.launch();
        connect();
        app.click(R.id.fh_rl_status_bar);
        app.runUntil(() -> app.fragment("ConnectionFragment") != null && app.fragment("ConnectionFragment").isVisible(), 5000);
        assertEquals("YOU ARE CONNECTED!", shown(R.id.fc_tv_connection_status));
        app.runUntil(() -> shown(R.id.fc_tv_upload).matches("[0-9.]+ B/s"), 3000);
        Thread traffic = new Thread(() -> {
            while (!Thread.currentThread().isInterrupted())
                fetchThroughTunnel();
        });
        traffic.start();
        try {
            app.runUntil(() -> shown(R.id.fc_tv_download).matches("[0-9.]+ (B|KB|MB)/s") && !shown(R.id.fc_tv_download).startsWith("0.0 "), 10000);
        } finally {
            traffic.interrupt();
        }

        app.click(R.id.arrow_back);
        app.runUntil(() -> app.home().isVisible(), 5000);
        assertEquals(View.VISIBLE, app.activity.findViewById(R.id.increaseTime).getVisibility());
        app.click(R.id.increaseTime);
        assertTrue(app.screenText().contains("Your connection time is limited | " + ServersUtils.NORMAL_CONNECTION_TIME_EN_DIALOG + " | 2+ hours | Cancel"));
        Dialog sheet = ShadowDialog.getLatestDialog();
        app.click(R.id.dct_cancel);
        assertTrue(!sheet.isShowing());
        app.click(R.id.increaseTime);
        MobileAds.STAND_IN_TEST_FILL = true;
        app.click(R.id.dct_btn_click);
        app.runUntil(() -> "03:00:00".equals(shown(R.id.fh_tv_timer_end)), 10000);
        assertEquals("Your connection time increased.", ShadowToast.getTextOfLatestToast());
        assertEquals("03:00:00", app.context.getSharedPreferences("main_prefs", 0).getString("CONNECTION_TIME_LIMIT", null));
        assertEquals(View.GONE, app.activity.findViewById(R.id.increaseTime).getVisibility());
    }

    // Job 5 (Appodeal): the boost dialog closes after a failure found at once (placement too short) and after a video found by the poll before its load callback
    @Test
    public void boostDialogClosesOnInstantFailureAndPolledVideo() throws Exception {
        app.appData(null).putAll(Map.of("adcotype", "appodeal", "appodeal_native_exit", "x"));
        ShadowVpnService.setPrepareResult(null);
        app.launch();
        connect();
        app.click(R.id.increaseTime);
        app.click(R.id.dct_btn_click);
        assertEquals("Sorry, Can`t increase connection time", ShadowToast.getTextOfLatestToast());
        assertFalse(app.screenText().contains(ServersUtils.Boost_TITLE_EN));

        disconnect();
        app.appData(null).put("appodeal_native_exit", "default");
        ShadowDialog.getShownDialogs().forEach(Dialog::dismiss);
        app.controller.pause().stop().destroy();
        app.launch();
        connect();
        app.click(R.id.increaseTime);
        Appodeal.STAND_IN_TEST_FILL = true;
        Appodeal.STAND_IN_TEST_SILENT_VIDEO_LOAD = true;
        app.click(R.id.dct_btn_click);
        assertTrue(app.screenText().contains(ServersUtils.Boost_TITLE_EN));
        app.runUntil(() -> "03:00:00".equals(shown(R.id.fh_tv_timer_end)), 10000);
        assertEquals("Your connection time increased.", ShadowToast.getTextOfLatestToast());
        assertFalse(app.screenText().contains(ServersUtils.Boost_TITLE_EN));
    }

    private void select(int index) throws Exception {
        JSONObject server = com.obverio.team.utils.AppConfigs.FREE_SERVERS_LIST.getJSONObject(index);
        PreferencesUtils.saveServer(server);
        ServersUtils.SELECTED_SERVER = server;
    }

    private String title(int index) throws Exception {
        return com.obverio.team.utils.AppConfigs.FREE_SERVERS_LIST.getJSONObject(index).getString("vpn_server_en_title");
    }

    private void connect() {
        app.click(R.id.fh_iv_connection);
        app.runUntil(() -> "Connected".equals(status()), 30000);
    }

    private void disconnect() {
        app.click(R.id.fh_iv_connection);
        app.runUntil(() -> app.screenText().contains("Are you sure to disconnect?"), 5000);
        app.click(R.id.dyn_btn_yes);
        app.runUntil(() -> "Not Connected".equals(status()), 5000);
    }

    /** "protocol port" of the proxy outbound in the config of this JVM's running v2ray client; null when none runs. */
    private static String client() throws Exception {
        for (ProcessHandle process : ProcessHandle.current().children().toArray(ProcessHandle[]::new)) {
            String[] args = process.info().arguments().orElse(new String[0]);
            if (process.isAlive() && args.length == 2 && args[1].contains("v2ray-standin")) {
                JSONObject proxy = new JSONObject(Files.readString(Path.of(args[1]))).getJSONArray("outbounds").getJSONObject(0);
                return proxy.getString("protocol") + " " + proxy.getJSONObject("settings").getJSONArray("vnext").getJSONObject(0).getInt("port");
            }
        }
        return null;
    }

    private static void fetchThroughTunnel() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1/banner.png")
                    .openConnection(new Proxy(Proxy.Type.SOCKS, new InetSocketAddress("127.0.0.1", 10808)));
            connection.setReadTimeout(3000);
            connection.getInputStream().readAllBytes();
            connection.disconnect();
        } catch (Exception ignored) {
        }
    }

    private String status() {
        return shown(R.id.fh_tv_status);
    }

    private String shown(int id) {
        return ((TextView) app.activity.findViewById(id)).getText().toString();
    }
}
