/*
 * Shows an about screen whose back arrow and three link rows handle navigation and outside
 * viewing. onCreateView inflates the layout and then wires every click handler through
 * initVariables. The activity held in MainApplication.currentActivity serves as the navigation
 * listener. Each link row reads a URL string from AppConfigs.APP_DATA at click time and hands it
 * to whatever app handles ACTION_VIEW.
 */
package com.obverio.team.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.obverio.team.MainApplication;
import com.obverio.team.R;
import com.obverio.team.interfaces.ChangeFragmentListener;
import com.obverio.team.utils.AppConfigs;

public class AboutUsFragment extends Fragment {

    public static final String FRAGMENT_NAME = "AboutUsFragment";
    private ChangeFragmentListener changeFragmentListener;
    private View AboutUsFragmentView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AboutUsFragmentView = inflater.inflate(R.layout.fragment_about_us, container, false);
        this.initVariables();
        return AboutUsFragmentView;
    }

    private void initVariables() {
        // The cast assumes the current activity implements ChangeFragmentListener; any other
        // activity makes this throw ClassCastException while the view is being created.
        changeFragmentListener = (ChangeFragmentListener) MainApplication.currentActivity;
        AboutUsFragmentView.findViewById(R.id.arrow_back).setOnClickListener(view -> {
            changeFragmentListener.backFragment();
        });
        AboutUsFragmentView.findViewById(R.id.fau_telegram_channel).setOnClickListener(view -> {
            try {
                // The URL is read on each click, so a value placed in APP_DATA after the view was
                // built is still used; a missing key throws JSONException and lands in the catch
                // below.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfigs.APP_DATA.getString("telegram_channel")));
                startActivity(browserIntent);
            }catch (Exception e){
                // A missing key and the lack of any app able to open the link both end here, so
                // the user sees the same toast either way and the cause goes only to the log.
                Toast.makeText(MainApplication.context, "not ready right now!", Toast.LENGTH_SHORT).show();
                Log.e("Exception", e.toString());
            }
        });
        AboutUsFragmentView.findViewById(R.id.fau_telegram_support).setOnClickListener(view -> {
            try {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfigs.APP_DATA.getString("telegram_support")));
                startActivity(browserIntent);
            }catch (Exception e){
                Toast.makeText(MainApplication.context, "not ready right now!", Toast.LENGTH_SHORT).show();
                Log.e("Exception", e.toString());
            }
        });

        AboutUsFragmentView.findViewById(R.id.fau_website).setOnClickListener(view -> {
            try {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfigs.APP_DATA.getString("website_url")));
                startActivity(browserIntent);
            }catch (Exception e){
                Toast.makeText(MainApplication.context, "not ready right now!", Toast.LENGTH_SHORT).show();
                Log.e("Exception", e.toString());
            }
        });
    }

}
