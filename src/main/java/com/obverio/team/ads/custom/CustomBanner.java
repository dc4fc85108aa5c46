/*
 * Shows a server-configured banner image in the given ImageView and opens a configured link when
 * it is tapped. The constructor does all the work. It reads custom_banner_details from
 * AppConfigs.APP_DATA and asks shouldShowCustomBanner whether to show the banner. If so, it loads
 * the image, logs a show event and attaches the click handler. APP_DATA must already be populated.
 * Any exception is swallowed, so the view is simply left unchanged.
 */
package com.obverio.team.ads.custom;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;

import com.obverio.team.api.ApiJobHandler;
import com.obverio.team.network.HttpRequestWrapper;
import com.obverio.team.network.NetworkUtils;
import com.obverio.team.utils.AppConfigs;

import java.util.Random;

public class CustomBanner {


    public CustomBanner(Activity activity, ImageView CustomBannerView) {
        try {
            // Visibility is decided once, at construction, so in random mode each new banner gets
            // its own draw.
            if (shouldShowCustomBanner()) {

                HttpRequestWrapper.LoadImageFromURL(activity, AppConfigs.APP_DATA.getJSONObject("custom_banner_details").getString("custom_banner_image_url")
                        , CustomBannerView);

                ApiJobHandler.setEvent(activity, "CUSTOM_BANNER_SHOW", "user sow custom banner");

                CustomBannerView.setOnClickListener(v -> {
                    try {
                        ApiJobHandler.setEvent(activity, "CUSTOM_BANNER_CLICK", "user clicked os custom Banner");

                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(AppConfigs.APP_DATA.getJSONObject("custom_banner_details").getString("custom_banner_event_url")));
                        activity.startActivity(i);
                    } catch (Exception e) {
                        // A failure here, such as a missing URL or no app able to handle
                        // ACTION_VIEW, becomes a toast instead of a crash.
                        NetworkUtils.showToastError(activity, "Can`t load at this moments.", e.toString());
                    }
                });
            }

        } catch (Exception e) {
        }

    }

    private boolean shouldShowCustomBanner() {
        try {
            // Only "enable" or a winning "random" draw returns true. Any other status, a missing
            // key or a null APP_DATA falls through to false.
            if (AppConfigs.APP_DATA.getJSONObject("custom_banner_details").getString("custom_banner_show_status").equals("enable")) {
                return true;
            } else if (AppConfigs.APP_DATA.getJSONObject("custom_banner_details").getString("custom_banner_show_status").equals("random")) {
                // nextInt(10) yields 0 to 9, and the five even values 0, 2, 4, 6 and 8 pass, so
                // "random" shows the banner about half the time.
                if (new Random().nextInt(10) % 2 == 0) {
                    return true;
                }
            }
        } catch (Exception ignore) {
        }
        return false;
    }
}
