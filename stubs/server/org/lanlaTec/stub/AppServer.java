package org.lanlaTec.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's own server (stubs/), which can't be had here: a small HTTPS server on
 * this machine, at the port that svr_host names. It answers the paths the app calls from the
 * request's own parameters and lectures.properties, and keeps what the app reports:
 * contInfo (a lecture's content info XML), lmsBridge (learning progress), pushBridge (a device's
 * push token) and the root path (a rating, with p_grade, or a lecture kept in the user's contents).
 * Its key is the javax.net.ssl.keyStore that the build makes; the test JVM trusts the same file.
 */
public class AppServer {
    private final HttpsServer server;
    private final Properties lectures = new Properties();
    private final Map<String, List<Map<String, String>>> received = new HashMap<>();
    private final Map<String, String> devices = new HashMap<>();

    public AppServer(int port) throws Exception {
        try (InputStream in = AppServer.class.getResourceAsStream("/lectures.properties")) {
            lectures.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
        char[] password = System.getProperty("javax.net.ssl.keyStorePassword").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.keyStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress("localhost", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::answer);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** What the app has sent to one kind of request (contInfo, lmsBridge, pushBridge, sati, myContent), oldest first. */
    public synchronized List<Map<String, String>> received(String kind) {
        return new ArrayList<>(received.getOrDefault(kind, Collections.emptyList()));
    }

    private void answer(HttpExchange exchange) throws IOException {
        Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        String body;
        synchronized (this) {
            if (path.equals("/contInfo")) {
                record("contInfo", query);
                String seq = query.get("p_contseq");
                String title = lectures.getProperty(seq + ".title");
                if (title == null) {
                    status = 404;
                    body = "no lecture " + seq;
                } else {
                    body = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<contentInfo>"
                            + "<playItem mediaFile=\"" + xml(lectures.getProperty(seq + ".file"))
                            + "\" playtime=\"" + xml(lectures.getProperty(seq + ".playtime"))
                            + "\" lmsString=\"" + xml(query.get("p_menu") + ":" + seq + ":" + query.get("p_userid")) + "\"/>"
                            + "<videoPath>https://" + xml(exchange.getRequestHeaders().getFirst("Host")) + "/vod/"
                            + xml(lectures.getProperty(seq + ".file")) + "</videoPath>"
                            + "<title>" + xml(title) + "</title></contentInfo>";
                }
            } else if (path.equals("/lmsBridge")) {
                record("lmsBridge", query);
                body = "<result code=\"SUCCESS\" regseq=\"" + xml(query.get("p_regseq")) + "\" playtime=\""
                        + xml(query.get("p_playtime")) + "\" watchRate=\"" + xml(query.get("watchRate")) + "\"/>";
            } else if (path.equals("/pushBridge")) {
                record("pushBridge", query);
                devices.put(query.get("p_eu"), query.get("p_regid"));
                body = "<result code=\"SUCCESS\" user=\"" + xml(query.get("p_eu")) + "\" devices=\"" + devices.size() + "\"/>";
            } else if (path.equals("/") || path.isEmpty()) {
                String kind = query.containsKey("p_grade") ? "sati" : "myContent";
                record(kind, query);
                body = "<result code=\"SUCCESS\" mode=\"" + xml(query.get("p_mode")) + "\" seq=\"" + xml(query.get("p_seq")) + "\"/>";
            } else {
                status = 404;
                body = "no page " + path;
            }
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", status == 200 ? "application/xml; charset=UTF-8" : "text/plain");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private void record(String kind, Map<String, String> query) {
        received.computeIfAbsent(kind, k -> new ArrayList<>()).add(query);
    }

    private static Map<String, String> parse(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int equals = pair.indexOf('=');
                String key = equals < 0 ? pair : pair.substring(0, equals);
                String value = equals < 0 ? "" : pair.substring(equals + 1);
                query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private static String xml(String text) {
        return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
