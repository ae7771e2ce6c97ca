// Stand-in for the platform's permission service: the grants are the setting permission.grants,
// a comma-separated list of userId:appId (an app) and userId:appId:entityNum:permItemId (a
// permission item); none by default.
package kd.bos.servicehelper.permission;

import java.util.Arrays;

public class PermissionServiceHelper {

    private static boolean granted(String grant) {
        return Arrays.asList(System.getProperty("permission.grants", "").split(",")).contains(grant);
    }

    public static boolean checkUserBizApp(long userId, String appId) {
        return granted(userId + ":" + appId);
    }

    public static boolean checkPermission(long userId, String appId, String entityNum, String permItemId) {
        return granted(userId + ":" + appId + ":" + entityNum + ":" + permItemId);
    }
}
