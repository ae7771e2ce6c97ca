/*
 * Gives web actions their shared handling: a report licence check through the microservice
 * dispatcher, errors reported as a redirect to error.html under the domain context URL, and
 * multipart upload that stores each file as an UPLOAD temp file and answers in JSON. Errors flow
 * from handlerException to handlerError to createSafetyURL, which fixes the page address and
 * appends the title first; handlerError then adds errorCode and errorMessage and redirects.
 * SafetyURL holds the only mutable state, the query separator, so parameters land in the order
 * they are appended. Success and error JSON both go out through writeJsonResponse.
 */
package kd.bos.web.qing;

import com.kingdee.bos.qing.common.context.QingContext;
import com.kingdee.bos.qing.common.exception.AbstractQingException;
import com.kingdee.bos.qing.common.exception.QingReportLicenseException;
import com.kingdee.bos.qing.common.framework.web.AbstractQingAction;
import com.kingdee.bos.qing.common.framework.web.ServerFileAccesser;
import com.kingdee.bos.qing.common.i18n.Messages;
import com.kingdee.bos.qing.common.i18n.Messages.ProjectName;
import com.kingdee.bos.qing.filesystem.manager.model.QingTempFileType;
import com.kingdee.bos.qing.response.ResponseErrorWrap;
import com.kingdee.bos.qing.response.ResponseSuccessWrap;
import com.kingdee.bos.qing.util.CloseUtil;
import com.kingdee.bos.qing.util.JsonUtil;
import com.kingdee.bos.qing.util.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import kd.bos.url.UrlService;
import kd.bos.web.qing.impl.QingMServiceDispatcher;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

/**
 * The base of the web actions: licence check, error pages, page URLs and file upload.
 */
public class QingSharedAction extends AbstractQingAction {

    /** The error code of a failure that carries none of its own. */
    private static final int GENERAL_ERROR_CODE = 0;

    /**
     * App id that checkQingReportLicense passes to the dispatcher; it is protected and not final,
     * so a subclass can answer another id.
     */
    protected String getAppID() {
        return "qing";
    }

    protected void checkQingReportLicense() throws AbstractQingException {
        // The license service answers with an int status; 0 means licensed.
        int checkResult = ((Integer) QingMServiceDispatcher.dispatch(getAppID(), "QingLicenseService", "checkQingReportLicense", new Object[0]));
        // A non-zero status becomes the exception's error code, which handlerException reports
        // unchanged: status 5 leads to a redirect with
        // errorCode=5&errorMessage=check+Qing+Report+License+failed.
        if (checkResult != 0) {
            throw new QingReportLicenseException(checkResult, "check Qing Report License failed");
        }
    }

    /**
     * SafetyURL drops the null message, so the page address carries no errorMessage parameter at
     * all.
     */
    protected void handlerError(HttpServletRequest request, HttpServletResponse response, String errorCode) {
        handlerError(request, response, errorCode, null);
    }

    protected void handlerError(HttpServletRequest request, HttpServletResponse response, String errorCode, String errorMessage) {
        String title = Messages.getMLS("errorPageTitle", "错误", ProjectName.QING_SHARED_WEBACTIONS);
        ISafetyURL safetyURL = createSafetyURL(request, title, "error.html");
        safetyURL.appendParamToUrl("errorCode", errorCode);
        safetyURL.appendParamToUrl("errorMessage", errorMessage);
        try {
            safetyURL.sendRedirect(response);
        } catch (IOException e) {
            LogUtil.error(e.getMessage(), e);
        }
    }

    protected void handlerException(HttpServletRequest request, HttpServletResponse response, Throwable e) {
        LogUtil.error(e.getMessage(), e);
        // The code comes from the throwable itself only when it is an AbstractQingException, else
        // it is GENERAL_ERROR_CODE 0; a throwable without a message gives a null message, which
        // leaves errorMessage off the address.
        int errorCode = e instanceof AbstractQingException ? ((AbstractQingException) e).getErrorCode() : GENERAL_ERROR_CODE;
        handlerError(request, response, String.valueOf(errorCode), e.getMessage());
    }

