// Stand-in for the dispatcher to the analysis server, a whole engine that is not rebuilt here:
// no service of it runs, so every call answers no reply (null).
package com.kingdee.bos.qing.common.framework.web.dependency;

import com.kingdee.bos.qing.common.context.QingContext;

public class QingWebRequestDispatcher {

    public static Object synDispatcher(QingContext qingContext, String appId, String path, String methodName,
            Object[] params) {
        return null;
    }

    public static Object asynDispatcher(QingContext qingContext, String appId, String path, String clientID,
            String callID, String methodName, Object[] params) {
        return null;
    }
}
