package com.obverio.team.ping;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Measures how long opening a TCP connection to the host takes and writes it into the TextView,
 * e.g. "23 ms", or "N/A" when the host cannot be reached. The host is "host" or "host:port";
 * without a port, 443 is tried first and then 80. Meant to run off the UI thread; the TextView is
 * updated on it.
 */
public class PingRunnable implements Runnable {

    private static final int CONNECT_TIMEOUT = 2000;
    private static final int[] DEFAULT_PORTS = {443, 80};

    private final String host;
    private final TextView pingView;
    private final Activity activity;
    private volatile boolean isCancelled = false;

    /**
     * The callers pass InetAddress.class for addressClass; the host is resolved with InetAddress,
     * so it is not needed beyond that. The context is not needed either: updates go through the
     * activity.
     */
    public PingRunnable(String host, TextView pingView, Class<InetAddress> addressClass, Activity activity, Context context) {
        this.host = host;
        this.pingView = pingView;
        this.activity = activity;
    }

    @Override
    public void run() {
        if (isCancelled)
            return;
        String result = "N/A";
        long pingTime = measure();
        if (pingTime >= 0)
            result = pingTime + " ms";
        final String pingText = result;
        if (!isCancelled)
            activity.runOnUiThread(() -> {
                if (!isCancelled)
                    pingView.setText(pingText);
            });
    }

    /**
     * After this, the TextView is no longer written, and a run not yet started does nothing.
     */
    public void cancel() {
        isCancelled = true;
    }

    /**
     * Returns the connect time in milliseconds, or -1 when no port answered.
     */
    private long measure() {
        String hostName = host.trim();
        int[] ports = DEFAULT_PORTS;
        // exactly one colon means "host:port"; more would be an IPv6 address
        int colon = hostName.indexOf(':');
        if (colon > 0 && colon == hostName.lastIndexOf(':')) {
            try {
                ports = new int[]{Integer.parseInt(hostName.substring(colon + 1))};
                hostName = hostName.substring(0, colon);
            } catch (NumberFormatException ignored) {
            }
        }
        if (hostName.isEmpty())
            return -1;
        InetAddress address;
        try {
            address = InetAddress.getByName(hostName);
        } catch (Exception e) {
            return -1;
        }
        for (int port : ports) {
            if (isCancelled)
                return -1;
            try (Socket socket = new Socket()) {
                long start = System.nanoTime();
                socket.connect(new InetSocketAddress(address, port), CONNECT_TIMEOUT);
                return (System.nanoTime() - start) / 1000000L;
            } catch (Exception ignored) {
            }
        }
        return -1;
    }
}
