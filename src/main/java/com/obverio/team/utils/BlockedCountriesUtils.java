/*
 * Decides whether the user's country is on a remotely supplied block list and reports the answer
 * once through BlockedCountryQueryListener. The constructor checks the enable flag. When
 * AppConfigs.USER_COUNTRY holds fewer than two characters, it first looks the country up through
 * NetworkUtils. It then hands off to checkUserCountry, which compares the country with the list
 * and, on a match, shows a blocking dialog before reporting true. Every failure path, including a
 * failed lookup or a JSON error, reports false.
 */
package com.obverio.team.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obverio.team.R;
import com.obverio.team.api.ApiJobHandler;
import com.obverio.team.fragments.LogFragment;
import com.obverio.team.network.NetworkUtils;

import org.json.JSONObject;

public class BlockedCountriesUtils {

    public interface BlockedCountryQueryListener {
        void OnBlockedCountryQueryResult(boolean userCountryIsBlocked);
    }

    public BlockedCountriesUtils(Activity mainActivity, JSONObject data, BlockedCountryQueryListener blockedQueryFeedback) {
        try {
            if (data.getString("blocked_countries_enabled").equals("true")) {
                // The default "U" has one character, so the country is looked up on first use. A
                // two-letter code already stored skips the network call.
                if (AppConfigs.USER_COUNTRY.length() < 2) {
                    LogFragment.setLog("GET_COUNTRY", "BL");
                    // The lookup is asynchronous, so in this branch the listener is called later
                    // from the callback rather than before the constructor returns.
                    NetworkUtils.setUserCountry(mainActivity, status -> {
                        if (status) {
                            checkUserCountry(mainActivity, data, blockedQueryFeedback);
                        } else {
                            blockedQueryFeedback.OnBlockedCountryQueryResult(false);
                        }
                    });
                } else {
                    checkUserCountry(mainActivity, data, blockedQueryFeedback);
                }
            } else {
                blockedQueryFeedback.OnBlockedCountryQueryResult(false);
            }
        } catch (Exception e) {
            blockedQueryFeedback.OnBlockedCountryQueryResult(false);
        }
    }

    private void checkUserCountry(Activity mainActivity, JSONObject data, BlockedCountryQueryListener blockedQueryFeedback) {
        boolean userCountryIsBlocked = false;
        try {
            // Each entry is compared exactly and case-sensitively. An empty list leaves the result
            // false.
            for (int i = 0; i < data.getJSONArray("blocked_countries_list").length(); i++) {
                if (data.getJSONArray("blocked_countries_list").getString(i).equals(AppConfigs.USER_COUNTRY)) {
                    userCountryIsBlocked = true;
                    break;
                }
            }
            // If building the dialog throws, the catch below reports false instead of true, and
            // the listener is still called only once.
            if (userCountryIsBlocked) {
                showBlockedCountryDialog(mainActivity, data);
            }
            blockedQueryFeedback.OnBlockedCountryQueryResult(userCountryIsBlocked);
        } catch (Exception e) {
            blockedQueryFeedback.OnBlockedCountryQueryResult(false);
        }
    }

    /**
     * Fills the custom dialog layout from the blocked_countries_* keys. Any missing key throws
     * before the dialog is shown.
     */
    private void showBlockedCountryDialog(Activity mainActivity, JSONObject data) throws Exception {
        AlertDialog.Builder dialog = new AlertDialog.Builder(mainActivity, R.style.AlertDialog);
        LayoutInflater inflater = mainActivity.getLayoutInflater();
        View mView = inflater.inflate(R.layout.dialog_custom, null);
        dialog.setView(mView);

        TextView dialog_title = mView.findViewById(R.id.dc_title);
        TextView dialog_description = mView.findViewById(R.id.dc_description);
        Button dialog_btn_click = mView.findViewById(R.id.dc_btn_click);
        LinearLayout dialog_btn_cancel = mView.findViewById(R.id.dc_cancel);
        // The cancel control is hidden and the dialog is made non-cancelable below, so the button
        // is the only way to interact with it. Clicking it does not dismiss the dialog.
        dialog_btn_cancel.setVisibility(View.GONE);

        dialog_title.setText(data.getString("blocked_countries_title"));
        dialog_description.setText(data.getString("blocked_countries_details"));
        dialog_btn_click.setText(data.getString("blocked_countries_button_title"));
        dialog_btn_click.setOnClickListener(v -> {
            try {
                ApiJobHandler.setEvent(mainActivity, "BLOCKED_COUNTRY_DIALOG_CLICK", "user clicked os country Blocked dialog button");
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(data.getString("blocked_countries_button_event_url")));
                mainActivity.startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(mainActivity, "Can`t Load!", Toast.LENGTH_SHORT).show();
            }
        });

        dialog.setCancelable(false);
        dialog.create().show();
    }
}