    protected ISafetyURL createSafetyURL(HttpServletRequest request, String title, String page) {
        String contextUrl = UrlService.getDomainContextUrl();
        ISafetyURL safetyURL = new SafetyURL(contextUrl.endsWith("/") ? contextUrl + page : contextUrl + "/" + page);
        safetyURL.appendParamToUrl("title", title);
        return safetyURL;
    }

    /** The uploaded files of a multipart request; form fields are left out. */
    protected List<FileItem> getFileItem(HttpServletRequest request) throws FileUploadException {
        List<FileItem> fileItems = new ArrayList<>();
        // Parses the whole body with a default DiskFileItemFactory, which keeps small parts in
        // memory and larger ones in temporary files; a request that is not multipart makes
        // parseRequest throw FileUploadException, which propagates. Parts keep their body order,
        // and a body without a file part gives an empty list.
        for (FileItem item : new ServletFileUpload(new DiskFileItemFactory()).parseRequest(request)) {
            if (!item.isFormField()) {
                fileItems.add(item);
            }
        }
        return fileItems;
    }

    /** Stores the file as an UPLOAD temp file and answers its name in a ResponseSuccessWrap. */
    protected static void protectedUpload(QingContext qingContext, String appId, FileItem fileItem, HttpServletRequest request, HttpServletResponse response) throws IOException {
        InputStream inputStream = fileItem.getInputStream();
        String fileName;
        try {
            fileName = ServerFileAccesser.saveFile(qingContext, appId, inputStream, QingTempFileType.UPLOAD);
        } finally {
            // Closing in finally releases the upload stream even when saveFile throws; the
            // IOException then propagates and no JSON is written, because the answer is sent only
            // after a successful save.
            CloseUtil.close(inputStream);
        }
        // The client gets the generated name, which it needs to load the file again from the
        // UPLOAD temp files.
        writeJsonResponse(new ResponseSuccessWrap(fileName), response);
    }

    protected void writeErrorJsonResponse(Exception exception, HttpServletResponse response) throws IOException {
        // Every exception gets GENERAL_ERROR_CODE here, even an AbstractQingException with its own
        // code, unlike handlerException.
        writeJsonResponse(new ResponseErrorWrap(GENERAL_ERROR_CODE, exception.getMessage()), response);
    }

    private static void writeJsonResponse(Object wrap, HttpServletResponse response) throws IOException {
        response.setCharacterEncoding("UTF-8");
        response.setContentType("application/json");
        // The JSON is encoded to UTF-8 bytes explicitly to match the declared character encoding,
        // and the stream is neither flushed nor closed, so the container completes the answer when
        // the request ends.
        response.getOutputStream().write(JsonUtil.encodeToString(wrap).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Keeps the address in a builder plus the separator for the next parameter; the base address
     * must hold no query, because the first appended parameter always starts with '?'.
     */
    private static class SafetyURL implements ISafetyURL {

        private final StringBuilder url;
        private char separator = '?';

        SafetyURL(String url) {
            this.url = new StringBuilder(url);
        }

        @Override
        public void appendParamToUrl(String name, String value) {
            // Null values return before the separator is used, so a skipped parameter does not
            // consume the '?': title "T", then a null message, then code "1" give
            // ...?title=T&errorCode=1.
            if (value == null) {
                return;
            }
            try {
                // Only the value is encoded; the name is appended as given.
                url.append(separator).append(name).append('=').append(URLEncoder.encode(value, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                // Every Java platform must support UTF-8, so this is not expected and is rethrown
                // unchecked.
                throw new IllegalStateException(e);
            }
            separator = '&';
        }

        @Override
        public void sendRedirect(HttpServletResponse response) throws IOException {
            // HttpServletResponse.sendRedirect answers 302 with this address as Location, which
            // the tests read back.
            response.sendRedirect(url.toString());
        }
    }
}
