/*
 * Holds static helpers for a V2Ray client library: copying bundled geo data files into app
 * storage, reporting the network type, formatting traffic counts and building the JSON config that
 * is handed to the core. Two parsers each fill a V2rayConfig. parseV2rayJsonFile takes a complete
 * V2Ray config and reads the local inbound ports and the first outbound server from it.
 * parseV2rayMyJsonFile takes a flat JSON of link fields and fills AppConfigs template strings by
 * text replacement, then re-parses the result. Both parsers may add a statistics policy when
 * AppConfigs.ENABLE_TRAFFIC_AND_SPEED_STATISTICS is set, and both return null when parsing fails.
 */
package com.obverio.lib.v2ray.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stateless holder of static methods. Nothing here keeps state between calls, so the methods can
 * be called in any order. The parsers read only static values from AppConfigs.
 */
public class Utilities {
    /**
     * These three codes are the only values getConnectivityStatus returns. Callers compare against
     * them rather than against ConnectivityManager types.
     */
    public final static int NO_NETWORK_CONNECTION = 0;
    public final static int CONNECTED_TO_WIFI = 1;
    public final static int CONNECTED_TO_MOBILE_DATA = 2;

    /**
     * Streams all bytes from inputStream into the file out, replacing any earlier contents,
     * because FileOutputStream opens the file for writing from the start. The output stream is
     * closed here. The input stream is left open for the caller to close, as copyAssets does with
     * its own try-with-resources. IOException from reading or writing propagates to the caller.
     */
    public static void CopyFiles(InputStream inputStream, File out) throws IOException {
        // try-with-resources closes the output file even when a read or write throws, so no file
        // handle is left open on failure.
        try (OutputStream myOutput = new FileOutputStream(out)) {
            byte[] buffer = new byte[1024];
            int length;

            // read returns -1 at end of stream, which ends the loop. Each pass writes exactly the
            // length bytes just read, so a short last chunk such as 300 of the 1024 buffer bytes
            // is not padded with stale data.
            while ((length = inputStream.read(buffer)) > 0) {
                myOutput.write(buffer, 0, length);
            }
        }
    }

