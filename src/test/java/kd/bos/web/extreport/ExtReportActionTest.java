/*
 * Drives /extreport.do over HTTP: licence failures on every entrance, a multipart upload round
 * trip through the UPLOAD temp files, the error wrap for a non-multipart upload, and the Hessian
 * endpoints. The expected licence status is asked from the same dispatcher rather than written
 * into the tests, and Hessian answers are read back as faults with Hessian2Input.
 */
package kd.bos.web.extreport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.caucho.hessian.io.Hessian2Input;
import com.caucho.hessian.io.HessianServiceException;
import com.kingdee.bos.qing.common.framework.web.ServerFileAccesser;
import com.kingdee.bos.qing.filesystem.manager.model.QingTempFileType;
import com.kingdee.bos.qing.util.JsonUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import kd.bos.web.ActionServerTestBase;
import kd.bos.web.qing.impl.QingMServiceDispatcher;

import org.junit.Test;

public class ExtReportActionTest extends ActionServerTestBase {

    /**
     * Public method names reached through the "method" query parameter; every one is expected to
     * redirect to the error page when the licence check fails.
     */
    private static final String[] ENTRANCES = {"doExtReportManageEntrance", "doDataSetDesignerEntrance",
        "doPreviewExtReportEntrance", "doHyperLinkExtReportEntrance", "doExtReportHandOverEntrance",
        "doPreviewDataSetEntrance", "doPreviewSnapEntrance", "doSnapCenterEntrance", "doScheduleCenterEntrance",
        "doCreateStatisticEntrance", "doAccessStatisticEntrance"};

    private static Object licenceStatus() {
        // The status the action is expected to report, asked with app id "qing_rpt".
        return QingMServiceDispatcher.dispatch("qing_rpt", "QingLicenseService", "checkQingReportLicense", new Object[0]);
    }

    private static HttpURLConnection post(String query, String contentType, byte[] content) throws IOException {
        HttpURLConnection connection = open("/extreport.do", query);
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", contentType);
        // Closing the stream sends the body; the answer is read only after that.
        try (OutputStream out = connection.getOutputStream()) {
            out.write(content);
        }
        return connection;
    }

    private static HessianServiceException hessianFault(HttpURLConnection connection) throws Throwable {
        InputStream in = new ByteArrayInputStream(body(connection));
        // A Hessian 2 reply starts with 'H' and two version bytes, which are skipped so readReply
        // starts at the reply itself.
        assertEquals('H', in.read());
        in.read();
        in.read();
        try {
            // readReply throws HessianServiceException for a fault; a normal return means no
            // fault, and fail throws, so the final return only satisfies the compiler.
            new Hessian2Input(in).readReply(null);
        } catch (HessianServiceException e) {
            return e;
        }
        fail("no Hessian fault");
        return null;
    }

    private static String errorPage(String errorCodeAndMessage) {
        // The title parameter comes first, as createSafetyURL appends it before handlerError adds
        // errorCode; the argument supplies the code and anything after it.
        return contextUrl + "/error.html?title=%E9%94%99%E8%AF%AF&errorCode=" + errorCodeAndMessage;
    }

    @Test
    public void entrancesRedirectToErrorPageOnLicenceError() throws IOException {
        for (String entrance : ENTRANCES) {
            HttpURLConnection connection = open("/extreport.do", "method=" + entrance + "&extReportId=1");

            assertEquals(entrance, 302, connection.getResponseCode());
            // Concatenating the status object gives its text, so status 3 expects
            // errorCode=3&errorMessage=check+Qing+Report+License+failed, spaces encoded as '+'.
            assertEquals(entrance, errorPage(licenceStatus() + "&errorMessage=check+Qing+Report+License+failed"),
                    connection.getHeaderField("Location"));
        }
    }

    @Test
    public void uploadStoresFileAndAnswersItsName() throws IOException {
        // Holds 0xff, a CRLF and "--" so the check covers bytes that resemble a boundary;
        // "\r\n--x" does not match the delimiter "\r\n--B", so the part continues.
        byte[] file = {0, 1, (byte) 0xff, '\r', '\n', '-', '-', 'x'};
        ByteArrayOutputStream multipart = new ByteArrayOutputStream();
        multipart.write(("--B\r\nContent-Disposition: form-data; name=\"file\"; filename=\"a.bin\"\r\n"
                + "Content-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        multipart.write(file);
        multipart.write("\r\n--B--\r\n".getBytes(StandardCharsets.UTF_8));

        HttpURLConnection connection = post("method=upload", "multipart/form-data; boundary=B", multipart.toByteArray());
        Map<?, ?> answer = JsonUtil.decodeFromString(new String(body(connection), StandardCharsets.UTF_8), Map.class);

        ByteArrayOutputStream stored = new ByteArrayOutputStream();
        // The answered name is loaded back from the UPLOAD files, and the bytes must match
        // exactly.
        ServerFileAccesser.loadFile(null, "qing_rpt", (String) answer.get("data"), QingTempFileType.UPLOAD, stored);
        assertArrayEquals(file, stored.toByteArray());
    }

    @Test
    public void uploadOfNonMultipartRequestAnswersErrorWrap() throws IOException {
        HttpURLConnection connection = post("method=upload", "application/x-www-form-urlencoded", "a=1".getBytes());
        Map<?, ?> answer = JsonUtil.decodeFromString(new String(body(connection), StandardCharsets.UTF_8), Map.class);

        // Gson reads JSON numbers in a Map as Double, so error code 0 arrives as 0.0.
        assertEquals(0.0, answer.get("errorCode"));
        assertTrue(((String) answer.get("errorMessage")).contains("multipart"));
    }

    @Test
    public void hessianCallsThatAreNotPostRedirectToErrorPage() throws IOException {
        for (String method : new String[] {"doHession", "doHessionPolling"}) {
            HttpURLConnection connection = open("/extreport.do", "method=" + method);

            assertEquals(method, 302, connection.getResponseCode());
            // errorPage("") expects "errorCode=" with an empty value and no errorMessage.
            assertEquals(method, errorPage(""), connection.getHeaderField("Location"));
        }
    }

    @Test
    public void doHessionAnswersLicenceFault() throws Throwable {
        // The body bytes are arbitrary; the fault must carry the licence status as its code text.
        HttpURLConnection connection = post("method=doHession&id=o&isSync=true", "x-application/hessian", new byte[] {1, 2});

        assertEquals("x-application/hessian", connection.getContentType());
        HessianServiceException fault = hessianFault(connection);
        assertEquals(String.valueOf(licenceStatus()), fault.getCode());
        assertEquals("check Qing Report License failed", fault.getMessage());
    }

    @Test
    public void doHessionPollingOfCallNothingRunsAnswersStopFault() throws Throwable {
        // Asks for a call that is neither running nor finished; the expected answer is a fault
        // with code "0".
        HttpURLConnection connection = post("method=doHessionPolling&clientID=c&callID=1", "x-application/hessian", new byte[0]);

        HessianServiceException fault = hessianFault(connection);
        assertEquals("0", fault.getCode());
        assertEquals("web server stop call", fault.getMessage());
    }
}
