/*
 * Loads the classify list, with child plates, for categoryType and tracks which classify and plate
 * are selected. requestData wraps the fetched list and maps the remembered ids onto list
 * positions. selectPosition turns positions into a classify and plate pair emitted through
 * selection.
 */
package com.galtenor.kxqp.community.vm

import android.app.Application
import com.galtenor.kxqp.community.helper.ZmLiveData
import com.galtenor.kxqp.community.model.api.CommunitySource
import com.galtenor.kxqp.community.model.entity.PlanetClassify
import com.galtenor.kxqp.community.model.entity.Plate
import com.galtenor.kxqp.community.vm.base.LoadStateViewModel
import com.galtenor.kxqp.gs.appstore.model.ResponseData

class ArticleClassifyViewModel(application: Application) : LoadStateViewModel<List<PlanetClassify>>(application) {

    var categoryType = 0
    /**
     * The ids are kept across reloads; a classify id of 0 means there is no earlier selection to
     * restore.
     */
    var selectedClassifyId = 0
    var selectedPlateId = 0
    var selectedClassifyIndex = 0
    var selectedPlateIndex = 0

    val selection = ZmLiveData<Pair<PlanetClassify, Plate?>>()

    override fun requestData(): ResponseData<List<PlanetClassify>>? {
        return CommunitySource.fetchPlanetClassifyList(getApplication(), categoryType)?.let {
            ResponseData<List<PlanetClassify>>().also { data ->
                data.code = it.code
                // A null fetch result makes requestData return null; otherwise the code is copied
                // and the inner list, which may be null, becomes the data.
                data.data = it.data?.list
                restoreSelection(data.data)
            }
        }
    }

    private fun restoreSelection(list: List<PlanetClassify>?) {
        if (list.isNullOrEmpty()) {
            return
        }
        if (selectedClassifyId == 0) {
            return
        }
        // Stops at the first classify with a matching id. The plate index changes only when a
        // positive plate id is found among the children; otherwise it keeps its old value.
        list.forEachIndexed { index, classify ->
            if (classify.id == selectedClassifyId) {
                selectedClassifyIndex = index
                classify.children?.let { plates ->
                    if (plates.isNotEmpty()) {
                        if (selectedPlateId > 0) {
                            for ((plateIndex, plate) in plates.withIndex()) {
                                if (plate.id == selectedPlateId) {
                                    selectedPlateIndex = plateIndex
                                    break
                                }
                            }
                        }
                    }
                }
                return
            }
        }
    }

    /**
     * 绑定当前位置
     * */
    fun selectPosition(classifyIndex: Int, plateIndex: Int) {
        if (classifyIndex < 0) return
        val classifies = data.value ?: return
        if (classifyIndex >= classifies.size) return
        val current = classifies[classifyIndex]
        // Example: with 3 plates, a plateIndex of 5 or -1 gives no plate, so selectedPlateIndex
        // becomes 0 and selection emits the classify paired with null.
        val sub = if (plateIndex >= 0) {
            val plates = current.children
            if (plateIndex < (plates?.size ?: 0)) {
                plates?.get(plateIndex)
            } else {
                null
            }
        } else {
            null
        }
        selectedClassifyIndex = classifyIndex
        selectedPlateIndex = if (sub == null) 0 else plateIndex
        selection.value = current to sub
    }
}
