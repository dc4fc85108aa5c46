/*
 * Reads "version_details" from a server response and decides whether to show an update dialog. The
 * decision combines a show status ("enable" or "random") with a numeric comparison between the
 * server's latest version and the app's cleaned version name. When the dialog is shown, it sets
 * the static APPLICATION_HAVE_UPDATE flag, and its update button opens UPDATE_LINK in a viewer
 * activity. A forced update hides the later button, and since the dialog is not cancelable it then
 * cannot be closed. Any parsing error leaves the dialog unshown.
 */
package com.obverio.team.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.obverio.team.R;
import com.obverio.team.api.ApiJobHandler;
import com.obverio.team.utils.DeviceUtils;

import java.util.Random;

import org.json.JSONObject;

public class UpdateDialog {
    /**
     * Set to true only after the dialog is built and shown; nothing here resets it.
     */
    public static boolean APPLICATION_HAVE_UPDATE = false;
    /**
     * Assigned before the show decision, so it holds the server's URL even when no dialog appears.
     */
    public static String UPDATE_LINK;
    private final Activity activity;
    private AlertDialog alertDialog;
    /**
     * JSON object with the texts, version, size, URL and flags that the other methods read.
     */
    private JSONObject update_details;

    public UpdateDialog(Activity activity, JSONObject response) {
        this.activity = activity;

        // Start
        try {
            // A missing "version_details" or "update_button_event_url" throws here; the catch
            // below swallows it, nothing is shown and the flag stays false.
            update_details = response.getJSONObject("version_details");
            UPDATE_LINK = update_details.getString("update_button_event_url");
            if (should_show_update()) {
                initUpdateDialog();
                // Set after initUpdateDialog returns, so a missing text key that throws during
                // building leaves it false.
                APPLICATION_HAVE_UPDATE = true;
            }
        } catch (Exception e) {

        }
    }

    /**
     * Each getString throws if its key is missing, and the exception propagates to the
     * constructor.
     */
    private void initUpdateDialog() throws Exception {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity, R.style.AlertDialog);
        View layout = activity.getLayoutInflater().inflate(R.layout.dialog_update, null);
        dialogBuilder.setView(layout);

        TextView clientTitle = layout.findViewById(R.id.du_update_title);
        TextView clientDescription = layout.findViewById(R.id.du_update_description);
        TextView version = layout.findViewById(R.id.du_update_version);
        TextView size = layout.findViewById(R.id.du_update_size);

        clientTitle.setText(update_details.getString("update_title"));
        clientDescription.setText(update_details.getString("update_details"));
        version.setText("New version : " + update_details.getString("latest_version"));
        // The size string is shown as given, with " MB" appended, e.g. "12" becomes "Update Size :
        // 12 MB".
        size.setText("Update Size : " + update_details.getString("update_size") + " MB");

        // Only the exact string "true" forces the update; any other value keeps the later button.
        if (update_details.getString("force_update_enabled").equals("true")) {
            layout.findViewById(R.id.du_update_later).setVisibility(View.GONE);
        }

        layout.findViewById(R.id.du_update_later).setOnClickListener(view -> alertDialog.dismiss());
        // The update button records an event and opens the link, but does not dismiss the dialog.
        layout.findViewById(R.id.du_update_now).setOnClickListener(view -> {
            try {
                // record update click event
                ApiJobHandler.setEvent(activity, "UPDATE_BUTTON_CLICK_" + update_details.getString("latest_version"), "user clicked on update button");
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(UPDATE_LINK));
                // If no activity can handle the VIEW intent, or the event call throws, the catch
                // shows a toast instead.
                activity.startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(activity, "Can`t Load!", Toast.LENGTH_SHORT).show();
            }
        });
        // Back and outside taps do nothing; only the later button, when visible, closes the
        // dialog.
        dialogBuilder.setCancelable(false);
        alertDialog = dialogBuilder.create();
        alertDialog.show();
    }

    /**
     * "enable" compares versions, "random" compares only when nextInt(10) is even (5 in 10), and
     * every other status or any exception returns false.
     */
    private boolean should_show_update() {
        // Check server status
        try {
            if (update_details.getString("update_show_status").equals("enable")) {
                return isOldVersion(update_details.getString("latest_version"), getCleanVersionName());
            } else if (update_details.getString("update_show_status").equals("random")) {
                Random random = new Random();
                if (random.nextInt(10) % 2 == 0) {
                    return isOldVersion(update_details.getString("latest_version"), getCleanVersionName());
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Cuts the version name at the first "-" and then at the first "@", so "2.5-beta@x" and
     * "2.5@x-beta" both become "2.5".
     */
    private String getCleanVersionName() {
        String cleanVersionName = DeviceUtils.AppVersionName;
        if (DeviceUtils.AppVersionName.contains("-")) {
            cleanVersionName = DeviceUtils.AppVersionName.split("-")[0];
        }
        if (cleanVersionName.contains("@")) {
            cleanVersionName = cleanVersionName.split("@")[0];
        }
        return cleanVersionName;
    }

    /**
     * Compares the dot-separated parts as numbers, left to right, a missing part counting as 0.
     * App "2.4" against server "2.5" returns true, and "2.10" is above "2.9". If a part fails to
     * parse, any textual difference counts as old.
     */
    private boolean isOldVersion(String serverVersion, String appVersion) {
        try {
            String[] server_version_parts = serverVersion.split("\\.");
            String[] app_version_parts = appVersion.split("\\.");
            // The loop runs to the longer part count, so "2.5" and "2.5.0" compare equal and
            // return false. The first differing part decides the result.
            for (int i = 0; i < Math.max(server_version_parts.length, app_version_parts.length); i++) {
                int server_version_code = i < server_version_parts.length ? Integer.parseInt(server_version_parts[i]) : 0;
                int app_version_code = i < app_version_parts.length ? Integer.parseInt(app_version_parts[i]) : 0;
                if (app_version_code != server_version_code) {
                    return app_version_code < server_version_code;
                }
            }
            return false;
        } catch (Exception e) {
            // Fallback when a part is not a plain integer, e.g. "2.5b": only exact string equality
            // counts as up to date.
            if (!serverVersion.equals(appVersion)) {
                return true;
            } else {
                return false;
            }
        }
    }
}
