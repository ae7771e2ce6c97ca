// Stand-in for the platform's micro-service dispatcher. The only service called through it here is
// the licence service, and as a licence server stand-in it refuses every licence method.
package kd.bos.web.qing.impl;

public class QingMServiceDispatcher {

    /** The licence service's status for "not licensed". */
    private static final int NOT_LICENSED = 3010001;

    public static Object dispatch(String appId, String serviceName, String methodName, Object[] params) {
        if ("QingLicenseService".equals(serviceName)) {
            return NOT_LICENSED;
        }
        throw new UnsupportedOperationException("no service " + serviceName + " runs here");
    }
}
