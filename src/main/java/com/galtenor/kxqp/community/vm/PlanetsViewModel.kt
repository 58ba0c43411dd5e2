/*
 * Builds a short planet list and tracks its selected position: pinned planets from TopPlanetCache
 * come first, then the selected planet and the user's own planets. selectPlanet resolves the index
 * against the last published list and, when the planet is missing, loads the personal list and
 * republishes. publishPlanetList sets the selection fields at once but posts the list, so the
 * index can change before observers get the matching list.
 */
package com.galtenor.kxqp.community.vm

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.galtenor.kxqp.community.model.api.CommunitySource
import com.galtenor.kxqp.community.model.entity.Community
import com.galtenor.kxqp.community.model.entity.ListResult
import com.galtenor.kxqp.community.repository.TopPlanetCache
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PlanetsViewModel(app: Application) : AndroidViewModel(app) {

    private val planetsLiveData = MutableLiveData<List<Community>>()
    /**
     * Stays -1 until a list is published, and becomes -1 again when the selected planet isn't in
     * it.
     */
    private var _selectedIndex = -1

    private var planetList: List<Community>? = null
    private var selectedPlanet: Community? = null

    // 星球列表数据
    fun getPlanetsLiveData(): LiveData<List<Community>> {
        return planetsLiveData
    }

    fun getSelectedIndex(): Int {
        return _selectedIndex
    }

    fun selectPlanet(planet: Community) {
        selectedPlanet = planet
        updateSelectedIndex()
    }

    private fun indexOfPlanet(list: List<Community>, target: Community): Int {
        return list.indexOfFirst { it.id == target.id }
    }

    private fun updateSelectedIndex() {
        val planet = selectedPlanet ?: return
        val planets = planetsLiveData.value
        if (planets != null) {
            val index = planets.indexOfFirst { it.id == planet.id }
            if (index != -1) {
                _selectedIndex = index
                return
            }
        }
        loadPlanets()
    }

    private fun loadPlanets() {
        viewModelScope.launch {
            // The fetched list is kept for later calls; a null fetch leaves it null, so the next
            // call fetches again.
            if (planetList == null) {
                planetList = withContext(Dispatchers.IO) {
                    val result = CommunitySource.fetchPersonalCommunities(getApplication())
                    val personalData = (result?.data as? ListResult<Community>)?.list
                    // Keeps at most the first 10 personal planets, as a subList view.
                    if (personalData != null && personalData.size > 10) {
                        personalData.subList(0, 10)
                    } else {
                        personalData
                    }
                }
            }
            publishPlanetList()
        }
    }

    fun publishPlanetList() {
        val mergeList = ArrayList<Community>()
        val topList = TopPlanetCache.topPlanets
        val personalList = planetList
        val selected = selectedPlanet
        // 将置顶星球添加至上方位置
        if (!topList.isNullOrEmpty()) {
            mergeList.addAll(topList)
        }
        // 不足 6 个时才追加选中星球与个人星球
        if (mergeList.size < 6) {
            val maxAddSize: Int
            // 如果存在自定义星球头像，用一个空布局数据分隔自定义和个人
            if (mergeList.isNotEmpty() && !personalList.isNullOrEmpty()) {
                mergeList.add(Community(-2, ""))
                maxAddSize = 7
            } else {
                maxAddSize = 6
            }
            // 选中星球不在自定义中，追加至列表中
            if (selected != null && indexOfPlanet(mergeList, selected) < 0) {
                // Appended ahead of the personal planets without a size check; e.g. with 2 pinned
                // and 10 personal, the list becomes pinned, pinned, placeholder, selected and 3
                // personal, 7 in all.
                mergeList.add(selected)
            }
            // 从个人星球中按顺序添加，跳过重复元素
            if (personalList != null) {
                for (community in personalList) {
                    // 达到数量上限后不再追加
                    if (mergeList.size >= maxAddSize) {
                        break
                    }
                    if (indexOfPlanet(mergeList, community) < 0) {
                        mergeList.add(community)
                    }
                }
            }
        }
        // 未选中时默认选中第一个，否则更新选中位置
        if (selected == null) {
            if (mergeList.isNotEmpty()) {
                selectedPlanet = mergeList[0]
                _selectedIndex = 0
            }
        } else {
            _selectedIndex = indexOfPlanet(mergeList, selected)
        }
        planetsLiveData.postValue(mergeList)
    }
}
