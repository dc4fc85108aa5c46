/*
 * Stand-in for the V2Ray core library (a Go mobile library that is not served on any package
 * registry). It has only the calls the lib's V2rayCoreManager makes. Instead of running the core
 * inside the app process, it runs Debian's v2ray (4.34) as a child process with the given config,
 * and reads traffic counters through v2ctl and the core's StatsService API.
 */
package libv2ray;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class V2RayPoint {
    private static final String V2RAY = "/usr/bin/v2ray";
    private static final String V2CTL = "/usr/bin/v2ctl";
    // How long runLoop waits for the core's local inbounds to accept connections.
    private static final long START_TIMEOUT_MS = 10000;

    // The core lives in the app's process; this child process ends with the JVM in the same way.
    private static final Set<Process> PROCESSES = ConcurrentHashMap.newKeySet();

    static {
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            for (Process p : PROCESSES)
                p.destroy();
        }));
    }

    private String configureFileContent;
    private volatile Process process;
    private File configFile;
    private File logFile;
    private int apiPort;

    public void setConfigureFileContent(String configureFileContent) {
        this.configureFileContent = configureFileContent;
    }

    /**
     * Starts the core and returns once every local inbound accepts connections. Throws when the
     * config is not JSON, the core exits (its output is in the message) or the time runs out.
     */
    public void runLoop() throws Exception {
        JSONObject config = new JSONObject(configureFileContent);
        apiPort = freePort();
        addStatsApi(config);

        List<Integer> ports = new ArrayList<>();
        JSONArray inbounds = config.getJSONArray("inbounds");
        for (int i = 0; i < inbounds.length(); i++) {
            int port = inbounds.getJSONObject(i).optInt("port", 0);
            if (port > 0) ports.add(port);
        }
        // The core fails when a port is taken; v2ray binds shared ports, so this is checked here.
        for (int port : ports) {
            if (accepts(port))
                throw new Exception("port " + port + " is already in use");
        }

        configFile = File.createTempFile("v2ray-standin", ".json");
        logFile = new File(configFile.getPath() + ".log");
        try (OutputStream out = new FileOutputStream(configFile)) {
            out.write(config.toString().getBytes(StandardCharsets.UTF_8));
        }
        process = new ProcessBuilder(V2RAY, "-config", configFile.getPath())
                .redirectErrorStream(true)
                .redirectOutput(logFile)
                .start();
        PROCESSES.add(process);

        long deadline = System.currentTimeMillis() + START_TIMEOUT_MS;
        for (int port : ports) {
            while (!accepts(port)) {
                Process p = process;
                if (p == null)
                    throw new Exception("v2ray stopped while starting");
                if (!p.isAlive()) {
                    String output = new String(Files.readAllBytes(logFile.toPath()), StandardCharsets.UTF_8);
                    stopLoop();
                    throw new Exception("v2ray exited: " + output.trim());
                }
                if (System.currentTimeMillis() > deadline) {
                    stopLoop();
                    throw new Exception("v2ray did not open port " + port);
                }
                Thread.sleep(50);
            }
        }
    }

    /**
     * Stops the core process and removes its files. Does nothing when it is not running.
     */
    public void stopLoop() throws Exception {
        Process p = process;
        process = null;
        if (p != null) {
            p.destroy();
            p.waitFor();
            PROCESSES.remove(p);
        }
        if (configFile != null) {
            configFile.delete();
            logFile.delete();
        }
    }

    public boolean getIsRunning() {
        Process p = process;
        return p != null && p.isAlive();
    }

    /**
     * Bytes counted for one outbound tag and direction ("uplink" or "downlink") since the last
     * query; the counter is reset on every read. 0 when the core has not counted anything yet.
     */
    public long queryStats(String tag, String direction) throws Exception {
        Process query = new ProcessBuilder(V2CTL, "api", "--server=127.0.0.1:" + apiPort,
                "StatsService.QueryStats",
                "pattern: \"outbound>>>" + tag + ">>>traffic>>>" + direction + "\" reset: true")
                .redirectErrorStream(true)
                .start();
        long value = 0;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(query.getInputStream(), StandardCharsets.UTF_8))) {
            String line;
            // The answer lists each counter as name: "..." and, when not zero, value: N.
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.startsWith("value:"))
                    value = Long.parseLong(line.substring("value:".length()).trim());
            }
        }
        if (query.waitFor() != 0)
            throw new Exception("v2ctl api failed");
        return value;
    }

    /**
     * The StatsService API needs its own inbound, the api block and a rule that sends that inbound
     * to the api handler ahead of every other rule.
     */
    private void addStatsApi(JSONObject config) throws Exception {
        config.put("api", new JSONObject()
                .put("tag", "api")
                .put("services", new JSONArray().put("StatsService")));

        config.getJSONArray("inbounds").put(new JSONObject()
                .put("tag", "api")
                .put("listen", "127.0.0.1")
                .put("port", apiPort)
                .put("protocol", "dokodemo-door")
                .put("settings", new JSONObject().put("address", "127.0.0.1")));

        JSONObject routing = config.optJSONObject("routing");
        if (routing == null) {
            routing = new JSONObject();
            config.put("routing", routing);
        }
        JSONArray oldRules = routing.optJSONArray("rules");
        JSONArray rules = new JSONArray().put(new JSONObject()
                .put("type", "field")
                .put("inboundTag", new JSONArray().put("api"))
                .put("outboundTag", "api"));
        if (oldRules != null) {
            for (int i = 0; i < oldRules.length(); i++)
                rules.put(oldRules.get(i));
        }
        routing.put("rules", rules);
    }

    private static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    private static boolean accepts(int port) {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress("127.0.0.1", port), 200);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
