package com.obverio.lib.v2ray.core;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.obverio.lib.v2ray.interfaces.V2rayServicesListener;
import com.obverio.lib.v2ray.utils.AppConfigs;
import com.obverio.lib.v2ray.utils.Utilities;
import com.obverio.lib.v2ray.utils.V2rayConfig;

import libv2ray.V2RayPoint;

/**
 * Runs the V2Ray core for the VPN service, keeps AppConfigs.V2RAY_STATE current and sends the
 * "CONNECTION_INFO" broadcast: once when the state changes and once a second while connected.
 * Start and stop may come from any thread; a stop that arrives while a start is still under way
 * cancels it.
 */
public final class V2rayCoreManager {
    private static final String TAG = "V2rayCoreManager";
    private static final V2rayCoreManager INSTANCE = new V2rayCoreManager();

    private V2rayServicesListener v2rayServicesListener;
    private Context context;
    // The core of the current connection; null when nothing runs. A start or tick thread whose
    // point is no longer this one has been stopped or replaced and ends quietly.
    private V2RayPoint v2RayPoint;
    private V2rayConfig v2rayConfig;

    public static V2rayCoreManager getInstance() {
        return INSTANCE;
    }

    /**
     * Called by the VPN service before each start, so the core can reach it (tunnel, stop) and
     * send broadcasts with its context.
     */
    public synchronized void setUpListener(Service targetService) {
        v2rayServicesListener = (V2rayServicesListener) targetService;
        context = targetService.getApplicationContext();
    }

    /**
     * The config of the connected core; null while nothing runs or the core is still starting.
     */
    public synchronized V2rayConfig getConnectedConfig() {
        if (v2RayPoint == null || AppConfigs.V2RAY_STATE != AppConfigs.V2RAY_STATES.V2RAY_CONNECTED)
            return null;
        return v2rayConfig;
    }

    /**
     * Starts the core on its own thread. When its local inbounds answer, the service builds the
     * tunnel and the state becomes CONNECTED; if the core fails, everything is stopped.
     */
    public synchronized void startCore(V2rayConfig config) {
        stopPoint();
        V2RayPoint point = new V2RayPoint();
        v2RayPoint = point;
        v2rayConfig = config;
        AppConfigs.V2RAY_STATE = AppConfigs.V2RAY_STATES.V2RAY_CONNECTING;
        sendConnectionInfo(AppConfigs.V2RAY_STATES.V2RAY_CONNECTING, "00:00:00", null, null);
        new Thread(() -> {
            try {
                point.setConfigureFileContent(config.V2RAY_FULL_JSON_CONFIG);
                point.runLoop();
            } catch (Exception e) {
                Log.e(TAG, "startCore failed =>", e);
                synchronized (this) {
                    if (v2RayPoint == point)
                        stopCore();
                }
                return;
            }
            synchronized (this) {
                if (v2RayPoint != point) {
                    try {
                        point.stopLoop();
                    } catch (Exception ignore) {
                    }
                    return;
                }
                v2rayServicesListener.startService();
                // The service stops everything itself when it cannot build the tunnel.
                if (v2RayPoint != point)
                    return;
                AppConfigs.V2RAY_STATE = AppConfigs.V2RAY_STATES.V2RAY_CONNECTED;
            }
            runStatusLoop(point, config);
        }, TAG).start();
    }

    /**
     * Stops the core and the service, and reports DISCONNECTED when something was running or
     * starting. Safe to call when nothing runs.
     */
    public synchronized void stopCore() {
        boolean wasActive = v2RayPoint != null;
        stopPoint();
        AppConfigs.V2RAY_STATE = AppConfigs.V2RAY_STATES.V2RAY_DISCONNECTED;
        if (v2rayServicesListener != null) {
            V2rayServicesListener listener = v2rayServicesListener;
            v2rayServicesListener = null;
            listener.stopService();
        }
        if (wasActive)
            sendConnectionInfo(AppConfigs.V2RAY_STATES.V2RAY_DISCONNECTED, "00:00:00", null, null);
    }

