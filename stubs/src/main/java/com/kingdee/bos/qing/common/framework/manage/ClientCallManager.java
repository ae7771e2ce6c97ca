// Stand-in for the analysis server's call manager: no call runs here, so none has a result and
// none is working.
package com.kingdee.bos.qing.common.framework.manage;

import com.kingdee.bos.qing.common.framework.model.server.ServerRemoteCallMessage;
import com.kingdee.bos.qing.common.framework.server.task.ServerRequestInvokeContext.CheckerName;

public class ClientCallManager {

    public static ServerRemoteCallMessage getCallResult(String clientID, String callID) {
        return null;
    }

    public static boolean isCallWorkingInServer(CheckerName checkerName, String clientID, String callID,
            boolean remove) {
        return false;
    }
}
