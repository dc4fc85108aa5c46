/*
 * Keeps an append-only text log in a single preference under the key "LOGS" and shows it in an
 * editable field with copy and clear buttons. Other code writes through the static setLog and
 * reads through getLogs, so logging works without this fragment on screen. The field is filled
 * once when the view is created and is not refreshed by later setLog calls.
 */
package com.obverio.team.fragments;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.obverio.team.MainApplication;
import com.obverio.team.R;
import com.obverio.team.utils.PreferencesUtils;

public class LogFragment extends Fragment {
    public static final String FRAGMENT_NAME = "LogFragment";
    private View LogFragmentView;

    private Button btnCopyLogs, btnClearLogs;
    private EditText logEditText;

    public LogFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogFragmentView = inflater.inflate(R.layout.fragment_log, container, false);
        this.initVariables();
        return LogFragmentView;
    }

    private void initVariables() {
        logEditText = LogFragmentView.findViewById(R.id.et_logs_data);
        btnCopyLogs = LogFragmentView.findViewById(R.id.btn_copy);
        btnClearLogs = LogFragmentView.findViewById(R.id.btn_clear);

        logEditText.setText(getLogs());
        btnClearLogs.setOnClickListener(view -> {
            PreferencesUtils.removeSinglePref("LOGS");
            logEditText.setText("");
        });

        btnCopyLogs.setOnClickListener(view -> {
            ClipboardManager clipboard = (ClipboardManager) MainApplication.currentActivity.getSystemService(Context.CLIPBOARD_SERVICE);
            // The clipboard gets the stored log, not the field's text, so edits made in the field
            // are not copied.
            ClipData clip = ClipData.newPlainText("label", LogFragment.getLogs());
            clipboard.setPrimaryClip(clip);
            Toast.makeText(MainApplication.context, "Copied to clipboard!", Toast.LENGTH_SHORT).show();
        });
    }

    public static void setLog(String prefix, String logMessage) {
        // Each call reads the whole stored string and writes it back with one line added. For
        // example, prefix "VPN" and message "up" append "VPN => up" followed by a newline.
        PreferencesUtils.setStringSinglePref("LOGS", PreferencesUtils.getStringSinglePrefs("LOGS",
                "") + prefix + " => " + logMessage + "\n");
    }

    public static String getLogs() {
        return PreferencesUtils.getStringSinglePrefs("LOGS", "");
    }

}
