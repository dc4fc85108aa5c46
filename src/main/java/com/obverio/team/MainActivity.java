/*
 * Hosts the app's fragments in one container and decides, after app data loads, which ads to
 * preload and when to show the home screen. onCreate calls initVariables, which uses saved data or
 * fetches new data, and then hands control to onApiJobFinished. That method loads interstitial and
 * native ads according to the config and the user's country, then reaches loadHomeFragment, which
 * adds HomeFragment as the main fragment after a delay. Back presses pop the back stack until the
 * main fragment is on top, then open the exit dialog or a rating prompt. onDestroy counts app
 * closes in shared preferences and sets the flag that lets the next back press at the main
 * fragment show that prompt.
 */
package com.obverio.team;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.obverio.lib.v2ray.V2rayController;
import com.obverio.lib.v2ray.utils.AppConfigs;
import com.obverio.team.ads.AdsServicesWrapper;
import com.obverio.team.ads.admob.AdmobInterstitialAds;
import com.obverio.team.ads.admob.AdmobNativeAds;
import com.obverio.team.api.ApiJobHandler;
import com.obverio.team.dialogs.ExitDialog;
import com.obverio.team.fragments.HomeFragment;
import com.obverio.team.fragments.LogFragment;
import com.obverio.team.interfaces.ChangeFragmentListener;

import java.util.Objects;

public class MainActivity extends AppCompatActivity implements ChangeFragmentListener
{
    /**
     * Static so other classes can read the preloaded interstitial; the listener in
     * onApiJobFinished sets it, or nulls it when loading failed.
     */
    public static InterstitialAd MainBeforeConnectInterstitial;

    /**
     * Stays null when the country rule in onApiJobFinished skips native ads.
     */
    public static AdmobNativeAds homeNativeAd;
    private FragmentManager fragmentManager;

    /**
     * Tag of the root fragment; backFragment compares the top back-stack entry's name with it to
     * choose between popping and offering to exit. It stays empty until changeFragment is called
     * with isMainFragment true.
     */
    private String MainFragmentName = "";

    /**
     * Adds newFragment to the container and records it on the back stack under its tag, so
     * backFragment can pop it later. Does nothing before initVariables has set fragmentManager.
     */
    @Override
    public void changeFragment(Fragment fragmentToHide, Fragment newFragment, String newFragmentTransactionTag, boolean isMainFragment)
    {
        if (fragmentManager!=null)
        {
            if (isMainFragment)
                MainFragmentName = newFragmentTransactionTag;


            // add stacks the new view over the old one in the same container, so the old fragment
            // is hidden rather than removed and keeps its state for when it is popped back.
            if (fragmentToHide!=null)
            {
                fragmentManager.beginTransaction().add(R.id.am_fragment_container, newFragment, newFragmentTransactionTag).addToBackStack(newFragmentTransactionTag).hide(fragmentToHide).commit();
            }

            else
                fragmentManager.beginTransaction().add(R.id.am_fragment_container, newFragment, newFragmentTransactionTag).addToBackStack(newFragmentTransactionTag).commit();
        }
    }

