/*
 * Serves a Java Web Start launcher: doJNLP streams the document that getJNLPFileData builds, and
 * doVersionCheck returns the bundled version as JSON. Both read JNLPFile.properties from the
 * classpath beside this class. getJNLPFileData also copies JNLPTemplate.xml and turns each
 * property except "version" into a jar element. It appends environment properties and substitutes
 * the template placeholders. The request's "token" parameter is XML-escaped before it enters the
 * document.
 */
package kd.bos.web.launcher.action;

import com.kingdee.bos.qing.util.CloseUtil;
import com.kingdee.bos.qing.util.IOUtil;
import com.kingdee.bos.qing.util.JsonUtil;
import com.kingdee.bos.qing.util.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import kd.bos.url.UrlService;
import kd.bos.web.qing.QingSharedAction;

public class LauncherAction extends QingSharedAction {

    private static final Charset UTF_8                    = Charset.forName("utf-8");
    private static final String  JAR_FILE_TEMPLATE        = "\t\t<jar href=\"%s\" main=\"%s\"/>\r\n";
    /**
     * The property key is the jar name and its value is the version, so "a.jar=2" yields
     * "lib/a.jar?version=2".
     */
    private static final String  JAR_FILE_PATH            = "lib/%s?version=%s";

    private static final String  ENV_PROP_TEMPLATE        = "\t\t<property name=\"%s\" value=\"%s\"/>\r\n";

    /**
     * Builds the JNLP launcher file from the template, filling in the jar list,
     * the environment properties and the user token.
     */
    public static byte[] getJNLPFileData(HttpServletRequest request) throws IOException {
        String contextUrl = UrlService.getDomainContextUrl();
        String cosmiRootURL = contextUrl;
        // Only cosmiRootURL gets the trailing slash; jnlp.serverUrl below uses contextUrl
        // unchanged.
        if (!cosmiRootURL.endsWith("/")) {
            cosmiRootURL = cosmiRootURL + "/";
        }

        final Properties properties = new Properties();

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        InputStream inputStream = null;

        try {
            inputStream = LauncherAction.class.getResourceAsStream("JNLPTemplate.xml");
            IOUtil.copy(inputStream, outputStream);
            // The template stream is closed here because the variable is reassigned; the finally
            // block only sees the properties stream and the buffer.
            CloseUtil.close(inputStream);
            inputStream = LauncherAction.class.getResourceAsStream("JNLPFile.properties");
            properties.load(inputStream);
        } finally {
            CloseUtil.close(inputStream, outputStream);
        }

        Set<String> keys = properties.stringPropertyNames();
        StringBuilder jarFilesString = new StringBuilder(13500);
        String webVersion = null;

        // Jar elements follow the iteration order of the returned set, which Properties does not
        // fix.
        for (String key : keys) {
            String mainJar = "false";
            // Only this key is marked main="true"; every other jar gets "false".
            if ("qing-rpt-launcher-1.0.jar".equals(key)) {
                mainJar = "true";
            }
            // "version" is not a jar; it is held back and emitted as jnlp.webVersion after all jar
            // elements.
            if ("version".equals(key)) {
                webVersion =  properties.getProperty(key);
            } else {
                String jarFilePath = String.format(JAR_FILE_PATH, key,properties.getProperty(key));
                jarFilesString.append(String.format(JAR_FILE_TEMPLATE, jarFilePath, mainJar));
            }
        }
        if (webVersion != null) {
            jarFilesString.append(String.format(ENV_PROP_TEMPLATE, "jnlp.webVersion", webVersion));
        }
        jarFilesString.append(String.format(ENV_PROP_TEMPLATE, "jnlp.serverUrl", contextUrl));


        String jnlp = new String(outputStream.toByteArray(), StandardCharsets.UTF_8);
        String userToken = request.getParameter("token");
        // With a blank or missing token, no jnlp.token property is added and any {$userToken}
        // placeholder stays in the output.
        if (StringUtils.isNotBlank(userToken)) {
            String escapedToken = escapeXml(userToken);
            jarFilesString.append(String.format(ENV_PROP_TEMPLATE, "jnlp.token", escapedToken));
            // quoteReplacement keeps "$" or "\" in the token from being read as group references.
            // The same escaped value goes into both the property and the placeholder.
            jnlp = jnlp.replaceAll("\\{\\$userToken\\}", Matcher.quoteReplacement(escapedToken));
        }

        jnlp = jnlp.replaceAll("\\{\\$cosmiRootURL\\}", Matcher.quoteReplacement(cosmiRootURL));
        // Every environment property was appended to jarFilesString, so they all land where
        // {$JNLP_LIB_LIST} stood, after the jar elements.
        jnlp = jnlp.replaceAll("\\{\\$JNLP_LIB_LIST\\}", Matcher.quoteReplacement(jarFilesString.toString()));

        return jnlp.getBytes(UTF_8);
    }

    // Escapes request-supplied text before it is placed into the JNLP XML.
    private static String escapeXml(String value) {
        // "&" is replaced first so the entities added by later replacements are not escaped again,
        // e.g. "<" becomes "&lt;", not "&amp;lt;".
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    public void doJNLP(HttpServletRequest request, HttpServletResponse response) throws IOException {
        response.setHeader("Pragma", "no-cache"); // HTTP 1.0
        response.setHeader("Expires", "0"); // Proxies

        response.setContentType("application/x-java-jnlp-file");
        response.setCharacterEncoding("UTF-8");
        response.setHeader("Content-Disposition", "attachment;filename=Launcher.jnlp");

        response.setDateHeader("Last-Modified", System.currentTimeMillis());

        // The whole document is built in memory first so Content-Length is the exact byte count.
        byte[] data = getJNLPFileData(request);

        response.addHeader("Content-Length", "" + data.length);

        InputStream inputStream = new ByteArrayInputStream(data);
        OutputStream responseOutputStream = response.getOutputStream();
        try {
            IOUtil.copy(inputStream, responseOutputStream);
        } finally {
            // Only the in-memory stream is closed; the response stream is left to the servlet
            // container.
            CloseUtil.close(inputStream);
        }
    }

    public void doVersionCheck(HttpServletRequest request, HttpServletResponse response)
            throws IOException {
        response.setCharacterEncoding("UTF-8");
        response.setContentType("application/json");
        final Properties properties = new Properties();
        InputStream inputStream = LauncherAction.class.getResourceAsStream("JNLPFile.properties");
        try {
            properties.load(inputStream);
        } finally {
            CloseUtil.close(inputStream);
        }
        Map<String, String> jnlpFileProps = new HashMap<>(1);
        // The single entry holds the "version" value, or null if that key is absent.
        jnlpFileProps.put("jnlp.webVersion", properties.getProperty("version"));
        OutputStream responseOutputStream = response.getOutputStream();
        InputStream propsStream = new ByteArrayInputStream(JsonUtil.encodeToString(jnlpFileProps).getBytes());
        IOUtil.copy(propsStream, responseOutputStream);
    }
}
