/*
 * Offers four comment sort options. On creation it reads the saved sort on an IO thread and posts
 * the names, labels and current type. selectSort then updates the shared SortType and saves the
 * new name so it is read again next time.
 */
package com.galtenor.kxqp.community.vm

import android.app.Application
import androidx.annotation.StringDef
import androidx.lifecycle.viewModelScope
import com.galtenor.kxqp.community.helper.CommunityConfigHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 评论排序
 * */
class ArticleCommentSortViewModel(app: Application) : AbsSortViewModel(app) {

    companion object {
        const val HOT = "hot"
        const val EARLIEST = "earliest"
        const val NEWEST = "newest"
        const val AUTHOR = "author"
    }

    @StringDef(HOT, EARLIEST, NEWEST, AUTHOR)
    public annotation class CSort

    init {
        viewModelScope.launch {
            withContext(Dispatchers.IO){
                // Names and labels are matched by position, so both lists must keep the same
                // order.
                @CSort val names: List<String> = listOf(HOT, EARLIEST, NEWEST, AUTHOR)
                val labels: List<String> = listOf("热门", "最早", "最新", "作者")
                val sortType = getCurrentSortType()
                @CSort val savedSort = CommunityConfigHelper.getInstance(getApplication())
                    .getCommentSort(HOT)
                sortType.sort = savedSort
                // A saved value that is not in the list gives index -1 and an empty label.
                sortType.index = names.indexOf(savedSort)
                sortType.name = if (sortType.index >= 0) labels[sortType.index] else ""

                getMutableSortNames().postValue(names)
                getMutableSortLabels().postValue(labels)
                getMutableSortType().postValue(sortType)
            }
        }
    }

    override fun selectSort(index: Int) {
        if (getCurrentSortType().index == index || index < 0) {
            return
        }
        // Before the init posts arrive the lists are null, so the name and label stay empty and
        // nothing is saved. Example: index 2 gives newest with its label, and newest is stored.
        @CSort val name = getMutableSortNames().value?.get(index) ?: ""
        val label: String = getMutableSortLabels().value?.get(index) ?: ""
        getMutableSortType().value = getCurrentSortType().apply {
            sort = name
            this.index = index
            this.name = label
        }
        if (name.isNotEmpty()) {
            CommunityConfigHelper.getInstance(getApplication())
                .setCommentSort(name)
        }
    }
}
