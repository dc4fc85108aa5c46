/*
 * Wraps a non-cancelable progress dialog whose image spins counter-clockwise. The constructor only
 * builds it; show() attaches the spin and opens the dialog, and dismiss() stops the spin and
 * closes it. Both calls may be repeated on one instance, since the animation is reattached on each
 * show.
 */
package com.obverio.team.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.obverio.team.R;

public class ProcessDialog {
    private AlertDialog alertDialog;
    private RotateAnimation rotateAnimation;
    private ImageView rotate_view;

    public ProcessDialog(Activity activity) {
        initProcessDialog(activity);
    }

    private void initProcessDialog(Activity activity) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity, R.style.Theme_dvpn_ProcessDialog);
        View layout = activity.getLayoutInflater().inflate(R.layout.dialog_process, null);
        rotate_view = layout.findViewById(R.id.dp_iv_process);

        // Rotate Animation View
        rotateAnimation = new RotateAnimation(0, -358,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(1300);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setInterpolator(new LinearInterpolator());

        dialogBuilder.setView(layout);
        // The dialog cannot be cancelled by back or an outside tap; only dismiss() closes it.
        dialogBuilder.setCancelable(false);
        alertDialog = dialogBuilder.create();
    }

    public void show() {
        // Attached here rather than in the constructor, because dismiss() clears it and a later
        // show() needs it again.
        rotate_view.setAnimation(rotateAnimation);
        alertDialog.show();
    }

    public void dismiss() {
        if (rotateAnimation != null) {
            // Clearing the animation stops the spin before the window closes.
            rotate_view.clearAnimation();
        }
        alertDialog.dismiss();
    }
}
