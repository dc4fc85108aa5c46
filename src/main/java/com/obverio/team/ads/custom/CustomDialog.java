/*
 * Shows a server-configured promotional dialog, limited by custom_dialog_time in
 * custom_dialog_details. The value "always" lets it appear on every construction, subject to the
 * show status. Any other value is a numeric marker: the dialog appears only while it differs from
 * the marker stored in preferences, and initCustomDialog stores the marker once the dialog's text
 * has been read. Changing the marker on the server therefore shows the dialog again, once.
 */
package com.obverio.team.ads.custom;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obverio.team.R;
import com.obverio.team.api.ApiJobHandler;
import com.obverio.team.utils.AppConfigs;
import com.obverio.team.utils.PreferencesUtils;

import java.util.Random;

import org.json.JSONObject;

public class CustomDialog {

    /**
     * Kept as a field so the close button's lambda can reach it. It is assigned before show(), so
     * it is set by the time the close button can be tapped.
     */
    private AlertDialog customDialog;

    public CustomDialog(Activity activity) {
        try {
            if (AppConfigs.APP_DATA.getJSONObject("custom_dialog_details").getString("custom_dialog_time").equals("always")) {
                if (shouldShowCustomDialog()) {
                    initCustomDialog(activity, AppConfigs.APP_DATA.getJSONObject("custom_dialog_details"));
                }
            } else {
                // Trace: nothing is stored, so the default "0" gives 0. The configured "5" gives
                // 5, they differ, and the dialog shows and stores "5". Later runs compare 5 with 5
                // and skip until the server sends, say, "6". A non-numeric value other than
                // "always" throws, and nothing is shown.
                long LastCustomDialogTimeStatus = Long.parseLong(PreferencesUtils.getStringSinglePrefs("last_custom_dialog_time", "0"));
                long CustomDialogTimeStatus = Long.parseLong(AppConfigs.APP_DATA.getJSONObject("custom_dialog_details").getString("custom_dialog_time"));
                if (LastCustomDialogTimeStatus != CustomDialogTimeStatus) {
                    if (shouldShowCustomDialog()) {
                        initCustomDialog(activity, AppConfigs.APP_DATA.getJSONObject("custom_dialog_details"));
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Same rule as the banner: "enable" always passes and "random" passes for even draws. Anything
     * else, including a read failure, returns false.
     */
    private boolean shouldShowCustomDialog() {
        try {
            if (AppConfigs.APP_DATA.getJSONObject("custom_dialog_details").getString("custom_dialog_show_status").equals("enable")) {
                return true;
            } else if (AppConfigs.APP_DATA.getJSONObject("custom_dialog_details").getString("custom_dialog_show_status").equals("random")) {
                // The five even values out of 0 to 9 pass, which is roughly a 50% chance.
                if (new Random().nextInt(10) % 2 == 0) {
                    return true;
                }
            }
        } catch (Exception ignore) {
        }
        return false;
    }

    private void initCustomDialog(Activity activity, JSONObject customDialogDetails) throws Exception {

        // The marker is part of the event name, for example "CUSTOM_DIALOG_SHOW_5", so each
        // campaign is logged separately.
        ApiJobHandler.setEvent(activity, "CUSTOM_DIALOG_SHOW_" + customDialogDetails.getString("custom_dialog_time"), "user sow custom dialog");

        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AlertDialog);
        View customDialogView = activity.getLayoutInflater().inflate(R.layout.dialog_custom, null);
        builder.setView(customDialogView);

        TextView mTitle = customDialogView.findViewById(R.id.dc_title);
        TextView mDetails = customDialogView.findViewById(R.id.dc_description);
        Button mClick = customDialogView.findViewById(R.id.dc_btn_click);
        LinearLayout closeButton = customDialogView.findViewById(R.id.dc_cancel);

        mTitle.setText(customDialogDetails.getString("custom_dialog_title"));
        mDetails.setText(customDialogDetails.getString("custom_dialog_details"));
        mClick.setText(customDialogDetails.getString("custom_dialog_button_title"));

        // Saved only after all three text fields have been read. If one is missing, the method
        // throws before this point, and the dialog is tried again on the next run.
        PreferencesUtils.setStringSinglePref("last_custom_dialog_time", customDialogDetails.getString("custom_dialog_time"));

        mClick.setOnClickListener(v -> {
            try {
                ApiJobHandler.setEvent(activity, "CUSTOM_DIALOG_BUTTON_CLICK_" + customDialogDetails.getString("custom_dialog_time"), "user clicked os custom dialog button");
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(customDialogDetails.getString("custom_dialog_button_event_url")));
                activity.startActivity(i);
            } catch (Exception e) {
                // Covers a missing button URL or no activity able to open it. The dialog stays
                // open either way.
                Toast.makeText(activity, "Can`t Load!", Toast.LENGTH_SHORT).show();
            }
        });

        // The action button never dismisses the dialog; this close button is the only way out,
        // because cancel is disabled below.
        closeButton.setOnClickListener(v -> customDialog.dismiss());

        // Back presses and outside touches cannot close it.
        builder.setCancelable(false);
        customDialog = builder.create();
        customDialog.show();
    }


}