    /**
     * Pops one entry unless the top entry is the main fragment. At the main fragment, or with an
     * empty back stack, it opens ExitDialog, except that while V2Ray is connected and the
     * "showcomment" flag is set it shows the rating prompt instead.
     */
    @Override
    public void backFragment()
    {
        if (fragmentManager!=null)
        {
            if (fragmentManager.getBackStackEntryCount() > 0)
            {
                if (!Objects.equals(fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getName(), MainFragmentName))
                    fragmentManager.popBackStackImmediate();

                else
                {
                    if(AppConfigs.V2RAY_STATE == AppConfigs.V2RAY_STATES.V2RAY_CONNECTED)
                    {


                        // onDestroy sets this flag after enough app closes; showDialogComment
                        // clears it again.
                        boolean showComment = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("showcomment",false);
                        if(showComment) {

                            showDialogComment();

                        }
                        else {

                            new ExitDialog(this);
                        }
                    }

                    else {

                        new ExitDialog(this);
                    }


                }
            }

            else
                new ExitDialog(this);
        }
    }
    /**
     * Shows a rating prompt the user cannot cancel. It first clears "showcomment" and resets
     * "com_counter" to 0, so onDestroy starts counting closes again; each button records the
     * choice in "com_mode".
     */
    public void showDialogComment()
    {
        //Make Show to false
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        // commit writes synchronously, so the flag is already off before the dialog appears.
        editor.putBoolean("showcomment", false);
        editor.commit();

        // This editor is also captured by both button listeners, which add their values to it and
        // apply them later.
        SharedPreferences.Editor sp = PreferenceManager.getDefaultSharedPreferences(this).edit();
        sp.putInt("com_counter", 0);
        sp.apply();
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_com);
        dialog.setTitle("");
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        Button btncommentrate = dialog.findViewById(R.id.btncommentrate);
        Button btncommentlater = dialog.findViewById(R.id.btncommentlater);
        // A count of 3 means three earlier "later" clicks; one more click makes it 4, which
        // onDestroy treats as never prompt again (>= 4), so the label says so.
        if (PreferenceManager.getDefaultSharedPreferences(this).getInt("clickednocount", 0) == 3) {

            btncommentlater.setText("Don't show again");
        } else {

            btncommentlater.setText("Maybe Later");
        }
        dialog.setCancelable(false);
        btncommentlater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "clickedno" keeps onDestroy counting closes toward the next prompt.
                sp.putString("com_mode", "clickedno");
                sp.putInt("clickednocount", PreferenceManager.getDefaultSharedPreferences(MainActivity.this).getInt("clickednocount", 0) + 1);
                sp.apply();


