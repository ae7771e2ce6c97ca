// Stand-in for the platform's login check: one user is signed in, so no second login is found.
package kd.bos.mservice.qingshared.common.login;

import com.kingdee.bos.qing.common.context.QingContext;

public class LoginUtil {

    public static void checkReplicatedLogin(QingContext qingContext) {
    }
}
