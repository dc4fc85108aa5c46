/*
 * Stand-in for the app's API server and the IP-info service (the real ones cannot be reached here),
 * and for the VPN servers the app connects to (Debian's v2ray run as VMess/VLESS servers on
 * 127.0.0.1, their traffic redirected to this server's http port).
 *
 * Every answer is computed from the data file (stubs/server/data.json) and the request:
 *   GET  /address                  {"address2": encrypted comma list of "app_addresses"}
 *   POST /app/  action=app_data    {"status":"success","result": "app_data"}, each server's
 *                                  vpn_server_config encrypted; {"status":"device_blocked",...} when
 *                                  the posted device_id is in "blocked_device_ids"; and when
 *                                  "app_data_status" is not "success": {"status": it, "message":
 *                                  "app_data_message"}
 *   POST /app/  action=contact     appends every posted field as one JSON line to the contacts file
 *   GET  /json                     ip-api.com's answer for the client address from "ip_countries"
 *   GET  /flags/<cc>.png, /banner.png   small solid-colour PNGs
 *   anything else                  204 on http (the tunnel's delay test ends here), 404 on https
 * A vpn_server_config in the data file is plain: a string is sent as it is, an object as its JSON
 * text, and {"base64": {...}} as the Base64 of the inner object's JSON text. "vpn_servers" lists
 * the v2ray servers started with this server and stopped with it (protocol vmess|vless, port, uuid).
 *
 * Encryption is what the app's MainApplication.myDecrypt reads: AES/ECB/PKCS5Padding, key = SHA-256
 * of the native-lib stand-in's placeholder key (UTF-8), Base64.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer {

    /** The key the native-lib stand-in returns (MainApplication.decryptionKey). */
    public static final String PLACEHOLDER_KEY = "obverio-standin-placeholder-key";

    private volatile Map<String, Object> data;
    private final Path contactsFile;
    private final HttpServer http;
    private final HttpsServer https;
    private final ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "stand-in-server");
        thread.setDaemon(true);
        return thread;
    });
    private final List<Process> vpnServers = new ArrayList<>();

    /** Listens on 127.0.0.1:80 and :443; contacts go to -Dstandin.contacts (target/contacts.jsonl). */
    public static StandInServer start(Path dataFile) throws IOException {
        return start(dataFile, 80, 443, Path.of(System.getProperty("standin.contacts", "target/contacts.jsonl")));
    }

    public static StandInServer start(Path dataFile, int httpPort, int httpsPort, Path contactsFile) throws IOException {
        StandInServer server = new StandInServer(dataFile, httpPort, httpsPort, contactsFile);
        try {
            server.startVpnServers(httpPort);
        } catch (IOException e) {
            server.stop();
            throw e;
        }
        return server;
    }

    private StandInServer(Path dataFile, int httpPort, int httpsPort, Path contactsFile) throws IOException {
        load(dataFile);
        this.contactsFile = contactsFile;
        SSLContext ssl = sslContext();
        InetAddress localhost = InetAddress.getByName("127.0.0.1");
        http = HttpServer.create(new InetSocketAddress(localhost, httpPort), 0);
        https = HttpsServer.create(new InetSocketAddress(localhost, httpsPort), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        for (HttpServer server : new HttpServer[]{http, https}) {
            server.createContext("/", this::handle);
            server.setExecutor(executor);
            server.start();
        }
    }

    /** The live data: changes show in the next answers (the VPN servers stay as started). */
    public Map<String, Object> data() {
        return data;
    }

    @SuppressWarnings("unchecked")
    public void load(Path dataFile) throws IOException {
        data = (Map<String, Object>) Json.parse(Files.readString(dataFile));
    }

    public void stop() {
        http.stop(0);
        https.stop(0);
        executor.shutdownNow();
        for (Process process : vpnServers) {
            process.destroy();
            try {
                if (!process.waitFor(5, TimeUnit.SECONDS))
                    process.destroyForcibly();
            } catch (InterruptedException e) {
                process.destroyForcibly();
                Thread.currentThread().interrupt();
            }
        }
    }

    public static String encrypt(String plain) {
        try {
            byte[] key = MessageDigest.getInstance("SHA-256").digest(PLACEHOLDER_KEY.getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
            return Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** java standin.StandInServer [data.json [httpPort httpsPort]] - runs until stopped. */
    public static void main(String[] args) throws IOException {
        Path dataFile = Path.of(args.length > 0 ? args[0] : "stubs/server/data.json");
        StandInServer server = args.length > 2
                ? start(dataFile, Integer.parseInt(args[1]), Integer.parseInt(args[2]), Path.of(System.getProperty("standin.contacts", "target/contacts.jsonl")))
                : start(dataFile);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("Stand-in server running (" + dataFile + ")");
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, Object> data = this.data;
            if (path.equals("/address"))
                sendJson(exchange, object("address2", encrypt(String.join(",", strings(data.get("app_addresses"))))));
            else if (path.equals("/app/"))
                app(exchange, data);
            else if (path.equals("/json"))
                ipInfo(exchange, data);
            else if (path.matches("/flags/[a-z]{2}\\.png"))
                sendPng(exchange, 30, 20, path.substring(7, 9).hashCode() * 0x9E3779B1);
            else if (path.equals("/banner.png"))
                sendPng(exchange, 320, 50, 0x2D6CDF);
            else
                exchange.sendResponseHeaders(exchange instanceof HttpsExchange ? 404 : 204, -1);
        } catch (RuntimeException e) {
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    @SuppressWarnings("unchecked")
    private void app(HttpExchange exchange, Map<String, Object> data) throws IOException {
        Map<String, String> form = form(exchange);
        if ("contact".equals(form.get("action"))) {
            synchronized (this) {
                if (contactsFile.getParent() != null)
                    Files.createDirectories(contactsFile.getParent());
                Files.writeString(contactsFile, Json.write(form) + "\n", StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            }
            sendJson(exchange, object("status", "success"));
        } else if (!"app_data".equals(form.get("action"))) {
            sendJson(exchange, object("status", "error", "message", "unknown action"));
        } else if (strings(data.get("blocked_device_ids")).contains(form.get("device_id"))) {
            sendJson(exchange, object("status", "device_blocked", "message", data.get("device_blocked_message")));
        } else if (!"success".equals(data.getOrDefault("app_data_status", "success"))) {
            sendJson(exchange, object("status", data.get("app_data_status"), "message", data.get("app_data_message")));
        } else {
            Map<String, Object> result = (Map<String, Object>) Json.parse(Json.write(data.get("app_data")));
            for (Object server : (List<Object>) result.get("free_servers")) {
                Map<String, Object> fields = (Map<String, Object>) server;
                fields.put("vpn_server_config", encrypt(configText(fields.get("vpn_server_config"))));
            }
            sendJson(exchange, object("status", "success", "result", result));
        }
    }

    @SuppressWarnings("unchecked")
    private static String configText(Object config) {
        if (config instanceof Map && ((Map<String, Object>) config).keySet().equals(Set.of("base64")))
            return Base64.getEncoder().encodeToString(Json.write(((Map<String, Object>) config).get("base64")).getBytes(StandardCharsets.UTF_8));
        return config instanceof Map ? Json.write(config) : (String) config;
    }

    @SuppressWarnings("unchecked")
    private void ipInfo(HttpExchange exchange, Map<String, Object> data) throws IOException {
        String client = exchange.getRemoteAddress().getAddress().getHostAddress();
        // Unlike ip-api.com, which looks up any public address and also answers /json/<address>
        // (here that path gets the 204), the answer is only the "ip_countries" entry for the
        // connecting address. Any address without an object entry gets status "fail" with the
        // fixed message "reserved range".
        Object entry = ((Map<String, Object>) data.get("ip_countries")).get(client);
        Map<String, Object> answer = object("status", entry instanceof Map ? "success" : "fail");
        if (entry instanceof Map)
            answer.putAll((Map<String, Object>) entry);
        else
            answer.put("message", "reserved range");
        answer.put("query", client);
        sendJson(exchange, answer);
    }

    /** The url-encoded (or JSON) body and the query string, as one map. */
    @SuppressWarnings("unchecked")
    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new LinkedHashMap<>();
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
        }
        if (body.startsWith("{")) {
            ((Map<String, Object>) Json.parse(body)).forEach((key, value) -> form.put(key, String.valueOf(value)));
            body = "";
        }
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : ((query == null ? "" : query) + "&" + body).split("&")) {
            if (pair.isEmpty())
                continue;
            int equals = pair.indexOf('=');
            form.put(URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), StandardCharsets.UTF_8),
                    equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
        }
        return form;
    }

    private static void sendJson(HttpExchange exchange, Object answer) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(exchange, Json.write(answer).getBytes(StandardCharsets.UTF_8));
    }

    private static void sendPng(HttpExchange exchange, int width, int height, int rgb) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++)
                image.setRGB(x, y, rgb);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        send(exchange, png.toByteArray());
    }

    private static void send(HttpExchange exchange, byte[] body) throws IOException {
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
    }

    private static Map<String, Object> object(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2)
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    @SuppressWarnings("unchecked")
    private static List<String> strings(Object list) {
        return list == null ? List.of() : (List<String>) list;
    }

    private static SSLContext sslContext() throws IOException {
        char[] password = "changeit".toCharArray();
        try (InputStream in = Files.newInputStream(Path.of(System.getProperty("standin.keystore", "target/standin-keystore.p12")))) {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(in, password);
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keyStore, password);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keyManagers.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /** One v2ray server per "vpn_servers" entry; returns once each listens. */
    @SuppressWarnings("unchecked")
    private void startVpnServers(int httpPort) throws IOException {
        for (Object entry : (List<Object>) data.getOrDefault("vpn_servers", List.of())) {
            Map<String, Object> server = (Map<String, Object>) entry;
            String protocol = (String) server.get("protocol");
            int port = ((Number) server.get("port")).intValue();
            String client = "{\"id\":\"" + server.get("uuid") + "\"" + (protocol.equals("vless") ? "}],\"decryption\":\"none\"" : ",\"alterId\":0}]");
            String config = "{\"log\":{\"loglevel\":\"warning\"},"
                    + "\"policy\":{\"levels\":{\"0\":{\"uplinkOnly\":0,\"downlinkOnly\":0}}},"
                    + "\"inbounds\":[{\"listen\":\"127.0.0.1\",\"port\":" + port + ",\"protocol\":\"" + protocol + "\","
                    + "\"settings\":{\"clients\":[" + client + "}}],"
                    + "\"outbounds\":[{\"protocol\":\"freedom\",\"settings\":{\"redirect\":\"127.0.0.1:" + httpPort + "\"}}]}";
            Path configFile = Files.createTempFile("standin-" + protocol + "-", ".json");
            Path logFile = Files.createTempFile("standin-" + protocol + "-", ".log");
            configFile.toFile().deleteOnExit();
            logFile.toFile().deleteOnExit();
            Files.writeString(configFile, config);
            Process process = new ProcessBuilder(System.getProperty("standin.v2ray", "/usr/bin/v2ray"), "-config", configFile.toString())
                    .redirectErrorStream(true).redirectOutput(logFile.toFile()).start();
            vpnServers.add(process);
            // Counted, not timed: Robolectric's sandbox replaces System.currentTimeMillis/nanoTime.
            for (int attempt = 0; ; attempt++) {
                try {
                    new Socket("127.0.0.1", port).close();
                    break;
                } catch (IOException notYet) {
                    if (!process.isAlive() || attempt == 200)
                        throw new IOException("v2ray " + protocol + " server on port " + port + " did not start: " + Files.readString(logFile));
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        throw new IOException(e);
                    }
                }
            }
        }
    }
}
