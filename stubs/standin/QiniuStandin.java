/*
 * Answers Qiniu's zone query and form upload over plain http on a local port, and keeps uploads
 * only in this JVM's memory, unlike Qiniu's servers, which store them lastingly.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

/**
 * Stand-in for Qiniu's upload servers, which can't be had: the zone query at
 * https://uc.qbox.me/v1/query and the form upload to the host its answer names. Qiniu's SDK reaches
 * it through the JVM's https proxy setting and {@link TlsProxy}, which {@link #start()} routes those
 * host names to. Uploads are checked against the token, stored by key, and served over http by the
 * backend stand-in at {@link #publicUrl(String)}.
 */
public class QiniuStandin {
    public static final String ACCESS_KEY = "standin-ak";
    public static final String SECRET_KEY = "standin-sk";
    public static final String BUCKET = "yuecha";
    public static final String UPLOAD_HOST = "upload.qiniup.com";

    private static final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private static int port;

    /** An upload token in Qiniu's form for BUCKET, valid for an hour. */
    public static String uploadToken() {
        JSONObject policy = new JSONObject();
        try {
            policy.put("scope", BUCKET);
            policy.put("deadline", System.currentTimeMillis() / 1000 + 3600);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        String encoded = b64(policy.toString().getBytes(StandardCharsets.UTF_8));
        return ACCESS_KEY + ":" + sign(encoded) + ":" + encoded;
    }

    /** The http URL under which a stored file is served (path /qiniu/<key>). */
    public static String publicUrl(String key) {
        return "http://cdn.qiniu.standin.example/qiniu/" + key;
    }

    /** The bytes stored under key, or null. */
    public static byte[] file(String key) {
        return files.get(key);
    }

    /** Starts the server once, behind the TLS stand-in; returns the port to set as https.proxyPort. */
    public static synchronized int start() throws Exception {
        if (port == 0) {
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            http.createContext("/", QiniuStandin::handle);
            http.start();
            port = http.getAddress().getPort();
            TlsProxy.route("uc.qbox.me", port);
            TlsProxy.route(UPLOAD_HOST, port);
        }
        return TlsProxy.start();
    }

    private static void handle(HttpExchange ex) throws IOException {
        JSONObject answer = new JSONObject();
        int status = 200;
        try {
            String host = ex.getRequestHeaders().getFirst("Host");
            if (ex.getRequestURI().getPath().equals("/v1/query")) {
                String query = ex.getRequestURI().getRawQuery();
                if (!query.contains("ak=" + ACCESS_KEY) || !query.contains("bucket=" + BUCKET)) {
                    status = 612;
                    answer.put("error", "no such bucket");
                } else {
                    // the fields Qiniu's AutoZone reads: http.up[0] backup, [1] host, [2] "-H host http://ip"
                    answer.put("ttl", 86400);
                    answer.put("http", new JSONObject().put("up", new org.json.JSONArray()
                            .put("http://" + UPLOAD_HOST).put("http://" + UPLOAD_HOST)
                            .put("-H " + UPLOAD_HOST + " http://" + UPLOAD_HOST)));
                    answer.put("https", new JSONObject().put("up", new org.json.JSONArray().put("https://" + UPLOAD_HOST)));
                }
            } else if ("POST".equals(ex.getRequestMethod()) && host != null && host.startsWith(UPLOAD_HOST)) {
                Map<String, byte[]> form = multipart(ex);
                String token = form.containsKey("token") ? new String(form.get("token"), StandardCharsets.UTF_8) : "";
                String[] parts = token.split(":");
                JSONObject policy = parts.length == 3
                        ? new JSONObject(new String(Base64.getUrlDecoder().decode(parts[2]), StandardCharsets.UTF_8)) : null;
                // Only the bucket part of the scope is checked in this stub, so a token scoped as
                // bucket:key accepts any key; Qiniu limits such a token to that one key.
                if (policy == null || !ACCESS_KEY.equals(parts[0]) || !sign(parts[2]).equals(parts[1])
                        || !BUCKET.equals(policy.optString("scope").split(":")[0])
                        || policy.optLong("deadline") < System.currentTimeMillis() / 1000) {
                    status = 401;
                    answer.put("error", "bad token");
                } else if (!form.containsKey("file")) {
                    status = 400;
                    answer.put("error", "file is empty");
                } else {
                    byte[] data = form.get("file");
                    // The hash here is the URL-safe Base64 of the plain SHA-1 of the data; Qiniu
                    // returns its own etag, which for a small file puts one extra byte before the
                    // SHA-1, so hashes from this stub never equal Qiniu's for the same data.
                    String hash = b64(MessageDigest.getInstance("SHA-1").digest(data));
                    String key = form.containsKey("key") ? new String(form.get("key"), StandardCharsets.UTF_8) : hash;
                    files.put(key, data);
                    answer.put("key", key);
                    answer.put("hash", hash);
                }
            } else {
                status = 404;
                answer.put("error", "not found");
            }
        } catch (Exception e) {
            status = 500;
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.getResponseHeaders().set("X-Reqid", UUID.randomUUID().toString());
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    /** The parts of a multipart/form-data body, by field name. */
    private static Map<String, byte[]> multipart(HttpExchange ex) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] boundary = ("--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", ""))
                .getBytes(StandardCharsets.ISO_8859_1);
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        InputStream in = ex.getRequestBody();
        for (int n; (n = in.read()) >= 0; ) {
            buf.write(n);
        }
        byte[] body = buf.toByteArray();
        Map<String, byte[]> parts = new ConcurrentHashMap<>();
        int at = indexOf(body, boundary, 0);
        while (at >= 0) {
            int start = at + boundary.length + 2;
            int next = indexOf(body, boundary, start);
            if (next < 0) {
                break;
            }
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int nameAt = head.indexOf("name=\"") + 6;
            String name = URLDecoder.decode(head.substring(nameAt, head.indexOf('"', nameAt)), "UTF-8");
            byte[] value = new byte[next - 2 - (headEnd + 4)];
            System.arraycopy(body, headEnd + 4, value, 0, value.length);
            parts.put(name, value);
            at = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static String sign(String encodedPolicy) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(SECRET_KEY.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return b64(mac.doFinal(encodedPolicy.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String b64(byte[] data) {
        return Base64.getUrlEncoder().encodeToString(data);
    }
}