    private void stopPoint() {
        V2RayPoint point = v2RayPoint;
        v2RayPoint = null;
        if (point != null) {
            try {
                point.stopLoop();
            } catch (Exception e) {
                Log.e(TAG, "stopCore failed =>", e);
            }
        }
    }

    /**
     * Once a second while this point is current: duration, speeds from the core's counters of
     * the "proxy" outbound, and the connection time limit stored by the app.
     */
    private void runStatusLoop(V2RayPoint point, V2rayConfig config) {
        long startTime = System.currentTimeMillis();
        long lastQueryTime = startTime;
        String duration = "00:00:00";
        String uploadSpeed = null;
        String downloadSpeed = null;
        if (config.ENABLE_TRAFFIC_STATISTICS) {
            uploadSpeed = Utilities.parseTraffic(0, false, true);
            downloadSpeed = uploadSpeed;
        }
        while (true) {
            synchronized (this) {
                if (v2RayPoint != point)
                    return;
                if (!point.getIsRunning()) {
                    Log.e(TAG, "core exited");
                    stopCore();
                    return;
                }
                // Checked before the CONNECTED report: the app starts work on each one (a test
                // thread that ends in a connected UI), which a DISCONNECTED report right behind it
                // would race.
                long limit = toSeconds(context.getSharedPreferences("main_prefs", Context.MODE_PRIVATE)
                        .getString("CONNECTION_TIME_LIMIT", null));
                if (limit > 0 && toSeconds(duration) >= limit) {
                    stopCore();
                    return;
                }
                sendConnectionInfo(AppConfigs.V2RAY_STATES.V2RAY_CONNECTED, duration, uploadSpeed, downloadSpeed);
            }
            try {
                Thread.sleep(1000 - (System.currentTimeMillis() - startTime) % 1000);
            } catch (InterruptedException e) {
                return;
            }
            int elapsed = (int) ((System.currentTimeMillis() - startTime) / 1000);
            duration = Utilities.convertIntToTwoDigit(elapsed / 3600) + ":"
                    + Utilities.convertIntToTwoDigit(elapsed / 60 % 60) + ":"
                    + Utilities.convertIntToTwoDigit(elapsed % 60);
            if (config.ENABLE_TRAFFIC_STATISTICS) {
                // The counters are reset on every read, so each read is the traffic since the last.
                long now = System.currentTimeMillis();
                double seconds = (now - lastQueryTime) / 1000.0;
                lastQueryTime = now;
                try {
                    uploadSpeed = Utilities.parseTraffic(point.queryStats("proxy", "uplink") / seconds, false, true);
                    downloadSpeed = Utilities.parseTraffic(point.queryStats("proxy", "downlink") / seconds, false, true);
                } catch (Exception e) {
                    uploadSpeed = Utilities.parseTraffic(0, false, true);
                    downloadSpeed = uploadSpeed;
                }
            }
        }
    }

    /**
     * "hh:mm:ss" to seconds; -1 when the text is missing or not in that form.
     */
    private static long toSeconds(String time) {
        try {
            String[] parts = time.split(":");
            return Long.parseLong(parts[0]) * 3600 + Long.parseLong(parts[1]) * 60 + Long.parseLong(parts[2]);
        } catch (Exception e) {
            return -1;
        }
    }

    private void sendConnectionInfo(AppConfigs.V2RAY_STATES state, String duration, String uploadSpeed, String downloadSpeed) {
        if (context == null)
            return;
        Intent intent = new Intent("CONNECTION_INFO");
        intent.putExtra("STATE", state);
        intent.putExtra("DURATION", duration);
        if (uploadSpeed != null) {
            intent.putExtra("UPLOAD_SPEED", uploadSpeed);
            intent.putExtra("DOWNLOAD_SPEED", downloadSpeed);
        }
        context.sendBroadcast(intent);
    }
}
