/*
 * Counts app opens in preferences and, once the count reaches a threshold from config, may launch
 * the Play in-app review flow and report the outcome as an event. All the work happens in the
 * constructor: increment the counter, check the "user_saw_in_app_review" flag, compare against
 * "google_review_show_steps", gate on the status through shouldShowGoogleDialog, request a
 * ReviewInfo, then launch the flow. When the launch task completes, the flag is set to "true", so
 * later constructions only increment the counter. Any exception, such as a counter that does not
 * parse as a number, is swallowed and nothing is shown.
 */
package com.obverio.team.dialogs;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.obverio.team.api.ApiJobHandler;
import com.obverio.team.utils.AppConfigs;
import com.obverio.team.utils.PreferencesUtils;

import java.util.Random;

public class GoogleReviewDialog {
    /**
     * The counter grows on every construction, even after the review was shown. With a threshold
     * of 3, the first and second calls store 1 and 2 and do nothing more, while the third stores 3
     * and may show the flow.
     */
    public GoogleReviewDialog(Context context, Activity activity) {
        try {
            // Update user app open steps
            PreferencesUtils.setStringSinglePref("user_app_open_steps", String.valueOf(Integer.parseInt(PreferencesUtils.getStringSinglePrefs("user_app_open_steps", "0")) + 1));

            // Show google dialog
            if (PreferencesUtils.getStringSinglePrefs("user_saw_in_app_review", "false").equals("false")) {
                if (Integer.parseInt(PreferencesUtils.getStringSinglePrefs("user_app_open_steps", "0")) >= Integer.parseInt(AppConfigs.APP_DATA.getString("google_review_show_steps"))) {
                    if (shouldShowGoogleDialog(AppConfigs.APP_DATA.getString("google_review_show_status"))) {
                        ReviewManager reviewManager = ReviewManagerFactory.create(context);
                        Task<ReviewInfo> reviewRequest = reviewManager.requestReviewFlow();
                        // The request completes asynchronously. On failure only an event is sent
                        // and the flag stays "false", so a later construction can try again.
                        reviewRequest.addOnCompleteListener(task -> {
                            if (task.isSuccessful()) {
                                ReviewInfo reviewInfo = task.getResult();
                                Task<Void> flow = reviewManager.launchReviewFlow(activity, reviewInfo);
                                // This listener runs when the launch task completes, whether or
                                // not the user actually rated, so the flag and the event are set
                                // on every completed launch.
                                flow.addOnCompleteListener(task2 -> {
                                    // mark review as shown
                                    PreferencesUtils.setStringSinglePref("user_saw_in_app_review", "true");

                                    // set event
                                    ApiJobHandler.setEvent(activity, "GOOGLE_REVIEW_SUCCESSFUL", "user rate to application");

                                });
                            } else {
                                // set event
                                ApiJobHandler.setEvent(activity, "GOOGLE_REVIEW_NOT_SUCCESSFUL", "error in google review loader");

                            }
                        });
                    }
                }
            }
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * "enable" always shows. "random" shows when nextInt(10) is even, that is for 0, 2, 4, 6 or 8,
     * which is 5 chances in 10. Any other value returns false.
     */
    private boolean shouldShowGoogleDialog(String status) {
        if (status.equals("enable")) {
            return true;
        } else if (status.equals("random")) {
            return new Random().nextInt(10) % 2 == 0;
        } else {
            return false;
        }
    }
}
