package com.galtenor.kxqp.util;

import android.text.TextUtils;

/**
 * Stands in for a nickname the server hasn't approved (nickstu 0): the circle screens show "用户"
 * and the start of this mask, a stable token made from the name (its MD5 in hex) that shows none
 * of the name itself.
 */
public final class NickMasker {

    private NickMasker() {
    }

    public static String mask(String nickName) {
        if (TextUtils.isEmpty(nickName)) {
            return "";
        }
        String md5 = Md5Util.md5(nickName);
        return md5 == null ? "" : md5;
    }
}
