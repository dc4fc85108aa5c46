package com.obverio.lib.v2ray;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obverio.lib.v2ray.utils.Utilities;
import com.obverio.lib.v2ray.utils.V2rayConfig;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class TemplatesTest {

    private static final String ID = "6a1f1c2e-0b8e-4d4c-9a5e-3f2b7c1d9e01";

    // VMess share-link fields ("net" selects the template): link fields -> expected streamSettings (null: rejected)
    @Test
    public void vmessTemplatesGiveConfigsTheCoreAccepts() throws Exception {
        check(true, "vmess",
                "'net':'tcp','type':'http','host':'h.example','path':'/p','tls':'tls','sni':'s.example','alpn':'h2,http/1.1','allowInsecure':true",
                "'network':'tcp','security':'tls','tlsSettings':{'serverName':'s.example','allowInsecure':true,'alpn':['h2','http/1.1']},"
                        + "'tcpSettings':{'header':{'type':'http','request':{'path':['/p'],'headers':{'Host':['h.example']}}}}",
                "'net':'kcp','type':'srtp','path':'seed1'",
                "'network':'kcp','kcpSettings':{'header':{'type':'srtp'},'seed':'seed1'}",
                "'net':'ws','host':'cdn.example','path':'/ws','tls':'tls','sni':'s.example','alpn':'http/1.1'",
                "'network':'ws','security':'tls','tlsSettings':{'serverName':'s.example','alpn':['http/1.1']},'wsSettings':{'path':'/ws','headers':{'Host':'cdn.example'}}",
                "'net':'h2','host':'h.example','path':'/h2','tls':'tls','sni':'s.example','alpn':'h2'",
                "'network':'h2','security':'tls','httpSettings':{'path':'/h2','host':['h.example']}",
                "'net':'quic','host':'aes-128-gcm','path':'k1','type':'wechat-video','tls':''",
                "'network':'quic','security':'','quicSettings':{'security':'aes-128-gcm','key':'k1','header':{'type':'wechat-video'}}",
                "'net':'grpc','path':'svc','type':'multi','tls':'tls','sni':'s.example'",
                "'network':'grpc','security':'tls','grpcSettings':{'serviceName':'svc','multiMode':true}",
                "'net':'xhttp'", null);
    }

    // VLESS link fields ("type" selects the template), as MainApplication.convertVlessToJson gives them
    @Test
    public void vlessTemplatesGiveConfigsTheCoreAccepts() throws Exception {
        check(false, "vless",
                "'type':'tcp','headerType':'http','host':'h.example','path':'/p','security':'tls','sni':'s.example','alpn':'h2,http/1.1,h3','allowInsecure':'1'",
                "'network':'tcp','security':'tls','tlsSettings':{'serverName':'s.example','allowInsecure':true,'alpn':['h2','http/1.1','h3']},"
                        + "'tcpSettings':{'header':{'type':'http','request':{'path':['/p'],'headers':{'Host':['h.example']}}}}",
                "'type':'kcp','headerType':'dtls','seed':'seed1'",
                "'network':'kcp','kcpSettings':{'header':{'type':'dtls'},'seed':'seed1'}",
                "'type':'ws','host':'cdn.example','path':'/ws','security':'tls','sni':'s.example'",
                "'network':'ws','security':'tls','tlsSettings':{'serverName':'s.example'},'wsSettings':{'path':'/ws','headers':{'Host':'cdn.example'}}",
                "'type':'http','path':'/h2','security':'tls','sni':'s.example','alpn':'h2'",
                "'network':'h2','security':'tls','tlsSettings':{'alpn':['h2']},'httpSettings':{'path':'/h2','host':[]}",
                "'type':'quic','quicSecurity':'chacha20-poly1305','key':'k1','headerType':'utp','security':'none'",
                "'network':'quic','security':'none','quicSettings':{'security':'chacha20-poly1305','key':'k1','header':{'type':'utp'}}",
                "'type':'grpc','serviceName':'svc','mode':'gun','security':'tls','sni':'s.example'",
                "'network':'grpc','security':'tls','grpcSettings':{'serviceName':'svc','multiMode':false}",
                "'type':'xhttp'", null);
    }

    private static void check(boolean isVmess, String protocol, String... rows) throws Exception {
        for (int i = 0; i < rows.length; i += 2) {
            String link = "{'add':'10.1.2.3','port':" + (isVmess ? "'443'" : "443") + ",'id':'" + ID + "'"
                    + (isVmess ? ",'aid':'0'," : ",'encryption':'none',") + rows[i] + "}";
            V2rayConfig config = Utilities.parseV2rayMyJsonFile("r", link.replace('\'', '"'), new ArrayList<>(), isVmess);
            if (rows[i + 1] == null) {
                assertNull(rows[i], config);
                continue;
            }
            assertNotNull(rows[i], config);
            JSONObject json = new JSONObject(config.V2RAY_FULL_JSON_CONFIG);
            JSONObject proxy = json.getJSONArray("outbounds").getJSONObject(0);
            assertEquals(protocol, proxy.getString("protocol"));
            JSONObject server = proxy.getJSONObject("settings").getJSONArray("vnext").getJSONObject(0);
            assertEquals("10.1.2.3:443 " + ID, server.getString("address") + ":" + server.getInt("port") + " "
                    + server.getJSONArray("users").getJSONObject(0).getString("id"));
            assertTrue(rows[i], json.getJSONObject("policy").getJSONObject("system").getBoolean("statsOutboundUplink") && json.has("stats"));
            matches(rows[i], new JSONObject("{" + rows[i + 1].replace('\'', '"') + "}"), proxy.getJSONObject("streamSettings"));
            if (!proxy.getJSONObject("streamSettings").getString("network").equals("grpc"))
                assertEquals(rows[i], "", coreTest(config.V2RAY_FULL_JSON_CONFIG));
        }
    }

    private static void matches(String row, Object expected, Object actual) throws Exception {
        if (expected instanceof JSONObject) {
            assertTrue(row + ": " + actual, actual instanceof JSONObject);
            for (String key : iterable(((JSONObject) expected).keys()))
                matches(row, ((JSONObject) expected).get(key), ((JSONObject) actual).opt(key));
        } else if (expected instanceof JSONArray) {
            assertEquals(row, expected.toString(), String.valueOf(actual));
        } else {
            assertEquals(row, String.valueOf(expected), String.valueOf(actual));
        }
    }

    private static Iterable<String> iterable(java.util.Iterator<String> keys) {
        return () -> keys;
    }

    /** "" when Debian's v2ray accepts the config, else its output. */
    private static String coreTest(String config) throws Exception {
        File file = File.createTempFile("template", ".json");
        try {
            Files.write(file.toPath(), config.getBytes(StandardCharsets.UTF_8));
            Process process = new ProcessBuilder("/usr/bin/v2ray", "-test", "-config", file.getPath()).redirectErrorStream(true).start();
            String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            return process.waitFor() == 0 ? "" : output;
        } finally {
            file.delete();
        }
    }
}
