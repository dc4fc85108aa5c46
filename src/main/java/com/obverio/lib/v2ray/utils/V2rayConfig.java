package com.obverio.lib.v2ray.utils;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Everything the VPN service needs to run one connection. It travels to the service inside the
 * start Intent, so it is Serializable.
 */
public class V2rayConfig implements Serializable {
    public String CONNECTED_V2RAY_SERVER_ADDRESS = "";
    // Stored as text, as Utilities reads it with getString.
    public String CONNECTED_V2RAY_SERVER_PORT = "";
    // These defaults are the ports hard-coded in the AppConfigs templates.
    public int LOCAL_SOCKS5_PORT = 10808;
    public int LOCAL_HTTP_PORT = 10809;
    public ArrayList<String> BLOCKED_APPS = null;
    public String V2RAY_FULL_JSON_CONFIG = null;
    public boolean ENABLE_TRAFFIC_STATISTICS = false;
    public String REMARK = "";
    public String APPLICATION_NAME;
    public int APPLICATION_ICON;
}
