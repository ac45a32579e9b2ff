// Test stand-in for the app's server: JDK HTTP (80) + HTTPS (443) server answering by the last path segment.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * start(seed) starts the server once per JVM; later calls (from any classloader) only reload the data
 * from the given seed file, through a Runnable kept in System.getProperties() under RESET.
 * The keystore stub-keystore.p12 (password changeit) is read from the seed file's folder.
 */
public final class StubServer {
    public static final String RESET = "stubserver.reset";
    static final String SEED = "stubserver.seed";
    static final String ANSWERS = "stubserver.answers";
    static final String SCHEMES = "stubserver.schemes";
    static final Map<String, Handler> HANDLERS = new HashMap<>();

    static {
        Core.register(HANDLERS);
        Profiles.register(HANDLERS);
        Discovery.register(HANDLERS);
        Crews.register(HANDLERS);
        Settings.register(HANDLERS);
    }

    static volatile Db db;

    private StubServer() {}

    public static synchronized void start(Path seedFile) throws Exception {
        System.setProperty(SEED, seedFile.toAbsolutePath().toString());
        answers().clear();
        schemes().clear();
        if (resetRunning()) return;
        db = Db.load(seedFile);
        HttpServer http;
        try {
            http = HttpServer.create(new InetSocketAddress(80), 0);
        } catch (BindException e) {
            if (resetRunning()) return;
            throw new IOException("stub server: http port taken by another process", e);
        }
        HttpsServer https = HttpsServer.create(new InetSocketAddress(443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl(seedFile.toAbsolutePath().resolveSibling("stub-keystore.p12"))));
        ExecutorService pool = Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        for (HttpServer s : new HttpServer[] {http, https}) {
            s.createContext("/", StubServer::serve);
            s.setExecutor(pool);
            s.start();
        }
        Runnable reset = () -> {
            try {
                db = Db.load(Path.of(System.getProperty(SEED)));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        };
        System.getProperties().put(RESET, reset);
    }

    /** For a test: the path of that last segment is answered with this code and body until the next start(). */
    public static void answer(String name, int code, String body) {
        answers().put(name, new Object[] {code, body});
    }

    /** For a test: "https" or "http", the scheme of the last request for that last segment since start(), or null. */
    public static String scheme(String name) {
        return schemes().get(name);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, String> schemes() {
        return (Map<String, String>) System.getProperties().computeIfAbsent(SCHEMES, k -> new ConcurrentHashMap<String, String>());
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object[]> answers() {
        return (Map<String, Object[]>) System.getProperties().computeIfAbsent(ANSWERS, k -> new ConcurrentHashMap<String, Object[]>());
    }

    private static boolean resetRunning() {
        Object r = System.getProperties().get(RESET);
        if (!(r instanceof Runnable)) return false;
        ((Runnable) r).run();
        return true;
    }

    static SSLContext ssl(Path keystore) throws Exception {
        char[] pw = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keystore)) {
            ks.load(in, pw);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw);
        SSLContext c = SSLContext.getInstance("TLS");
        c.init(kmf.getKeyManagers(), null, null);
        return c;
    }

    /** A 1x1 grey PNG, served for any *.jpg / *.png / "picture" path so image loads succeed. */
    static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAAAAAA6fptVAAAACklEQVR42mNoAAAAggCB2kUIOwAAAABJRU5ErkJggg==");

    static void serve(HttpExchange x) throws IOException {
        try {
            String path = x.getRequestURI().getPath();
            String name = path.substring(path.lastIndexOf('/') + 1);
            schemes().put(name, x instanceof HttpsExchange ? "https" : "http");
            Map<String, String> p = new HashMap<>();
            form(x.getRequestURI().getRawQuery(), p);
            form(new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
            Handler h = HANDLERS.get(name);
            int code = 200;
            String body;
            Object[] given = answers().get(name);
            if (given != null) {
                code = (Integer) given[0];
                body = (String) given[1];
            } else if (h == null && name.matches("(?i).*\\.(jpe?g|png)|picture")) {
                x.getResponseHeaders().set("Content-Type", "image/png");
                x.sendResponseHeaders(200, PNG.length);
                x.getResponseBody().write(PNG);
                return;
            } else if (h == null) {
                code = 404;
                body = "no stub for " + name;
            } else {
                Db d = db;
                try {
                    synchronized (d) {
                        body = h.handle(p, d);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    code = 500;
                    body = String.valueOf(e.getMessage());
                }
            }
            if (body == null) body = "";
            boolean json = body.startsWith("{") || body.startsWith("[");
            byte[] out = body.getBytes(StandardCharsets.UTF_8);
            x.getResponseHeaders().set("Content-Type", (json ? "application/json" : "text/plain") + "; charset=UTF-8");
            x.sendResponseHeaders(code, out.length);
            x.getResponseBody().write(out);
        } finally {
            x.close();
        }
    }

    /** Adds the pairs of a form-encoded (UTF-8) string; later values win. */
    static void form(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }
}
