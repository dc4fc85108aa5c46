/*
 * Shows the tunnel status, the address and location in use, and live traffic speeds. initVariables
 * binds the labels, may request a native ad and registers a receiver for speed broadcasts. It then
 * fills the address fields from one of three sources: the selected server while HomeFragment
 * reports VPN_CONNECTED, cached AppConfigs values, or a fresh lookup through NetworkUtils. The
 * receiver is tied to the view, registered in initVariables and removed in onDestroyView, so those
 * two calls must stay paired.
 */
package com.obverio.team.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.obverio.team.MainApplication;
import com.obverio.team.R;
import com.obverio.team.ads.admob.AdmobNativeAds;
import com.obverio.team.interfaces.ChangeFragmentListener;
import com.obverio.team.network.NetworkUtils;
import com.obverio.team.utils.AppConfigs;
import com.obverio.team.utils.ServersUtils;

public class ConnectionFragment extends Fragment {

    public static final String FRAGMENT_NAME = "ConnectionFragment";
    private ChangeFragmentListener changeFragmentListener;
    /**
     * Views Zone
     */
    private View ConnectionFragmentView;
    private TextView tvUpload, tvDownload, tvIP, tvLocation, tvConnectionState;
    /**
     * Kept in a field so the load callback can reach the same instance to populate the ad holder.
     */
    private AdmobNativeAds connectionNativeAds;
    private BroadcastReceiver connectionInfoReceiver;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ConnectionFragmentView = inflater.inflate(R.layout.fragment_connection, container, false);
        this.initVariables();
        return ConnectionFragmentView;
    }

    /**
     * The receiver registered with each new view in initVariables goes with that view.
     */
    @Override
    public void onDestroyView() {
        requireActivity().unregisterReceiver(connectionInfoReceiver);
        super.onDestroyView();
    }

    private void initVariables() {
        // Back navigation goes through the activity cast from MainApplication.currentActivity,
        // which must implement ChangeFragmentListener.
        changeFragmentListener = (ChangeFragmentListener) MainApplication.currentActivity;
        ConnectionFragmentView.findViewById(R.id.arrow_back).setOnClickListener(view -> {
            changeFragmentListener.backFragment();
        });

        tvDownload = ConnectionFragmentView.findViewById(R.id.fc_tv_download);
        tvUpload = ConnectionFragmentView.findViewById(R.id.fc_tv_upload);
        tvIP = ConnectionFragmentView.findViewById(R.id.fc_tv_ip);
        tvLocation = ConnectionFragmentView.findViewById(R.id.fc_tv_location);
        tvConnectionState = ConnectionFragmentView.findViewById(R.id.fc_tv_connection_status);

        // The native ad is requested only when HomeFragment.VPN_CONNECTION_STATE is VPN_CONNECTED.
        // A failed load leaves the holder as laid out.
        if (HomeFragment.VPN_CONNECTION_STATE == HomeFragment.VPN_CONNECTED){
            connectionNativeAds = new AdmobNativeAds(MainApplication.currentActivity, MainApplication.context,
                    "connection_native_ads", false, (isSuccess, nativeAd) -> {
                if (isSuccess){
                    connectionNativeAds.populateUnifiedNativeAdView(nativeAd,
                            ConnectionFragmentView.findViewById(R.id.fc_native_ads_holder));
                }
            });
        }

        // The speed labels follow "CONNECTION_INFO" broadcasts that carry UPLOAD_SPEED and
        // DOWNLOAD_SPEED strings. A broadcast without extras throws, is ignored and leaves the
        // last values shown. It is unregistered in onDestroyView.
        connectionInfoReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    tvUpload.setText(intent.getExtras().getString("UPLOAD_SPEED"));
                    tvDownload.setText(intent.getExtras().getString("DOWNLOAD_SPEED"));
                } catch (Exception ignored) {

                }
            }
        };
        requireActivity().registerReceiver(connectionInfoReceiver, new IntentFilter("CONNECTION_INFO"));

        if (HomeFragment.VPN_CONNECTION_STATE == HomeFragment.VPN_CONNECTED) {
            try {
                // Both labels come from the selected server JSON. If either key is missing, the
                // catch overwrites the IP label with the fallback text, even when the IP read had
                // already succeeded, and the location label keeps whatever it held.
                tvIP.setText(ServersUtils.SELECTED_SERVER.getString("vpn_server_ip"));
                tvLocation.setText(ServersUtils.SELECTED_SERVER.getString("vpn_server_en_title"));
            } catch (Exception e) {
                tvIP.setText("CAN`T DETECT YOUR IP");
            }
            tvConnectionState.setText("YOU ARE CONNECTED!");
        } else {
            tvConnectionState.setText("CONNECTION NOT SECURE.");
            // A country string shorter than two characters counts as not yet known, so the lookup
            // runs. For example, an empty USER_COUNTRY triggers it, while a two-letter code such
            // as "DE" reuses the cached IP and country.
            if (AppConfigs.USER_COUNTRY.length() < 2) {
                // After the lookup, the callback sets both labels from AppConfigs; on failure it
                // shows fallback texts instead.
                NetworkUtils.setUserCountry(MainApplication.currentActivity, isSuccess -> {
                    try {
                        if (isSuccess) {
                            tvIP.setText(AppConfigs.USER_IP);
                            tvLocation.setText(AppConfigs.USER_COUNTRY);
                        } else {
                            tvIP.setText("CAN`T DETECT YOUR IP");
                            tvLocation.setText("UNKNOWN");
                        }
                    } catch (Exception e) {
                        tvIP.setText("CAN`T DETECT YOUR IP");
                    }
                });
            } else {
                tvIP.setText(AppConfigs.USER_IP);
                tvLocation.setText(AppConfigs.USER_COUNTRY);
            }
        }
    }
}
