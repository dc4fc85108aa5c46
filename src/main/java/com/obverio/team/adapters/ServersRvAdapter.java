/*
 * Binds a JSON array of VPN server entries to a RecyclerView, one row per array element. Each row
 * highlights the entry whose vpn_server_id matches ServersUtils.SELECTED_SERVER and shows a flag,
 * a title, a subtitle and a ping. Flags come from bundled drawables picked by the country named in
 * the English title, or else are loaded from the entry's flag URL. While V2Ray is not connected,
 * each bind queues a PingRunnable on AsyncTask's serial executor, so pings run one at a time in
 * bind order. The adapter keeps these pings in a list so stopPinging can cancel them, and each
 * holder keeps its own so a rebind cancels it.
 */
package com.obverio.team.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obverio.lib.v2ray.V2rayController;
import com.obverio.lib.v2ray.utils.AppConfigs;
import com.obverio.team.R;
import com.obverio.team.network.HttpRequestWrapper;
import com.obverio.team.ping.PingRunnable;
import com.obverio.team.utils.ServersUtils;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServersRvAdapter extends RecyclerView.Adapter<ServersRvAdapter.ServersViewHolder> {

    /**
     * Replaced wholesale by changeDataSet; each element is read by index as a JSONObject with
     * string keys such as vpn_server_id, vpn_server_en_title and vpn_server_ip.
     */
    private JSONArray ServerList;
    /**
     * The Context inflates rows and resolves background drawables; the Activity is what the image
     * loader and each PingRunnable receive.
     */
    private final Context context;
    private final ServerAdapterCallbacks callbacks;
    private final Activity activity;
    /**
     * Pings queued and not yet cleared; a holder's rebind removes its old ping from here, and
     * stopPinging empties the list.
     */
    private final List<PingRunnable> mPingRunnables = new ArrayList<>();


    public ServersRvAdapter(Context context, Activity activity, JSONArray serverList, ServerAdapterCallbacks callbacks) {
        this.context = context;
        this.activity = activity;
        ServerList = serverList;
        this.callbacks = callbacks;
    }

    @NonNull
    @Override
    public ServersViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself, while parent still
        // supplies the layout params.
        View view = LayoutInflater.from(context).inflate(R.layout.item_server, parent, false);
        return new ServersViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ServersViewHolder holder, int position) {
        // A missing key reads as "" (a missing IP pings as "N/A"), and an unset selected server
        // or one without an id highlights no row, so every step still binds the row.
        try {
            // Both branches set the background because a recycled holder may still show the
            // highlight from an earlier row.
            if(ServersUtils.SELECTED_SERVER != null && ServerList
                    .getJSONObject(position)
                    .optString("vpn_server_id")
                    .equals(ServersUtils.SELECTED_SERVER.optString("vpn_server_id", null)))
                holder.serverItemLayout.setBackground(context.getDrawable(R.drawable.bg_item_server_selected));
            else
                holder.serverItemLayout.setBackground(context.getDrawable(R.drawable.bg_item_server));

            holder.serverTitle.setText(ServerList
                    .getJSONObject(position)
                    .optString("vpn_server_en_title"));

            holder.serverDesc.setText(ServerList
                    .getJSONObject(position)
                    .optString("vpn_server_en_sub_title"));
            switch (ServerList
                    .getJSONObject(position)
                    .optString("vpn_server_signal")) {
                case "a":
                    break;
                case "b":
                    break;
            }

            // The listener captures position and reads the entry again on click; if that read
            // fails, no click is reported.
            holder.serverItemLayout.setOnClickListener(v -> {
                try {
                    callbacks.onServerClicked(position, ServerList.getJSONObject(position));
                } catch (Exception ignored) {
                }
            });

            // Matching uses the English title, so a title such as "Germany 2" resolves to
            // R.drawable.de, while a title naming no listed country yields 44.
            int flagAddress = getLocalFlagAddress(ServerList
                    .getJSONObject(position)
                    .optString("vpn_server_en_title"));

            // 44 means there is no bundled flag, so the flag is loaded from the server's URL
            if (flagAddress == 44) {
                HttpRequestWrapper.LoadImageFromURL(activity, ServerList
                    .getJSONObject(position)
                    .optString("vpn_server_flag"), holder.serverIcon);
            } else
                holder.serverIcon.setImageResource(flagAddress);

            // The ping of this holder's earlier row is cancelled, so it cannot write into this row.
            if (holder.pingRunnable != null) {
                holder.pingRunnable.cancel();
                mPingRunnables.remove(holder.pingRunnable);
            }
            if (V2rayController.getConnectionState() != AppConfigs.V2RAY_STATES.V2RAY_CONNECTED) {
                // The runnable is given the ping TextView, so it writes its result straight into
                // this row unless it is cancelled first.
                holder.pingRunnable = new PingRunnable(ServerList
                        .getJSONObject(position)
                        .optString("vpn_server_ip"),
                        holder.serverPing, InetAddress.class, activity, context);
                mPingRunnables.add(holder.pingRunnable);
                AsyncTask.SERIAL_EXECUTOR.execute(holder.pingRunnable);
            } else
                holder.serverPing.setText("N/A");

        } catch (Exception ignored) {
        }
    }

    /**
     * The ping of every bound row is held, so this cancels all pings not yet written.
     */
    public void stopPinging() {
        for (PingRunnable pingRunnable : mPingRunnables)
            pingRunnable.cancel();
        // Cleared after cancelling, so that afterwards the list holds only pings queued by later
        // binds.
        mPingRunnables.clear();
    }

    @Override
    public int getItemCount() {
        // Counts array elements, so the row count follows whatever array changeDataSet last set.
        return ServerList.length();
    }

    /**
     * Every row is rebound after the swap, and each rebind cancels that holder's old ping before
     * queuing one for the new entry.
     */
    public void changeDataSet(JSONArray data) {
        ServerList = data;
        notifyDataSetChanged();
    }

    public interface ServerAdapterCallbacks {
        /**
         * Receives the clicked position and its JSON entry as read at click time.
         */
        void onServerClicked(int position, JSONObject serverData);
    }

    /**
     * Looks up the row's views once per inflated view, so binding only sets their contents.
     */
    public static class ServersViewHolder extends RecyclerView.ViewHolder {

        final LinearLayout serverItemLayout;
        final ImageView serverIcon;
        final ImageView selectedIcon;
        final ImageView signalIcon;
        final TextView serverTitle;
        final TextView serverDesc;
        final TextView serverPing;
        /**
         * Ping queued by this holder's latest bind; it is null until the holder is first bound
         * while disconnected.
         */
        PingRunnable pingRunnable;

        public ServersViewHolder(View view) {
            super(view);

            serverItemLayout = view.findViewById(R.id.is_server_holder);
            serverIcon = view.findViewById(R.id.is_server_image);
            signalIcon = view.findViewById(R.id.is_server_signal);
            serverTitle = view.findViewById(R.id.is_server_name);
            serverDesc = view.findViewById(R.id.is_server_desc);
            serverPing = view.findViewById(R.id.is_server_ping);
            selectedIcon = view.findViewById(R.id.is_server_selected);
        }
    }

    /**
     * Checks countries in a fixed order and returns on the first substring match, so a title
     * naming two countries gets the one checked first: "Finland - Turkey" returns R.drawable.fi.
     * 44 stands for no bundled flag.
     */
    int getLocalFlagAddress(String serverName) {
        // Lowercased once without the device locale, so a Turkish locale still matches "italy".
        serverName = serverName.toLowerCase(Locale.ROOT);
        if (serverName.toLowerCase().contains("germany"))
            return R.drawable.de;
        if (serverName.toLowerCase().contains("finland"))
            return R.drawable.fi;
        if (serverName.toLowerCase().contains("turkey"))
            return R.drawable.tr;
        if (serverName.toLowerCase().contains("united states"))
            return R.drawable.us;
        if (serverName.toLowerCase().contains("japan"))
            return R.drawable.jp;
        if (serverName.toLowerCase().contains("china"))
            return R.drawable.cn;
        if (serverName.toLowerCase().contains("australia"))
            return R.drawable.au;
        if (serverName.toLowerCase().contains("canada"))
            return R.drawable.ca;
        if (serverName.toLowerCase().contains("france"))
            return R.drawable.fr;
        if (serverName.toLowerCase().contains("india"))
            return R.drawable.in;
        if (serverName.toLowerCase().contains("russia"))
            return R.drawable.ru;
        if (serverName.toLowerCase().contains("italy"))
            return R.drawable.it;
        // Any title containing "netherland" matches, with or without the trailing s.
        if (serverName.toLowerCase().contains("netherlands") || serverName.toLowerCase().contains("netherland"))
            return R.drawable.nl;
        if (serverName.toLowerCase().contains("norway"))
            return R.drawable.no;
        if (serverName.toLowerCase().contains("spain"))
            return R.drawable.es;
        if (serverName.toLowerCase().contains("sweden"))
            return R.drawable.se;
        if (serverName.toLowerCase().contains("switzerland"))
            return R.drawable.ch;
        if (serverName.toLowerCase().contains("united kingdom"))
            return R.drawable.gb;
        else
            return 44;
    }
}
