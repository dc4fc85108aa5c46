package com.obverio.lib.v2ray.utils;

/**
 * Shared state of the tunnel and the config templates that Utilities.parseV2rayMyJsonFile fills.
 * Each myConf... word in a template is a token that Utilities replaces with String.replace.
 */
public class AppConfigs {

    public enum V2RAY_STATES {
        V2RAY_CONNECTED,
        V2RAY_CONNECTING,
        V2RAY_DISCONNECTED
    }

    // Kept current by the core manager; read directly by the app.
    public static V2RAY_STATES V2RAY_STATE = V2RAY_STATES.V2RAY_DISCONNECTED;

    // Set by V2rayController.init and copied into every V2rayConfig.
    public static int APPLICATION_ICON;
    public static String APPLICATION_NAME;

    public static boolean ENABLE_TRAFFIC_AND_SPEED_STATISTICS = true;

    /**
     * Common head of every template: the log level (Utilities adds the traffic statistics), then
     * the local socks and http inbounds on the V2rayConfig default ports, then the start of the
     * outbounds array.
     */
    private static final String SAMPLE_HEAD = "{"
            + "\"log\":{\"loglevel\":\"warning\"},"
            + "\"inbounds\":["
            + "{\"tag\":\"socks\",\"listen\":\"127.0.0.1\",\"port\":10808,\"protocol\":\"socks\",\"settings\":{\"auth\":\"noauth\",\"udp\":true,\"userLevel\":8}},"
            + "{\"tag\":\"http\",\"listen\":\"127.0.0.1\",\"port\":10809,\"protocol\":\"http\",\"settings\":{\"userLevel\":8}}"
            + "],"
            + "\"outbounds\":[";

    // Closes the proxy outbound, adds the direct outbound and closes the config.
    private static final String SAMPLE_TAIL = "},"
            + "{\"tag\":\"direct\",\"protocol\":\"freedom\",\"settings\":{}}"
            + "]}";

    private static final String SAMPLE_VMESS_OUTBOUND = "{\"tag\":\"proxy\",\"protocol\":\"vmess\","
            + "\"settings\":{\"vnext\":[{\"address\":\"myConfAddress\",\"port\":myConfPort,"
            + "\"users\":[{\"id\":\"myConfId\",\"alterId\":myConfAID,\"security\":\"myConfScy\",\"level\":8}]}]},";

    private static final String SAMPLE_VLESS_OUTBOUND = "{\"tag\":\"proxy\",\"protocol\":\"vless\","
            + "\"settings\":{\"vnext\":[{\"address\":\"myConfAddress\",\"port\":myConfPort,"
            + "\"users\":[{\"id\":\"myConfId\",\"encryption\":\"myConfEncryption\",\"level\":8}]}]},";

    // Stream settings, shared by both sets: the network and TLS, then each transport's settings.
    private static final String SAMPLE_STREAM_TLS = "\"streamSettings\":{\"network\":\"myConfNet\",\"security\":\"myConfTls\"myConfJsonTls,";

    private static final String SAMPLE_STREAM_WS = SAMPLE_STREAM_TLS
            + "\"wsSettings\":{\"path\":\"myConfPath\",\"headers\":{\"Host\":\"myConfHost\"}}}";

    private static final String SAMPLE_STREAM_HTTP = SAMPLE_STREAM_TLS
            + "\"httpSettings\":{\"path\":\"myConfPath\"myConfJsonHost}}";

    private static final String SAMPLE_STREAM_QUIC = SAMPLE_STREAM_TLS
            + "\"quicSettings\":{\"security\":\"myConfSecurity\",\"key\":\"myConfKey\",\"header\":{\"type\":\"myConfType\"}}}";

    private static final String SAMPLE_STREAM_GRPC = SAMPLE_STREAM_TLS
            + "\"grpcSettings\":{\"serviceName\":\"myConfServiceName\",\"multiMode\":myConfMultiMode}}";

    // tcp and kcp name their header type token differently in the two sets.
    private static String sampleStreamTcp(String headerTypeToken) {
        return SAMPLE_STREAM_TLS
                + "\"tcpSettings\":{\"header\":{\"type\":\"" + headerTypeToken + "\"myConfJsonHost}}}";
    }

