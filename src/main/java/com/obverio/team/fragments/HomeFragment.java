/*
 * Runs the VPN home screen: one connect control moves the tunnel through disconnected, connecting
 * and connected, with interstitial and native ads placed around connecting, disconnecting and
 * opening the server list, and a side drawer leading to other screens. A connect tap reaches
 * prepareConnection, which gets VPN consent and then lets startConnection hand the selected
 * server's config to V2rayController. Progress comes back as CONNECTION_INFO broadcasts. On
 * CONNECTED, testConnection runs on a new thread and then loadAfterConnectAds, which ends by
 * calling setFragmentState(VPN_CONNECTED). Every visible state change goes through
 * setFragmentState, which writes the public static state fields and updates the views on the UI
 * thread. The receiver registered at the end of initVariables is unregistered in onDestroy.
 */
package com.obverio.team.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.VpnService;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.InterstitialCallbacks;
import com.appodeal.ads.NativeAd;
import com.appodeal.ads.NativeCallbacks;
import com.appodeal.ads.initializing.ApdInitializationCallback;
import com.appodeal.ads.initializing.ApdInitializationError;
import com.appodeal.ads.native_ad.views.NativeAdViewContentStream;
import com.appodeal.ads.regulator.GDPRUserConsent;
import com.appodeal.ads.utils.Log;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.obverio.lib.v2ray.V2rayController;
import com.obverio.team.MainActivity;
import com.obverio.team.MainApplication;
import com.obverio.team.R;
import com.obverio.team.ads.AdsServicesWrapper;
import com.obverio.team.ads.admob.AdmobInterstitialAds;
import com.obverio.team.ads.admob.AdmobNativeAds;
import com.obverio.team.ads.custom.CustomBanner;
import com.obverio.team.dialogs.ConnectionTimeDialog;
import com.obverio.team.dialogs.DisconnectDialog;
import com.obverio.team.dialogs.GoogleReviewDialog;
import com.obverio.team.dialogs.ProcessDialog;
import com.obverio.team.dialogs.UpdateDialog;
import com.obverio.team.interfaces.ChangeFragmentListener;
import com.obverio.team.network.HttpRequestWrapper;
import com.obverio.team.network.NetworkUtils;
import com.obverio.team.utils.AppConfigs;
import com.obverio.team.utils.BlockedAppsUtils;
import com.obverio.team.utils.CryptoUtils;
import com.obverio.team.utils.PreferencesUtils;
import com.obverio.team.utils.ServersUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

import static com.obverio.team.MainActivity.MainBeforeConnectInterstitial;
import static com.obverio.team.MainApplication.context;
import static com.obverio.team.MainApplication.currentActivity;

/**
 * onCreateView wires up all views, listeners, ads and the broadcast receiver at once, so each
 * instance starts from the tunnel state that V2rayController reports rather than from saved
 * fragment state. onResume only refreshes the server name and flag.
 */
public class HomeFragment extends Fragment {

    public static final String FRAGMENT_NAME = "HomeFragment";
    /**
     * Root of the inflated layout. Every findViewById here goes through it, so any method that
     * touches views depends on onCreateView having run first.
     */
    private View HomeFragmentView;

    private ChangeFragmentListener changeFragmentListener;
    /**
     * Reassigned on each initVariables call, so this static always points at the drawer of the
     * most recently created instance.
     */
    public static DrawerLayout drawer;

    private ImageView ivConnectionRing, ivStatus, btnConnection, btnConnecting, ivServerFlag;
    private TextView tvStatus, tvServerName, tvTimerNormal, tvTimerLimit;
    private RotateAnimation rotateAnimation;

    /**
     * State codes kept in VPN_CONNECTION_STATE. VPN_CONNECTED is also reused as the request code
     * when asking for the notification permission.
     */
    public static final int VPN_CONNECTED = 101, VPN_DISCONNECTED = 100, VPN_CONNECTING = 102;
    /**
     * VPN_CONNECTION_STATE is written at once by setFragmentState, on the caller's thread.
     * LAST_VPN_CONNECTION_STATE changes only inside the UI runnable and guards the work done once
     * per transition. Both are static, so they survive this instance until initVariables
     * overwrites them from the tunnel state.
     */
    public static int VPN_CONNECTION_STATE = VPN_DISCONNECTED, LAST_VPN_CONNECTION_STATE = VPN_DISCONNECTED;

    /**
     * Only whether this is null is ever checked: a non-null token lets the first switch to
     * connected show the increase-time button and the ConnectionTimeDialog.
     */
    private JSONObject rewardedInterstitialAdsToken;

    /**
     * Points at the same object as MainActivity.homeNativeAd once loadAfterConnectAds runs.
     * stopConnection destroys it when ads must refresh, and onDestroy destroys it too, together
     * with DisconnectDialog's ad.
     */
    private AdmobNativeAds disconnectNativeAd;
    /**
     * Blocking progress dialog shown while an interstitial loads. It is built late in
     * initVariables, but it is only used from click handlers, which cannot fire before
     * initVariables returns.
     */
    private ProcessDialog processDialog;

    private BroadcastReceiver mainBroadcastReceiver;
    /**
     * Set when the user cancels during connecting. While set, the receiver drops CONNECTING
     * updates and stops a tunnel that reports CONNECTED, and testConnection abandons its result.
     * Each new connect path clears it just before prepareConnection.
     */
    private boolean isStopConnectionRequested = false;

    /**
     * Last Appodeal native ad bound to the content-stream view. It is public static, so it
     * outlives the instance that loaded it.
     */
    public static NativeAd mNativeAd;

