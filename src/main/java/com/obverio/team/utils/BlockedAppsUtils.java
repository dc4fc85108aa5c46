/*
 * Builds a process-wide list of installed package names that match remotely supplied block rules.
 * The constructor does the work, and readers use the static REMOTE_BLOCKED_APPS list. If any rule
 * is malformed, the list becomes null, so readers must handle null.
 */
package com.obverio.team.utils;

import android.app.Activity;
import android.content.pm.PackageInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BlockedAppsUtils {

    public BlockedAppsUtils(Activity activity, JSONArray json) {
        try {
            makeRemoteBlockedAppsList(activity, json);
        } catch (Exception e) {
            REMOTE_BLOCKED_APPS = null;
        }
    }

    /**
     * Shared by all instances and never cleared here, so each construction appends its matches to
     * the entries already present.
     */
    public static List<String> REMOTE_BLOCKED_APPS = new ArrayList<>();

    private void makeRemoteBlockedAppsList(Activity activity, JSONArray json) throws Exception {
        for (int i = 0; i < json.length(); i++) {
            JSONObject blockedApp = json.getJSONObject(i);
            List<PackageInfo> packages = activity.getPackageManager().getInstalledPackages(0);
            for (int j = 0; j < packages.size(); j++) {
                PackageInfo packageInfo = packages.get(j);
                // never block the app itself
                if (!"secure.stable.free.vpn".equals(packageInfo.applicationInfo.packageName)) {
                    // Only the exact string "true" selects substring matching. For example, rule
                    // "com.foo" then matches both "com.foo.bar" and "com.foobar". Any other value
                    // requires the exact package name.
                    if (blockedApp.getString("blocked_app_all_contain_with").equals("true")) {
                        if (packageInfo.applicationInfo.packageName.contains(blockedApp.getString("blocked_app_package"))) {
                            REMOTE_BLOCKED_APPS.add(packageInfo.applicationInfo.packageName);
                        }
                    } else {
                        if (packageInfo.applicationInfo.packageName.equals(blockedApp.getString("blocked_app_package"))) {
                            REMOTE_BLOCKED_APPS.add(packageInfo.applicationInfo.packageName);
                        }
                    }
                }
            }
        }
    }
}
