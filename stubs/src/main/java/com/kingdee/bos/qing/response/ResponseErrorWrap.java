// Stand-in for the analysis library's error response wrap.
package com.kingdee.bos.qing.response;

public class ResponseErrorWrap extends AbstractResponseWrap {

    private int errorCode;
    private String errorMessage;

    public ResponseErrorWrap(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
