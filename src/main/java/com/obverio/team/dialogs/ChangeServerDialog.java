/*
 * Asks the user, in a yes/no dialog whose ad area is hidden, whether to connect to a newly
 * selected server. The callback runs only if the user confirms. The dialog is created and shown as
 * soon as the object is constructed.
 */
package com.obverio.team.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obverio.team.R;

public class ChangeServerDialog {

    private AlertDialog alertDialog;

    public ChangeServerDialog(Activity activity, Runnable run) {
        initChangeServerDialog(activity, run);
    }

    private void initChangeServerDialog(Activity activity, Runnable run) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.dialog_yes_or_no, null);

        TextView description = view.findViewById(R.id.dyn_tv_description);
        Button yes = view.findViewById(R.id.dyn_btn_yes);
        Button no = view.findViewById(R.id.dyn_btn_no);
        View adsHolder = view.findViewById(R.id.dyn_native_ads_holder);
        adsHolder.setVisibility(View.GONE);

        description.setText("Select Server Has been Changed, Do you want to connect to new server?");

        no.setText("No");
        yes.setText("Yes, Connect");

        // The click lambdas read alertDialog only when clicked, after it is assigned below.
        no.setOnClickListener(viewNo -> alertDialog.dismiss());

        yes.setOnClickListener(viewYes -> {
            // The callback runs before the dialog closes.
            run.run();
            alertDialog.dismiss();
        });

        builder.setView(view);

        // Back or an outside tap closes the dialog without running the callback, just as No does.
        builder.setCancelable(true);

        alertDialog = builder.create();
        alertDialog.show();
    }

}
