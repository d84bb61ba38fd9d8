// Stand-in for the app's backend at api.update-server.example (not the real server): answers from the request and data/data.json,
// over HTTPS with its own certificate (data/backend.p12), behind a local proxy that tunnels CONNECT to it.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class BackendServer {
    private static final Path DATA = Path.of("stubs", "server", "data");
    private static final char[] KEY_PASSWORD = "backend".toCharArray();
    private static ServerSocket proxy;

    /** Starts the server once and returns the port of its proxy (for https.proxyPort). */
    public static synchronized int start() {
        if (proxy == null) {
            try {
                KeyStore keys = KeyStore.getInstance("PKCS12");
                try (InputStream in = Files.newInputStream(DATA.resolve("backend.p12"))) {
                    keys.load(in, KEY_PASSWORD);
                }
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(keys, KEY_PASSWORD);
                SSLContext tls = SSLContext.getInstance("TLS");
                tls.init(kmf.getKeyManagers(), null, null);
                tls.createSSLEngine(); // fills the JDK's TLS tables now, before a test puts another security provider first
                HttpsServer s = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
                s.setHttpsConfigurator(new HttpsConfigurator(tls));
                s.createContext("/", BackendServer::handle);
                daemon(s::start).join(); // the dispatcher inherits the daemon flag, so the JVM can exit
                ServerSocket p = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
                daemon(() -> {
                    try {
                        while (true) {
                            Socket client = p.accept();
                            daemon(() -> tunnel(client, s.getAddress().getPort()));
                        }
                    } catch (IOException e) {
                        // the proxy's socket is gone
                    }
                });
                proxy = p;
            } catch (IOException | GeneralSecurityException | InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        return proxy.getLocalPort();
    }

    private static Thread daemon(Runnable work) {
        Thread t = new Thread(work);
        t.setDaemon(true);
        t.start();
        return t;
    }

    /** Answers a CONNECT request's head, then passes bytes both ways between the client and the HTTPS server. */
    private static void tunnel(Socket client, int port) {
        try (client; Socket server = new Socket(InetAddress.getLoopbackAddress(), port)) {
            InputStream in = client.getInputStream();
            for (int matched = 0; matched < 4; ) {
                int b = in.read();
                if (b < 0) {
                    return;
                }
                matched = b == "\r\n\r\n".charAt(matched) ? matched + 1 : b == '\r' ? 1 : 0;
            }
            client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            daemon(() -> {
                try {
                    in.transferTo(server.getOutputStream());
                    server.shutdownOutput();
                } catch (IOException e) {
                    // either side has closed
                }
            });
            server.getInputStream().transferTo(client.getOutputStream());
        } catch (IOException e) {
            // either side has closed
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            if (!"/index.php".equals(path)) {
                serveFile(ex, path);
                return;
            }
            Map<String, String> q = parse(ex.getRequestURI().getRawQuery());
            JsonObject data = JsonParser.parseString(
                    Files.readString(DATA.resolve("data.json"), StandardCharsets.UTF_8)).getAsJsonObject();
            String route = q.get("c") + "/" + q.get("a");
            String method = ex.getRequestMethod();
            JsonObject out = new JsonObject();
            if (route.equals("app/appInfo") && method.equals("POST")) {
                Map<String, String> form = parse(
                        new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                String ver = form.getOrDefault("ver", "");
                String status = compare(ver, data.get("oldest").getAsString()) < 0 ? "2"
                        : compare(ver, data.get("newest").getAsString()) < 0 ? "1" : "0";
                out.addProperty("status", status);
                out.add("url", data.get("url"));
            } else if (route.equals("ad/index") && method.equals("GET")) {
                JsonObject entities = new JsonObject();
                entities.add("adverts", data.get("adverts"));
                out.addProperty("code", "200");
                out.add("entities", entities);
            } else if (route.equals("app/list") && method.equals("GET")) {
                JsonArray apps = data.getAsJsonArray("apps");
                JsonArray list = new JsonArray();
                int page = num(new String[] {q.getOrDefault("page", "1")}, 0);
                for (int i = (page - 1) * 10; page >= 1 && i < Math.min(page * 10, apps.size()); i++) {
                    list.add(apps.get(i));
                }
                JsonObject d = new JsonObject();
                d.add("list", list);
                out.addProperty("status", 1);
                out.add("data", d);
            } else {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            send(ex, "application/json; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void serveFile(HttpExchange ex, String path) throws IOException {
        Path file = DATA.resolve(path.replaceFirst("^/+", ""));
        if (path.contains("..") || !Files.isRegularFile(file)) {
            ex.sendResponseHeaders(404, -1);
            return;
        }
        String type = path.endsWith(".png") ? "image/png"
                : path.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
        send(ex, type, Files.readAllBytes(file));
    }

    private static void send(HttpExchange ex, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private static Map<String, String> parse(String s) {
        Map<String, String> m = new HashMap<>();
        if (s != null && !s.isEmpty()) {
            for (String kv : s.split("&")) {
                int i = kv.indexOf('=');
                String k = i < 0 ? kv : kv.substring(0, i);
                String v = i < 0 ? "" : kv.substring(i + 1);
                m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }
        return m;
    }

    static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Integer.compare(num(x, i), num(y, i));
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    private static int num(String[] parts, int i) {
        try {
            return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
