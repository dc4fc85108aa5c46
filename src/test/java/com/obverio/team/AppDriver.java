package com.obverio.team;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.obverio.lib.v2ray.V2rayController;
import com.obverio.lib.v2ray.services.V2rayVPNService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * Test support: runs the stand-in server and the app as a user starts it (launcher intent), lets
 * the paused main looper and the clock run in step with real time, and reads what the screen shows.
 */
public final class AppDriver {

    public final StandInServer server;
    public final Context context = RuntimeEnvironment.getApplication();
    public ActivityController<MainActivity> controller;
    public MainActivity activity;

    public AppDriver() throws Exception {
        server = StandInServer.start(Path.of(System.getProperty("standin.data", "stubs/server/data.json")));
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("firstAddressUrl", StandInServer.encrypt("https://api.service.example/address"))
                .putString("appAddress2", StandInServer.encrypt("https://api.service.example/app/"))
                .commit();
    }

    @SuppressWarnings("unchecked")
    public Map<String, Object> appData(String key) {
        Map<String, Object> appData = (Map<String, Object>) server.data().get("app_data");
        return key == null ? appData : (Map<String, Object>) appData.get(key);
    }

    /** Starts MainActivity from the launcher intent (or the given action) and waits for home. */
    public AppDriver launch() {
        return launch(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()), true);
    }

    public AppDriver launch(Intent intent, boolean untilHome) {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        if (untilHome)
            runUntil(() -> home() != null && home().isVisible(), 20000);
        return this;
    }

    public Fragment home() {
        return fragment("HomeFragment");
    }

    public Fragment fragment(String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Runs the main looper and its clock until the condition holds; fails after timeoutMs. */
    public void runUntil(BooleanSupplier condition, long timeoutMs) {
        long deadline = System.nanoTime() + timeoutMs * 1_000_000L;
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > deadline)
                throw new AssertionError("timed out; screen shows: " + screenText());
            step(20);
        }
    }

    /** Lets ms pass, on the main looper and in real time. */
    public void run(long ms) {
        for (long i = 0; i < ms; i += 20)
            step(20);
    }

    private void step(long ms) {
        // Robolectric only records startService: start the VPN service as the system would.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        if (service != null && V2rayVPNService.class.getName().equals(service.getComponent().getClassName()))
            Robolectric.buildService(V2rayVPNService.class, service).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    public void click(int id) {
        View view = activity.findViewById(id);
        if (view == null && ShadowDialog.getLatestDialog() != null)
            view = ShadowDialog.getLatestDialog().findViewById(id);
        view.performClick();
        run(40);
    }

    /** The texts of every shown view of the activity and of its shown dialogs, joined by " | ". */
    public String screenText() {
        List<String> texts = new ArrayList<>();
        if (activity != null)
            collect(activity.getWindow().getDecorView(), texts);
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog.isShowing())
                collect(dialog.getWindow().getDecorView(), texts);
        return String.join(" | ", texts);
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown())
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), texts);
    }

    public void stop() {
        V2rayController.StopV2ray(context);
        server.stop();
    }
}
