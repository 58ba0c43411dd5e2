package com.galtenor.kxqp.community.helper

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.galtenor.kxqp.community.model.entity.ContentMaxId
import com.galtenor.kxqp.community.model.entity.PlanetClassify
import com.zero.support.core.AppContext

/**
 * 星球分类 tab 的红点：记录每个分类看过的最新内容 id，与服务端的最大 id 比较得出红点
 */
object RedPointHelper {
    private const val SP_NAME = "community_red_point"

    /** 刚看过的分类，值为 "星球id_分类id" */
    private val unreadKeyLiveData = MutableLiveData<String>()

    @JvmStatic
    fun getUnreadKeyLiveData(): LiveData<String> = unreadKeyLiveData

    private fun key(planetId: Int, classifyId: Int) = "${planetId}_$classifyId"

    private fun readMax(planetId: Int, classifyId: Int): Int {
        val app = AppContext.getApplication() ?: return 0
        return app.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getInt(key(planetId, classifyId), 0)
    }

    /** 保存分类刷新后第一条内容的 id，并通知页面清除该分类的红点 */
    @JvmStatic
    fun saveCount(planetId: Int, classifyId: Int, contentId: Int) {
        val app = AppContext.getApplication() ?: return
        app.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit()
            .putInt(key(planetId, classifyId), contentId).apply()
        unreadKeyLiveData.postValue(key(planetId, classifyId))
    }

    /** 需要检查新内容的分类 id，逗号分隔；没有时为空串 */
    @JvmStatic
    fun collectCheckIds(classifies: List<PlanetClassify>): String {
        return classifies.filter { it.needCheckNews }.joinToString(",") { it.id.toString() }
    }

    /** 服务端最大 id 大于看过的 id 时标红点 */
    @JvmStatic
    fun markRedPoints(planetId: Int, classifies: List<PlanetClassify>, maxIds: List<ContentMaxId>) {
        for (maxId in maxIds) {
            val classify = classifies.find { it.id == maxId.id } ?: continue
            classify.redPoint = maxId.max > readMax(planetId, maxId.id)
        }
    }
}
