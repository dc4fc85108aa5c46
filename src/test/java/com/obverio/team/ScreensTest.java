/*
 * Robolectric tests of the app's screens through AppDriver. They cover the server list and its
 * search, the picked server on home and across restarts, switching servers while connected, and
 * DNS and kill-switch settings. They also cover the connection screen and its broadcast receiver,
 * the log screen, back navigation, the exit and rate-us dialogs, and the exit dialog's Appodeal
 * native ad. Most tests edit the appData maps before calling launch, so the app starts from the
 * altered data. The helpers locate views by id, wait with run and runUntil, and read a drawable's
 * source resource id through Robolectric shadows. There, -1 means the drawable was not created
 * from a resource.
 */
package com.obverio.team;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.appodeal.ads.Appodeal;
import com.obverio.lib.v2ray.V2rayController;
import com.obverio.lib.v2ray.utils.AppConfigs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Unchecked warnings are suppressed because appData values are cast from Object to List and Map.
 */
@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("unchecked")
public class ScreensTest {

    private AppDriver app;

    /**
     * Launching is left to each test so that it can change the app data first.
     */
    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
    }

    @After
    public void tearDown() {
        // These Appodeal flags are static and outlive the test, so they are reset here before the
        // next test runs.
        Appodeal.STAND_IN_TEST_FILL = false;
        Appodeal.STAND_IN_TEST_NO_NATIVE_LEFT = false;
        app.stop();
    }

    // Job 6: every free server with its flag and ping (unreachable host: N/A; a row without subtitle still binds); "ger" keeps the German server, one letter all
    @Test
    public void serversListShowsFlagsPingsAndSearches() {
        List<Object> servers = (List<Object>) app.appData(null).get("free_servers");
        Map<String, Object> japan = new LinkedHashMap<>((Map<String, Object>) servers.get(0));
        japan.putAll(Map.of("vpn_server_id", "5", "vpn_server_en_title", "Japan", "vpn_server_ip", "127.0.0.2"));
        japan.remove("vpn_server_en_sub_title");
        servers.add(japan);
        app.launch();
        openServers();
        // Pings and flags load asynchronously. The wait ends once every row has ping text and the
        // fourth row (Brazil) has a bitmap flag. Brazil is the only row expected with a flag that
        // is not from a resource.
        app.runUntil(() -> rows().stream().allMatch(row -> text(row, R.id.is_server_ping).length() > 0)
                && flag(rows().get(3)) instanceof BitmapDrawable, 10000);
        assertEquals(List.of("Germany 1", "Italy", "Netherlands", "Brazil", "Japan"), titles());
        // The expected flag resource per row, in list order; -1 marks Brazil's downloaded flag.
        int[] flags = {R.drawable.de, R.drawable.it, R.drawable.nl, -1, R.drawable.jp};
        for (int i = 0; i < flags.length; i++) {
            assertEquals(flags[i], res(flag(rows().get(i))));
            String ping = text(rows().get(i), R.id.is_server_ping);
            // The first four rows must read like "23 ms", that is digits followed by " ms". The
            // fifth must be exactly "N/A".
            assertTrue(ping, i < 4 ? ping.matches("\\d+ ms") : ping.equals("N/A"));
        }
        EditText search = app.activity.findViewById(R.id.servers_et_search);
        // type() enters one character at a time, so the search runs on "g", "ge" and "ger" in
        // turn. Only the last result is checked.
        type(search, "ger");
        assertEquals(List.of("Germany 1"), titles());
        // setText replaces the query in a single change. The run(100) gives the list time to
        // refresh before the rows are counted.
        search.setText("g");
        app.run(100);
        assertEquals(5, titles().size());
    }

    // Jobs 2 and 6: home shows the selected server, its flag (bundled, downloaded, or the logo when the flag URL fails or is missing) and status; a pick is kept for the next start
    @Test
    public void pickedServerShowsOnHomeAndIsKept() {
        List<Object> servers = (List<Object>) app.appData(null).get("free_servers");
        Map<String, Object> peru = new LinkedHashMap<>((Map<String, Object>) servers.get(3));
        peru.putAll(Map.of("vpn_server_id", "5", "vpn_server_en_title", "Peru", "vpn_server_flag", "http://127.0.0.2:9/pe.png"));
        servers.add(peru);
        Map<String, Object> chile = new LinkedHashMap<>(peru);
        chile.putAll(Map.of("vpn_server_id", "6", "vpn_server_en_title", "Chile"));
        chile.remove("vpn_server_flag");
        servers.add(chile);
        app.launch();
        assertEquals("Germany 1", shown(R.id.fh_tv_server_name));
        assertEquals(R.drawable.de, res(homeFlag()));
        assertEquals("Not Connected", shown(R.id.fh_tv_status));
        openServers();
        pick("Italy");
        assertEquals("Italy", shown(R.id.fh_tv_server_name));
        assertEquals(R.drawable.it, res(homeFlag()));
        openServers();
        pick("Peru");
        // Peru's flag URL has to fail before the logo is expected, so the check waits 500 first.
        app.run(500);
        assertEquals(R.drawable.ic_logo_effected, res(homeFlag()));
        openServers();
        pick("Chile");
        assertEquals("Chile", shown(R.id.fh_tv_server_name));
        assertEquals(R.drawable.ic_logo_effected, res(homeFlag()));
        openServers();
        pick("Brazil");
        assertEquals("Brazil", shown(R.id.fh_tv_server_name));
        // Brazil's flag is fetched, so the test waits until home's drawable no longer comes from a
        // resource and then checks that it is a bitmap.
        app.runUntil(() -> res(homeFlag()) == -1, 5000);
        assertTrue(homeFlag() instanceof BitmapDrawable);
        // The activity is taken through pause, stop and destroy, then launched again. Brazil must
        // still be shown, so the pick is stored outside the activity.
        app.controller.pause().stop().destroy();
        app.launch();
        assertEquals("Brazil", shown(R.id.fh_tv_server_name));
    }

    // Job 6: picking another server while connected stops the connection
    @Test
    public void pickingWhileConnectedStopsConnection() {
        app.launch();
        connect();
        openServers();
        pick("Italy");
        app.runUntil(() -> "Not Connected".equals(shown(R.id.fh_tv_status)), 5000);
        // The status text alone is not enough: the V2rayController state must also read
        // disconnected.
        assertEquals(AppConfigs.V2RAY_STATES.V2RAY_DISCONNECTED, V2rayController.getConnectionState());
        assertEquals("Italy", shown(R.id.fh_tv_server_name));
    }

    // Job 7: DNS fields refuse non-IPv4 typing, save keeps valid values only, reset restores the server defaults, kill switch kept
    @Test
    public void settingsKeepDnsAndKillSwitch() {
        Map<String, Object> defaults = (Map<String, Object>) app.appData("server_setting_details");
        // The defaults are set before launch, so the settings screen first shows 9.9.9.9.
        defaults.putAll(Map.of("default_first_dns", "9.9.9.9", "default_second_dns", "149.112.112.112"));
        app.launch();
        app.click(R.id.fh_ib_setting);
        assertEquals("9.9.9.9", shown(R.id.fs_et_fist_custom_dns));
        EditText first = app.activity.findViewById(R.id.fs_et_fist_custom_dns);
        EditText second = app.activity.findViewById(R.id.fs_et_seconds_custom_dns);
        // Typed as "3", "30", "300", "300.", "300.1", the test expects the keystroke that would
        // make 300 to be refused. That leaves "30", then "30.", then "30.1".
        type(first, "300.1");
        assertEquals("30.1", first.getText().toString());
        type(first, "10.0.0.1");
        // "10.0" is not a full address, so after saving the second field is expected to keep its
        // default 149.112.112.112.
        type(second, "10.0");
        app.click(R.id.fs_save_dns_btn);
        assertEquals("New DNS settings have been saved.", ShadowToast.getTextOfLatestToast());
        // The kill switch is toggled after the save, so reopening also checks that its state is
        // stored on its own.
        app.click(R.id.fs_kill_switch);
        reopenSettings();
        assertEquals("10.0.0.1", shown(R.id.fs_et_fist_custom_dns));
        assertEquals("149.112.112.112", shown(R.id.fs_et_seconds_custom_dns));
        assertTrue(((CompoundButton) app.activity.findViewById(R.id.fs_kill_switch)).isChecked());
        // Reset must change the field at once, and the reopen below checks that both defaults were
        // stored too.
        app.click(R.id.reset_dns);
        assertEquals("9.9.9.9", shown(R.id.fs_et_fist_custom_dns));
        reopenSettings();
        assertEquals("9.9.9.9", shown(R.id.fs_et_fist_custom_dns));
        assertEquals("149.112.112.112", shown(R.id.fs_et_seconds_custom_dns));
    }

    // Job 12: the status bar opens the connection screen with the IP and location of the IP-info service; leaving it leaves no speed receiver behind
    @Test
    public void statusBarOpensConnectionScreen() {
        app.launch();
        // The baseline count of CONNECTION_INFO receivers is taken before the first visit. Each
        // visit must add one and each back must remove it. The second pass catches a receiver left
        // over from the first.
        int receivers = speedReceivers();
        for (int i = 0; i < 2; i++) {
            app.click(R.id.fh_rl_status_bar);
            app.runUntil(() -> "127.0.0.1".equals(shown(R.id.fc_tv_ip)), 5000);
            assertEquals("Germany", shown(R.id.fc_tv_location));
            assertEquals("CONNECTION NOT SECURE.", shown(R.id.fc_tv_connection_status));
            assertEquals(receivers + 1, speedReceivers());
            back();
        }
        assertEquals(receivers, speedReceivers());
    }

    // Job 13: the drawer's Logs row shows the log; copy puts it on the clipboard, clear empties it
    @Test
    public void logsScreenCopiesAndClears() {
        app.launch();
        app.click(R.id.fh_ib_drawer);
        app.click(R.id.cnl_ll_logs);
        String log = shown(R.id.et_logs_data);
        assertTrue(log, log.contains("APP_OPEN => ---------"));
        app.click(R.id.btn_copy);
        ClipboardManager clipboard = (ClipboardManager) app.context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard's first item must equal the log exactly as shown.
        assertEquals(log, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        app.click(R.id.btn_clear);
        assertEquals("", shown(R.id.et_logs_data));
        // Leaving and reopening the screen checks that clear emptied the log itself and not only
        // the text field.
        app.activity.onBackPressed();
        app.click(R.id.cnl_ll_logs);
        assertEquals("", shown(R.id.et_logs_data));
    }

    // Job 9: back leaves every sub-screen for home; back on home asks to exit and "Yes, Exit" finishes
    @Test
    public void backReturnsHomeAndExitFinishes() {
        app.launch();
        // Parallel arrays: each opener id is paired with the tag of the fragment it must show.
        int[] openers = {R.id.fh_ll_servers_list, R.id.fh_ib_setting, R.id.fh_rl_status_bar, R.id.cnl_ll_about_us, R.id.cnl_ll_contact_us, R.id.cnl_ll_logs};
        String[] tags = {"ServersFragment", "SettingsFragment", "ConnectionFragment", "AboutUsFragment", "ContactUsFragment", "LogFragment"};
        for (int i = 0; i < tags.length; i++) {
            app.click(openers[i]);
            assertTrue(tags[i], app.fragment(tags[i]).isVisible());
            back();
            // After back the fragment must be removed, not merely hidden.
            assertNull(tags[i], app.fragment(tags[i]));
            assertTrue(app.home().isVisible());
        }
        back();
        assertTrue(app.screenText().contains("Are you want exit application?"));
        app.click(R.id.dyn_btn_yes);
        assertTrue(app.activity.isFinishing());
    }

    // Job 9: after the set number of closes, back on home while connected shows the rate-us dialog
    @Test
    public void rateUsAfterClosesWhileConnected() {
        // With google_review_show_steps at 2, two launches are closed through "Yes, Exit". The
        // third launch, once connected, gets the rate-us dialog on back instead of the exit
        // dialog, and the activity keeps running.
        app.appData(null).put("google_review_show_steps", "2");
        for (int i = 0; i < 2; i++) {
            app.launch();
            back();
            app.click(R.id.dyn_btn_yes);
            app.controller.pause().stop().destroy();
        }
        app.launch();
        connect();
        back();
        assertTrue(app.screenText(), app.screenText().contains("Do you like this app? Please rate us."));
        assertFalse(app.activity.isFinishing());
    }

    // Job 9 (Appodeal, connected): the exit dialog's native ad loads but is gone when the dialog asks for it; the dialog stays without an ad and "Yes, Exit" finishes
    @Test
    public void exitDialogWhenItsNativeAdIsGone() {
        app.appData(null).put("adcotype", "appodeal");
        app.launch();
        connect();
        // The flags are set after connecting, so they take effect from the back press onwards.
        Appodeal.STAND_IN_TEST_FILL = true;
        Appodeal.STAND_IN_TEST_NO_NATIVE_LEFT = true;
        back();
        app.runUntil(() -> Appodeal.isLoaded(Appodeal.NATIVE), 5000);
        // After the native ad reports loaded, a further 300 lets the exit dialog ask for it.
        app.run(300);
        assertTrue(app.screenText().contains("Are you want exit application?"));
        app.click(R.id.dyn_btn_yes);
        assertTrue(app.activity.isFinishing());
    }

    private int speedReceivers() {
        // Counts the application's registered receivers whose filter includes the CONNECTION_INFO
        // action.
        return (int) shadowOf(app.activity.getApplication()).getRegisteredReceivers().stream()
                .filter(receiver -> receiver.intentFilter.hasAction("CONNECTION_INFO")).count();
    }

    private void connect() {
        // A null prepare result stands for VPN permission already granted, so the click connects
        // without starting a permission screen. The wait for "Connected" has a limit of 30000.
        ShadowVpnService.setPrepareResult(null);
        app.click(R.id.fh_iv_connection);
        app.runUntil(() -> "Connected".equals(shown(R.id.fh_tv_status)), 30000);
    }

    private void back() {
        // The run(100) lets the fragment removal or dialog that back triggers settle before the
        // next check.
        app.activity.onBackPressed();
        app.run(100);
    }

    private void openServers() {
        app.click(R.id.fh_ll_servers_list);
        // The rows bind after the fragment appears, so the wait also requires at least one row.
        app.runUntil(() -> app.fragment("ServersFragment") != null && !rows().isEmpty(), 10000);
    }

    private void pick(String title) {
        // The row is found by its title's position. An absent title gives index -1, and get then
        // throws.
        rows().get(titles().indexOf(title)).performClick();
        app.runUntil(() -> app.fragment("ServersFragment") == null && app.home().isVisible(), 5000);
    }

    private void reopenSettings() {
        // The arrow leaves the settings screen and the button opens it again, so the fields reload
        // from what was stored.
        app.click(R.id.arrow_back);
        app.click(R.id.fh_ib_setting);
    }

    private void type(EditText field, String text) {
        // The field is cleared and then appended one character at a time, so anything watching the
        // text sees each keystroke. The run(100) lets the effects of the typing settle.
        field.setText("");
        for (char c : text.toCharArray())
            field.append(String.valueOf(c));
        app.run(100);
    }

    private String shown(int id) {
        // Searches the whole activity window, so it finds the view of whichever fragment is
        // showing. It fails if the id is absent or is not a TextView.
        return text(app.activity.getWindow().getDecorView(), id);
    }

    /**
     * Holds only the rows currently attached to the RecyclerView, not every adapter item. The list
     * is empty when the list view is not on screen.
     */
    private List<View> rows() {
        RecyclerView list = app.activity.findViewById(R.id.server_recycler_view);
        List<View> rows = new ArrayList<>();
        for (int i = 0; list != null && i < list.getChildCount(); i++)
            rows.add(list.getChildAt(i));
        return rows;
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (View row : rows())
            titles.add(text(row, R.id.is_server_name));
        return titles;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private Drawable homeFlag() {
        return ((ImageView) app.activity.findViewById(R.id.fh_iv_server_flag)).getDrawable();
    }

    private static Drawable flag(View row) {
        return ((ImageView) row.findViewById(R.id.is_server_image)).getDrawable();
    }

    private static int res(Drawable drawable) {
        // Returns the resource id the drawable was created from; -1 means it came from no
        // resource, such as a decoded bitmap.
        return shadowOf(drawable).getCreatedFromResId();
    }
}
