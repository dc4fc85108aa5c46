package com.obverio.lib.v2ray;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.obverio.lib.v2ray.core.V2rayCoreManager;
import com.obverio.lib.v2ray.interfaces.ConnectedV2rayServerDelayListener;
import com.obverio.lib.v2ray.services.V2rayVPNService;
import com.obverio.lib.v2ray.utils.AppConfigs;
import com.obverio.lib.v2ray.utils.Utilities;
import com.obverio.lib.v2ray.utils.V2rayConfig;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.ArrayList;

/**
 * The app's entry point to the tunnel: start, stop, state and a delay test through the running
 * core.
 */
public class V2rayController {

    /**
     * Must be called once from Application.onCreate: the notification icon and name, and the
     * geo data files the core reads.
     */
    public static void init(Context context, int applicationIcon, String applicationName) {
        AppConfigs.APPLICATION_ICON = applicationIcon;
        AppConfigs.APPLICATION_NAME = applicationName;
        Utilities.copyAssets(context);
    }

    public static AppConfigs.V2RAY_STATES getConnectionState() {
        return AppConfigs.V2RAY_STATE;
    }

    /**
     * fromTemplates false: config is a complete V2Ray JSON config. fromTemplates true: config is
     * a flat object of share-link fields, VMess names when isSimpleJson, VLESS names otherwise.
     * A config that cannot be read leaves the state DISCONNECTED and reports it; otherwise the
     * VPN service is started with the built V2rayConfig.
     */
    public static void StartV2ray(Context context, String remark, String config, ArrayList<String> blockedApps, boolean fromTemplates, boolean isSimpleJson) {
        V2rayConfig v2rayConfig;
        if (fromTemplates)
            v2rayConfig = Utilities.parseV2rayMyJsonFile(remark, config, blockedApps, isSimpleJson);
        else
            v2rayConfig = Utilities.parseV2rayJsonFile(remark, config, blockedApps);
        if (v2rayConfig == null) {
            AppConfigs.V2RAY_STATE = AppConfigs.V2RAY_STATES.V2RAY_DISCONNECTED;
            Intent intent = new Intent("CONNECTION_INFO");
            intent.putExtra("STATE", AppConfigs.V2RAY_STATES.V2RAY_DISCONNECTED);
            intent.putExtra("DURATION", "00:00:00");
            context.sendBroadcast(intent);
            return;
        }
        Intent startIntent = new Intent(context, V2rayVPNService.class);
        startIntent.putExtra("V2RAY_CONFIG", v2rayConfig);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            context.startForegroundService(startIntent);
        else
            context.startService(startIntent);
    }

    /**
     * Safe when nothing runs, and from any thread.
     */
    public static void StopV2ray(Context context) {
        V2rayCoreManager.getInstance().stopCore();
    }

    /**
     * Times one HTTP request through the running core's local socks inbound, off the UI thread.
     * The listener gets, on the main thread, the delay in ms, or "-1" when nothing runs or the
     * request fails.
     */
    public static void getConnectedV2rayServerDelay(Context context, ConnectedV2rayServerDelayListener listener) {
        new Thread(() -> {
            String result = "-1";
            V2rayConfig v2rayConfig = V2rayCoreManager.getInstance().getConnectedConfig();
            if (v2rayConfig != null) {
                try {
                    long start = System.currentTimeMillis();
                    HttpURLConnection connection = (HttpURLConnection) new URL("http://www.gstatic.com/generate_204")
                            .openConnection(new Proxy(Proxy.Type.SOCKS, new InetSocketAddress("127.0.0.1", v2rayConfig.LOCAL_SOCKS5_PORT)));
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    // Any answer from the far side proves the path; a failed path throws.
                    connection.getResponseCode();
                    result = String.valueOf(System.currentTimeMillis() - start);
                    connection.disconnect();
                } catch (Exception ignore) {
                }
            }
            String delay = result;
            new Handler(Looper.getMainLooper()).post(() -> listener.onResultReady(delay));
        }).start();
    }
}
