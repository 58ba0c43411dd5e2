/*
 * Stores the top communities as one JSON string in a dedicated preferences file. The getter parses
 * it with Gson on every access, so callers get a fresh list each time.
 */
package com.galtenor.kxqp.community.repository

import com.galtenor.kxqp.community.helper.UserPreferenceHelper
import com.galtenor.kxqp.community.model.entity.Community
import com.galtenor.kxqp.util.GsonHolder
import com.google.gson.reflect.TypeToken
import com.zero.support.core.AppContext

/**
 * @Description: 个人星球列表顶部栏
 */
object TopPlanetCache {

    private val prefs by lazy {
        UserPreferenceHelper.getPreferences(
            AppContext.getApplication(),
            "sp_top_planets"
        )
    }

    @JvmStatic
    val topPlanets: List<Community>?
        get() {
            // With no saved value the getter returns null, not an empty list.
            val json = prefs.getString("top_planets", null)
            return if (json != null) {
                GsonHolder.getGson().fromJson<List<Community>>(json, object :
                    TypeToken<List<Community>>() {}.type)
            } else null
        }

    @JvmStatic
    fun saveTopPlanets(list: List<Community>?) {
        // Saving null stores a null string, which removes the key, so the next read returns null.
        // commit writes synchronously on the calling thread.
        prefs.edit()
            .putString("top_planets", list?.let { GsonHolder.getGson().toJson(it) })
            .commit()
    }
}
