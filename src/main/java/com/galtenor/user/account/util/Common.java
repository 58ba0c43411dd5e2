package com.galtenor.user.account.util;

import com.galtenor.kxqp.gs.util.ServerUrls;

/**
 * Account server addresses.
 */
public class Common {

    /** WeChat login check: posts the OAuth code params, answers the account or "not bound". */
    public static final String WX_LOGIN_CHECK = ServerUrls.apiHost + "user/checkwxinfobycode";
}
