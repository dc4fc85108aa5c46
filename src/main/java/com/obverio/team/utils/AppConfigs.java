package com.obverio.team.utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppConfigs {

    //APP CONSTANTS
    public static final String CSK = "should 16 char!!";

    /**
     * 86400 is the number of seconds in one day (24 × 60 × 60).
     */
    public static final Long SAVE_DATA_LIFE_TIME = 86400L;
    public static String USER_IP = "";
    /**
     * BlockedCountriesUtils treats any value shorter than two characters as unknown and looks the
     * country up first.
     */
    public static String USER_COUNTRY = "U";

    public static long APPLICATION_LOAD_TIME = 1000;

    //APP DYNAMIC DATA AND VARS
    public static JSONObject APP_DATA;
    public static JSONArray FREE_SERVERS_LIST;
    public static JSONArray SPL_SERVERS_LIST;

    //APP BUILD USER SETTINGS
    public static final String APP_BUILD_ID = "FIRST_BUILD";

    //SET DEFAULT VPN PROTOCOL
    public static String DEFAULT_PROTOCOL_NAME = "v2ray";

    //API
    public static final String IP_INFO_API_URL = "http://ip-api.com/json";

}
