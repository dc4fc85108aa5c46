/*
 * Shows a bottom-sheet dialog with a continuously spinning image and a title and description taken
 * from ServersUtils. The text is Persian with a bundled font when AppConfigs.USER_COUNTRY is
 * "iran", and English otherwise. The constructor builds everything but shows nothing. show()
 * attaches the spin and displays the sheet, and dismiss() stops the spin and hides the sheet.
 */
package com.obverio.team.dialogs;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.obverio.team.R;
import com.obverio.team.utils.AppConfigs;
import com.obverio.team.utils.ServersUtils;

import org.json.JSONException;

public class BoostTimeDialog {

    private BottomSheetDialog bottomSheetDialog;
    private RotateAnimation rotateAnimation;
    private ImageView rotate_view;

    public BoostTimeDialog(Activity activity) throws JSONException {
        initProcessDialog(activity);
    }

    private void initProcessDialog(Activity activity) throws JSONException {
        bottomSheetDialog = new BottomSheetDialog(activity, R.style.BottomSheetDialog);
        bottomSheetDialog.setContentView(R.layout.dialog_boost_time);

        Typeface tf = ResourcesCompat.getFont(activity, R.font.iranian_sans);

        TextView title = bottomSheetDialog.findViewById(R.id.dbt_title);
        TextView description = bottomSheetDialog.findViewById(R.id.dbt_description);
        rotate_view = bottomSheetDialog.findViewById(R.id.dbt_iv_process);

        // Spins the image around its own centre from 0 to 359 degrees, one turn every 1300 ms,
        // repeating without end at a constant speed.
        rotateAnimation = new RotateAnimation(0, 359,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(1300);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setInterpolator(new LinearInterpolator());

        // The comparison ignores case, so "Iran" or "IRAN" also select the Persian strings. The
        // font is applied only in this branch, so the English texts keep the layout's default
        // typeface.
        if (AppConfigs.USER_COUNTRY.equalsIgnoreCase("iran")) {
            // findViewById returns null for a view missing from the layout, so each text is set
            // only when its view was found.
            if (title != null) {
                title.setText(ServersUtils.Boost_TITLE_FA);
                title.setTypeface(tf);
            }
            if (description != null) {
                description.setText(ServersUtils.Boost_DESC_FA);
                description.setTypeface(tf);
            }
        } else {
            if (title != null) {
                title.setText(ServersUtils.Boost_TITLE_EN);
            }
            if (description != null) {
                description.setText(ServersUtils.Boost_DESC_EN);
            }
        }
    }


    public void show() {
        // The animation is attached again on every show, so a dialog reopened after dismiss()
        // spins again.
        rotate_view.setAnimation(rotateAnimation);
        bottomSheetDialog.show();
    }

    public void dismiss() {
        // Clearing the animation before dismissing stops the endless rotation started by show().
        if (rotateAnimation != null) {
            rotate_view.clearAnimation();
        }
        bottomSheetDialog.dismiss();
    }

}
