package standin;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Stand-in for the TLS side of the servers that can't be had (the app's backend and Qiniu's upload
 * service). The JVM's https proxy setting (https.proxyHost=127.0.0.1, https.proxyPort=start()) brings
 * every https request here as a CONNECT. The tunnel's TLS is ended under a certificate for those
 * host names that the run makes with the JDK's keytool ({@link #KEYSTORE}; the test JVM trusts it
 * through javax.net.ssl.trustStore), and the plain requests go on to the http stand-in for that
 * host: the one {@link #route} names, else the one http.proxyPort names (the backend).
 */
public class TlsProxy {
    /** The PKCS12 key store (password {@link #PASSWORD}) holding the stand-ins' certificate. */
    public static final File KEYSTORE = new File("target/standin.p12");
    public static final String PASSWORD = "standin";
    private static final String HOSTS = "dns:api.teahouse.example,dns:api.shopapp.example,dns:uc.qbox.me,dns:upload.qiniup.com";

    private static final Map<String, Integer> routes = new ConcurrentHashMap<>();
    private static int proxyPort;

    /** Sends the tunnels to host on to the http stand-in on that port. */
    public static void route(String host, int httpPort) {
        routes.put(host, httpPort);
    }

    /** Starts the proxy once; returns the port to set as https.proxyPort. */
    public static synchronized int start() throws Exception {
        if (proxyPort != 0) {
            return proxyPort;
        }
        if (!KEYSTORE.exists()) {
            KEYSTORE.getParentFile().mkdirs();
            Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=api.teahouse.example", "-ext", "SAN=" + HOSTS,
                    "-storetype", "PKCS12", "-keystore", KEYSTORE.getPath(),
                    "-storepass", PASSWORD, "-keypass", PASSWORD).inheritIO().start();
            if (p.waitFor() != 0) {
                throw new IOException("keytool failed");
            }
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEYSTORE)) {
            ks.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(ks, PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(kmf.getKeyManagers(), null, null);
        final SSLSocketFactory tls = ssl.getSocketFactory();
        final ServerSocket proxy = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(() -> {
            while (true) {
                try {
                    tunnel(proxy.accept(), tls);
                } catch (IOException e) {
                    return;
                }
            }
        }, "tls-standin-proxy");
        t.setDaemon(true);
        t.start();
        proxyPort = proxy.getLocalPort();
        return proxyPort;
    }

    /** Answers a CONNECT, ends the tunnel's TLS and relays the plain bytes to the host's stand-in. */
    private static void tunnel(final Socket client, SSLSocketFactory tls) throws IOException {
        InputStream in = client.getInputStream();
        StringBuilder head = new StringBuilder();
        while (!head.toString().endsWith("\r\n\r\n")) {
            int c = in.read();
            if (c < 0) {
                client.close();
                return;
            }
            head.append((char) c);
        }
        if (!head.toString().startsWith("CONNECT ")) {
            client.getOutputStream().write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\n\r\n".getBytes());
            client.close();
            return;
        }
        String host = head.toString().split(" ")[1];
        host = host.substring(0, host.lastIndexOf(':'));
        Integer port = routes.get(host);
        if (port == null) {
            port = Integer.getInteger("http.proxyPort");
        }
        client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes());
        SSLSocket plain = (SSLSocket) tls.createSocket(client, host, client.getPort(), true);
        plain.setUseClientMode(false);
        Socket server;
        try {
            server = new Socket("127.0.0.1", port);
        } catch (IOException e) {
            plain.close();
            return;
        }
        pump(plain, server);
        pump(server, plain);
    }

    private static void pump(final Socket from, final Socket to) {
        Thread t = new Thread(() -> {
            byte[] buf = new byte[8192];
            try {
                InputStream in = from.getInputStream();
                OutputStream out = to.getOutputStream();
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                    out.flush();
                }
            } catch (IOException ignored) {
            }
            try {
                to.shutdownOutput();
            } catch (IOException | UnsupportedOperationException ignored) {
            }
        });
        t.setDaemon(true);
        t.start();
    }
}
