/*
 * Collects a feedback form of five issue checkboxes, a free-text suggestion and an email, and
 * submits it through ApiMethods.setUserContact. A blocking progress dialog appears on send and is
 * dismissed in the API callback, which also shows a thank-you toast and navigates back. Checkbox
 * states and field texts are read when the button is clicked, not when the view is built.
 */
package com.obverio.team.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.obverio.team.MainApplication;
import com.obverio.team.R;
import com.obverio.team.api.ApiMethods;
import com.obverio.team.interfaces.ChangeFragmentListener;

public class ContactUsFragment extends Fragment {

    public static final String FRAGMENT_NAME = "ContactUsFragment";
    private ChangeFragmentListener changeFragmentListener;
    private ProgressDialog progressDialog;

    /**
     * Views Zone
     */
    private View ContactUsFragmentView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ContactUsFragmentView = inflater.inflate(R.layout.fragment_contact_us, container, false);
        this.initVariables();
        return ContactUsFragmentView;
    }

    private void initVariables() {
        changeFragmentListener = (ChangeFragmentListener) MainApplication.currentActivity;
        // With setCancelable(false), back presses and outside taps do not close the dialog; only
        // the callback's dismiss removes it.
        progressDialog = new ProgressDialog(MainApplication.context);
        progressDialog.setMessage("Sending Information...");
        progressDialog.setCancelable(false);
        ContactUsFragmentView.findViewById(R.id.arrow_back).setOnClickListener(view -> {
            changeFragmentListener.backFragment();
        });

        CheckBox chAds = ContactUsFragmentView.findViewById(R.id.fcu_ch_ads);
        CheckBox chSpeed = ContactUsFragmentView.findViewById(R.id.fcu_ch_speed);
        CheckBox chConnection = ContactUsFragmentView.findViewById(R.id.fcu_ch_connection);
        CheckBox chCrash = ContactUsFragmentView.findViewById(R.id.fcu_ch_crash);
        CheckBox chServers = ContactUsFragmentView.findViewById(R.id.fcu_ch_servers);
        // The views are captured as effectively final locals so the send lambda can read their
        // current state on each click.
        EditText et = ContactUsFragmentView.findViewById(R.id.fcu_et_suggestion);
        EditText etEmail = ContactUsFragmentView.findViewById(R.id.fcu_et_email);
        ContactUsFragmentView.findViewById(R.id.fcu_btn_send).setOnClickListener(view -> {
            progressDialog.show();
            // The flags follow setUserContact's parameter order (speed, connection, ads, servers,
            // application = crash), not the order the checkboxes were looked up. Keep them matched
            // to the signature.
            ApiMethods.setUserContact(MainApplication.currentActivity,
                    chSpeed.isChecked(), chConnection.isChecked(), chAds.isChecked(),
                    chServers.isChecked(), chCrash.isChecked(), et.getText().toString(),
                    etEmail.getText().toString(), wrapper -> {
                        // The callback does not look at wrapper, so the same dismissal, thank-you
                        // toast and back navigation follow whatever the API returns; if the
                        // callback never runs, the dialog stays on screen.
                        progressDialog.dismiss();
                        Toast.makeText(MainApplication.context,
                                "Information has been sent. Your submitted content will be used to improve the performance of the application. Thankful",
                                Toast.LENGTH_LONG).show();
                        changeFragmentListener.backFragment();
                    });

        });
    }
}
