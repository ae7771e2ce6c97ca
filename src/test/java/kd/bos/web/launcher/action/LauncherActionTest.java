/*
 * Checks the launcher answers: the JNLP file from doJNLP, its content type and attachment name,
 * the codebase and server URL taken from the context URL, the token written XML-escaped into both
 * a property and the argument, the placeholder left when no token is sent, and the version JSON of
 * doVersionCheck.
 */
package kd.bos.web.launcher.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import kd.bos.web.ActionServerTestBase;

import org.junit.Test;

public class LauncherActionTest extends ActionServerTestBase {

    private static String jnlp(String query) throws IOException {
        // The query is appended after method=doJNLP, so callers pass it with a leading '&'.
        return new String(body(open("/launcher.do", "method=doJNLP" + query)), StandardCharsets.UTF_8);
    }

    @Test
    public void doJNLPAnswersLauncherFile() throws IOException {
        HttpURLConnection connection = open("/launcher.do", "method=doJNLP&token=T");
        String jnlp = new String(body(connection), StandardCharsets.UTF_8);

        assertTrue(connection.getContentType().startsWith("application/x-java-jnlp-file"));
        assertEquals("attachment;filename=Launcher.jnlp", connection.getHeaderField("Content-Disposition"));
        // The codebase ends with a slash while jnlp.serverUrl does not.
        assertTrue(jnlp.contains("codebase=\"" + contextUrl + "/\""));
        assertTrue(jnlp.contains("<jar href=\"lib/qing-rpt-launcher-1.0.jar?version=1.0.0\" main=\"true\"/>"));
        assertTrue(jnlp.contains("<property name=\"jnlp.webVersion\" value=\"1.0.0\"/>"));
        assertTrue(jnlp.contains("<property name=\"jnlp.serverUrl\" value=\"" + contextUrl + "\"/>"));
        assertTrue(jnlp.contains("<property name=\"jnlp.token\" value=\"T\"/>"));
        assertTrue(jnlp.contains("<argument>T</argument>"));
    }

    @Test
    public void tokenIsXmlEscapedAndDollarKeptLiteral() throws IOException {
        // The token holds the XML specials & < " ' plus "$1" and a backslash, which a regex
        // replacement would read as a group reference and an escape; URL encoding keeps '&' from
        // splitting the query.
        String jnlp = jnlp("&token=" + URLEncoder.encode("a&<\"'$1\\b", "UTF-8"));

        // In the Java literal "\\b" is one backslash and a b, so the backslash is expected
        // unchanged.
        String escaped = "a&amp;&lt;&quot;&apos;$1\\b";
        assertTrue(jnlp.contains("<property name=\"jnlp.token\" value=\"" + escaped + "\"/>"));
        assertTrue(jnlp.contains("<argument>" + escaped + "</argument>"));
    }

    @Test
    public void withoutTokenPlaceholderStaysAndNoTokenProperty() throws IOException {
        String jnlp = jnlp("");

        // With no token parameter the {$userToken} placeholder stays and no jnlp.token property is
        // written.
        assertTrue(jnlp.contains("<argument>{$userToken}</argument>"));
        assertFalse(jnlp.contains("jnlp.token"));
    }

    @Test
    public void doVersionCheckAnswersVersion() throws IOException {
        Properties properties = new Properties();
        // The version is read from the properties resource beside LauncherAction, and the JSON is
        // compared as an exact string.
        try (InputStream in = LauncherAction.class.getResourceAsStream("JNLPFile.properties")) {
            properties.load(in);
        }
        String json = new String(body(open("/launcher.do", "method=doVersionCheck")), StandardCharsets.UTF_8);

        assertEquals("{\"jnlp.webVersion\":\"" + properties.getProperty("version") + "\"}", json);
    }
}
