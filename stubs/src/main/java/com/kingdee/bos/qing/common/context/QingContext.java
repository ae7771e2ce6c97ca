// Stand-in for the analysis library's QingContext: the calling user.
package com.kingdee.bos.qing.common.context;

public class QingContext {

    private String userId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
