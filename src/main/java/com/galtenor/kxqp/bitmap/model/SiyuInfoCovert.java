/*
 * Turns a SiyuInfo into its Gson JSON text and back again. Both directions return null for a null
 * object or empty text, and stringToObj also returns null when parsing throws, so callers must
 * handle null.
 */
package com.galtenor.kxqp.bitmap.model;

import com.galtenor.kxqp.gs.util.StringUtils;
import com.google.gson.Gson;
import com.zero.support.core.api.ApiManager2;

public class SiyuInfoCovert {

    public String objToString(SiyuInfo arr) {
        if (arr == null) {
            return null;
        }
        return arr.toString();
    }

    public SiyuInfo stringToObj(String arr) {
        if (StringUtils.isEmpty(arr)) {
            return null;
        }
        SiyuInfo siyuInfo = null;
        try {
            Gson gson = ApiManager2.getGson();
            siyuInfo = gson.fromJson(arr, SiyuInfo.class);
        } catch (Exception e) {
        }
        return siyuInfo;
    }

}
