// Stand-in for the analysis library's success response wrap.
package com.kingdee.bos.qing.response;

public class ResponseSuccessWrap extends AbstractResponseWrap {

    private Object data;

    public ResponseSuccessWrap(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }
}
