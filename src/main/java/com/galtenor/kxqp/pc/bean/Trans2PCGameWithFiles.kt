/*
 * Room query result holding one game and every file row whose belongToGame equals that game's id.
 */
package com.galtenor.kxqp.pc.bean

import androidx.room.Embedded
import androidx.room.Relation
import com.zero.support.core.api.ApiManager2
import org.json.JSONObject

data class Trans2PCGameWithFiles(
    @Embedded
    val game: Trans2PCGameBean,
    @Relation(parentColumn = "id", entityColumn = "belongToGame")
    var files: List<Trans2PCFileBean>
) {

    /**
     * Each part is Gson-encoded first, so the JSON holds two string fields rather than nested
     * objects.
     */
    override fun toString(): String = JSONObject().apply {
        put("game", ApiManager2.gson.toJson(game))
        put("fileLists", ApiManager2.gson.toJson(files))
    }.toString()
}
