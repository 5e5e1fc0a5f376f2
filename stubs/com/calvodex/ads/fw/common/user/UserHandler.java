// Stand-in for the sign-in service, which is not rebuilt: the user is always the default administrator.
package com.calvodex.ads.fw.common.user;

public class UserHandler {
    public static long getUserId() {
        return 1;
    }
}
