// Stand-in for the platform's QingContext of the signed-in user of RequestContext.
package kd.bos.mservice.qingshared.common.context;

import com.kingdee.bos.qing.common.context.QingContext;

import kd.bos.context.RequestContext;

public class QingIntegratedContext extends QingContext {

    public QingIntegratedContext() {
        setUserId(RequestContext.get().getUserId());
    }
}
