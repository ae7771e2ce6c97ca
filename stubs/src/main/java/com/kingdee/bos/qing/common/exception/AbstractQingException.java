// Stand-in for the analysis library's AbstractQingException: a checked error with an error code.
package com.kingdee.bos.qing.common.exception;

public abstract class AbstractQingException extends Exception {

    private final int errorCode;

    protected AbstractQingException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
