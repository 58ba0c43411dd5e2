/*
 * Converts a list of Entrance objects to a JSON string and back with the Gson from ApiManager2,
 * mapping null input to null.
 */
package com.galtenor.kxqp.bean

import com.galtenor.kxqp.bitmap.model.Entrance
import com.galtenor.kxqp.gs.util.StringUtils
import com.google.gson.reflect.TypeToken
import com.zero.support.core.api.ApiManager2

class AppExtraEntranceCovert {
    fun objToString(obj: List<Entrance>?): String? {
        return if(obj==null)null else ApiManager2.getGson().toJson(obj)
    }

    //反序列化要指定具体类型，而不是 Any
    fun stringToObj(jsonStr: String?): List<Entrance>? {
        // A string that StringUtils.isEmpty reports as empty gives null without reaching Gson.
        return if(StringUtils.isEmpty(jsonStr))
            null
        else ApiManager2.getGson().fromJson(jsonStr,object : TypeToken<List<Entrance>>(){}.type)
    }
}