    /**
     * Maps the active network to one of the three codes above. Only Wi-Fi and mobile are
     * recognised; any other active type, such as Ethernet, falls through to NO_NETWORK_CONNECTION
     * just like having no network at all.
     */
    public static int getConnectivityStatus(Context context) {
        NetworkInfo netInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, and the null check keeps
        // that case from throwing.
        if (netInfo != null) {
            if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return CONNECTED_TO_WIFI;
            }
            if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                return CONNECTED_TO_MOBILE_DATA;
            }
        }
        // Reached when there is no active network or its type is neither Wi-Fi nor mobile.
        return NO_NETWORK_CONNECTION;
    }

    /**
     * Chooses the folder that copyAssets writes geo files into. It prefers the app's external
     * files subfolder "assets" and falls back to the private internal directory from getDir when
     * the external folder does not exist on disk.
     */
    public static String getUserAssetsPath(Context context) {
        File extDir = context.getExternalFilesDir("assets");
        // getExternalFilesDir returns null when shared storage is not available. In that case the
        // empty string is returned as is, and the internal fallback is not tried.
        if (extDir == null) return "";
        if (!extDir.exists()) {
            // getDir creates the private directory if needed, so this path exists when returned.
            return context.getDir("assets", Context.MODE_PRIVATE).getAbsolutePath();
        }
        return (extDir.getAbsolutePath());
    }

    /**
     * Copies the bundled geo routing assets from the APK root into the folder from
     * getUserAssetsPath, overwriting earlier copies each time it runs. Any failure is logged and
     * swallowed, so the caller cannot tell whether the files were written.
     */
    public static void copyAssets(Context context) {
        String extFolder = getUserAssetsPath(context);
        try {
            // An empty path lists the files at the top level of the APK assets only; subfolders
            // are not searched.
            String[] files = context.getAssets().list("");
            for (String file : files) {
                // Only the geo routing data files are copied
                if ("geosite.dat,geoip.dat".contains(file)) {
                    // A new stream is opened for each matching asset and closed by
                    // try-with-resources after CopyFiles, because CopyFiles does not close its
                    // input.
                    try (InputStream assetStream = context.getAssets().open(file)) {
                        Utilities.CopyFiles(
                                assetStream,
                                new File(extFolder, file));
                    }

                }
            }
        } catch (Exception e) {
            // One catch wraps the whole loop, so the first failing asset also stops the copying of
            // any assets after it.
            Log.e(Utilities.class.getSimpleName(), "copyAssets failed=>", e);
        }
    }

    /**
     * Turns a string into its JSON-escaped body, so it can be pasted between the quotes of a
     * template literal. JSONObject.quote returns the text wrapped in double quotes with special
     * characters escaped. For the input a"b it returns "a\"b" with outer quotes, and this method
     * returns a\"b.
     */
    private static String escapeJsonText(String value) {
        String quoted = JSONObject.quote(value);
        // Drops the first and last character, which are the surrounding quotes added by quote.
        // quote always adds both, so the result is never shorter than two characters.
        return quoted.substring(1, quoted.length() - 1);
    }

    /**
     * Pads values below 10 with a leading zero, as used for clock-style display. For example, 7
     * gives "07" and 12 gives "12".
     */
    public static String convertIntToTwoDigit(int value) {
        if (value < 10)
            return "0" + value;
        return "" + value;
    }

    /**
     * Formats a byte count with 1024-based units. isBit switches to bits and lowercase b, and
     * isSpeed appends "/s". For example, 1536 with isBit false and isSpeed true gives 1536 / 1024
     * = 1.5, so "1.5 KB/s". With isBit true the same input becomes 12288 bits and "12.0 Kb/s".
     */
    public static String parseTraffic(double count, boolean isBit, boolean isSpeed) {
        // The conversion to bits happens before the thresholds, so unit selection uses the bit
        // count. For example, 200 bytes become 1600 bits, which falls in the K range.
        if (isBit)
            count *= 8;
        // Values below 1024 are shown unscaled with one decimal. Locale.getDefault() decides the
        // decimal separator, so some locales print a comma, as in 1,5.
        if (count < 1024)
            return String.format(Locale.getDefault(), "%.1f " + (isBit ? "b" : "B") + (isSpeed ? "/s" : ""), count);
        // 1048576 is 1024 × 1024. Counts from 1024 up to that value are divided by 1024 for K.
        if (count < 1048576)
            return String.format(Locale.getDefault(), "%.1f K" + (isBit ? "b" : "B") + (isSpeed ? "/s" : ""), count / 1024);
        // 1073741824 is 1024 cubed. Counts up to it are shown in M, and anything at or above it
        // falls to the G branch, which uses two decimals.
        if (count < 1073741824)
            return String.format(Locale.getDefault(), "%.1f M" + (isBit ? "b" : "B") + (isSpeed ? "/s" : ""), count / 1048576);
        else
            return String.format(Locale.getDefault(), "%.2f G" + (isBit ? "b" : "B") + (isSpeed ? "/s" : ""), count / 1073741824);
    }

    /**
     * Reads a complete V2Ray JSON config. It takes the local socks and http inbound ports, plus
     * the address and port of the first outbound's first server, then stores the JSON text for the
     * core. It returns null when the inbounds array is missing, when no server address and port
     * can be found, or when the text is not valid JSON.
     */
    public static V2rayConfig parseV2rayJsonFile(String remarks, String fullJson, ArrayList<String> blockedApplication) {

        // The config is filled in steps below. Any field not reached before an early null return
        // is simply dropped along with the object.
        V2rayConfig v2rayConfig = new V2rayConfig();
        v2rayConfig.REMARK = remarks;
        v2rayConfig.BLOCKED_APPS = blockedApplication;
        // Icon and name are copied from AppConfigs static values, so every config built here
        // carries the same app branding.
        v2rayConfig.APPLICATION_ICON = AppConfigs.APPLICATION_ICON;
        v2rayConfig.APPLICATION_NAME = AppConfigs.APPLICATION_NAME;

        try {
            // Throws for text that is not a JSON object; the outer catch then logs and returns
            // null.
            JSONObject originalJson = new JSONObject(fullJson);
            try {
                // A missing or non-array inbounds key throws here and leads to the null return
                // below. Each entry in the array is tested on its own, so one broken entry does
                // not stop the loop.
                JSONArray inbounds = originalJson.getJSONArray("inbounds");
                for (int i = 0; i < inbounds.length(); i++) {
                    try {
                        // If several inbounds use the socks protocol, the last one's port wins,
                        // because each match overwrites the field. An entry without protocol or a
                        // non-integer port is skipped by the empty catch.
                        if (inbounds.getJSONObject(i).getString("protocol").equals("socks")) {
                            v2rayConfig.LOCAL_SOCKS5_PORT = inbounds.getJSONObject(i).getInt("port");
                        }
                    } catch (Exception ignore) {
                    }
                    // Checked separately from socks, so an entry missing protocol throws once per
                    // check. Both are caught, and the loop moves on.
                    try {
                        if (inbounds.getJSONObject(i).getString("protocol").equals("http")) {
                            v2rayConfig.LOCAL_HTTP_PORT = inbounds.getJSONObject(i).getInt("port");
                        }
                    } catch (Exception ignore) {
                    }
                }
            } catch (Exception ex) {
                Log.w("V2rayCoreManager", "startCore warn => can`t find inbound port of socks5 or http.");
                // The whole config is rejected when inbounds cannot be read. Entries with no socks
                // or http protocol do not reach here, though; they just leave the port fields
                // unset.
                return null;
            }
            try {
                // Only outbound 0 and its first vnext entry are read. Later outbounds and servers
                // are never examined.
                v2rayConfig.CONNECTED_V2RAY_SERVER_ADDRESS = originalJson.getJSONArray("outbounds").getJSONObject(0).getJSONObject("settings").getJSONArray("vnext").getJSONObject(0).getString("address");
                // getString coerces a numeric JSON port such as 443 into the text "443", so the
                // port field is always stored as a string.
                v2rayConfig.CONNECTED_V2RAY_SERVER_PORT = originalJson.getJSONArray("outbounds").getJSONObject(0).getJSONObject("settings").getJSONArray("vnext").getJSONObject(0).getString("port");
            } catch (Exception ex) {
                try {
                    // Fallback for outbounds that list servers instead of vnext. Both address and
                    // port are read again here, so the server fields always come from one list.
                    v2rayConfig.CONNECTED_V2RAY_SERVER_ADDRESS = originalJson.getJSONArray("outbounds").getJSONObject(0).getJSONObject("settings").getJSONArray("servers").getJSONObject(0).getString("address");
                    v2rayConfig.CONNECTED_V2RAY_SERVER_PORT = originalJson.getJSONArray("outbounds").getJSONObject(0).getJSONObject("settings").getJSONArray("servers").getJSONObject(0).getString("port");
                } catch (Exception e) {
                    Log.e(Utilities.class.getName(), "parseV2rayJsonFile failed => ", e);
                    // Reached when neither vnext nor servers gives an address and port; the config
                    // is unusable without a server, so null is returned.
                    return null;
                }
            }
            try{
                // Removing any existing policy and stats keeps only the blocks built below. The
                // removal reaches the output only when the statistics branch serialises
                // originalJson again.
                if(originalJson.has("policy")) {
                    originalJson.remove("policy");
                }
                if(originalJson.has("stats")) {
                    originalJson.remove("stats");
                }

                // fullJson is rebuilt from originalJson only inside this branch. When statistics
                // are off, the returned text is the input exactly as given, including any policy
                // and stats it had.
                if (AppConfigs.ENABLE_TRAFFIC_AND_SPEED_STATISTICS) {
                    try {
                        // Enable outbound traffic statistics used for the speed and usage reports
                        JSONObject policy = new JSONObject();

                        JSONObject policy8 = new JSONObject();
                        // One policy level with idle, handshake and one-way timeouts is built.
                        // V2Ray reads these policy values as seconds, so an idle connection is
                        // closed after 300 seconds.
                        policy8.put("connIdle", 300)
                                .put("downlinkOnly", 1)
                                .put("handshake", 4)
                                .put("uplinkOnly", 1);

                        JSONObject policyLevels = new JSONObject();
                        // The level is stored under the string key "8", which V2Ray matches
                        // against the level set on users or inbounds.
                        policyLevels.put("8", policy8);

                        // Turning on outbound uplink and downlink counters lets the core report
                        // per-outbound traffic for the speed and usage display.
                        JSONObject system = new JSONObject()
                                .put("statsOutboundUplink", true)
                                .put("statsOutboundDownlink", true);

                        policy.put("levels", policyLevels);
                        policy.put("system", system);

                        originalJson.put("policy", policy);
                        // An empty stats object is added next to the policy. put replaces any
                        // earlier value, though the removal above already dropped it.
                        originalJson.put("stats", new JSONObject());
                        fullJson = originalJson.toString();
                    } catch (Exception e2) {
                        // On a build failure the config is returned with fullJson as it stood and
                        // ENABLE_TRAFFIC_STATISTICS left false.
                        v2rayConfig.V2RAY_FULL_JSON_CONFIG = fullJson;
                        return v2rayConfig;
                    }
                    // Set only after fullJson has been rebuilt, so the flag true always means the
                    // stored JSON carries the policy and stats blocks.
                    v2rayConfig.ENABLE_TRAFFIC_STATISTICS = true;}
            }catch (Exception ignore){ }
            // Without statistics this is the caller's original text, unchanged; with statistics it
            // is originalJson reserialised.
            v2rayConfig.V2RAY_FULL_JSON_CONFIG = fullJson;
            return v2rayConfig;
        } catch (Exception e) {
            Log.e(Utilities.class.getName(), "parseV2rayJsonFile failed => ", e);
            // Catches invalid JSON from the first parse. The later blocks catch their own
            // exceptions and return before this point.
            return null;
        }
    }


    /**
     * Builds a full V2Ray config from a flat JSON object of link fields such as add, port, id, net
     * or type, host, path and TLS settings. It picks an AppConfigs template by transport, replaces
     * placeholder words in the template text, then re-parses the result. Missing optional fields
     * fall back to defaults. A missing transport key, an unknown transport, or a filled template
     * that is not valid JSON ends in the outer catch and returns null.
     */
    public static V2rayConfig parseV2rayMyJsonFile(String remarks, String fullJson, ArrayList<String> blockedApplication, boolean isSimpleJson) {

        V2rayConfig v2rayConfig = new V2rayConfig();
        v2rayConfig.REMARK = remarks;
        v2rayConfig.BLOCKED_APPS = blockedApplication;
        v2rayConfig.APPLICATION_ICON = AppConfigs.APPLICATION_ICON;
        v2rayConfig.APPLICATION_NAME = AppConfigs.APPLICATION_NAME;

        try {
            // Invalid input JSON is caught by the outer catch and returns null before any template
            // work.
            JSONObject originalJson = new JSONObject(fullJson);
            try {
                // Local ports are optional keys here. When absent the port fields keep whatever
                // default V2rayConfig gives them, and a non-integer value is ignored too.
                if (originalJson.has("loc_socks_port")) {
                    v2rayConfig.LOCAL_SOCKS5_PORT = originalJson.getInt("loc_socks_port");
                }
            } catch (Exception ignore) {
            }
            try {
                if (originalJson.has("loc_http_port")) {
                    v2rayConfig.LOCAL_HTTP_PORT = originalJson.getInt("loc_http_port");
                }
            } catch (Exception ignore) {
            }
            // Address and port are read before the escaping pass below, so these fields hold the
            // raw, unescaped values. If add is missing, port is not read either, because both sit
            // in one try.
            try {
                v2rayConfig.CONNECTED_V2RAY_SERVER_ADDRESS = originalJson.getString("add");
                v2rayConfig.CONNECTED_V2RAY_SERVER_PORT = originalJson.getString("port");
            } catch (Exception ignore) {
            }
            // Text fields are JSON-escaped so they stay inside the string literals of the templates
            JSONArray fieldNames = originalJson.names();
            // names() is null for an empty object, so the escaping pass is skipped and later
            // lookups fail. That then leads to null through the missing transport key.
            if (fieldNames != null) {
                for (int i = 0; i < fieldNames.length(); i++) {
                    String name = fieldNames.getString(i);
                    // Only String values are escaped. Booleans and numbers are left as they are,
                    // which is why getBoolean on allowInsecure still sees a boolean value.
                    Object value = originalJson.get(name);
                    if (value instanceof String) {
                        // Replacing the value of an existing key does not change the names
                        // snapshot, so the loop still visits every original key exactly once.
                        originalJson.put(name, escapeJsonText((String) value));
                    }
                }
            }
            // Simple JSON fills the VMess templates, otherwise the VLESS templates are used
            String finalJsonConfig = "";
            // The transport key differs between the two formats. The simple format chooses the
            // template from net, and the other format chooses it from type.
            if (isSimpleJson) {
                // getString throws when net is missing. That exception is not caught inside this
                // branch, so it reaches the outer catch and the method returns null.
                if (originalJson.getString("net").equals("tcp")) {
                    finalJsonConfig = AppConfigs.SAMPLE_CONFIG_JSON_TCP;
                    // String.replace swaps every occurrence of the placeholder. If add is missing,
                    // the placeholder text stays in the template as is.
                    try {
                        finalJsonConfig = finalJsonConfig.replace("myConfAddress", originalJson.getString("add"));
                    } catch (Exception ignore) {
                    }
                    try {
                        finalJsonConfig = finalJsonConfig.replace("myConfPort", originalJson.getString("port"));
                    } catch (Exception ignore) {
                    }
                    // A missing aid falls back to "0" so the template never keeps the placeholder
                    // word for that field.
                    try {
                        finalJsonConfig = finalJsonConfig.replace("myConfAID", originalJson.getString("aid"));
                    } catch (Exception e) {
                        finalJsonConfig = finalJsonConfig.replace("myConfAID", "0");
                    }
                    try {
                        finalJsonConfig = finalJsonConfig.replace("myConfId", originalJson.getString("id"));
                    } catch (Exception ignore) {
                    }
                    // A missing scy defaults to "auto", the same default used by every other
                    // branch.
                    try {
                        finalJsonConfig = finalJsonConfig.replace("myConfScy", originalJson.getString("scy"));
                    } catch (Exception e) {
                        finalJsonConfig = finalJsonConfig.replace("myConfScy", "auto");
                    }
                    try {
                        finalJsonConfig = finalJsonConfig.replace("myConfNet", originalJson.getString("net"));
                    } catch (Exception ignore) {
                    }
                    try {
                        finalJsonConfig = finalJsonConfig.replace("myConfType", originalJson.getString("type"));
                    } catch (Exception e) {
                        finalJsonConfig = finalJsonConfig.replace("myConfType", "none");
                    }
                    // A header block is inserted only when type is set to something other than
                    // none or empty. If host or path is missing, the getString inside throws and
                    // the block is dropped entirely.
                    try {
                        if (originalJson.getString("type").equals("none") ||
                                originalJson.getString("type").equals("")) {
                            finalJsonConfig = finalJsonConfig.replace("myConfJsonHost", "");
                        } else {
                            finalJsonConfig = finalJsonConfig.replace("myConfJsonHost",
                                    AppConfigs.SAMPLE_HOST_TCP.replace("myConfHost", originalJson.getString("host"))
                                            .replace("myConfPath", originalJson.getString("path")));
                        }
                    } catch (Exception e) {
                        finalJsonConfig = finalJsonConfig.replace("myConfJsonHost", "");
                    }
                    // myConfTls is filled before myConfJsonTls. Because the two names differ from
                    // the second character of "Json" on, replacing one never touches the other.
                    try {
                        finalJsonConfig = finalJsonConfig.replace("myConfTls", originalJson.getString("tls"));
                    } catch (Exception e) {
                        finalJsonConfig = finalJsonConfig.replace("myConfTls", "none");
                    }
                    // The TLS sub-template is filled separately and pasted in as a whole. tls set
                    // to none or empty removes the placeholder, and a missing tls key throws and
                    // also removes it.
                    try {
                        if (originalJson.getString("tls").equals("none") ||
                                originalJson.getString("tls").equals("")) {
                            finalJsonConfig = finalJsonConfig.replace("myConfJsonTls", "");
                        } else {
                            String tlsJson = AppConfigs.SAMPLE_TLS_TCP;
                            try {
                                // getBoolean accepts a JSON boolean or the strings "true" and
                                // "false". Any other value or a missing key gives "false".
                                tlsJson = tlsJson.replace("myConfAllowInsecure", originalJson.getBoolean("allowInsecure") + "");
                            } catch (Exception ex) {
                                tlsJson = tlsJson.replace("myConfAllowInsecure", "false");
                            }
                            try {
                                // A missing alpn throws and is caught just below, which removes
                                // the ALPN placeholder the same way as "none".
                                String alpnStr = originalJson.getString("alpn");
                                if (alpnStr.equals("none") || alpnStr.equals("")) {
                                    tlsJson = tlsJson.replace("myConfJsonAlpn", "");
                                } else {
                                    // The comma count sizes the ALPN list. For "h2,http/1.1" that
                                    // is 11 characters minus 10 without commas, so one comma and
                                    // two entries. Four or more entries leave ALPN out. A trailing
                                    // comma such as "h2," counts as two, but split drops the empty
                                    // tail, so alpnParts[1] throws and ALPN is left out.
                                    int alpnCount = (alpnStr.length() - alpnStr.replaceAll(",", "").length()) + 1;
                                    if (alpnCount == 1) {
                                        tlsJson = tlsJson.replace("myConfJsonAlpn", AppConfigs.SAMPLE_ALPN_TCP1.replace("myConfAlpn1", alpnStr));
                                    } else if (alpnCount == 2) {
                                        String[] alpnParts = alpnStr.split(",");
                                        tlsJson = tlsJson.replace("myConfJsonAlpn", AppConfigs.SAMPLE_ALPN_TCP2.replace("myConfAlpn1", alpnParts[0]).replace("myConfAlpn2", alpnParts[1]));
                                    } else if (alpnCount == 3) {
                                        String[] alpnParts = alpnStr.split(",");
                                        tlsJson = tlsJson.replace("myConfJsonAlpn", AppConfigs.SAMPLE_ALPN_TCP3.replace("myConfAlpn1", alpnParts[0]).replace("myConfAlpn2", alpnParts[1]).replace("myConfAlpn3", alpnParts[2]));
                                    } else {
                                        tlsJson = tlsJson.replace("myConfJsonAlpn", "");
                                    }
                                }
                            } catch (Exception ex) {
                                tlsJson = tlsJson.replace("myConfJsonAlpn", "");
                            }
                            // sni is read without a fallback. A missing sni throws to the outer
                            // catch of this TLS step, and the whole TLS block is then left out,
                            // even though tls was set.
                            tlsJson = tlsJson.replace("myConfSni", originalJson.getString("sni"));
                            finalJsonConfig = finalJsonConfig.replace("myConfJsonTls", tlsJson);
                        }
                    } catch (Exception e) {
                        // Removing the placeholder on any failure keeps the literal word
                        // myConfJsonTls out of the text that is parsed next.
                        finalJsonConfig = finalJsonConfig.replace("myConfJsonTls", "");
                    }
                } else if (originalJson.getString("net").equals("kcp")) {

                    // The KCP template has no TLS or host blocks here; only the base fields and a
                    // seed are filled.
                    finalJsonConfig = AppConfigs.SAMPLE_CONFIG_JSON_KCP;
                    try {
                        finalJsonConfig = finalJsonConfig.replace("myConfAddress", originalJson.getString("add"));
                    } catch (Exception ignore) {
                    }
                    try {
                        finalJsonConfig = finalJsonConfig.replace("myConfPort", originalJson.getString("port"));
                    } catch (Exception ignore) {
                    }
                    try {
                        finalJsonConfig = finalJsonConfig.replace("myConfAID", originalJson.getString("aid"));
                    } catch (Exception e) {
                        finalJsonConfig = finalJsonConfig.replace("myConfAID", "0");
                    }
                    try {
                        finalJsonConfig = finalJsonConfig.replace("myConfId", originalJson.getString("id"));
                    } catch (Exception ignore) {
                    }
                    try {
                        finalJsonConfig = finalJsonConfig.replace("myConfScy", originalJson.getString("scy"));
                    } catch (Exception e) {
                        finalJsonConfig = finalJsonConfig.replace("myConfScy", "auto");
                    }
                    try {
                        finalJsonConfig = finalJsonConfig.replace("myConfNet", originalJson.getString("net"));
                    } catch (Exception ignore) {
                    }
                    try {
                        finalJsonConfig = finalJsonConfig.replace("myConfType", originalJson.getString("type"));
                    } catch (Exception e) {
                        finalJsonConfig = finalJsonConfig.replace("myConfType", "none");
                    }
                    try {
                        // The seed placeholder is filled from path. When path is missing, the
                        // catch does nothing and the placeholder text remains in the template.
                        finalJsonConfig = finalJsonConfig.replace("myConfSeed", originalJson.getString("path"));
                    } catch (Exception ignore) {
                    }
                } else if (originalJson.getString("net").equals("ws")) {
                    // WebSocket fills host and path directly into the template instead of a
                    // separate header snippet.
                    finalJsonConfig = AppConfigs.SAMPLE_CONFIG_JSON_WS;
                    try {
                        finalJsonConfig = finalJsonConfig.replace("myConfAddress", originalJson.getString("add"));
                    } catch (Exception ignore) {
                    }
                    try {
                        finalJsonConfig = finalJsonConfig.replace("myConfPort", originalJson.getString("port"));
                    } catch (Exception ignore) {
                    }
                    try {
                        finalJsonConfig = finalJsonConfig.replace("myConfAID", originalJson.getString("aid"));
                    } catch (Exception e) {
                        finalJsonConfig = finalJsonConfig.replace("myConfAID", "0");
                    }
                    try {
                        finalJsonConfig = finalJsonConfig.replace("myConfId", originalJson.getString("id"));
                    } catch (Exception ignore) {
                    }
                    try {
                        finalJsonConfig = finalJsonConfig.replace("myConfScy", originalJson.getString("scy"));
                    } catch (Exception e) {
                        finalJsonConfig = finalJsonConfig.replace("myConfScy", "auto");
                    }
                    try {
                        finalJsonConfig = finalJsonConfig.replace("myConfNet", originalJson.getString("net"));
                    } catch (Exception ignore) {
                    }
                    // A missing host becomes an empty string rather than leaving the placeholder
                    // word.
                    try {
                        finalJsonConfig = finalJsonConfig.replace("myConfHost", originalJson.getString("host"));
                    } catch (Exception ignore) {
                        finalJsonConfig = finalJsonConfig.replace("myConfHost", "");
                    }
                    try {
                        // A missing path defaults to "/". An explicit empty path is inserted as
                        // empty.
                        finalJsonConfig = finalJsonConfig.replace("myConfPath", originalJson.getString("path"));
                    } catch (Exception ignore) {
                        finalJsonConfig = finalJsonConfig.replace("myConfPath", "/");
                    }
                    try {
                        finalJsonConfig = finalJsonConfig.replace("myConfTls", originalJson.getString("tls"));
                    } catch (Exception e) {
                        finalJsonConfig = finalJsonConfig.replace("myConfTls", "none");
                    }
                    // Same TLS handling as in the TCP branch: none or empty means no block, and a
                    // missing sni drops the block.
                    try {
                        if (originalJson.getString("tls").equals("none") ||
                                originalJson.getString("tls").equals("")) {
                            finalJsonConfig = finalJsonConfig.replace("myConfJsonTls", "");
                        } else {
                            String tlsJson = AppConfigs.SAMPLE_TLS_TCP;
                            try {
                                tlsJson = tlsJson.replace("myConfAllowInsecure", originalJson.getBoolean("allowInsecure") + "");
                            } catch (Exception ex) {
                                tlsJson = tlsJson.replace("myConfAllowInsecure", "false");
                            }
                            try {
                                String alpnStr = originalJson.getString("alpn");
                                if (alpnStr.equals("none") || alpnStr.equals("")) {
                                    tlsJson = tlsJson.replace("myConfJsonAlpn", "");
                                } else {
                                    // The ALPN list is sized the same way as in the TCP branch and
                                    // follows the same one-to-three-entry limit.
                                    int alpnCount = (alpnStr.length() - alpnStr.replaceAll(",", "").length()) + 1;
                                    if (alpnCount == 1) {
                                        tlsJson = tlsJson.replace("myConfJsonAlpn", AppConfigs.SAMPLE_ALPN_TCP1.replace("myConfAlpn1", alpnStr));
                                    } else if (alpnCount == 2) {
                                        String[] alpnParts = alpnStr.split(",");
                                        tlsJson = tlsJson.replace("myConfJsonAlpn", AppConfigs.SAMPLE_ALPN_TCP2.replace("myConfAlpn1", alpnParts[0]).replace("myConfAlpn2", alpnParts[1]));
                                    } else if (alpnCount == 3) {
                                        String[] alpnParts = alpnStr.split(",");
                                        tlsJson = tlsJson.replace("myConfJsonAlpn", AppConfigs.SAMPLE_ALPN_TCP3.replace("myConfAlpn1", alpnParts[0]).replace("myConfAlpn2", alpnParts[1]).replace("myConfAlpn3", alpnParts[2]));
                                    } else {
                                        tlsJson = tlsJson.replace("myConfJsonAlpn", "");
                                    }
                                }
                            } catch (Exception ex) {
                                tlsJson = tlsJson.replace("myConfJsonAlpn", "");
                            }
                            tlsJson = tlsJson.replace("myConfSni", originalJson.getString("sni"));
                            finalJsonConfig = finalJsonConfig.replace("myConfJsonTls", tlsJson);
                        }
                    } catch (Exception e) {
                        finalJsonConfig = finalJsonConfig.replace("myConfJsonTls", "");
                    }

                } else if (originalJson.getString("net").equals("h2")) {
                    // The HTTP/2 template takes one of two host snippets, chosen just below.
                    finalJsonConfig = AppConfigs.SAMPLE_CONFIG_JSON_HTTP;
                    try {
                        finalJsonConfig = finalJsonConfig.replace("myConfAddress", originalJson.getString("add"));
                    } catch (Exception ignore) {
                    }
                    try {
                        finalJsonConfig = finalJsonConfig.replace("myConfPort", originalJson.getString("port"));
                    } catch (Exception ignore) {
                    }
                    try {
                        finalJsonConfig = finalJsonConfig.replace("myConfAID", originalJson.getString("aid"));
                    } catch (Exception e) {
                        finalJsonConfig = finalJsonConfig.replace("myConfAID", "0");
                    }
                    try {
                        finalJsonConfig = finalJsonConfig.replace("myConfId", originalJson.getString("id"));
                    } catch (Exception ignore) {
                    }
                    try {
                        finalJsonConfig = finalJsonConfig.replace("myConfScy", originalJson.getString("scy"));
                    } catch (Exception e) {
                        finalJsonConfig = finalJsonConfig.replace("myConfScy", "auto");
                    }
                    try {
                        finalJsonConfig = finalJsonConfig.replace("myConfNet", originalJson.getString("net"));
                    } catch (Exception ignore) {
                    }
                    // A real host value fills SAMPLE_HOST_http2. none, an empty value, or a
                    // missing key all insert SAMPLE_HOST_http1 as is.
                    try {
                        String hostVal = originalJson.getString("host");
                        if (!hostVal.equals("none") && !hostVal.equals("")) {
                            finalJsonConfig = finalJsonConfig.replace("myConfJsonHost",
                                    AppConfigs.SAMPLE_HOST_http2.replace("myConfHost", hostVal));
                        } else {
                            finalJsonConfig = finalJsonConfig.replace("myConfJsonHost", AppConfigs.SAMPLE_HOST_http1);
                        }
                    } catch (Exception ignore) {
                        finalJsonConfig = finalJsonConfig.replace("myConfJsonHost", AppConfigs.SAMPLE_HOST_http1);
                    }
                    // Path defaults to "/" like the WebSocket branch.
                    try {
                        finalJsonConfig = finalJsonConfig.replace("myConfPath", originalJson.getString("path"));
                    } catch (Exception ignore) {
                        finalJsonConfig = finalJsonConfig.replace("myConfPath", "/");
                    }
                    try {
                        finalJsonConfig = finalJsonConfig.replace("myConfTls", originalJson.getString("tls"));
                    } catch (Exception e) {
                        finalJsonConfig = finalJsonConfig.replace("myConfTls", "none");
                    }
                    try {
                        if (originalJson.getString("tls").equals("none") ||
                                originalJson.getString("tls").equals("")) {
                            finalJsonConfig = finalJsonConfig.replace("myConfJsonTls", "");
                        } else {
                            String tlsJson = AppConfigs.SAMPLE_TLS_TCP;
                            try {
                                tlsJson = tlsJson.replace("myConfAllowInsecure", originalJson.getBoolean("allowInsecure") + "");
                            } catch (Exception ex) {
                                tlsJson = tlsJson.replace("myConfAllowInsecure", "false");
                            }
                            try {
                                String alpnStr = originalJson.getString("alpn");
                                if (alpnStr.equals("none") || alpnStr.equals("")) {
                                    tlsJson = tlsJson.replace("myConfJsonAlpn", "");
                                } else {
                                    int alpnCount = (alpnStr.length() - alpnStr.replaceAll(",", "").length()) + 1;
                                    if (alpnCount == 1) {
                                        tlsJson = tlsJson.replace("myConfJsonAlpn", AppConfigs.SAMPLE_ALPN_TCP1.replace("myConfAlpn1", alpnStr));
                                    } else if (alpnCount == 2) {
                                        String[] alpnParts = alpnStr.split(",");
                                        tlsJson = tlsJson.replace("myConfJsonAlpn", AppConfigs.SAMPLE_ALPN_TCP2.replace("myConfAlpn1", alpnParts[0]).replace("myConfAlpn2", alpnParts[1]));
                                    } else if (alpnCount == 3) {
                                        String[] alpnParts = alpnStr.split(",");
                                        tlsJson = tlsJson.replace("myConfJsonAlpn", AppConfigs.SAMPLE_ALPN_TCP3.replace("myConfAlpn1", alpnParts[0]).replace("myConfAlpn2", alpnParts[1]).replace("myConfAlpn3", alpnParts[2]));
                                    } else {
                                        tlsJson = tlsJson.replace("myConfJsonAlpn", "");
                                    }
                                }
                            } catch (Exception ex) {
                                tlsJson = tlsJson.replace("myConfJsonAlpn", "");
                            }
                            tlsJson = tlsJson.replace("myConfSni", originalJson.getString("sni"));
                            finalJsonConfig = finalJsonConfig.replace("myConfJsonTls", tlsJson);
                        }
                    } catch (Exception e) {
                        finalJsonConfig = finalJsonConfig.replace("myConfJsonTls", "");
                    }

                } else if (originalJson.getString("net").equals("quic")) {
                    // For QUIC the link fields are reused with other meanings: host fills the
                    // security slot, path fills the key slot, and type fills the header type slot.
                    finalJsonConfig = AppConfigs.SAMPLE_CONFIG_JSON_QUIC;
                    try {
                        finalJsonConfig = finalJsonConfig.replace("myConfAddress", originalJson.getString("add"));
                    } catch (Exception ignore) {
                    }
                    try {
                        finalJsonConfig = finalJsonConfig.replace("myConfPort", originalJson.getString("port"));
                    } catch (Exception ignore) {
                    }
                    try {
                        finalJsonConfig = finalJsonConfig.replace("myConfAID", originalJson.getString("aid"));
                    } catch (Exception e) {
                        finalJsonConfig = finalJsonConfig.replace("myConfAID", "0");
                    }
                    try {
                        finalJsonConfig = finalJsonConfig.replace("myConfId", originalJson.getString("id"));
                    } catch (Exception ignore) {
                    }
                    try {
                        finalJsonConfig = finalJsonConfig.replace("myConfScy", originalJson.getString("scy"));
                    } catch (Exception e) {
                        finalJsonConfig = finalJsonConfig.replace("myConfScy", "auto");
                    }
                    try {
                        finalJsonConfig = finalJsonConfig.replace("myConfNet", originalJson.getString("net"));
                    } catch (Exception ignore) {
                    }
                    // A missing host gives an empty security value.
                    try {
                        finalJsonConfig = finalJsonConfig.replace("myConfSecurity", originalJson.getString("host"));
                    } catch (Exception ignore) {
                        finalJsonConfig = finalJsonConfig.replace("myConfSecurity", "");
                    }
                    try {
                        // A missing path gives an empty key.
                        finalJsonConfig = finalJsonConfig.replace("myConfKey", originalJson.getString("path"));
                    } catch (Exception ignore) {
                        finalJsonConfig = finalJsonConfig.replace("myConfKey", "");
                    }
                    // Unlike the other VMess branches, a missing type here gives an empty string,
                    // not "none".
                    try {
                        finalJsonConfig = finalJsonConfig.replace("myConfType", originalJson.getString("type"));
                    } catch (Exception ignore) {
                        finalJsonConfig = finalJsonConfig.replace("myConfType", "");
                    }
                    try {
                        finalJsonConfig = finalJsonConfig.replace("myConfTls", originalJson.getString("tls"));
                    } catch (Exception e) {
                        finalJsonConfig = finalJsonConfig.replace("myConfTls", "none");
                    }
                    try {
                        if (originalJson.getString("tls").equals("none") ||
                                originalJson.getString("tls").equals("")) {
                            finalJsonConfig = finalJsonConfig.replace("myConfJsonTls", "");
                        } else {
                            String tlsJson = AppConfigs.SAMPLE_TLS_TCP;
                            try {
                                tlsJson = tlsJson.replace("myConfAllowInsecure", originalJson.getBoolean("allowInsecure") + "");
                            } catch (Exception ex) {
                                tlsJson = tlsJson.replace("myConfAllowInsecure", "false");
                            }
                            try {
                                String alpnStr = originalJson.getString("alpn");
                                if (alpnStr.equals("none") || alpnStr.equals("")) {
                                    tlsJson = tlsJson.replace("myConfJsonAlpn", "");
                                } else {
                                    int alpnCount = (alpnStr.length() - alpnStr.replaceAll(",", "").length()) + 1;
                                    if (alpnCount == 1) {
                                        tlsJson = tlsJson.replace("myConfJsonAlpn", AppConfigs.SAMPLE_ALPN_TCP1.replace("myConfAlpn1", alpnStr));
                                    } else if (alpnCount == 2) {
                                        String[] alpnParts = alpnStr.split(",");
                                        tlsJson = tlsJson.replace("myConfJsonAlpn", AppConfigs.SAMPLE_ALPN_TCP2.replace("myConfAlpn1", alpnParts[0]).replace("myConfAlpn2", alpnParts[1]));
                                    } else if (alpnCount == 3) {
                                        String[] alpnParts = alpnStr.split(",");
                                        tlsJson = tlsJson.replace("myConfJsonAlpn", AppConfigs.SAMPLE_ALPN_TCP3.replace("myConfAlpn1", alpnParts[0]).replace("myConfAlpn2", alpnParts[1]).replace("myConfAlpn3", alpnParts[2]));
                                    } else {
                                        tlsJson = tlsJson.replace("myConfJsonAlpn", "");
                                    }
                                }
                            } catch (Exception ex) {
                                tlsJson = tlsJson.replace("myConfJsonAlpn", "");
                            }
                            tlsJson = tlsJson.replace("myConfSni", originalJson.getString("sni"));
                            finalJsonConfig = finalJsonConfig.replace("myConfJsonTls", tlsJson);
                        }
                    } catch (Exception e) {
                        // This catch prints the stack trace before dropping the TLS block; the
                        // result is otherwise the same as in the other branches.
                        e.printStackTrace();
                        finalJsonConfig = finalJsonConfig.replace("myConfJsonTls", "");
                    }
                } else if (originalJson.getString("net").equals("grpc")) {
                    // The gRPC template is filled with the mode flag and the service name.
                    finalJsonConfig = AppConfigs.SAMPLE_CONFIG_JSON_GRPC;
                    try {
                        finalJsonConfig = finalJsonConfig.replace("myConfAddress", originalJson.getString("add"));
                    } catch (Exception ignore) {
                    }
                    try {
                        finalJsonConfig = finalJsonConfig.replace("myConfPort", originalJson.getString("port"));
                    } catch (Exception ignore) {
                    }
                    try {
                        finalJsonConfig = finalJsonConfig.replace("myConfAID", originalJson.getString("aid"));
                    } catch (Exception e) {
                        finalJsonConfig = finalJsonConfig.replace("myConfAID", "0");
                    }
                    try {
                        finalJsonConfig = finalJsonConfig.replace("myConfId", originalJson.getString("id"));
                    } catch (Exception ignore) {
                    }
                    try {
                        finalJsonConfig = finalJsonConfig.replace("myConfScy", originalJson.getString("scy"));
                    } catch (Exception e) {
                        finalJsonConfig = finalJsonConfig.replace("myConfScy", "auto");
                    }
                    try {
                        finalJsonConfig = finalJsonConfig.replace("myConfNet", originalJson.getString("net"));
                    } catch (Exception ignore) {
                    }
                    try {
                        // Only the exact type "multi" gives "true"; any other type gives "false",
                        // and a missing type also gives "false" through the catch.
                        finalJsonConfig = finalJsonConfig.replace("myConfMultiMode", originalJson.getString("type").equals("multi") + "");
                    } catch (Exception ignore) {
                        finalJsonConfig = finalJsonConfig.replace("myConfMultiMode", "false");
                    }
                    try {
                        // The service name is taken from path. A missing path gives an empty
                        // service name.
                        finalJsonConfig = finalJsonConfig.replace("myConfServiceName", originalJson.getString("path"));
                    } catch (Exception ignore) {
                        finalJsonConfig = finalJsonConfig.replace("myConfServiceName", "");
                    }
                    try {
                        finalJsonConfig = finalJsonConfig.replace("myConfTls", originalJson.getString("tls"));
                    } catch (Exception e) {
                        finalJsonConfig = finalJsonConfig.replace("myConfTls", "none");
                    }
                    try {
                        if (originalJson.getString("tls").equals("none") ||
                                originalJson.getString("tls").equals("")) {
                            finalJsonConfig = finalJsonConfig.replace("myConfJsonTls", "");
                        } else {
                            String tlsJson = AppConfigs.SAMPLE_TLS_TCP;
                            try {
                                tlsJson = tlsJson.replace("myConfAllowInsecure", originalJson.getBoolean("allowInsecure") + "");
                            } catch (Exception ex) {
                                tlsJson = tlsJson.replace("myConfAllowInsecure", "false");
                            }
                            try {
                                String alpnStr = originalJson.getString("alpn");
                                if (alpnStr.equals("none") || alpnStr.equals("")) {
                                    tlsJson = tlsJson.replace("myConfJsonAlpn", "");
                                } else {
                                    int alpnCount = (alpnStr.length() - alpnStr.replaceAll(",", "").length()) + 1;
                                    if (alpnCount == 1) {
                                        tlsJson = tlsJson.replace("myConfJsonAlpn", AppConfigs.SAMPLE_ALPN_TCP1.replace("myConfAlpn1", alpnStr));
                                    } else if (alpnCount == 2) {
                                        String[] alpnParts = alpnStr.split(",");
                                        tlsJson = tlsJson.replace("myConfJsonAlpn", AppConfigs.SAMPLE_ALPN_TCP2.replace("myConfAlpn1", alpnParts[0]).replace("myConfAlpn2", alpnParts[1]));
                                    } else if (alpnCount == 3) {
                                        String[] alpnParts = alpnStr.split(",");
                                        tlsJson = tlsJson.replace("myConfJsonAlpn", AppConfigs.SAMPLE_ALPN_TCP3.replace("myConfAlpn1", alpnParts[0]).replace("myConfAlpn2", alpnParts[1]).replace("myConfAlpn3", alpnParts[2]));
                                    } else {
                                        tlsJson = tlsJson.replace("myConfJsonAlpn", "");
                                    }
                                }
                            } catch (Exception ex) {
                                tlsJson = tlsJson.replace("myConfJsonAlpn", "");
                            }
                            tlsJson = tlsJson.replace("myConfSni", originalJson.getString("sni"));
                            finalJsonConfig = finalJsonConfig.replace("myConfJsonTls", tlsJson);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        finalJsonConfig = finalJsonConfig.replace("myConfJsonTls", "");
                    }
                }
                // Re-parsing checks that the filled template is valid JSON; a broken result throws
                // and the method returns null. From here on originalJson refers to the generated
                // config, not the input.
                originalJson = new JSONObject(finalJsonConfig);
            } else {
                // In the non-simple format, type selects the transport, and the TLS mode is read
                // from security instead of tls. A missing type throws to the outer catch, and the
                // method returns null.
                if (originalJson.getString("type").equals("tcp")) {
                    finalJsonConfig = AppConfigs.SAMPLE_CONFIG_JSON_VLESS_TCP;
                    try {
                        finalJsonConfig = finalJsonConfig.replace("myConfAddress", originalJson.getString("add"));
                    } catch (Exception ignore) {
                    }
                    try {
                        finalJsonConfig = finalJsonConfig.replace("myConfPort", originalJson.getString("port"));
                    } catch (Exception ignore) {
                    }
                    try {
                        finalJsonConfig = finalJsonConfig.replace("myConfId", originalJson.getString("id"));
                    } catch (Exception ignore) {
                    }
                    try {
                        finalJsonConfig = finalJsonConfig.replace("myConfScy", originalJson.getString("scy"));
                    } catch (Exception e) {
                        finalJsonConfig = finalJsonConfig.replace("myConfScy", "auto");
                    }
                    try {
                        // A missing encryption defaults to "none".
                        finalJsonConfig = finalJsonConfig.replace("myConfEncryption", originalJson.getString("encryption"));
                    } catch (Exception e) {
                        finalJsonConfig = finalJsonConfig.replace("myConfEncryption", "none");
                    }
                    try {
                        // The transport name in the template is copied from type, so it matches
                        // the chosen branch.
                        finalJsonConfig = finalJsonConfig.replace("myConfNet", originalJson.getString("type"));
                    } catch (Exception ignore) {
                        finalJsonConfig = finalJsonConfig.replace("myConfNet", "");
                    }
                    // headerType fills its own placeholder and also decides, just below, whether a
                    // host header snippet is added.
                    try {
                        finalJsonConfig = finalJsonConfig.replace("myConfHeaderType", originalJson.getString("headerType"));
                    } catch (Exception e) {
                        finalJsonConfig = finalJsonConfig.replace("myConfHeaderType", "none");
                    }
                    // The header snippet needs both host and path. If either is missing, the
                    // snippet is dropped, while headerType stays in the template.
                    try {
                        if (originalJson.getString("headerType").equals("none") ||
                                originalJson.getString("headerType").equals("")) {
                            finalJsonConfig = finalJsonConfig.replace("myConfJsonHost", "");
                        } else {
                            finalJsonConfig = finalJsonConfig.replace("myConfJsonHost",
                                    AppConfigs.SAMPLE_HOST_TCP.replace("myConfHost", originalJson.getString("host"))
                                            .replace("myConfPath", originalJson.getString("path")));
                        }
                    } catch (Exception e) {
                        finalJsonConfig = finalJsonConfig.replace("myConfJsonHost", "");
                    }
                    try {
                        // A missing security gives an empty TLS mode, not "none" as in the simple
                        // format.
                        finalJsonConfig = finalJsonConfig.replace("myConfTls", originalJson.getString("security"));
                    } catch (Exception e) {
                        finalJsonConfig = finalJsonConfig.replace("myConfTls", "");
                    }
                    // none, an empty value and reality all skip the TLS snippet. With reality,
                    // only the myConfTls slot carries the value "reality".
                    try {
                        if (originalJson.getString("security").equals("none") ||
                                originalJson.getString("security").equals("") ||
                                originalJson.getString("security").equals("reality")) {
                            finalJsonConfig = finalJsonConfig.replace("myConfJsonTls", "");
                        } else {
                            String tlsJson = AppConfigs.SAMPLE_TLS_TCP;
                            try {
                                // Only this branch reads allowInsecure as text. It is true only
                                // when the value is the string "1"; a boolean true, a number 1, or
                                // a missing key all give "false".
                                tlsJson = tlsJson.replace("myConfAllowInsecure", (originalJson.get("allowInsecure").equals("1")) + "");
                            } catch (Exception ex) {
                                tlsJson = tlsJson.replace("myConfAllowInsecure", "false");
                            }
                            try {
                                String alpnStr = originalJson.getString("alpn");
                                if (alpnStr.equals("none") || alpnStr.equals("")) {
                                    tlsJson = tlsJson.replace("myConfJsonAlpn", "");
                                } else {
                                    int alpnCount = (alpnStr.length() - alpnStr.replaceAll(",", "").length()) + 1;
                                    if (alpnCount == 1) {
                                        tlsJson = tlsJson.replace("myConfJsonAlpn", AppConfigs.SAMPLE_ALPN_TCP1.replace("myConfAlpn1", alpnStr));
                                    } else if (alpnCount == 2) {
                                        String[] alpnParts = alpnStr.split(",");
                                        tlsJson = tlsJson.replace("myConfJsonAlpn", AppConfigs.SAMPLE_ALPN_TCP2.replace("myConfAlpn1", alpnParts[0]).replace("myConfAlpn2", alpnParts[1]));
                                    } else if (alpnCount == 3) {
                                        String[] alpnParts = alpnStr.split(",");
                                        tlsJson = tlsJson.replace("myConfJsonAlpn", AppConfigs.SAMPLE_ALPN_TCP3.replace("myConfAlpn1", alpnParts[0]).replace("myConfAlpn2", alpnParts[1]).replace("myConfAlpn3", alpnParts[2]));
                                    } else {
                                        tlsJson = tlsJson.replace("myConfJsonAlpn", "");
                                    }
                                }
                            } catch (Exception ex) {
                                tlsJson = tlsJson.replace("myConfJsonAlpn", "");
                            }
                            // As in the simple format, a missing sni drops the whole TLS snippet.
                            tlsJson = tlsJson.replace("myConfSni", originalJson.getString("sni"));
                            finalJsonConfig = finalJsonConfig.replace("myConfJsonTls", tlsJson);
                        }
                    } catch (Exception e) {
                        finalJsonConfig = finalJsonConfig.replace("myConfJsonTls", "");
                    }
                } else if (originalJson.getString("type").equals("kcp")) {
                    // The VLESS KCP template has no TLS or host steps. The seed comes from its own
                    // seed key.
                    finalJsonConfig = AppConfigs.SAMPLE_CONFIG_JSON_VLESS_KCP;
                    try {
                        finalJsonConfig = finalJsonConfig.replace("myConfAddress", originalJson.getString("add"));
                    } catch (Exception ignore) {
                    }
                    try {
                        finalJsonConfig = finalJsonConfig.replace("myConfPort", originalJson.getString("port"));
                    } catch (Exception ignore) {
                    }
                    try {
                        finalJsonConfig = finalJsonConfig.replace("myConfId", originalJson.getString("id"));
                    } catch (Exception ignore) {
                    }
                    try {
                        finalJsonConfig = finalJsonConfig.replace("myConfScy", originalJson.getString("scy"));
                    } catch (Exception e) {
                        finalJsonConfig = finalJsonConfig.replace("myConfScy", "auto");
                    }
                    try {
                        finalJsonConfig = finalJsonConfig.replace("myConfEncryption", originalJson.getString("encryption"));
                    } catch (Exception e) {
                        finalJsonConfig = finalJsonConfig.replace("myConfEncryption", "none");
                    }
                    try {
                        finalJsonConfig = finalJsonConfig.replace("myConfNet", originalJson.getString("type"));
                    } catch (Exception ignore) {
                    }
                    try {
                        finalJsonConfig = finalJsonConfig.replace("myConfHeaderType", originalJson.getString("headerType"));
                    } catch (Exception e) {
                        finalJsonConfig = finalJsonConfig.replace("myConfHeaderType", "none");
                    }
                    try {
                        // A missing seed gives an empty value, so the placeholder word never stays
                        // in the text.
                        finalJsonConfig = finalJsonConfig.replace("myConfSeed", originalJson.getString("seed"));
                    } catch (Exception e) {
                        finalJsonConfig = finalJsonConfig.replace("myConfSeed", "");
                    }
                } else if (originalJson.getString("type").equals("ws")) {
                    // The VLESS WebSocket branch uses the same host and path defaults as the
                    // simple-format WebSocket branch.
                    finalJsonConfig = AppConfigs.SAMPLE_CONFIG_JSON_VLESS_WS;
                    try {
                        finalJsonConfig = finalJsonConfig.replace("myConfAddress", originalJson.getString("add"));
                    } catch (Exception ignore) {
                    }
                    try {
                        finalJsonConfig = finalJsonConfig.replace("myConfPort", originalJson.getString("port"));
                    } catch (Exception ignore) {
                    }
                    try {
                        finalJsonConfig = finalJsonConfig.replace("myConfId", originalJson.getString("id"));
                    } catch (Exception ignore) {
                    }
                    try {
                        finalJsonConfig = finalJsonConfig.replace("myConfScy", originalJson.getString("scy"));
                    } catch (Exception e) {
                        finalJsonConfig = finalJsonConfig.replace("myConfScy", "auto");
                    }
                    try {
                        finalJsonConfig = finalJsonConfig.replace("myConfEncryption", originalJson.getString("encryption"));
                    } catch (Exception e) {
                        finalJsonConfig = finalJsonConfig.replace("myConfEncryption", "none");
                    }
                    try {
                        finalJsonConfig = finalJsonConfig.replace("myConfNet", originalJson.getString("type"));
                    } catch (Exception ignore) {
                    }
                    try {
                        // A missing host gives an empty value.
                        finalJsonConfig = finalJsonConfig.replace("myConfHost", originalJson.getString("host"));
                    } catch (Exception e) {
                        finalJsonConfig = finalJsonConfig.replace("myConfHost", "");
                    }
                    try {
                        finalJsonConfig = finalJsonConfig.replace("myConfPath", originalJson.getString("path"));
                    } catch (Exception e) {
                        finalJsonConfig = finalJsonConfig.replace("myConfPath", "/");
                    }
                    try {
                        finalJsonConfig = finalJsonConfig.replace("myConfTls", originalJson.getString("security"));
                    } catch (Exception e) {
                        finalJsonConfig = finalJsonConfig.replace("myConfTls", "");
                    }
                    try {
                        // reality skips the TLS snippet here too, while its name still fills the
                        // myConfTls slot.
                        if (originalJson.getString("security").equals("none") ||
                                originalJson.getString("security").equals("") ||
                                originalJson.getString("security").equals("reality")) {
                            finalJsonConfig = finalJsonConfig.replace("myConfJsonTls", "");
                        } else {
                            String tlsJson = AppConfigs.SAMPLE_TLS_TCP;
                            try {
                                tlsJson = tlsJson.replace("myConfAllowInsecure", originalJson.getBoolean("allowInsecure") + "");
                            } catch (Exception ex) {
                                tlsJson = tlsJson.replace("myConfAllowInsecure", "false");
                            }
                            try {
                                String alpnStr = originalJson.getString("alpn");
                                if (alpnStr.equals("none") || alpnStr.equals("")) {
                                    tlsJson = tlsJson.replace("myConfJsonAlpn", "");
                                } else {
                                    int alpnCount = (alpnStr.length() - alpnStr.replaceAll(",", "").length()) + 1;
                                    if (alpnCount == 1) {
                                        tlsJson = tlsJson.replace("myConfJsonAlpn", AppConfigs.SAMPLE_ALPN_TCP1.replace("myConfAlpn1", alpnStr));
                                    } else if (alpnCount == 2) {
                                        String[] alpnParts = alpnStr.split(",");
                                        tlsJson = tlsJson.replace("myConfJsonAlpn", AppConfigs.SAMPLE_ALPN_TCP2.replace("myConfAlpn1", alpnParts[0]).replace("myConfAlpn2", alpnParts[1]));
                                    } else if (alpnCount == 3) {
                                        String[] alpnParts = alpnStr.split(",");
                                        tlsJson = tlsJson.replace("myConfJsonAlpn", AppConfigs.SAMPLE_ALPN_TCP3.replace("myConfAlpn1", alpnParts[0]).replace("myConfAlpn2", alpnParts[1]).replace("myConfAlpn3", alpnParts[2]));
                                    } else {
                                        tlsJson = tlsJson.replace("myConfJsonAlpn", "");
                                    }
                                }
                            } catch (Exception ex) {
                                tlsJson = tlsJson.replace("myConfJsonAlpn", "");
                            }
                            tlsJson = tlsJson.replace("myConfSni", originalJson.getString("sni"));
                            finalJsonConfig = finalJsonConfig.replace("myConfJsonTls", tlsJson);
                        }
                    } catch (Exception e) {
                        finalJsonConfig = finalJsonConfig.replace("myConfJsonTls", "");
                    }

                } else if (originalJson.getString("type").equals("http") ||
                        originalJson.getString("type").equals("h2")) {
                    // Both http and h2 types map to the same template.
                    finalJsonConfig = AppConfigs.SAMPLE_CONFIG_JSON_VLESS_HTTP;
                    try {
                        finalJsonConfig = finalJsonConfig.replace("myConfAddress", originalJson.getString("add"));
                    } catch (Exception ignore) {
                    }
                    try {
                        finalJsonConfig = finalJsonConfig.replace("myConfPort", originalJson.getString("port"));
                    } catch (Exception ignore) {
                    }
                    try {
                        finalJsonConfig = finalJsonConfig.replace("myConfId", originalJson.getString("id"));
                    } catch (Exception ignore) {
                    }
                    try {
                        finalJsonConfig = finalJsonConfig.replace("myConfScy", originalJson.getString("scy"));
                    } catch (Exception e) {
                        finalJsonConfig = finalJsonConfig.replace("myConfScy", "auto");
                    }
                    try {
                        finalJsonConfig = finalJsonConfig.replace("myConfEncryption", originalJson.getString("encryption"));
                    } catch (Exception e) {
                        finalJsonConfig = finalJsonConfig.replace("myConfEncryption", "none");
                    }
                    try {
                        // The transport slot is always set to "h2" here, whichever of the two type
                        // names matched.
                        finalJsonConfig = finalJsonConfig.replace("myConfNet", "h2");
                    } catch (Exception ignore) {
                    }
                    try {
                        // The host snippet choice is the same as in the simple-format h2 branch: a
                        // real host uses SAMPLE_HOST_http2, anything else uses SAMPLE_HOST_http1.
                        String hostVal = originalJson.getString("host");
                        if (!hostVal.equals("none") && !hostVal.equals("")) {
                            finalJsonConfig = finalJsonConfig.replace("myConfJsonHost",
                                    AppConfigs.SAMPLE_HOST_http2.replace("myConfHost", hostVal));
                        } else {
                            finalJsonConfig = finalJsonConfig.replace("myConfJsonHost", AppConfigs.SAMPLE_HOST_http1);
                        }
                    } catch (Exception ignore) {
                        finalJsonConfig = finalJsonConfig.replace("myConfJsonHost", AppConfigs.SAMPLE_HOST_http1);
                    }
                    try {
                        finalJsonConfig = finalJsonConfig.replace("myConfPath", originalJson.getString("path"));
                    } catch (Exception ignore) {
                        finalJsonConfig = finalJsonConfig.replace("myConfPath", "/");
                    }
                    try {
                        finalJsonConfig = finalJsonConfig.replace("myConfTls", originalJson.getString("security"));
                    } catch (Exception e) {
                        finalJsonConfig = finalJsonConfig.replace("myConfTls", "");
                    }
                    try {
                        if (originalJson.getString("security").equals("none") ||
                                originalJson.getString("security").equals("") ||
                                originalJson.getString("security").equals("reality")) {
                            finalJsonConfig = finalJsonConfig.replace("myConfJsonTls", "");
                        } else {
                            String tlsJson = AppConfigs.SAMPLE_TLS_TCP;
                            try {
                                tlsJson = tlsJson.replace("myConfAllowInsecure", originalJson.getBoolean("allowInsecure") + "");
                            } catch (Exception ex) {
                                tlsJson = tlsJson.replace("myConfAllowInsecure", "false");
                            }
                            try {
                                String alpnStr = originalJson.getString("alpn");
                                if (alpnStr.equals("none") || alpnStr.equals("")) {
                                    tlsJson = tlsJson.replace("myConfJsonAlpn", "");
                                } else {
                                    int alpnCount = (alpnStr.length() - alpnStr.replaceAll(",", "").length()) + 1;
                                    if (alpnCount == 1) {
                                        tlsJson = tlsJson.replace("myConfJsonAlpn", AppConfigs.SAMPLE_ALPN_TCP1.replace("myConfAlpn1", alpnStr));
                                    } else if (alpnCount == 2) {
                                        String[] alpnParts = alpnStr.split(",");
                                        tlsJson = tlsJson.replace("myConfJsonAlpn", AppConfigs.SAMPLE_ALPN_TCP2.replace("myConfAlpn1", alpnParts[0]).replace("myConfAlpn2", alpnParts[1]));
                                    } else if (alpnCount == 3) {
                                        String[] alpnParts = alpnStr.split(",");
                                        tlsJson = tlsJson.replace("myConfJsonAlpn", AppConfigs.SAMPLE_ALPN_TCP3.replace("myConfAlpn1", alpnParts[0]).replace("myConfAlpn2", alpnParts[1]).replace("myConfAlpn3", alpnParts[2]));
                                    } else {
                                        tlsJson = tlsJson.replace("myConfJsonAlpn", "");
                                    }
                                }
                            } catch (Exception ex) {
                                tlsJson = tlsJson.replace("myConfJsonAlpn", "");
                            }
                            tlsJson = tlsJson.replace("myConfSni", originalJson.getString("sni"));
                            finalJsonConfig = finalJsonConfig.replace("myConfJsonTls", tlsJson);
                        }
                    } catch (Exception e) {
                        finalJsonConfig = finalJsonConfig.replace("myConfJsonTls", "");
                    }
                } else if (originalJson.getString("type").equals("quic")) {
                    // VLESS QUIC reads dedicated keys instead of reusing host and path as the
                    // simple format does.
                    finalJsonConfig = AppConfigs.SAMPLE_CONFIG_JSON_VLESS_QUIC;
                    try {
                        finalJsonConfig = finalJsonConfig.replace("myConfAddress", originalJson.getString("add"));
                    } catch (Exception ignore) {
                    }
                    try {
                        finalJsonConfig = finalJsonConfig.replace("myConfPort", originalJson.getString("port"));
                    } catch (Exception ignore) {
                    }
                    try {
                        finalJsonConfig = finalJsonConfig.replace("myConfId", originalJson.getString("id"));
                    } catch (Exception ignore) {
                    }
                    try {
                        finalJsonConfig = finalJsonConfig.replace("myConfScy", originalJson.getString("scy"));
                    } catch (Exception e) {
                        finalJsonConfig = finalJsonConfig.replace("myConfScy", "auto");
                    }
                    try {
                        finalJsonConfig = finalJsonConfig.replace("myConfEncryption", originalJson.getString("encryption"));
                    } catch (Exception e) {
                        finalJsonConfig = finalJsonConfig.replace("myConfEncryption", "none");
                    }
                    try {
                        finalJsonConfig = finalJsonConfig.replace("myConfNet", originalJson.getString("type"));
                    } catch (Exception ignore) {
                    }
                    try {
                        // A missing quicSecurity defaults to "none".
                        finalJsonConfig = finalJsonConfig.replace("myConfSecurity", originalJson.getString("quicSecurity"));
                    } catch (Exception e) {
                        finalJsonConfig = finalJsonConfig.replace("myConfSecurity", "none");
                    }
                    try {
                        // A missing key gives an empty value.
                        finalJsonConfig = finalJsonConfig.replace("myConfKey", originalJson.getString("key"));
                    } catch (Exception e) {
                        finalJsonConfig = finalJsonConfig.replace("myConfKey", "");
                    }
                    try {
                        // The header type slot here defaults to "none", unlike the empty default
                        // in the simple-format QUIC branch.
                        finalJsonConfig = finalJsonConfig.replace("myConfType", originalJson.getString("headerType"));
                    } catch (Exception e) {
                        finalJsonConfig = finalJsonConfig.replace("myConfType", "none");
                    }
                    try {
                        finalJsonConfig = finalJsonConfig.replace("myConfTls", originalJson.getString("security"));
                    } catch (Exception e) {
                        finalJsonConfig = finalJsonConfig.replace("myConfTls", "");
                    }
                    try {
                        if (originalJson.getString("security").equals("none") ||
                                originalJson.getString("security").equals("") ||
                                originalJson.getString("security").equals("reality")) {
                            // Same skip rule as the other VLESS branches: none, empty or reality
                            // means no TLS snippet.
                            finalJsonConfig = finalJsonConfig.replace("myConfJsonTls", "");
                        } else {
                            String tlsJson = AppConfigs.SAMPLE_TLS_TCP;
                            try {
                                tlsJson = tlsJson.replace("myConfAllowInsecure", originalJson.getBoolean("allowInsecure") + "");
                            } catch (Exception ex) {
                                tlsJson = tlsJson.replace("myConfAllowInsecure", "false");
                            }
                            try {
                                String alpnStr = originalJson.getString("alpn");
                                if (alpnStr.equals("none") || alpnStr.equals("")) {
                                    tlsJson = tlsJson.replace("myConfJsonAlpn", "");
                                } else {
                                    int alpnCount = (alpnStr.length() - alpnStr.replaceAll(",", "").length()) + 1;
                                    if (alpnCount == 1) {
                                        tlsJson = tlsJson.replace("myConfJsonAlpn", AppConfigs.SAMPLE_ALPN_TCP1.replace("myConfAlpn1", alpnStr));
                                    } else if (alpnCount == 2) {
                                        String[] alpnParts = alpnStr.split(",");
                                        tlsJson = tlsJson.replace("myConfJsonAlpn", AppConfigs.SAMPLE_ALPN_TCP2.replace("myConfAlpn1", alpnParts[0]).replace("myConfAlpn2", alpnParts[1]));
                                    } else if (alpnCount == 3) {
                                        String[] alpnParts = alpnStr.split(",");
                                        tlsJson = tlsJson.replace("myConfJsonAlpn", AppConfigs.SAMPLE_ALPN_TCP3.replace("myConfAlpn1", alpnParts[0]).replace("myConfAlpn2", alpnParts[1]).replace("myConfAlpn3", alpnParts[2]));
                                    } else {
                                        tlsJson = tlsJson.replace("myConfJsonAlpn", "");
                                    }
                                }
                            } catch (Exception ex) {
                                tlsJson = tlsJson.replace("myConfJsonAlpn", "");
                            }
                            tlsJson = tlsJson.replace("myConfSni", originalJson.getString("sni"));
                            finalJsonConfig = finalJsonConfig.replace("myConfJsonTls", tlsJson);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        finalJsonConfig = finalJsonConfig.replace("myConfJsonTls", "");
                    }
                } else if (originalJson.getString("type").equals("grpc")) {
                    // The VLESS gRPC branch reads mode and serviceName instead of type and path.
                    finalJsonConfig = AppConfigs.SAMPLE_CONFIG_JSON_VLESS_GRPC;
                    try {
                        finalJsonConfig = finalJsonConfig.replace("myConfAddress", originalJson.getString("add"));
                    } catch (Exception ignore) {
                    }
                    try {
                        finalJsonConfig = finalJsonConfig.replace("myConfPort", originalJson.getString("port"));
                    } catch (Exception ignore) {
                    }
                    try {
                        finalJsonConfig = finalJsonConfig.replace("myConfId", originalJson.getString("id"));
                    } catch (Exception ignore) {
                    }
                    try {
                        finalJsonConfig = finalJsonConfig.replace("myConfScy", originalJson.getString("scy"));
                    } catch (Exception e) {
                        finalJsonConfig = finalJsonConfig.replace("myConfScy", "auto");
                    }
                    try {
                        finalJsonConfig = finalJsonConfig.replace("myConfEncryption", originalJson.getString("encryption"));
                    } catch (Exception e) {
                        finalJsonConfig = finalJsonConfig.replace("myConfEncryption", "none");
                    }
                    try {
                        finalJsonConfig = finalJsonConfig.replace("myConfNet", originalJson.getString("type"));
                    } catch (Exception ignore) {
                    }
                    try {
                        // Only the exact mode "multi" gives "true"; a missing mode gives "false"
                        // through the catch.
                        finalJsonConfig = finalJsonConfig.replace("myConfMultiMode", (originalJson.getString("mode").equals("multi")) + "");
                    } catch (Exception ignore) {
                        finalJsonConfig = finalJsonConfig.replace("myConfMultiMode", "false");
                    }
                    try {
                        // A missing serviceName gives an empty service name.
                        finalJsonConfig = finalJsonConfig.replace("myConfServiceName", originalJson.getString("serviceName"));
                    } catch (Exception ignore) {
                        finalJsonConfig = finalJsonConfig.replace("myConfServiceName", "");
                    }
                    try {
                        finalJsonConfig = finalJsonConfig.replace("myConfTls", originalJson.getString("security"));
                    } catch (Exception e) {
                        finalJsonConfig = finalJsonConfig.replace("myConfTls", "");
                    }
                    try {
                        if (originalJson.getString("security").equals("none") ||
                                originalJson.getString("security").equals("") ||
                                originalJson.getString("security").equals("reality")) {
                            finalJsonConfig = finalJsonConfig.replace("myConfJsonTls", "");
                        } else {
                            String tlsJson = AppConfigs.SAMPLE_TLS_TCP;
                            try {
                                tlsJson = tlsJson.replace("myConfAllowInsecure", originalJson.getBoolean("allowInsecure") + "");
                            } catch (Exception ex) {
                                tlsJson = tlsJson.replace("myConfAllowInsecure", "false");
                            }
                            try {
                                String alpnStr = originalJson.getString("alpn");
                                if (alpnStr.equals("none") || alpnStr.equals("")) {
                                    tlsJson = tlsJson.replace("myConfJsonAlpn", "");
                                } else {
                                    int alpnCount = (alpnStr.length() - alpnStr.replaceAll(",", "").length()) + 1;
                                    if (alpnCount == 1) {
                                        tlsJson = tlsJson.replace("myConfJsonAlpn", AppConfigs.SAMPLE_ALPN_TCP1.replace("myConfAlpn1", alpnStr));
                                    } else if (alpnCount == 2) {
                                        String[] alpnParts = alpnStr.split(",");
                                        tlsJson = tlsJson.replace("myConfJsonAlpn", AppConfigs.SAMPLE_ALPN_TCP2.replace("myConfAlpn1", alpnParts[0]).replace("myConfAlpn2", alpnParts[1]));
                                    } else if (alpnCount == 3) {
                                        String[] alpnParts = alpnStr.split(",");
                                        tlsJson = tlsJson.replace("myConfJsonAlpn", AppConfigs.SAMPLE_ALPN_TCP3.replace("myConfAlpn1", alpnParts[0]).replace("myConfAlpn2", alpnParts[1]).replace("myConfAlpn3", alpnParts[2]));
                                    } else {
                                        tlsJson = tlsJson.replace("myConfJsonAlpn", "");
                                    }
                                }
                            } catch (Exception ex) {
                                tlsJson = tlsJson.replace("myConfJsonAlpn", "");
                            }
                            tlsJson = tlsJson.replace("myConfSni", originalJson.getString("sni"));
                            finalJsonConfig = finalJsonConfig.replace("myConfJsonTls", tlsJson);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        finalJsonConfig = finalJsonConfig.replace("myConfJsonTls", "");
                    }
                }
                // Parses the filled VLESS template. An unknown type leaves finalJsonConfig empty,
                // which fails to parse, so the outer catch returns null.
                originalJson = new JSONObject(finalJsonConfig);
            }

            // The policy and stats are put on the re-parsed originalJson. The flag is set only if
            // building them did not throw.
            if (AppConfigs.ENABLE_TRAFFIC_AND_SPEED_STATISTICS) {
                // Adds the same policy level and stats blocks as parseV2rayJsonFile, but onto the
                // generated config. put overwrites any policy or stats the template already had.
                try {
                    JSONObject policy = new JSONObject();

                    JSONObject policy8 = new JSONObject();
                    policy8.put("connIdle", 300)
                            .put("downlinkOnly", 1)
                            .put("handshake", 4)
                            .put("uplinkOnly", 1);

                    JSONObject policyLevels = new JSONObject();
                    policyLevels.put("8", policy8);

                    JSONObject system = new JSONObject()
                            .put("statsOutboundUplink", true)
                            .put("statsOutboundDownlink", true);

                    policy.put("levels", policyLevels);
                    policy.put("system", system);

                    // originalJson now holds the generated template, not the input, so these
                    // blocks land in the config sent to the core.
                    originalJson.put("policy", policy);
                    originalJson.put("stats", new JSONObject());
                    // If a put fails, the flag stays false, and the config is still returned with
                    // whatever was added so far.
                    v2rayConfig.ENABLE_TRAFFIC_STATISTICS = true;
                } catch (Exception ignored) {
                }
            }

            // The stored text is the re-parsed template with the policy and stats put on it.
            v2rayConfig.V2RAY_FULL_JSON_CONFIG = originalJson.toString();
            // Reaching here means the template parsed as JSON, but it does not mean every
            // placeholder was replaced; placeholders with empty catches can remain as literal
            // text.
            return v2rayConfig;
        } catch (Exception e) {
            Log.e(Utilities.class.getName(), "parseV2rayJsonFile failed => ", e);
            // Every failure not caught inside a step ends here: invalid input, a missing transport
            // key, an unknown transport, or a template that does not parse.
            return null;
        }
    }


}
