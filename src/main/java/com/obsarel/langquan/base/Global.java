package com.obsarel.langquan.base;

import com.obsarel.langquan.dao.bean.UserInfo;

/**
 * App-wide state shared between screens.
 */
public class Global {
    /** Session token, sent as the "token" header of authenticated calls. */
    public static String HEADER = "";
    /** From api/index/showThirdLogin: 1 = show the guide screen and back buttons, 0 = hide them. */
    public static int IS_SHOW = 1;
    /** Last profile loaded from api/user/info; null until then. */
    public static UserInfo USER_INFO;
}
