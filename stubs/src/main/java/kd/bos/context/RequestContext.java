// Stand-in for the platform's sign-in: one signed-in user, whose id and global session id are the
// settings request.userId (default 1) and request.globalSessionId (default a new one each start).
package kd.bos.context;

import java.util.UUID;

public class RequestContext {

    private static final RequestContext CURRENT = new RequestContext();

    private final String defaultSessionId = UUID.randomUUID().toString();

    public static RequestContext get() {
        return CURRENT;
    }

    public String getUserId() {
        return System.getProperty("request.userId", "1");
    }

    public String getGlobalSessionId() {
        return System.getProperty("request.globalSessionId", defaultSessionId);
    }
}
