/*
 * Stands in for the news portal's web servers (the *.newsportal.example and *.news-portal.example
 * sites, their search engines, the broadcast, station and package hosts) that cannot be reached
 * here. Answers http on 127.0.0.1:80 and https on 127.0.0.1:443 (certificate from stubs/portal.p12),
 * choosing the site by the Host header; stubs/hosts points every host name at 127.0.0.1.
 * Content comes from PortalData; this class adds ETag/Last-Modified, 304, Range/206, HEAD and 404.
 * Start: PortalServer.start() (idempotent for the whole JVM, also across Robolectric sandboxes),
 * or `main` for a standing server.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HexFormat;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Serves PortalData's replies over HTTP on port 80 and HTTPS on port 443 of the address that
 * app.newsportal.example resolves to, with a PKCS12 key store read from stubs.keystore or
 * stubs/portal.p12. start keeps the server pair in the system properties under one key, set while
 * holding a lock on them, so later calls in the same JVM do nothing. If the ports are taken but
 * the server already there answers with the portal-stub Server header, start accepts that server.
 * serve adds a truncated SHA-256 ETag and a Last-Modified at midnight UTC, answers 304 to matching
 * conditional requests, and honours one byte range with 206 or 416.
 */
public final class PortalServer {
    private static final String KEY = "stubs.portal.server";
    private static final char[] PASSWORD = "portal".toCharArray();
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");

    /** Starts both servers once per JVM; the servers are kept in the system properties so every class loader sees them. */
    public static void start() {
        Properties jvm = System.getProperties();
        synchronized (jvm) {
            if (jvm.get(KEY) != null) return;
            try {
                HttpServer http = HttpServer.create(new InetSocketAddress(address(), 80), 0);
                HttpsServer https = HttpsServer.create(new InetSocketAddress(address(), 443), 0);
                https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
                for (HttpServer s : new HttpServer[]{http, https}) {
                    s.createContext("/", PortalServer::serve);
                    s.setExecutor(Executors.newCachedThreadPool(r -> {
                        Thread t = new Thread(r, "portal-stub");
                        t.setDaemon(true);
                        return t;
                    }));
                    s.start();
                }
                jvm.put(KEY, new HttpServer[]{http, https});
            } catch (BindException e) {
                // Another JVM on this machine already runs the stand-in (tests of a parallel build).
                if (!portalAnswers()) throw new IllegalStateException("ports 80/443 are taken", e);
                jvm.put(KEY, new HttpServer[0]);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static void stop() {
        Properties jvm = System.getProperties();
        synchronized (jvm) {
            Object servers = jvm.remove(KEY);
            if (servers != null) for (HttpServer s : (HttpServer[]) servers) s.stop(0);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("portal stand-in on 127.0.0.1:80 and :443");
        Thread.currentThread().join();
    }

    /** The address stubs/hosts (or another hosts file given to the build as -Dstubs.hosts) gives the sites. */
    private static InetAddress address() throws IOException {
        return InetAddress.getByName("app.newsportal.example");
    }

    private static boolean portalAnswers() {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://" + address().getHostAddress() + "/mmh/fenlei/category3.xml").openConnection();
            c.setRequestProperty("Host", "app.newsportal.example");
            return c.getResponseCode() == 200 && "portal-stub".equals(c.getHeaderField("Server"));
        } catch (IOException e) {
            return false;
        }
    }

    private static SSLContext sslContext() throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stubs.keystore", "stubs/portal.p12"))) {
            ks.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        return ssl;
    }

    private static void serve(HttpExchange ex) throws IOException {
        try (ex) {
            String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "").toLowerCase();
            PortalData.Reply r = PortalData.answer(host, ex.getRequestURI().getPath(), ex.getRequestURI().getRawQuery());
            boolean head = ex.getRequestMethod().equals("HEAD");
            var headers = ex.getResponseHeaders();
            headers.set("Server", "portal-stub");
            if (r == null) {
                send(ex, 404, "Not Found".getBytes(StandardCharsets.UTF_8), head);
                return;
            }
            String etag = "\"" + HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(r.body()), 0, 8) + "\"";
            ZonedDateTime modified = r.modified().atStartOfDay(ZoneOffset.UTC);
            headers.set("ETag", etag);
            headers.set("Last-Modified", DateTimeFormatter.RFC_1123_DATE_TIME.format(modified));
            headers.set("Accept-Ranges", "bytes");
            String inm = ex.getRequestHeaders().getFirst("If-None-Match");
            String ims = ex.getRequestHeaders().getFirst("If-Modified-Since");
            if (inm != null ? inm.equals("*") || inm.contains(etag)
                : ims != null && !modified.isAfter(ZonedDateTime.parse(ims, DateTimeFormatter.RFC_1123_DATE_TIME))) {
                ex.sendResponseHeaders(304, -1);
                return;
            }
            headers.set("Content-Type", r.type());
            byte[] body = r.body();
            Matcher m = RANGE.matcher(String.valueOf(ex.getRequestHeaders().getFirst("Range")).trim());
            if (!m.matches() || m.group(1).isEmpty() && m.group(2).isEmpty()) {
                send(ex, 200, body, head);
                return;
            }
            long len = body.length;
            long start = m.group(1).isEmpty() ? Math.max(0, len - Long.parseLong(m.group(2))) : Long.parseLong(m.group(1));
            long end = m.group(1).isEmpty() || m.group(2).isEmpty() ? len - 1 : Math.min(len - 1, Long.parseLong(m.group(2)));
            if (start >= len || start > end) {
                headers.set("Content-Range", "bytes */" + len);
                send(ex, 416, new byte[0], head);
                return;
            }
            headers.set("Content-Range", "bytes " + start + "-" + end + "/" + len);
            send(ex, 206, java.util.Arrays.copyOfRange(body, (int) start, (int) end + 1), head);
        } catch (Exception e) {
            e.printStackTrace(); // the exchange closes without an answer
        }
    }

    private static void send(HttpExchange ex, int code, byte[] body, boolean head) throws IOException {
        if (head || body.length == 0) {
            if (head) ex.getResponseHeaders().set("Content-Length", "" + body.length);
            ex.sendResponseHeaders(code, -1);
            return;
        }
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
    }

    private PortalServer() {}
}
