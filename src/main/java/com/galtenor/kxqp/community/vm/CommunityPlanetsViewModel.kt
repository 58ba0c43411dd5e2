/*
 * Builds a short planet list for display: loadPlanets fetches the user's communities on the IO
 * dispatcher into allPlanets, and selectPlanet records the choice. Both then call updateList,
 * which does nothing until both are present, then publishes the selected planet, up to two others
 * and a trailing entry with id -1.
 */
package com.galtenor.kxqp.community.vm

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.galtenor.kxqp.community.model.api.CommunitySource
import com.galtenor.kxqp.community.model.entity.Community
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CommunityPlanetsViewModel(app: Application) : AndroidViewModel(app) {
    private var allPlanets: List<Community>? = null
    private val planetListData = MutableLiveData<List<Community>>()
    val planetList: LiveData<List<Community>>
        get() = planetListData
    /**
     * Position of the selected planet in the published list; stays -1 until updateList first finds
     * or places a selection.
     */
    var selectedIndex = -1
        private set

    fun selectPlanet(planet: Community) {
        currentPlanet = planet
        updateList()
    }

    private var currentPlanet: Community? = null

    fun loadPlanets() {
        viewModelScope.launch {
            allPlanets = withContext(Dispatchers.IO) {
                CommunitySource.fetchPersonalCommunities(getApplication())?.data?.list
            }
            updateList()
        }
    }

    private fun updateList() {
        val planets = allPlanets
        if (planets.isNullOrEmpty()) return
        val planet = currentPlanet ?: return
        val old = planetListData.value
        // If the planet is already shown, only the index moves and nothing is republished: with
        // A,B,C,D loaded and C selected the list is C,A,B,more, and selecting B then just sets
        // selectedIndex to 2.
        if (old != null) {
            old.forEachIndexed { index, community ->
                if (community.id == planet.id) {
                    selectedIndex = index
                    return
                }
            }
        }
        // Selected planet first, then up to two others, then a "more" entry
        val list = ArrayList<Community>()
        list.add(planet)
        selectedIndex = 0
        for (p in planets) {
            if (list.size == 3) break
            if (p.id != planet.id) {
                list.add(p)
            }
        }

        // With no other planet to show, nothing is published, though selectedIndex has already
        // been set to 0.
        if (list.size > 1) {
            list.add(Community(-1, "更多星球"))
            planetListData.value = list
        }
    }
}