    private static String sampleStreamKcp(String headerTypeToken) {
        return "\"streamSettings\":{\"network\":\"myConfNet\",\"security\":\"none\","
                + "\"kcpSettings\":{\"mtu\":1350,\"tti\":50,\"uplinkCapacity\":12,\"downlinkCapacity\":100,\"congestion\":false,"
                + "\"readBufferSize\":1,\"writeBufferSize\":1,\"header\":{\"type\":\"" + headerTypeToken + "\"},\"seed\":\"myConfSeed\"}}";
    }

    // VMess templates, selected by the share-link field "net".
    public static final String SAMPLE_CONFIG_JSON_TCP = SAMPLE_HEAD + SAMPLE_VMESS_OUTBOUND + sampleStreamTcp("myConfType") + SAMPLE_TAIL;
    public static final String SAMPLE_CONFIG_JSON_KCP = SAMPLE_HEAD + SAMPLE_VMESS_OUTBOUND + sampleStreamKcp("myConfType") + SAMPLE_TAIL;
    public static final String SAMPLE_CONFIG_JSON_WS = SAMPLE_HEAD + SAMPLE_VMESS_OUTBOUND + SAMPLE_STREAM_WS + SAMPLE_TAIL;
    public static final String SAMPLE_CONFIG_JSON_HTTP = SAMPLE_HEAD + SAMPLE_VMESS_OUTBOUND + SAMPLE_STREAM_HTTP + SAMPLE_TAIL;
    public static final String SAMPLE_CONFIG_JSON_QUIC = SAMPLE_HEAD + SAMPLE_VMESS_OUTBOUND + SAMPLE_STREAM_QUIC + SAMPLE_TAIL;
    public static final String SAMPLE_CONFIG_JSON_GRPC = SAMPLE_HEAD + SAMPLE_VMESS_OUTBOUND + SAMPLE_STREAM_GRPC + SAMPLE_TAIL;

    // VLESS templates, selected by the share-link field "type".
    public static final String SAMPLE_CONFIG_JSON_VLESS_TCP = SAMPLE_HEAD + SAMPLE_VLESS_OUTBOUND + sampleStreamTcp("myConfHeaderType") + SAMPLE_TAIL;
    public static final String SAMPLE_CONFIG_JSON_VLESS_KCP = SAMPLE_HEAD + SAMPLE_VLESS_OUTBOUND + sampleStreamKcp("myConfHeaderType") + SAMPLE_TAIL;
    public static final String SAMPLE_CONFIG_JSON_VLESS_WS = SAMPLE_HEAD + SAMPLE_VLESS_OUTBOUND + SAMPLE_STREAM_WS + SAMPLE_TAIL;
    public static final String SAMPLE_CONFIG_JSON_VLESS_HTTP = SAMPLE_HEAD + SAMPLE_VLESS_OUTBOUND + SAMPLE_STREAM_HTTP + SAMPLE_TAIL;
    public static final String SAMPLE_CONFIG_JSON_VLESS_QUIC = SAMPLE_HEAD + SAMPLE_VLESS_OUTBOUND + SAMPLE_STREAM_QUIC + SAMPLE_TAIL;
    public static final String SAMPLE_CONFIG_JSON_VLESS_GRPC = SAMPLE_HEAD + SAMPLE_VLESS_OUTBOUND + SAMPLE_STREAM_GRPC + SAMPLE_TAIL;

    // Snippets for the myConfJson... tokens; each starts with a comma, so "" leaves valid JSON.
    public static final String SAMPLE_HOST_TCP = ",\"request\":{\"version\":\"1.1\",\"method\":\"GET\","
            + "\"path\":[\"myConfPath\"],\"headers\":{\"Host\":[\"myConfHost\"]}}";

    // The HTTP/2 snippet used when the link names no host: an empty host list.
    public static final String SAMPLE_HOST_http1 = ",\"host\":[]";

    public static final String SAMPLE_HOST_http2 = ",\"host\":[\"myConfHost\"]";

    public static final String SAMPLE_TLS_TCP = ",\"tlsSettings\":{\"allowInsecure\":myConfAllowInsecure,"
            + "\"serverName\":\"myConfSni\"myConfJsonAlpn}";

    public static final String SAMPLE_ALPN_TCP1 = ",\"alpn\":[\"myConfAlpn1\"]";

    public static final String SAMPLE_ALPN_TCP2 = ",\"alpn\":[\"myConfAlpn1\",\"myConfAlpn2\"]";

    public static final String SAMPLE_ALPN_TCP3 = ",\"alpn\":[\"myConfAlpn1\",\"myConfAlpn2\",\"myConfAlpn3\"]";
}
