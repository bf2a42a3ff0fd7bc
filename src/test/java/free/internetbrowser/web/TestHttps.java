package free.internetbrowser.web;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.security.cert.Certificate;

import javax.net.ssl.HttpsURLConnection;

/**
 * Answers the app's https URLs inside the tests, which reach no outside server: a URL gets the
 * body that serve() gave it, any other fails as an unreachable server. The bodies live in the
 * system properties, so every Robolectric sandbox sees the one factory that the JVM allows.
 */
public class TestHttps {
    public static void serve(String url, String body) {
        install();
        if (body == null) System.clearProperty("https:" + url);
        else System.setProperty("https:" + url, body);
    }

    public static void install() {
        try {
            URL.setURLStreamHandlerFactory(p -> !p.equals("https") ? null : new URLStreamHandler() {
                protected URLConnection openConnection(URL u) {
                    return new HttpsURLConnection(u) {
                        public InputStream getInputStream() throws IOException {
                            String body = System.getProperty("https:" + u);
                            if (body == null) throw new IOException("unreachable: " + u);
                            return new ByteArrayInputStream(body.getBytes("UTF-8"));
                        }
                        public void connect() {}
                        public void disconnect() {}
                        public boolean usingProxy() { return false; }
                        public String getCipherSuite() { return null; }
                        public Certificate[] getLocalCertificates() { return null; }
                        public Certificate[] getServerCertificates() { return null; }
                    };
                }
            });
        } catch (Error alreadyInstalled) {
        }
    }
}
