/*
 * Runs one ActionServer per test class on a port the system picks, and points the
 * domain.contextUrl setting at it so addresses built through UrlService lead to that server.
 * Subclasses build requests with open, which does not follow redirects, and read whole answers
 * with body.
 */
package kd.bos.web;

import com.kingdee.bos.qing.util.IOUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.AfterClass;
import org.junit.BeforeClass;

/** Starts the server of the start on a free port, with the context URL pointing at it. */
public abstract class ActionServerTestBase {

    private static Server server;
    protected static String contextUrl;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets Jetty pick a free port; the real one is read from the first connector after
        // start.
        server = ActionServer.start(0);
        contextUrl = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
        // Set before any test runs, since createSafetyURL reads it at each call.
        System.setProperty("domain.contextUrl", contextUrl);
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
    }

    protected static HttpURLConnection open(String route, String query) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(contextUrl + route + "?" + query).openConnection();
        // Keeps 302 answers so their Location header can be asserted.
        connection.setInstanceFollowRedirects(false);
        return connection;
    }

    protected static byte[] body(HttpURLConnection connection) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            IOUtil.copy(in, out);
        }
        return out.toByteArray();
    }
}
