/*
 * Collects identifying details about the device and app into a string map for reporting. It also
 * holds static helpers for checking IPs and hiding the keyboard. getDeviceInfo calls the other
 * getters and, as a side effect, records the app version in the static AppVersionName. It reads a
 * persistent device ID through PreferencesUtils, whose context must already be set.
 */
package com.obverio.team.utils;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class DeviceUtils {

    public static String AppVersionName = "";
    private final Activity activity;

    public DeviceUtils(Activity activity) {
        this.activity = activity;
    }

    public static boolean isValidIP(String ip) {
        try {
            if (ip == null || ip.isEmpty()) {
                return false;
            }
            // split drops trailing empty pieces, so "1.2.3.4." still yields four parts, and the
            // endsWith check below rejects it. An empty middle piece, as in "1..2.3", reaches
            // parseInt and fails as a NumberFormatException.
            String[] parts = ip.split("\\.");
            if (parts.length != 4) {
                return false;
            }
            for (String part : parts) {
                int i = Integer.parseInt(part);
                if (i < 0 || i > 255) {
                    return false;
                }
            }
            if (ip.endsWith(".")) {
                return false;
            }
            return true;
        } catch (NumberFormatException nfe) {
            return false;
        }
    }

    public static void hideKeyboard(Activity act) {
        InputMethodManager imm = (InputMethodManager) act.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = act.getCurrentFocus();
        // With no focused view, a new unattached View is created only to supply a window token for
        // the hide call.
        if (view == null) {
            view = new View(act);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public Map<String, String> getDeviceInfo() {
        Map<String, String> data = new HashMap<>();

        data.put("device_id", getDeviceId());
        data.put("device_name", getDeviceName());
        data.put("display", getDeviceDisplay());
        data.put("os", getDeviceOsVersion());
        data.put("locale", getDeviceLocale());

        PackageInfo pInfo;
        try {
            pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            data.put("version_name", pInfo.versionName);
            // Lookup failures fall back to "unknown" and "-1", so the map always carries both
            // version keys.
            data.put("version_code", String.valueOf(pInfo.versionCode));
        } catch (Exception e) {
            Log.e("ERR-0-1", e.toString());
            data.put("version_name", "unknown");
            data.put("version_code", "-1");
        }
        AppVersionName = data.get("version_name");

        data.put("package", activity.getPackageName());
        data.put("build_id", AppConfigs.APP_BUILD_ID);

        return data;
    }

    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // Avoids repeating the brand. Manufacturer "Nokia" with model "Nokia 3" and release "13"
        // gives "NOKIA 3(13)", while "Google" with "Pixel 5" gives "GOOGLE Pixel 5(13)".
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            return model.toUpperCase() + "(" + Build.VERSION.RELEASE + ")";
        } else {
            return manufacturer.toUpperCase() + " " + model + "(" + Build.VERSION.RELEASE + ")";
        }
    }

    public String getDeviceId() {
        // The ID is a dashless, upper-case random UUID followed by the current time in
        // milliseconds. It is created on the first call and reused afterwards. It is written
        // through the encoding setter and read back through the decoding getter.
        if (!PreferencesUtils.isExistPref("UUID")) {
            String deviceId = UUID.randomUUID().toString().replaceAll("-", "").toUpperCase() + System.currentTimeMillis();
            PreferencesUtils.setStringSinglePref("UUID", deviceId);
            return deviceId;
        } else {
            return PreferencesUtils.getStringSinglePrefs("UUID", "0");
        }
    }

    public String getDeviceOsVersion() {
        // For example, release "13" at API level 33 gives "Android_13 (33)".
        StringBuilder deviceOsVersion = new StringBuilder("Android_").append(Build.VERSION.RELEASE).append(" (").append(Build.VERSION.SDK_INT).append(")");
        return deviceOsVersion.toString();
    }

    public String getDeviceLocale() {
        return Locale.getDefault().getLanguage();
    }

    public String getDeviceDisplay() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;

        StringBuilder sb = new StringBuilder();
        // Joins the build display label with width x height in pixels, for example "<label>
        // (1080x2340)".
        sb.append(Build.DISPLAY).append(" (").append(width).append("x").append(height).append(")");

        return sb.toString();
    }

    public static String getValueOfBoolean(boolean value) {
        if (value)
            return "true";
        else
            return "false";
    }

}