    /**
     * Registered as a field initializer, so registration happens while the fragment is being
     * constructed, before it is created, which registerForActivityResult requires. Success does
     * not connect: the user gets a toast and a disconnected screen and must tap again, which now
     * goes straight to startConnection because consent is held.
     */
    ActivityResultLauncher<Intent> activityResultLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    result -> {
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            Toast.makeText(MainApplication.context, "Permission granted please click again on connection button", Toast.LENGTH_SHORT).show();
                            setFragmentState(VPN_DISCONNECTED, "Tap To Connect");
                        } else {
                            Toast.makeText(MainApplication.context, "Permission not granted.", Toast.LENGTH_LONG).show();
                            setFragmentState(VPN_DISCONNECTED, "Permission Error");
                        }
                    });

    /**
     * Makes sure the full-screen callback is attached to the shared MainBeforeConnectInterstitial
     * only once per instance, even though both connect buttons can reach that code.
     */
    private boolean isBeforeConnectAdsInitialized = false;
    /**
     * isConnectionUnderTest stops overlapping delay tests when CONNECTED broadcasts arrive while
     * one is running. isConnectionTestFinished makes later broadcasts skip the test. Only a switch
     * to disconnected clears the finished flag.
     */
    private boolean isConnectionUnderTest = false;
    private boolean isConnectionTestFinished = false;
    /**
     * isAfterConnectAdsOnRun keeps a second ad flow from starting while one is pending.
     * isAfterConnectAdsLoaded sends later calls straight to the connected state. Every end of an
     * ad flow sets the first false and the second true.
     */
    private boolean isAfterConnectAdsOnRun = false, isAfterConnectAdsLoaded = false;

    /**
     * Upper bound in milliseconds on waiting for an Appodeal interstitial. The key
     * "appodeal_waittime" in APP_DATA overrides it. It also sets how many one-second load polls
     * run: seconds 3 up to waitTime/1000 - 1.
     */
    int appodealWaitTime = 15000;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view itself.
        HomeFragmentView = inflater.inflate(R.layout.fragment_home, container, false);
        // Must come after the inflate, since initVariables looks up every view through
        // HomeFragmentView.
        initVariables();
        return HomeFragmentView;
    }

    private void initVariables() {

        // The current activity has to implement ChangeFragmentListener, or this cast throws and
        // the screen never builds. All navigation from this fragment goes through it.
        changeFragmentListener = (ChangeFragmentListener) currentActivity;


        drawer = HomeFragmentView.findViewById(R.id.drawer_layout);
        // No toolbar is given, so the toggle only acts as a drawer listener. The drawer is opened
        // and closed by the buttons set up in initLeftNavigationMenuViews.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(currentActivity, drawer, null, R.string.left_navigation_drawer_open, R.string.left_navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        initLeftNavigationMenuViews();

        rewardedInterstitialAdsToken = AdsServicesWrapper.getToken("boost_speed_ads", false);

        ivConnectionRing = HomeFragmentView.findViewById(R.id.fh_iv_connection_ring);
        ivStatus = HomeFragmentView.findViewById(R.id.fh_iv_status);

        btnConnection = HomeFragmentView.findViewById(R.id.fh_iv_connection);
        btnConnecting = HomeFragmentView.findViewById(R.id.fh_iv_connecting);

        tvServerName = HomeFragmentView.findViewById(R.id.fh_tv_server_name);
        tvStatus = HomeFragmentView.findViewById(R.id.fh_tv_status);
        tvTimerNormal = HomeFragmentView.findViewById(R.id.fh_tv_timer_normal);
        tvTimerLimit = HomeFragmentView.findViewById(R.id.fh_tv_timer_end);
        ivServerFlag = HomeFragmentView.findViewById(R.id.fh_iv_server_flag);

        // Rotating 0 to 359 keeps the repeat from showing the same angle twice at the wrap.
        // INFINITE repeats forever, at 1300 ms per turn.
        rotateAnimation = new RotateAnimation(0, 359, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(1300);
        rotateAnimation.setRepeatCount(RotateAnimation.INFINITE);
        rotateAnimation.setInterpolator(new LinearInterpolator());

        // Matches the UI to a tunnel that may already be running when the fragment is recreated.
        // In the connected case, LAST_VPN_CONNECTION_STATE is set to connected first, so
        // setFragmentState skips the first-connect work (timer reset, time dialog). The test and
        // ad flags are marked done, so later broadcasts go straight to the connected state.
        switch (V2rayController.getConnectionState().toString()) {
            case "V2RAY_CONNECTED":
                isAfterConnectAdsLoaded = true;
                isConnectionTestFinished = true;
                LAST_VPN_CONNECTION_STATE = VPN_CONNECTED;
                setFragmentState(VPN_CONNECTED, "Connection Secure");
                // The preference is stored as a string. A missing value counts as "false", which
                // shows the normal time limit and lets the user extend it. Any other value shows
                // the super limit and hides the button.
                if (PreferencesUtils.getStringSinglePrefs("IS_CONNECTION_ON_SUPER", "false").equals("false")) {
                    tvTimerLimit.setText(ServersUtils.NORMAL_CONNECTION_TIME_LIMIT);
                    HomeFragmentView.findViewById(R.id.increaseTime).setVisibility(View.VISIBLE);
                } else {
                    tvTimerLimit.setText(ServersUtils.SUPER_CONNECTION_TIME_LIMIT);
                    HomeFragmentView.findViewById(R.id.increaseTime).setVisibility(View.GONE);
                }
                break;
            case "V2RAY_CONNECTING":
                setFragmentState(VPN_CONNECTING, "Connecting...");
                break;
            case "V2RAY_DISCONNECTED":
                setFragmentState(VPN_DISCONNECTED, "Not Connected");
                break;
        }

        // A missing or non-integer key leaves the 15000 ms default unchanged.
        try {
            appodealWaitTime = AppConfigs.APP_DATA.getInt("appodeal_waittime");
        } catch (Exception e) {
        }

        // The tap does what the current state calls for. Connected runs the before-disconnect ad
        // flow, which ends in a confirmation dialog. Connecting opens a cancel dialog whose
        // confirm stops the tunnel. Anything else starts a connection.
        btnConnection.setOnClickListener(v -> {
            if (VPN_CONNECTION_STATE == VPN_CONNECTED) {
                loadBeforeDisconnectAds();
            } else if (VPN_CONNECTION_STATE == VPN_CONNECTING)
                new DisconnectDialog(currentActivity, () -> {
                    isStopConnectionRequested = true;
                    stopConnection();
                });
            else {

                // On API 33 and up, notification permission is requested without waiting for the
                // answer, and connecting goes ahead at once. Any failure while asking is ignored.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    try {
                        if (ContextCompat.checkSelfPermission(MainApplication.context, Manifest.permission.POST_NOTIFICATIONS)
                                != PackageManager.PERMISSION_GRANTED) {

                            ActivityCompat.requestPermissions(currentActivity, new String[]{Manifest.permission.POST_NOTIFICATIONS}, VPN_CONNECTED);
                        }
                    } catch (Exception e) {/*ignored*/}
                }

                // If MainActivity already holds a loaded before-connect interstitial, the
                // connection starts only once it is dismissed or fails to show. Both callbacks
                // switch to the UI thread before calling prepareConnection. With no ad, the
                // connection starts at once.
                if (MainBeforeConnectInterstitial != null) {
                    if (!isBeforeConnectAdsInitialized) {
                        MainBeforeConnectInterstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                super.onAdDismissedFullScreenContent();
                                currentActivity.runOnUiThread(() -> {
                                    isStopConnectionRequested = false;
                                    prepareConnection();
                                });
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                super.onAdFailedToShowFullScreenContent(adError);
                                currentActivity.runOnUiThread(() -> {
                                    isStopConnectionRequested = false;
                                    prepareConnection();
                                });
                            }
                        });
                        isBeforeConnectAdsInitialized = true;
                    }
                    MainBeforeConnectInterstitial.show(currentActivity);
                } else {
                    isStopConnectionRequested = false;
                    prepareConnection();
                }
            }
        });

        // This is the button visible while connecting. It dispatches on the same states as
        // btnConnection but skips the notification permission request. The before-connect callback
        // is attached once, shared with the other button through isBeforeConnectAdsInitialized.
        btnConnecting.setOnClickListener(v -> {
            if (VPN_CONNECTION_STATE == VPN_CONNECTED) {
                loadBeforeDisconnectAds();
            } else if (VPN_CONNECTION_STATE == VPN_CONNECTING)
                new DisconnectDialog(currentActivity, () -> {
                    isStopConnectionRequested = true;
                    stopConnection();
                });
            else {
                if (MainBeforeConnectInterstitial != null) {
                    if (!isBeforeConnectAdsInitialized) {
                        MainBeforeConnectInterstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                super.onAdDismissedFullScreenContent();
                                currentActivity.runOnUiThread(() -> {
                                    isStopConnectionRequested = false;
                                    prepareConnection();
                                });
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                super.onAdFailedToShowFullScreenContent(adError);
                                currentActivity.runOnUiThread(() -> {
                                    isStopConnectionRequested = false;
                                    prepareConnection();
                                });
                            }
                        });
                        isBeforeConnectAdsInitialized = true;
                    }
                    MainBeforeConnectInterstitial.show(currentActivity);
                } else {
                    isStopConnectionRequested = false;
                    prepareConnection();
                }
            }
        });


        // Opening the server list shows an interstitial first only while connected. In any other
        // state it switches to ServersFragment at once.
        HomeFragmentView.findViewById(R.id.fh_ll_servers_list).setOnClickListener(v -> {
            if (VPN_CONNECTION_STATE == VPN_CONNECTED) {

                // A one-element array so the anonymous callbacks can change it. Whichever guarded
                // path flips it to false first, out of the load callback, a poll tick, the failure
                // callback or the timeout, does the show or the fallback, and the others do
                // nothing.
                final boolean[] isWaiting = {true};
                processDialog.show();

                try {
                    // "adcotype" in APP_DATA picks the ad provider: "admob", "appodeal", or
                    // anything else, which opens the list directly. A missing key throws into the
                    // catch below, which also opens the list.
                    if (AppConfigs.APP_DATA.getString("adcotype").equals("admob")) {
                        // The list opens either when the ad fails to load or after a loaded ad has
                        // been shown and finished. processDialog is dismissed on both paths.
                        new AdmobInterstitialAds(context, currentActivity, "main_open_servers_list", false, new AdmobInterstitialAds.InterstitialAdListener() {
                            @Override
                            public void onInterstitialAdLoaded(boolean isLoadSuccess, InterstitialAd MainOpenServersListInterstitial) {
                                processDialog.dismiss();
                                if (isLoadSuccess) {
                                    MainOpenServersListInterstitial.show(currentActivity);
                                } else {
                                    changeFragmentListener.changeFragment(HomeFragment.this, new ServersFragment(), "ServersFragment", false);
                                }
                            }

                            @Override
                            public void onInterstitialAdShowDone() {
                                processDialog.dismiss();
                                changeFragmentListener.changeFragment(HomeFragment.this, new ServersFragment(), "ServersFragment", false);
                            }
                        });
                    } else if (AppConfigs.APP_DATA.getString("adcotype").equals("appodeal")) {
                        final String placement = AppConfigs.APP_DATA.getString("appodeal_full_list");
                        // A placement of length 0 or 1 counts as not configured, and the list
                        // opens without an ad.
                        if (placement.length() > 1) {

                            // Testing mode, log level and consent are set only when neither the
                            // native nor the interstitial type has been initialized yet.
                            if (!Appodeal.isInitialized(Appodeal.NATIVE) && !Appodeal.isInitialized(Appodeal.INTERSTITIAL)) {
                                Appodeal.setTesting(false);
                                Appodeal.setLogLevel(Log.LogLevel.verbose);
                                Appodeal.updateGDPRUserConsent(GDPRUserConsent.Personalized);
                            }

                            // A missing or non-boolean "appodeal_full_autocash" turns auto-caching
                            // off.
                            try {
                                Appodeal.setAutoCache(Appodeal.INTERSTITIAL, AppConfigs.APP_DATA.getBoolean("appodeal_full_autocash"));
                            } catch (Exception e) {
                                Appodeal.setAutoCache(Appodeal.INTERSTITIAL, false);
                            }

                            // An interstitial that is already loaded is shown at once. Otherwise
                            // Appodeal is initialized for interstitials, caching starts 100 ms
                            // after initialization finishes, and the loop below polls for the ad.
                            if (Appodeal.isLoaded(Appodeal.INTERSTITIAL)) {
                                Appodeal.show(currentActivity, Appodeal.INTERSTITIAL, placement);
                            } else {
                                Appodeal.initialize(context, AppConfigs.APP_DATA.getString("appodeal_appid"), Appodeal.INTERSTITIAL, new ApdInitializationCallback() {
                                    @Override
                                    public void onInitializationFinished(@Nullable List<ApdInitializationError> list) {
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                Appodeal.cache(currentActivity, Appodeal.INTERSTITIAL);
                                            }
                                        }, 100);
                                    }
                                });

                                Handler handler = new Handler();
                                // With the default 15000 ms, i runs from 3 to 14, so twelve checks
                                // fire at 3 s, 4 s, through 14 s. The first check that finds an ad
                                // loaded while still waiting shows it. If appodealWaitTime is
                                // under 4000, no polls are posted and only the callbacks and the
                                // timeout remain.
                                for (int i = 3; i < appodealWaitTime / 1000; i++) {
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (Appodeal.isLoaded(Appodeal.INTERSTITIAL))
                                                if (isWaiting[0]) {
                                                    isWaiting[0] = false;
                                                    Appodeal.show(currentActivity, Appodeal.INTERSTITIAL, placement);
                                                }
                                        }
                                    }, i * 1000);
                                }
                            }

                            // The callbacks are installed after the show or initialize call above,
                            // so they only see events Appodeal reports after this point.
                            Appodeal.setInterstitialCallbacks(new InterstitialCallbacks() {
                                @Override
                                public void onInterstitialLoaded(boolean b) {
                                    // Only the first load event while still waiting acts. After
                                    // 500 ms it shows the ad if it is still loaded, or falls back
                                    // to opening the list.
                                    if (isWaiting[0]) {
                                        isWaiting[0] = false;

                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                processDialog.dismiss();
                                                if (Appodeal.isLoaded(Appodeal.INTERSTITIAL))
                                                    Appodeal.show(currentActivity, Appodeal.INTERSTITIAL, placement);
                                                else
                                                    changeFragmentListener.changeFragment(HomeFragment.this, new ServersFragment(), "ServersFragment", false);
                                            }
                                        }, 500);

                                    }
                                }

                                @Override
                                public void onInterstitialFailedToLoad() {
                                    // The 500 ms delay and the isWaiting check mean a failure
                                    // after a poll or the timeout has already acted does nothing.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (isWaiting[0]) {
                                                isWaiting[0] = false;
                                                processDialog.dismiss();
                                                changeFragmentListener.changeFragment(HomeFragment.this, new ServersFragment(), "ServersFragment", false);
                                            }
                                        }
                                    }, 500);
                                }

                                @Override
                                public void onInterstitialShown() {

                                }

                                @Override
                                public void onInterstitialShowFailed() {

                                }

                                @Override
                                public void onInterstitialClicked() {

                                }

                                // Closing the ad always opens the list 200 ms later, whatever
                                // isWaiting holds, and marks the wait as over.
                                @Override
                                public void onInterstitialClosed() {
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            isWaiting[0] = false;
                                            changeFragmentListener.changeFragment(HomeFragment.this, new ServersFragment(), "ServersFragment", false);
                                            processDialog.dismiss();
                                        }
                                    }, 200);
                                }

                                @Override
                                public void onInterstitialExpired() {

                                }
                            });

                            // Gives up after appodealWaitTime. If nothing has set isWaiting to
                            // false by then, the dialog closes and the list opens without an ad.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (isWaiting[0]) {
                                        isWaiting[0] = false;
                                        processDialog.dismiss();
                                        changeFragmentListener.changeFragment(HomeFragment.this, new ServersFragment(), "ServersFragment", false);
                                    }
                                }
                            }, appodealWaitTime);

                        } else {
                            processDialog.dismiss();
                            changeFragmentListener.changeFragment(this, new ServersFragment(), "ServersFragment", false);
                        }
                    } else {
                        processDialog.dismiss();
                        changeFragmentListener.changeFragment(this, new ServersFragment(), "ServersFragment", false);
                    }
                } catch (Exception e) {
                    processDialog.dismiss();
                    changeFragmentListener.changeFragment(this, new ServersFragment(), "ServersFragment", false);
                }


            } else {
                changeFragmentListener.changeFragment(this, new ServersFragment(), "ServersFragment", false);
            }
        });

        // Confirming the time dialog switches the shown limit to the super limit. The update goes
        // through runOnUiThread because the callback's thread is not known here.
        HomeFragmentView.findViewById(R.id.increaseTime).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ConnectionTimeDialog(currentActivity, () -> {
                    currentActivity.runOnUiThread(() -> tvTimerLimit.setText(ServersUtils.SUPER_CONNECTION_TIME_LIMIT));
                });
            }
        });

        updateServerInfo();

        // A static listener on ServersFragment, so picking a server updates this instance's
        // header. If a tunnel is up or starting, it is stopped, and 200 ms later the screen is
        // forced to disconnected, so the user must connect again to use the new server.
        ServersFragment.setChangeServerListener(() -> {
            updateServerInfo();
            if (VPN_CONNECTION_STATE != VPN_DISCONNECTED) {
                stopConnection();
                try {
                    new Handler().postDelayed(() -> setFragmentState(VPN_DISCONNECTED, "Not Connected"), 200);
                } catch (Exception e) {
                }
            }
        });

        processDialog = new ProcessDialog(currentActivity);

        // Reuses a native ad MainActivity has already loaded, instead of requesting a new one for
        // this screen.
        if (MainActivity.homeNativeAd != null && MainActivity.homeNativeAd.isLoadSuccess)
            MainActivity.homeNativeAd.populateUnifiedNativeAdView(MainActivity.homeNativeAd.nativeAd, HomeFragmentView.findViewById(R.id.fh_native_ads_holder));

        // Built for its constructor's work on the banner holder. No reference is kept.
        new CustomBanner(currentActivity, HomeFragmentView.findViewById(R.id.fh_custom_banner_ads));

        new GoogleReviewDialog(context, currentActivity);

        // Receives the tunnel's CONNECTION_INFO broadcasts. The STATE extra is compared by its
        // toString against the state names. A missing extra throws, and the catch drops that
        // broadcast.
        mainBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    switch ((intent.getExtras().getSerializable("STATE")).toString()) {
                        case "V2RAY_CONNECTED":
                            // A cancel requested while connecting is honoured here, once the
                            // tunnel is up. Otherwise the delay test runs on a new thread, so the
                            // main thread that delivers broadcasts is not blocked.
                            // testConnection's flags keep repeated CONNECTED broadcasts from
                            // running the test again.
                            if (isStopConnectionRequested)
                                stopConnection();
                            else
                                new Thread(() -> testConnection()).start();
                            // DURATION is shown as-is in the elapsed-time label.
                            tvTimerNormal.setText(intent.getExtras().getSerializable("DURATION").toString());
                            break;
                        case "V2RAY_CONNECTING":
                            // After a cancel, connecting updates are ignored so the screen keeps
                            // whatever stopConnection led to.
                            if (isStopConnectionRequested)
                                return;
                            setFragmentState(VPN_CONNECTING, "Connecting...");
                            break;
                        case "V2RAY_DISCONNECTED":
                            setFragmentState(VPN_DISCONNECTED, "Not Connected");
                            break;
                    }
                } catch (Exception e) {
                }
            }
        };

        try {
            // Runs only when the fragment is built with the tunnel already connected, Appodeal is
            // the provider, and a main native placement longer than one character is configured.
            // Any missing key is swallowed by the outer catch.
            if (AppConfigs.APP_DATA.getString("adcotype").equals("appodeal") && AppConfigs.APP_DATA.getString("appodeal_native_main").length() > 1 && VPN_CONNECTION_STATE == VPN_CONNECTED) {

                if (!Appodeal.isInitialized(Appodeal.NATIVE) && !Appodeal.isInitialized(Appodeal.INTERSTITIAL)) {
                    Appodeal.setTesting(false);
                    Appodeal.setLogLevel(Log.LogLevel.verbose);
                    Appodeal.updateGDPRUserConsent(GDPRUserConsent.Personalized);
                }

                // A missing or non-boolean "appodeal_native_autocash" turns native auto-caching
                // off.
                try {
                    Appodeal.setAutoCache(Appodeal.NATIVE, AppConfigs.APP_DATA.getBoolean("appodeal_native_autocash"));
                } catch (Exception e) {
                    Appodeal.setAutoCache(Appodeal.NATIVE, false);
                }

                // Native caching is requested 100 ms after initialization reports finished, errors
                // or not. The list of errors is not looked at.
                Appodeal.initialize(context, AppConfigs.APP_DATA.getString("appodeal_appid"), Appodeal.NATIVE, new ApdInitializationCallback() {
                    @Override
                    public void onInitializationFinished(@Nullable List<ApdInitializationError> list) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Appodeal.cache(currentActivity, Appodeal.NATIVE);
                            }
                        }, 100);
                    }
                });

                NativeAdViewContentStream nativeAdView = HomeFragmentView.findViewById(R.id.native_ad_view_content_stream);
                Appodeal.setNativeCallbacks(new NativeCallbacks() {
                    @Override
                    public void onNativeLoaded() {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Asks for at most one cached native ad. When none is ready, the
                                // view keeps whatever it showed before.
                                List<NativeAd> nativeAds = Appodeal.getNativeAds(1);
                                if (nativeAds.isEmpty())
                                    return;
                                mNativeAd = nativeAds.get(0);
                                nativeAdView.setNativeAd(mNativeAd);
                            }
                        }, 100);
                    }

                    @Override
                    public void onNativeFailedToLoad() {

                    }

                    @Override
                    public void onNativeShown(@NonNull NativeAd nativeAd) {

                    }

                    @Override
                    public void onNativeShowFailed(@NonNull NativeAd nativeAd) {

                    }

                    @Override
                    public void onNativeClicked(@NonNull NativeAd nativeAd) {

                    }

                    @Override
                    public void onNativeExpired() {

                    }
                });
            }
        } catch (Exception e) {
        }

        // Registered on currentActivity with the action "CONNECTION_INFO". onDestroy unregisters
        // it from the same activity, so the two calls must stay paired on the same object.
        currentActivity.registerReceiver(mainBroadcastReceiver, new IntentFilter("CONNECTION_INFO"));

    }

    /**
     * Every drawer action first tries GravityCompat.START and, if that throws, retries with
     * Gravity.LEFT. The toggle button opens or closes the drawer, while the close icon and the
     * share items only close it.
     */
    private void initLeftNavigationMenuViews() {

        HomeFragmentView.findViewById(R.id.fh_ib_drawer).setOnClickListener(v -> {
            try {
                if (drawer.isDrawerOpen(GravityCompat.START))
                    drawer.closeDrawer(GravityCompat.START);
                else
                    drawer.openDrawer(GravityCompat.START);
            } catch (Exception e) {
                if (drawer.isDrawerOpen(Gravity.LEFT))
                    drawer.closeDrawer(Gravity.LEFT);
                else
                    drawer.openDrawer(Gravity.LEFT);
            }
        });
        HomeFragmentView.findViewById(R.id.cnl_iv_close).setOnClickListener(v -> {
            try {
                if (drawer.isDrawerOpen(GravityCompat.START))
                    drawer.closeDrawer(GravityCompat.START);
            } catch (Exception e) {
                if (drawer.isDrawerOpen(Gravity.LEFT))
                    drawer.closeDrawer(Gravity.LEFT);
            }
        });
        // The share text is "Download", the app name from resources, and UpdateDialog.UPDATE_LINK.
        // If no activity can take the intent, an error toast is shown instead of a crash.
        HomeFragmentView.findViewById(R.id.cnl_ll_share).setOnClickListener(v -> {
            try {
                drawer.closeDrawer(GravityCompat.START);
            } catch (Exception e) {
                drawer.closeDrawer(Gravity.LEFT);
            }
            try {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "Download " + getResources().getString(R.string.app_name) + " : " + UpdateDialog.UPDATE_LINK);
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
            } catch (Exception e) {
                NetworkUtils.showToastError(currentActivity, "Can`t load at this moments.", e.toString());
            }
        });

        // Navigation items call changeFragment with false as the last argument, the same as every
        // other navigation in this class.
        HomeFragmentView.findViewById(R.id.fh_ib_setting).setOnClickListener(v ->
                changeFragmentListener.changeFragment(this, new SettingsFragment(), "SettingsFragment", false));

        HomeFragmentView.findViewById(R.id.fh_rl_status_bar).setOnClickListener(v ->
                changeFragmentListener.changeFragment(this, new ConnectionFragment(), "ConnectionFragment", false));

        HomeFragmentView.findViewById(R.id.fh_ib_share).setOnClickListener(v -> {
            try {
                drawer.closeDrawer(GravityCompat.START);
            } catch (Exception e) {
                drawer.closeDrawer(Gravity.LEFT);
            }
            try {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "Download " + getResources().getString(R.string.app_name) + " : " + UpdateDialog.UPDATE_LINK);
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
            } catch (Exception e) {
                NetworkUtils.showToastError(currentActivity, "Can`t load at this moments.", e.toString());
            }
        });

        HomeFragmentView.findViewById(R.id.fh_btn_share).setOnClickListener(v -> {
            try {
                drawer.closeDrawer(GravityCompat.START);
            } catch (Exception e) {
                drawer.closeDrawer(Gravity.LEFT);
            }
            try {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "Download " + getResources().getString(R.string.app_name) + " : " + UpdateDialog.UPDATE_LINK);
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
            } catch (Exception e) {
                NetworkUtils.showToastError(currentActivity, "Can`t load at this moments.", e.toString());
            }
        });

        // The market: URI needs an app store that handles it. Without one, startActivity throws
        // and the error toast appears.
        HomeFragmentView.findViewById(R.id.cnl_ll_rate_us).setOnClickListener(v -> {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=secure.stable.free.vpn")));
            } catch (Exception e) {
                NetworkUtils.showToastError(currentActivity, "Can`t load at this moments.", e.toString());
            }
        });

        // The URL comes from "privacy_policies_url" in APP_DATA. A missing key or no handler for
        // the URI ends in the same error toast.
        HomeFragmentView.findViewById(R.id.cnl_ll_privacy_policies).setOnClickListener(v -> {
            try {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(AppConfigs.APP_DATA.getString("privacy_policies_url")));
                startActivity(i);
            } catch (Exception e) {
                NetworkUtils.showToastError(currentActivity, "Can`t load at this moments.", e.toString());
            }
        });

        HomeFragmentView.findViewById(R.id.cnl_ll_about_us).setOnClickListener(v -> changeFragmentListener.changeFragment(this, new AboutUsFragment(), "AboutUsFragment", false));

        HomeFragmentView.findViewById(R.id.cnl_ll_logs).setOnClickListener(v -> changeFragmentListener.changeFragment(this, new LogFragment(), "LogFragment", false));

        HomeFragmentView.findViewById(R.id.cnl_ll_contact_us).setOnClickListener(v ->
                changeFragmentListener.changeFragment(HomeFragment.this, new ContactUsFragment(), "ContactUsFragment", false));
    }

    /**
     * Shows the connecting state at once, then stops any running tunnel so a fresh start is clean.
     * VpnService.prepare returns null once the user has given VPN consent, in which case the
     * tunnel starts here. Otherwise the consent screen opens through activityResultLauncher, and
     * its result only resets the screen.
     */
    private void prepareConnection() {
        setFragmentState(VPN_CONNECTING, "Checking Network...");
        stopConnection();
        if (!NetworkUtils.isNetworkConnected(context)) {
            Toast.makeText(context, "no internet access", Toast.LENGTH_SHORT).show();
            setFragmentState(VPN_DISCONNECTED, "No Internet");
        } else {
            Intent intent = VpnService.prepare(context);
            if (intent != null)
                activityResultLauncher.launch(intent);
            else
                startConnection();
        }
    }

    /**
     * Builds the list of apps kept out of the tunnel, decodes the selected server's config, and
     * starts V2ray with the server's English title. Any failure, such as a missing JSON key or a
     * decode error, shows a toast and returns to disconnected.
     */
    private void startConnection() {
        try {

            SharedPreferences preferences = MainApplication.context.getSharedPreferences("blockedAppList", Context.MODE_PRIVATE);
            ArrayList<String> blockedAppList = new ArrayList<>();
            try {
                // Local entries are read by the keys "0", "1", and so on up to size-1. Three
                // stored entries are read from keys "0", "1" and "2". The remote list is appended
                // after them. An exception is only logged, and the connection goes ahead with
                // whatever was collected.
                Map<String, ?> keys = preferences.getAll();
                for (int i = 0; i < keys.size(); i++)
                    blockedAppList.add(String.valueOf(keys.get(String.valueOf(i))));
                blockedAppList.addAll(BlockedAppsUtils.REMOTE_BLOCKED_APPS);
            } catch (Exception e) {
                android.util.Log.e("Blocked_Apps_Exception", e.toString());
            }

            // The config format is chosen by its content after decryption. Text containing "{" is
            // passed on as JSON. Otherwise text containing "@" goes through convertVlessToJson.
            // Anything else is treated as Base64. The regex removes literal backslash-n pairs, so
            // the text abc\ndef becomes abcdef. Each branch passes its own pair of trailing flags.
            String vpnServerConfig = MainApplication.myDecrypt(ServersUtils.SELECTED_SERVER.getString("vpn_server_config"));
            if (vpnServerConfig.contains("{"))
                V2rayController.StartV2ray(MainApplication.context.getApplicationContext(), ServersUtils.SELECTED_SERVER.getString("vpn_server_en_title"), vpnServerConfig.replaceAll("\\\\n", ""), blockedAppList, false, true);
            else if (vpnServerConfig.contains("@"))
                V2rayController.StartV2ray(MainApplication.context.getApplicationContext(), ServersUtils.SELECTED_SERVER.getString("vpn_server_en_title"), MainApplication.convertVlessToJson(vpnServerConfig.replaceAll("\\\\n", "")), blockedAppList, true, false);
            else
                V2rayController.StartV2ray(MainApplication.context.getApplicationContext(), ServersUtils.SELECTED_SERVER.getString("vpn_server_en_title"), CryptoUtils.Base64Decode(vpnServerConfig.replaceAll("\\\\n", "")), blockedAppList, true, true);

        } catch (Exception e) {
            Toast.makeText(context, "Internet or server error.", Toast.LENGTH_LONG).show();
            setFragmentState(VPN_DISCONNECTED, "Not Connected");
        }


    }

    /**
     * Stops the tunnel. When ads must refresh after a connection, the home native ad and the
     * disconnect ads are destroyed so the next connection loads new ones. DisconnectDialog's ad is
     * destroyed only when disconnectNativeAd is set. prepareConnection also calls this before
     * every start.
     */
    private void stopConnection() {
        V2rayController.StopV2ray(context.getApplicationContext());
        if (AdsServicesWrapper.SHOULD_REFRESH_ADS_AFTER_CONNECT) {
            if (MainActivity.homeNativeAd != null) {
                MainActivity.homeNativeAd.destroy(HomeFragmentView.findViewById(R.id.fh_native_ads_holder));
            }
            if (disconnectNativeAd != null) {
                disconnectNativeAd.destroy();
                if (DisconnectDialog.disconnectNativeAd != null) {
                    DisconnectDialog.disconnectNativeAd.destroy();
                }
            }
        }
    }

    @Override
    public void onResume() {
        // Refreshes the header in case the selected server changed while another screen was shown.
        updateServerInfo();
        super.onResume();
    }

    /**
     * Runs on the thread started by the receiver, so UI work is posted through runOnUiThread or
     * done by setFragmentState. With auto-select off, or once a test has finished, it goes
     * straight to the after-connect ads. Otherwise it asks V2rayController for the delay of the
     * connected server, once per connection.
     */
    private void testConnection() {
        try {
            if (ServersUtils.AUTO_SELECT_SERVER_ON_TIMEOUT) {
                if (isConnectionUnderTest)
                    return;

                if (!isConnectionTestFinished) {
                    isConnectionUnderTest = true;
                    setFragmentState(VPN_CONNECTING, "Testing Connection...");
                    V2rayController.getConnectedV2rayServerDelay(context, payload -> {
                        // A cancel that came in during the test discards its result and marks the
                        // test done. stopConnection has already run from the receiver.
                        if (isStopConnectionRequested) {
                            isConnectionUnderTest = false;
                            isConnectionTestFinished = true;
                            return;
                        }
                        // A payload containing "-1" counts as a failed test. The tunnel is stopped
                        // and another server is tried. A null payload or any other value counts as
                        // success and leads to the after-connect ads.
                        if (payload != null && payload.contains("-1")) {
                            stopConnection();
                            changeServerAndReconnect();
                        } else
                            loadAfterConnectAds();
                        isConnectionUnderTest = false;
                        isConnectionTestFinished = true;
                    });
                } else {
                    currentActivity.runOnUiThread(this::loadAfterConnectAds);
                }
            } else {
                currentActivity.runOnUiThread(this::loadAfterConnectAds);
            }
        } catch (Exception e) {
            // Any failure while starting the test drops the tunnel instead of leaving the UI
            // waiting in the testing state, and lets the next connection test again.
            isConnectionUnderTest = false;
            currentActivity.runOnUiThread(() -> {
                Toast.makeText(context, "Could`nt check connection!", Toast.LENGTH_SHORT).show();
                stopConnection();
            });
        }
    }

    /**
     * Picks another server through ServersUtils.ChangeSelectedServer and updates the header now
     * and again 200 ms later. After 1200 ms it runs the full prepareConnection path, network check
     * and consent included. If choosing a server throws, the tunnel stays stopped and the user
     * sees an error toast.
     */
    private void changeServerAndReconnect() {
        try {
            Toast.makeText(context, "Finding Another Server...", Toast.LENGTH_LONG).show();
            setFragmentState(VPN_CONNECTING, "Changing Server..");
            ServersUtils.ChangeSelectedServer();
            updateServerInfo();
            new Handler().postDelayed(this::updateServerInfo, 200);
            new Handler().postDelayed(this::prepareConnection, 1200);
        } catch (Exception e) {
            stopConnection();
            Toast.makeText(context, "Internet or server error.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shows the selected server's English title and a flag. The logo placeholder is set first so a
     * slow remote flag never leaves an old flag showing. Names with no bundled flag load the image
     * from "vpn_server_flag". Errors, such as no server selected yet, are ignored.
     */
    private void updateServerInfo() {
        try {
            tvServerName.setText(ServersUtils.SELECTED_SERVER.getString("vpn_server_en_title"));
            ivServerFlag.setImageResource(R.drawable.ic_logo_effected);
            int flagLocalAddress = getLocalFlagAddress(ServersUtils.SELECTED_SERVER.getString("vpn_server_en_title"));
            if (flagLocalAddress == 44 /*Unknown*/)
                HttpRequestWrapper.LoadImageFromURL(currentActivity, ServersUtils.SELECTED_SERVER.getString("vpn_server_flag"), ivServerFlag);
            else
                ivServerFlag.setImageResource(flagLocalAddress);
        } catch (Exception e) {/*Ignored*/}
    }

    /**
     * VPN_CONNECTION_STATE changes at once on the caller's thread, so taps that come before the
     * posted UI update already see the new state. The views and LAST_VPN_CONNECTION_STATE change
     * inside the runnable. If currentActivity is null, the exception is swallowed and only the
     * static state changes.
     */
    private void setFragmentState(int state, String message) {
        VPN_CONNECTION_STATE = state;
        try {
            currentActivity.runOnUiThread(() -> {
                switch (state) {
                    case VPN_CONNECTING:

                        // Connecting swaps the idle button for the connecting button, spins the
                        // ring and hides the timer, the increase-time control and the share
                        // button.
                        if (LAST_VPN_CONNECTION_STATE != VPN_CONNECTING)
                            LAST_VPN_CONNECTION_STATE = VPN_CONNECTING;
                        ivConnectionRing.setVisibility(View.VISIBLE);
                        btnConnecting.setVisibility(View.VISIBLE);
                        btnConnection.setVisibility(View.INVISIBLE);
                        ivConnectionRing.startAnimation(rotateAnimation);
                        tvStatus.setText("Connecting...");
                        ivStatus.setImageResource(R.drawable.bg_dot_connecting);
                        HomeFragmentView.findViewById(R.id.fh_ll_timing).setVisibility(View.INVISIBLE);
                        HomeFragmentView.findViewById(R.id.increaseTime).setVisibility(View.GONE);
                        HomeFragmentView.findViewById(R.id.fh_btn_share).setVisibility(View.GONE);
                        break;
                    case VPN_CONNECTED:

                        // Both cancel and clearAnimation are needed: the first ends the repeating
                        // animation, and the second detaches it so the ring stops drawing the
                        // rotation before it is hidden.
                        if (rotateAnimation != null) {
                            rotateAnimation.cancel();
                            ivConnectionRing.clearAnimation();
                        }
                        ivConnectionRing.setVisibility(View.INVISIBLE);
                        btnConnecting.setVisibility(View.INVISIBLE);
                        btnConnection.setVisibility(View.VISIBLE);
                        btnConnection.setImageResource(R.drawable.btn_connected);
                        ivStatus.setImageResource(R.drawable.bg_dot_connected);
                        tvStatus.setText("Connected");
                        HomeFragmentView.findViewById(R.id.fh_ll_timing).setVisibility(View.VISIBLE);
                        HomeFragmentView.findViewById(R.id.fh_btn_share).setVisibility(View.GONE);
                        // Work done once per connection: the limit label goes back to normal and,
                        // if a rewarded token exists, the increase-time button and the time dialog
                        // appear. Going disconnected, connecting, connected runs this once. The
                        // later VPN_CONNECTED calls from loadAfterConnectAds on repeated
                        // broadcasts skip it.
                        if (LAST_VPN_CONNECTION_STATE != VPN_CONNECTED) {
                            LAST_VPN_CONNECTION_STATE = VPN_CONNECTED;
                            tvTimerLimit.setText(ServersUtils.NORMAL_CONNECTION_TIME_LIMIT);
                            try {
                                if (rewardedInterstitialAdsToken != null) {
                                    currentActivity.runOnUiThread(() -> HomeFragmentView.findViewById(R.id.increaseTime).setVisibility(View.VISIBLE));
                                    new ConnectionTimeDialog(currentActivity, () -> {
                                        currentActivity.runOnUiThread(() -> tvTimerLimit.setText(ServersUtils.SUPER_CONNECTION_TIME_LIMIT));
                                    });
                                }
                            } catch (Exception e) {
                                android.util.Log.e("ConnectionTimeDialog", e.toString());
                            }
                        }
                        break;
                    // Disconnected restores the idle button and hides the ring, timer and extras.
                    case VPN_DISCONNECTED:

                        if (rotateAnimation != null) {
                            rotateAnimation.cancel();
                            ivConnectionRing.clearAnimation();
                        }
                        ivConnectionRing.setVisibility(View.INVISIBLE);
                        btnConnecting.setVisibility(View.INVISIBLE);
                        btnConnection.setVisibility(View.VISIBLE);
                        btnConnection.setImageResource(R.drawable.btn_disconnected);
                        ivStatus.setImageResource(R.drawable.bg_dot_disconnected);
                        tvStatus.setText("Not Connected");
                        HomeFragmentView.findViewById(R.id.fh_ll_timing).setVisibility(View.INVISIBLE);
                        HomeFragmentView.findViewById(R.id.increaseTime).setVisibility(View.GONE);
                        HomeFragmentView.findViewById(R.id.fh_btn_share).setVisibility(View.GONE);
                        // Only a real switch into disconnected clears the test and ad flags, so
                        // the next connection tests the server and runs the after-connect ads
                        // again.
                        if (LAST_VPN_CONNECTION_STATE != VPN_DISCONNECTED) {
                            LAST_VPN_CONNECTION_STATE = VPN_DISCONNECTED;
                            isAfterConnectAdsLoaded = false;
                            isConnectionTestFinished = false;
                        }
                        break;
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Settles the connected state behind the after-connect ads. If they have already run, the
     * state is set at once. If a flow is already pending, nothing happens and that flow sets the
     * state later. Every path, including errors, ends with isAfterConnectAdsLoaded true and the
     * connected state, so ads never keep the screen from showing connected.
     */
    private void loadAfterConnectAds() {
        if (isAfterConnectAdsLoaded) {
            setFragmentState(VPN_CONNECTED, "Connection Secure");
            return;
        }
        if (!isAfterConnectAdsOnRun) {
            android.util.Log.e("loadAfterConnectAds", "step 1");
            isAfterConnectAdsOnRun = true;
            try {
                if (AppConfigs.APP_DATA.getString("adcotype").equals("admob")) {
                    // A new AdMob native ad is requested when ads must refresh after connecting,
                    // or when none has loaded yet. Otherwise the loaded one is kept.
                    if (AdsServicesWrapper.SHOULD_REFRESH_ADS_AFTER_CONNECT || MainActivity.homeNativeAd == null || !MainActivity.homeNativeAd.isLoadSuccess) {
                        MainActivity.homeNativeAd = new AdmobNativeAds(currentActivity, context, "home_native_ads", true, (isLoaded, AfterConnectHomeNativeAd) -> {
                            if (isLoaded)
                                MainActivity.homeNativeAd.populateUnifiedNativeAdView(AfterConnectHomeNativeAd, HomeFragmentView.findViewById(R.id.fh_native_ads_holder));
                        });
                    }
                    // The disconnect dialog shares the home native ad, and its ad is set only when
                    // that ad has already loaded.
                    disconnectNativeAd = MainActivity.homeNativeAd;
                    if (MainActivity.homeNativeAd != null && MainActivity.homeNativeAd.isLoadSuccess) {
                        DisconnectDialog.disconnectNativeAd = MainActivity.homeNativeAd.nativeAd;
                    }
                    // A failed load settles the state at once. A shown ad settles it only when
                    // onInterstitialAdShowDone fires, so the screen stays on testing or connecting
                    // while the ad is up.
                    new AdmobInterstitialAds(context, currentActivity, "main_after_connect", false, new AdmobInterstitialAds.InterstitialAdListener() {
                        @Override
                        public void onInterstitialAdLoaded(boolean isLoadSuccess, InterstitialAd MainAfterConnectInterstitial) {
                            if (isLoadSuccess) {
                                MainAfterConnectInterstitial.show(currentActivity);
                            } else {
                                isAfterConnectAdsOnRun = false;
                                isAfterConnectAdsLoaded = true;
                                setFragmentState(VPN_CONNECTED, "Connection Secure");
                            }
                        }

                        @Override
                        public void onInterstitialAdShowDone() {
                            isAfterConnectAdsOnRun = false;
                            isAfterConnectAdsLoaded = true;
                            setFragmentState(VPN_CONNECTED, "Connection Secure");
                        }
                    });
                } else if (AppConfigs.APP_DATA.getString("adcotype").equals("appodeal")) {
                    // The native and interstitial steps are independent. A missing main native
                    // placement skips only the native ad, and the interstitial below still runs.
                    if (AppConfigs.APP_DATA.getString("appodeal_native_main").length() > 1) {


                        try {
                            Appodeal.setAutoCache(Appodeal.NATIVE, AppConfigs.APP_DATA.getBoolean("appodeal_native_autocash"));
                        } catch (Exception e) {
                            Appodeal.setAutoCache(Appodeal.NATIVE, false);
                        }

                        // Caching starts 100 ms after initialization reports finished, in the same
                        // way as the native setup done when the screen is built.
                        Appodeal.initialize(context, AppConfigs.APP_DATA.getString("appodeal_appid"), Appodeal.NATIVE, new ApdInitializationCallback() {
                            @Override
                            public void onInitializationFinished(@Nullable List<ApdInitializationError> list) {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        Appodeal.cache(currentActivity, Appodeal.NATIVE);
                                    }
                                }, 100);
                            }
                        });

                        NativeAdViewContentStream nativeAdView = HomeFragmentView.findViewById(R.id.native_ad_view_content_stream);
                        Appodeal.setNativeCallbacks(new NativeCallbacks() {
                            @Override
                            public void onNativeLoaded() {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        List<NativeAd> nativeAds = Appodeal.getNativeAds(1);
                                        if (nativeAds.isEmpty())
                                            return;
                                        mNativeAd = nativeAds.get(0);
                                        nativeAdView.setNativeAd(mNativeAd);
                                    }
                                }, 100);
                            }

                            @Override
                            public void onNativeFailedToLoad() {

                            }

                            @Override
                            public void onNativeShown(@NonNull NativeAd nativeAd) {

                            }

                            @Override
                            public void onNativeShowFailed(@NonNull NativeAd nativeAd) {

                            }

                            @Override
                            public void onNativeClicked(@NonNull NativeAd nativeAd) {

                            }

                            @Override
                            public void onNativeExpired() {

                            }
                        });
                    }

                    // A placement of length 0 or 1 skips the interstitial and settles the
                    // connected state in the else branch.
                    final String placement = AppConfigs.APP_DATA.getString("appodeal_full_ac");
                    if (placement.length() > 1) {
                        final boolean[] isWaiting = {true};

                        if (!Appodeal.isInitialized(Appodeal.NATIVE) && !Appodeal.isInitialized(Appodeal.INTERSTITIAL)) {
                            Appodeal.setTesting(false);
                            Appodeal.setLogLevel(Log.LogLevel.verbose);
                            Appodeal.updateGDPRUserConsent(GDPRUserConsent.Personalized);
                        }

                        try {
                            Appodeal.setAutoCache(Appodeal.INTERSTITIAL, AppConfigs.APP_DATA.getBoolean("appodeal_full_autocash"));
                        } catch (Exception e) {
                            Appodeal.setAutoCache(Appodeal.INTERSTITIAL, false);
                        }

                        if (Appodeal.isLoaded(Appodeal.INTERSTITIAL)) {
                            Appodeal.show(currentActivity, Appodeal.INTERSTITIAL, placement);
                        } else {
                            Appodeal.initialize(context, AppConfigs.APP_DATA.getString("appodeal_appid"), Appodeal.INTERSTITIAL, new ApdInitializationCallback() {
                                @Override
                                public void onInitializationFinished(@Nullable List<ApdInitializationError> list) {
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            Appodeal.cache(currentActivity, Appodeal.INTERSTITIAL);
                                        }
                                    }, 100);
                                }
                            });

                            Handler handler = new Handler();
                            // Same polling as for the server list: with the default 15000 ms,
                            // twelve checks run at 3 s through 14 s, and the first one that finds
                            // an ad while still waiting shows it.
                            for (int i = 3; i < appodealWaitTime / 1000; i++) {
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (Appodeal.isLoaded(Appodeal.INTERSTITIAL))
                                            if (isWaiting[0]) {
                                                isWaiting[0] = false;
                                                Appodeal.show(currentActivity, Appodeal.INTERSTITIAL, placement);
                                            }
                                    }
                                }, i * 1000);
                            }
                        }

                        Appodeal.setInterstitialCallbacks(new InterstitialCallbacks() {
                            @Override
                            public void onInterstitialLoaded(boolean b) {
                                // Acts only on the first load while still waiting, and only if the
                                // after-connect flow has not already ended. After 500 ms it shows
                                // the ad, or settles the state if the ad is no longer loaded.
                                if (isWaiting[0]) {
                                    isWaiting[0] = false;
                                    if (isAfterConnectAdsOnRun) {
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (Appodeal.isLoaded(Appodeal.INTERSTITIAL))
                                                    Appodeal.show(currentActivity, Appodeal.INTERSTITIAL, placement);
                                                else {
                                                    isAfterConnectAdsOnRun = false;
                                                    isAfterConnectAdsLoaded = true;
                                                    setFragmentState(VPN_CONNECTED, "Connection Secure");
                                                }
                                            }
                                        }, 500);
                                    }
                                }
                            }

                            @Override
                            public void onInterstitialFailedToLoad() {
                                if (isWaiting[0]) {
                                    isWaiting[0] = false;
                                    isAfterConnectAdsOnRun = false;
                                    isAfterConnectAdsLoaded = true;
                                    setFragmentState(VPN_CONNECTED, "Connection Secure");
                                }
                            }

                            // The state becomes connected when the ad appears, not when it closes,
                            // so the screen behind the ad is already up to date.
                            @Override
                            public void onInterstitialShown() {
                                isWaiting[0] = false;
                                isAfterConnectAdsOnRun = false;
                                isAfterConnectAdsLoaded = true;
                                setFragmentState(VPN_CONNECTED, "Connection Secure");
                            }

                            @Override
                            public void onInterstitialShowFailed() {

                            }

                            @Override
                            public void onInterstitialClicked() {

                            }

                            @Override
                            public void onInterstitialClosed() {

                            }

                            @Override
                            public void onInterstitialExpired() {

                            }
                        });

                        // After appodealWaitTime, an ad that never arrived no longer holds things
                        // up: the state is settled without it.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (isWaiting[0]) {
                                    isWaiting[0] = false;
                                    isAfterConnectAdsOnRun = false;
                                    isAfterConnectAdsLoaded = true;
                                    setFragmentState(VPN_CONNECTED, "Connection Secure");
                                }
                            }
                        }, appodealWaitTime);

                    } else {
                        isAfterConnectAdsOnRun = false;
                        isAfterConnectAdsLoaded = true;
                        setFragmentState(VPN_CONNECTED, "Connection Secure");
                    }
                } else {
                    isAfterConnectAdsOnRun = false;
                    isAfterConnectAdsLoaded = true;
                    setFragmentState(VPN_CONNECTED, "Connection Secure");
                }
            } catch (Exception e) {
                isAfterConnectAdsOnRun = false;
                isAfterConnectAdsLoaded = true;
                setFragmentState(VPN_CONNECTED, "Connection Secure");
            }

        }
    }

    /**
     * The disconnect flow shows the progress dialog, refreshes the home native ad if needed, then
     * shows an interstitial and ends in a DisconnectDialog whose confirm calls stopConnection. The
     * tunnel is never stopped without that confirmation.
     */
    private void loadBeforeDisconnectAds() {
        processDialog.show();
        // Same rule as after connecting: a new AdMob native ad is requested only when ads must
        // refresh or none has loaded.
        if (AdsServicesWrapper.SHOULD_REFRESH_ADS_AFTER_CONNECT || MainActivity.homeNativeAd == null || !MainActivity.homeNativeAd.isLoadSuccess) {
            MainActivity.homeNativeAd = new AdmobNativeAds(currentActivity, context, "home_native_ads", true, (isLoaded, disconnectDialogNativeAds) -> {
                if (isLoaded) {
                    MainActivity.homeNativeAd.populateUnifiedNativeAdView(disconnectDialogNativeAds, HomeFragmentView.findViewById(R.id.fh_native_ads_holder));
                }
            });
        }
        try {
            if (AppConfigs.APP_DATA.getString("adcotype").equals("admob")) {

                // The confirmation appears either when the ad fails to load or after a loaded ad
                // has finished showing.
                new AdmobInterstitialAds(context, currentActivity, "main_before_disconnect", false, new AdmobInterstitialAds.InterstitialAdListener() {
                    @Override
                    public void onInterstitialAdLoaded(boolean isLoadSuccess, InterstitialAd beforeDisconnectInterstitialAd) {
                        processDialog.dismiss();
                        if (isLoadSuccess) {
                            beforeDisconnectInterstitialAd.show(currentActivity);
                        } else {
                            new DisconnectDialog(currentActivity, () -> stopConnection());
                        }
                    }

                    @Override
                    public void onInterstitialAdShowDone() {
                        processDialog.dismiss();
                        new DisconnectDialog(currentActivity, () -> stopConnection());
                    }
                });
            } else if (AppConfigs.APP_DATA.getString("adcotype").equals("appodeal")) {
                // Uses the disconnect placement "appodeal_full_dc". Length 0 or 1 goes straight to
                // the confirmation dialog.
                final String placement = AppConfigs.APP_DATA.getString("appodeal_full_dc");
                if (placement.length() > 1) {
                    if (!Appodeal.isInitialized(Appodeal.NATIVE) && !Appodeal.isInitialized(Appodeal.INTERSTITIAL)) {
                        Appodeal.setTesting(false);
                        Appodeal.setLogLevel(Log.LogLevel.verbose);
                        Appodeal.updateGDPRUserConsent(GDPRUserConsent.Personalized);
                    }

                    final boolean[] isWaiting = {true};
                    // Auto-caching is forced off here whatever APP_DATA says, unlike the other two
                    // flows, which read it from config.
                    Appodeal.setAutoCache(Appodeal.INTERSTITIAL, false);

                    if (Appodeal.isLoaded(Appodeal.INTERSTITIAL)) {
                        Appodeal.show(currentActivity, Appodeal.INTERSTITIAL, placement);
                    } else {
                        Appodeal.initialize(context, AppConfigs.APP_DATA.getString("appodeal_appid"), Appodeal.INTERSTITIAL, new ApdInitializationCallback() {
                            @Override
                            public void onInitializationFinished(@Nullable List<ApdInitializationError> list) {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        Appodeal.cache(currentActivity, Appodeal.INTERSTITIAL);
                                    }
                                }, 100);
                            }
                        });

                        Handler handler = new Handler();
                        // Same polling window as the other flows, based on appodealWaitTime.
                        for (int i = 3; i < appodealWaitTime / 1000; i++) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (Appodeal.isLoaded(Appodeal.INTERSTITIAL))
                                        if (isWaiting[0]) {
                                            isWaiting[0] = false;
                                            Appodeal.show(currentActivity, Appodeal.INTERSTITIAL, placement);
                                        }
                                }
                            }, i * 1000);
                        }
                    }

                    Appodeal.setInterstitialCallbacks(new InterstitialCallbacks() {
                        @Override
                        public void onInterstitialLoaded(boolean b) {
                            // Only the first load while still waiting acts. After 500 ms the ad is
                            // shown, or, if it is gone, the confirmation appears at once.
                            if (isWaiting[0]) {
                                isWaiting[0] = false;
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (Appodeal.isLoaded(Appodeal.INTERSTITIAL))
                                            Appodeal.show(currentActivity, Appodeal.INTERSTITIAL, placement);
                                        else {
                                            processDialog.dismiss();
                                            new DisconnectDialog(currentActivity, () -> stopConnection());
                                        }
                                    }
                                }, 500);
                            }
                        }

                        @Override
                        public void onInterstitialFailedToLoad() {
                            if (isWaiting[0]) {
                                isWaiting[0] = false;
                                processDialog.dismiss();
                                new DisconnectDialog(currentActivity, () -> stopConnection());
                            }
                        }

                        // The confirmation opens as soon as the ad is shown, so it is waiting
                        // under the ad when the user closes it.
                        @Override
                        public void onInterstitialShown() {
                            isWaiting[0] = false;
                            processDialog.dismiss();
                            new DisconnectDialog(currentActivity, () -> stopConnection());
                        }

                        @Override
                        public void onInterstitialShowFailed() {

                        }

                        @Override
                        public void onInterstitialClicked() {

                        }

                        @Override
                        public void onInterstitialClosed() {

                        }

                        @Override
                        public void onInterstitialExpired() {

                        }
                    });

                    // If no ad event has come in by appodealWaitTime, the dialog closes and the
                    // confirmation appears without an ad.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isWaiting[0]) {
                                isWaiting[0] = false;
                                processDialog.dismiss();
                                new DisconnectDialog(currentActivity, () -> stopConnection());
                            }
                        }
                    }, appodealWaitTime);

                } else {
                    processDialog.dismiss();

                    new DisconnectDialog(currentActivity, this::stopConnection);
                }
            } else {
                processDialog.dismiss();
                new DisconnectDialog(currentActivity, this::stopConnection);
            }
        } catch (Exception e) {
            // Any config or SDK exception still lets the user confirm and disconnect.
            processDialog.dismiss();
            new DisconnectDialog(currentActivity, this::stopConnection);
        }

    }

    @Override
    public void onDestroy() {
        // Pairs with the registerReceiver call in initVariables on the same activity. The native
        // ads are destroyed afterwards so their views are released.
        currentActivity.unregisterReceiver(mainBroadcastReceiver);
        if (MainActivity.homeNativeAd != null) {
            MainActivity.homeNativeAd.destroy(HomeFragmentView.findViewById(R.id.fh_native_ads_holder));
        }
        if (disconnectNativeAd != null) {
            disconnectNativeAd.destroy();
            if (DisconnectDialog.disconnectNativeAd != null) {
                DisconnectDialog.disconnectNativeAd.destroy();
            }
        }
        super.onDestroy();
    }

    /**
     * Maps a server name to a bundled flag drawable by substring, checking countries in a fixed
     * order, and the first match wins. "United States - New York" gives R.drawable.us. "Netherland
     * 2" and "Netherlands" both give nl. A name with no match returns 44, which updateServerInfo
     * checks for before loading the flag from its URL.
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
        return 44;
    }
}
