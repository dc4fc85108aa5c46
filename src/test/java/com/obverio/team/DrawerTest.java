/*
 * Robolectric tests of the navigation drawer's rows. Each test gets a new AppDriver that is
 * launched with the drawer opened, and the driver is stopped afterwards. Share, rate us, privacy
 * policy and the About us links must each start exactly one activity whose intent carries the
 * expected action or URL. Most of those URLs come from the maps returned by appData. Contact us
 * must write one JSON record to the file named by the standin.contacts system property, then
 * return to home with a toast.
 */
package com.obverio.team;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        // The drawer button is clicked only after launch because the rows these tests click sit in
        // the drawer.
        app = new AppDriver();
        app.launch();
        app.click(R.id.fh_ib_drawer);
    }

    @After
    public void tearDown() {
        // @After runs even when a test fails, so the driver is stopped whatever the outcome.
        app.stop();
    }

    // Job 8: share sends the update link; rate us and privacy policy open their URLs
    @Test
    public void shareRateAndPrivacyOpenTheirTargets() {
        app.click(R.id.cnl_ll_share);
        Intent share = started();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text itself is the failure message, so a mismatch shows what was sent. Only
        // the ending is checked: " : " followed by update_button_event_url from version_details.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT),
                share.getStringExtra(Intent.EXTRA_TEXT).endsWith(" : " + app.appData("version_details").get("update_button_event_url")));
        app.click(R.id.cnl_ll_rate_us);
        // Unlike the other targets, the rate-us URI is a fixed market URI and is not read from app
        // data.
        assertEquals("market://details?id=secure.stable.free.vpn", started().getDataString());
        app.click(R.id.cnl_ll_privacy_policies);
        assertEquals(app.appData(null).get("privacy_policies_url"), started().getDataString());
    }

    // Job 8: About us opens its three links
    @Test
    public void aboutUsOpensItsThreeLinks() {
        app.click(R.id.cnl_ll_about_us);
        // rows and keys are parallel arrays: index i pairs a row id with the data key of its URL.
        // Adding a link means adding to both arrays at the same position.
        int[] rows = {R.id.fau_telegram_channel, R.id.fau_telegram_support, R.id.fau_website};
        String[] keys = {"telegram_channel", "telegram_support", "website_url"};
        for (int i = 0; i < rows.length; i++) {
            app.click(rows[i]);
            // started() also fails if the click queued a second activity, so each row must start
            // exactly one.
            Intent link = started();
            assertEquals(Intent.ACTION_VIEW, link.getAction());
            assertEquals(app.appData(null).get(keys[i]), link.getDataString());
        }
    }

    // Job 8: Contact us sends the five flags under their own names, the text and the email, thanks and goes back
    @Test
    public void contactUsSendsTheForm() throws Exception {
        // The standin.contacts property must be set, since Path.of rejects null. Deleting the file
        // first makes the one-line count below cover only this test's send.
        Path contacts = Path.of(System.getProperty("standin.contacts"));
        Files.deleteIfExists(contacts);
        app.click(R.id.cnl_ll_contact_us);
        // Only three of the five boxes are ticked: speed, ads and servers. That is why
        // connection_issue and application_issue are expected as "false" below.
        for (int box : new int[]{R.id.fcu_ch_speed, R.id.fcu_ch_ads, R.id.fcu_ch_servers})
            app.click(box);
        ((EditText) app.activity.findViewById(R.id.fcu_et_suggestion)).setText("Slow at night");
        ((EditText) app.activity.findViewById(R.id.fcu_et_email)).setText("user@example.org");
        app.click(R.id.fcu_btn_send);
        // Sending is asynchronous, so the test waits until the Contact us fragment has been
        // removed, with 10000 as the runUntil limit.
        app.runUntil(() -> app.fragment("ContactUsFragment") == null, 10000);
        assertTrue(app.home().isVisible());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Information has been sent."));
        List<String> lines = Files.readAllLines(contacts);
        // Exactly one line means one press of send produced one record.
        assertEquals(1, lines.size());
        JSONObject form = new JSONObject(lines.get(0));
        assertEquals("contact", form.getString("action"));
        assertEquals("true", form.getString("speed_issue"));
        assertEquals("false", form.getString("connection_issue"));
        assertEquals("true", form.getString("ads_issue"));
        assertEquals("true", form.getString("servers_issue"));
        assertEquals("false", form.getString("application_issue"));
        assertEquals("Slow at night", form.getString("description"));
        assertEquals("user@example.org", form.getString("email"));
    }

    /**
     * Pops the next intent the activity started and asserts that none follow it. If nothing was
     * started the intent is null, and the caller's next call on it fails.
     */
    private Intent started() {
        Intent intent = shadowOf(app.activity).getNextStartedActivity();
        assertNull(shadowOf(app.activity).peekNextStartedActivity());
        return intent;
    }
}