                dialog.dismiss();



            }
        });
        btncommentrate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "yesclicked" makes onDestroy stop counting for good.
                sp.putString("com_mode", "yesclicked");
                sp.apply();


                try {

                    // First try the Play Store app with a launch=false query parameter.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://details?id=secure.stable.free.vpn").buildUpon().appendQueryParameter("launch", "false").build());
                    intent.setPackage("com.android.vending");
                    MainActivity.this.startActivity(intent);



                } catch (Exception e) {

                    // Fallbacks in order: the same store link without the parameter, opened in a
                    // new document and task and limited to the Play Store app; then the same
                    // intent with no package restriction; then the store web page in a browser.
                    Uri uri = Uri.parse("market://details?id=secure.stable.free.vpn");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                            Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                            Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    try {
                        intent.setPackage("com.android.vending");
                        MainActivity.this.startActivity(intent);
                        Toast.makeText(MainActivity.this, "Please rate us!", Toast.LENGTH_LONG).show();
                    } catch (Exception e2) {

                        try {
                            MainActivity.this.startActivity(intent);
                            Toast.makeText(MainActivity.this, "Please rate us!", Toast.LENGTH_LONG).show();

                        } catch (Exception e3) {

                            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                            browserIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=secure.stable.free.vpn"));
                            browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            MainActivity.this.startActivity(browserIntent);
                            Toast.makeText(MainActivity.this, "Please rate us!", Toast.LENGTH_LONG).show();

                        }
                    }


                }

                dialog.dismiss();



            }
        });
        dialog.show();
    }
    /**
     * When HomeFragment is on top and its drawer is open, back only closes the drawer; otherwise
     * backFragment handles it. With an empty back stack, getBackStackEntryAt(-1) throws, and the
     * catch closes the activity.
     */
    @Override
    public void onBackPressed()
    {
        try
        {
            // The first else belongs to the drawer check and the second to the HomeFragment check.
            if (Objects.equals(fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getName(), "HomeFragment"))
                if(HomeFragment.drawer!=null && HomeFragment.drawer.isDrawerOpen(Gravity.LEFT))
                    HomeFragment.drawer.closeDrawer(Gravity.LEFT);

                else
                    backFragment();


            else
                backFragment();
        }

        catch (Exception e)
        {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Kept in a static field so other code can reach the foreground activity.
        MainApplication.currentActivity=MainActivity.this;
        setContentView(R.layout.activity_main);
        initVariables();
    }

    /**
     * Picks the source of app data before any fragment is shown; every branch ends in
     * onApiJobFinished.
     */
    private void initVariables()
    {
        fragmentManager = getSupportFragmentManager();

        ApiJobHandler.setConstructors(this);
        LogFragment.setLog("APP_OPEN", "---------");

        ApiJobHandler.readAppAddress(this);


        // Started from the disconnect button: HomeFragment's connection state is set to 101 and
        // saved data is used instead of a new request.
        if(getIntent().getAction().equals("FROM_DISCONNECT_BTN"))
        {
            HomeFragment.VPN_CONNECTION_STATE=101;
            ApiJobHandler.getAppDataFromSave(this,this, this::onApiJobFinished);

        }


        else
        {
            // While V2Ray is connected, the saved data is reused rather than fetched again.
            if(V2rayController.getConnectionState() == AppConfigs.V2RAY_STATES.V2RAY_CONNECTED)
            {
                ApiJobHandler.getAppDataFromSave(this,this, this::onApiJobFinished);
            }

            else
            {
                ApiJobHandler.getAppData(this, this, "", this::onApiJobFinished);
            }
        }


    }

    /**
     * Ads load only when "adcotype" is "admob"; any other value, or an exception such as a missing
     * key, goes straight to loadHomeFragment. Each ad type is skipped only when its foreign-only
     * flag is set, the country is "iran" and no VPN is active. For example, with the flag on,
     * country "Iran" and no VPN, the condition is false and no ad is requested.
     */
    private void onApiJobFinished()
    {
        try
        {
            if(com.obverio.team.utils.AppConfigs.APP_DATA.getString("adcotype").equals("admob"))
            {
                //Before Connect Interstitial Ad
                if(!AdsServicesWrapper.splashOnlyForeignAds || !com.obverio.team.utils.AppConfigs.USER_COUNTRY.equalsIgnoreCase("iran") || isVpnConnected())
                {
                    new AdmobInterstitialAds(this, this, "main_before_connect", false, new AdmobInterstitialAds.InterstitialAdListener()
                    {
                        @Override
                        public void onInterstitialAdLoaded(boolean loaded, InterstitialAd ad)
                        {
                            if(loaded)
                                MainBeforeConnectInterstitial=ad;

                            else
                                MainBeforeConnectInterstitial=null;
                        }

                        @Override
                        public void onInterstitialAdShowDone()
                        {

                        }
                    });
                }


                //native ads
                if(!AdsServicesWrapper.nativeOnlyForeignAds || !com.obverio.team.utils.AppConfigs.USER_COUNTRY.equalsIgnoreCase("iran") || isVpnConnected())
                {
                    // The listener ignores the loaded views; the object is kept in the static
                    // field for later use.
                    homeNativeAd = new AdmobNativeAds(this, this, "home_native_ads", true, (nativeView, adView) -> {//nothing
                    });
                }


                //splash interstitial

                if(AdsServicesWrapper.splashOnlyForeignAds && com.obverio.team.utils.AppConfigs.USER_COUNTRY.equalsIgnoreCase("iran") && !isVpnConnected())
                    loadHomeFragment();

                else
                {
                    new AdmobInterstitialAds(this, this, "after_splash_ads", true, new AdmobInterstitialAds.InterstitialAdListener()
                    {
                        @Override
                        public void onInterstitialAdLoaded(boolean loaded, InterstitialAd ad)
                        {
                            if(loaded)
                                ad.show(MainActivity.this);

                            else
                                loadHomeFragment();
                        }

                        @Override
                        public void onInterstitialAdShowDone()
                        {
                            loadHomeFragment();
                        }
                    });
                }
            }

            else
                loadHomeFragment();
        }

        catch (Exception e)
        {
            loadHomeFragment();
        }
    }

    /**
     * Adds HomeFragment with nothing to hide and marks it as main, so "HomeFragment" becomes
     * MainFragmentName. The add runs after APPLICATION_LOAD_TIME milliseconds; if it throws, it is
     * retried with the same delay until the activity is destroyed.
     */
    private void loadHomeFragment()
    {
        // A Handler built with no arguments posts to the current thread's looper, which is the
        // main thread here.
        new Handler().postDelayed(() ->
        {
            try
            {
                changeFragment(null, new HomeFragment(), "HomeFragment", true);
            }

            catch (Exception e)
            {
                if (!isDestroyed())
                    loadHomeFragment(); // retry so the home fragment is shown once this activity can commit again
            }

        }, com.obverio.team.utils.AppConfigs.APPLICATION_LOAD_TIME);
    }

    /**
     * Counts app closes toward the rating prompt. With a step of 5 and no stored counter (read as
     * 1), four closes raise the counter to 2, 3, 4 and 5, and the fifth close sets "showcomment".
     * After the prompt resets the counter to 0, six closes pass before the next one.
     */
    @Override
    protected void onDestroy()
    {
        // Used when the app data has no value for the step or the value does not parse.
        int googleAppStoreShowStep = 5;

        try
        {
            googleAppStoreShowStep = Integer.parseInt(com.obverio.team.utils.AppConfigs.APP_DATA.getString("google_review_show_steps")); //number of app closes before the review prompt, defaults to 5

        } catch (Exception e) {
        }


            // The prompt stays off for good once the user chose to rate or clicked "later" four
            // times.
            if(PreferenceManager.getDefaultSharedPreferences(this).getString("com_mode", "s").equals ("yesclicked")|| PreferenceManager.getDefaultSharedPreferences(this).getInt("clickednocount", 0) >=4)
            {
                //Do not Show Comment Pick
            }
            else {

                if (PreferenceManager.getDefaultSharedPreferences(this).getString("com_mode","s").equals ("clickedno"))
                {
                     // The test is equality: once the counter reaches the step, each further close
                     // sets the flag again without moving the counter.
                     if (PreferenceManager.getDefaultSharedPreferences(this).getInt("com_counter", 1) == googleAppStoreShowStep) {
                         //Ok it's time to show comment
                         //Set show to True
                         SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
                         editor.putBoolean("showcomment", true);
                         editor.commit();

                     }
                     else
                     {
                         SharedPreferences.Editor sp = PreferenceManager.getDefaultSharedPreferences(this).edit();
                         sp.putInt("com_counter", PreferenceManager.getDefaultSharedPreferences(this).getInt("com_counter", 1) + 1);
                         sp.apply();
                     }

                }
                else if (PreferenceManager.getDefaultSharedPreferences(this).getString("com_mode","s").equals ("s"))
                {
                    if (PreferenceManager.getDefaultSharedPreferences(this).getInt("com_counter", 1) == googleAppStoreShowStep) {
                        //Ok it's time to show comment
                        //Set show to True
                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
                        editor.putBoolean("showcomment", true);
                        editor.commit();

                    }
                    else
                    {
                        SharedPreferences.Editor sp = PreferenceManager.getDefaultSharedPreferences(this).edit();
                        sp.putInt("com_counter", PreferenceManager.getDefaultSharedPreferences(this).getInt("com_counter", 1) + 1);
                        sp.apply();
                    }


                }

            }

        super.onDestroy();
    }

    /**
     * Goes through every network the ConnectivityManager reports and returns true if any of them
     * has VPN transport; networks with null capabilities are skipped. It reads
     * MainApplication.context, so MainApplication.onCreate must have run first.
     */
    public static boolean isVpnConnected()
    {
        boolean isVPN = false;

        ConnectivityManager cm = (ConnectivityManager) MainApplication.context.getSystemService(CONNECTIVITY_SERVICE);
        Network[] allNetworks = cm.getAllNetworks();
        for (Network network : allNetworks)
        {
            NetworkCapabilities networkCapabilities = cm.getNetworkCapabilities(network);
            if (networkCapabilities != null && networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN))
                isVPN = true;
        }

        return isVPN;
    }
}
