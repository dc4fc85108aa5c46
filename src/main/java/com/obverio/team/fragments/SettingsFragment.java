/*
 * Edits three settings kept in preferences: a kill-switch flag and two custom DNS addresses. An
 * input filter restricts the DNS fields to partial dotted-quad text. The fields start from stored
 * values, with defaults from APP_DATA or fixed fallbacks, and are saved only through the save
 * button after a full check by DeviceUtils.isValidIP. The kill switch is written on each click as
 * the string "true" or "false".
 */
package com.obverio.team.fragments;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.obverio.team.MainApplication;
import com.obverio.team.R;
import com.obverio.team.interfaces.ChangeFragmentListener;
import com.obverio.team.utils.AppConfigs;
import com.obverio.team.utils.DeviceUtils;
import com.obverio.team.utils.PreferencesUtils;

public class SettingsFragment extends Fragment {

    public static final String FRAGMENT_NAME = "SettingsFragment";
    private ChangeFragmentListener changeFragmentListener;
    /**
     * Views Zone
     */
    private View SettingsFragmentView;
    private SwitchCompat killSwitch;
    private EditText firstCustomDns, secondCustomDns;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SettingsFragmentView = inflater.inflate(R.layout.fragment_settings, container, false);
        this.initVariables();
        return SettingsFragmentView;
    }

    private void initVariables() {
        changeFragmentListener = (ChangeFragmentListener) MainApplication.currentActivity;
        killSwitch = SettingsFragmentView.findViewById(R.id.fs_kill_switch);
        firstCustomDns = SettingsFragmentView.findViewById(R.id.fs_et_fist_custom_dns);
        secondCustomDns = SettingsFragmentView.findViewById(R.id.fs_et_seconds_custom_dns);
        InputFilter[] filters = new InputFilter[1];
        // The filter builds the text that would result from the edit, then rejects the edit by
        // returning an empty replacement or accepts it by returning null. Deletions, where end
        // equals start, are always accepted.
        filters[0] = (source, start, end, dest, dstart, dend) -> {
            if (end > start) {
                String destTxt = dest.toString();
                String resultingTxt = destTxt.substring(0, dstart) + source.subSequence(start, end) + destTxt.substring(dend);
                // The pattern allows one to four groups of one to three digits, with an optional
                // trailing dot. Partial input such as "192.168." passes, while "1.2.3.4.5" or any
                // letters fail.
                if (!resultingTxt.matches ("^\\d{1,3}(\\.(\\d{1,3}(\\.(\\d{1,3}(\\.(\\d{1,3})?)?)?)?)?)?")) {
                    return "";
                } else {
                    // split drops the trailing empty part after a final dot, so every part holds
                    // digits. Any group above 255 rejects the edit; for example, typing 6 after
                    // "25" gives "256".
                    String[]splits = resultingTxt.split("\\.");
                    for (String split : splits) {
                        if (Integer.parseInt(split) > 255) {
                            return "";
                        }
                    }
                }
            }
            return null;
        };
        firstCustomDns.setFilters(filters);
        secondCustomDns.setFilters(filters);

        try {
            // A stored value wins, and the APP_DATA default is used only when no preference
            // exists. If server_setting_details or either key is missing, both fields fall back to
            // fixed addresses, still preferring stored values.
            firstCustomDns.setText(PreferencesUtils.getStringSinglePrefs("FirstCustomDNS",
                    AppConfigs.APP_DATA.getJSONObject("server_setting_details").getString("default_first_dns")));
            secondCustomDns.setText(PreferencesUtils.getStringSinglePrefs("SecondCustomDNS",
                    AppConfigs.APP_DATA.getJSONObject("server_setting_details").getString("default_second_dns")));
        }catch (Exception e){
            firstCustomDns.setText(PreferencesUtils.getStringSinglePrefs("FirstCustomDNS", "8.8.8.8"));
            secondCustomDns.setText(PreferencesUtils.getStringSinglePrefs("SecondCustomDNS", "1.1.1.1"));
        }

        killSwitch.setChecked(PreferencesUtils.getStringSinglePrefs("KillSwitch", "false").equals
                ("true"));
        killSwitch.setOnClickListener(view -> {
            if (killSwitch.isChecked()){
                PreferencesUtils.setStringSinglePref("KillSwitch", "true");
            }else {
                PreferencesUtils.setStringSinglePref("KillSwitch", "false");
            }
        });

        SettingsFragmentView.findViewById(R.id.reset_dns).setOnClickListener(view -> {
            try {
                firstCustomDns.setText(AppConfigs.APP_DATA.getJSONObject("server_setting_details")
                        .getString("default_first_dns"));
                secondCustomDns.setText(AppConfigs.APP_DATA.getJSONObject("server_setting_details")
                        .getString("default_second_dns"));
                // Removing the keys, rather than storing the defaults, lets a later change of the
                // APP_DATA defaults take effect.
                PreferencesUtils.removeSinglePref("FirstCustomDNS");
                PreferencesUtils.removeSinglePref("SecondCustomDNS");
            }catch (Exception e){
                firstCustomDns.setText("8.8.8.8");
                secondCustomDns.setText("1.1.1.1");
                PreferencesUtils.removeSinglePref("FirstCustomDNS");
                PreferencesUtils.removeSinglePref("SecondCustomDNS");
            }
        });

        SettingsFragmentView.findViewById(R.id.fs_save_dns_btn).setOnClickListener(view -> {
            // Each field is saved independently, so an invalid one keeps its old stored value
            // while the other is saved; the toast is shown in either case.
            if (DeviceUtils.isValidIP(firstCustomDns.getText().toString()))
                PreferencesUtils.setStringSinglePref("FirstCustomDNS", firstCustomDns.getText().toString());
            if (DeviceUtils.isValidIP(secondCustomDns.getText().toString()))
                PreferencesUtils.setStringSinglePref("SecondCustomDNS", secondCustomDns.getText().toString());

            Toast.makeText(MainApplication.context, "New DNS settings have been saved.",
                    Toast.LENGTH_SHORT).show();
        });

        SettingsFragmentView.findViewById(R.id.arrow_back).setOnClickListener(view -> {
            changeFragmentListener.backFragment();
        });
    }
}
