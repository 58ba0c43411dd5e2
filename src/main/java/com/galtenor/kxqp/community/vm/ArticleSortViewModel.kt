/*
 * Tracks the active sort option for an article list and saves the user's choice. loadSortData must
 * run first: it fixes sortKey, fills the name and label lists and restores the cached sort from a
 * background coroutine. selectSort then maps a tapped index onto those lists, publishes the change
 * and stores it under the same key.
 */
package com.galtenor.kxqp.community.vm

import android.app.Application
import androidx.annotation.StringDef
import androidx.lifecycle.viewModelScope
import com.galtenor.kxqp.community.helper.CommunityConfigHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 论坛文章排序
 */
class ArticleSortViewModel(app: Application) : AbsSortViewModel(app) {

    @StringDef(
        "comment",
        "created",
        "recommend"
    )
    annotation class ASort

    private var sortKey: String = ""

    /**
     * 设置`sort`并加载缓存值
     */
    fun loadSortData(
        isReplyOrGroup: Boolean,
        keyPrefix: Int,
        sort: Int
    ) {
        // showCount only feeds getSort: sort 1 gives 10, any other value gives 1.
        val showCount = if (sort == 1) 10 else 1
        // Example: keyPrefix 7 with sort 1 gives "7_1"; sort 2 gives "2", ignoring keyPrefix.
        sortKey = if (sort == 1) "${keyPrefix}_${sort}" else sort.toString()
        viewModelScope.launch(Dispatchers.IO) {
            var names: List<String>? = null
            var labels: List<String>? = null
            // Outside reply/group mode the sort is cleared and names and labels stay null, so a
            // later selectSort finds no lists and saves nothing.
            if (!isReplyOrGroup) {
                getCurrentSortType().apply {
                    this.sort = ""
                    this.index = -1
                }
                getMutableSortType().postValue(getCurrentSortType())
            } else {
                names = listOf("comment", "created", "recommend")
                labels = listOf("回复", "发布", "推荐")
                getCurrentSortType().apply {
                    // 读取缓存的排序值
                    val target = CommunityConfigHelper.getInstance(getApplication<Application>())
                        .getSort("comment", sortKey, showCount)
                    this.sort = target

                    // A cached value not among the three names gives index -1 and an empty label.
                    this.index = names.indexOf(this.sort)
                    this.name = if (this.index != -1) labels[this.index] else ""
                }
            }
            getMutableSortNames().postValue(names)
            getMutableSortLabels().postValue(labels)
            getMutableSortType().postValue(getCurrentSortType())
        }
    }

    override fun selectSort(index: Int) {
        // Reselecting the current index or passing a negative one changes nothing.
        if (getCurrentSortType().index == index || index < 0) return
        val name = getMutableSortNames().value?.get(index) ?: ""
        val label = getMutableSortLabels().value?.get(index) ?: ""
        getMutableSortType().value = getCurrentSortType().apply {
            this.sort = name
            this.index = index
            this.name = label
        }
        // 缓存数据
        if (name.isNotEmpty()) CommunityConfigHelper.getInstance(getApplication<Application>())
            .saveSort(name, sortKey)
    }

    companion object
}
