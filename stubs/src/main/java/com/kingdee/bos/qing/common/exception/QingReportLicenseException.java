// Stand-in for the analysis library's QingReportLicenseException: a licence or permission failure.
package com.kingdee.bos.qing.common.exception;

public class QingReportLicenseException extends AbstractQingException {

    private static final int LICENSE_ERROR_CODE = 3010000;

    /** The licence holds no snap center module. */
    public static final QingReportLicenseException NoSnapCenterModuleException =
            new QingReportLicenseException(3010007, "no snap center module licensed");

    public QingReportLicenseException(String message) {
        this(LICENSE_ERROR_CODE, message);
    }

    public QingReportLicenseException(int errorCode, String message) {
        super(errorCode, message);
    }
}
