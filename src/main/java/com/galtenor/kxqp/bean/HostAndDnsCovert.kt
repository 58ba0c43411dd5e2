/*
 * Converts a HostsAndDnsConfigBean to a JSON string and back via ApiManager2's Gson; null input
 * gives null, and a string StringUtils.isEmpty reports empty gives null.
 */
package com.galtenor.kxqp.bean

import com.galtenor.kxqp.gs.util.StringUtils
import com.zero.support.core.api.ApiManager2

class HostAndDnsCovert {
    fun objToString(obj:HostsAndDnsConfigBean?):String?{
        return if(obj==null)null else ApiManager2.getGson().toJson(obj)
    }

    fun stringToObj(jsonStr: String?):HostsAndDnsConfigBean?{
        return if(StringUtils.isEmpty(jsonStr))null else ApiManager2.getGson().fromJson(jsonStr,HostsAndDnsConfigBean::class.java)
    }
}
