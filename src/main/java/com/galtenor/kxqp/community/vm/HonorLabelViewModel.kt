/*
 * Fetches the user's honor labels in the background and publishes them through honorLabels.
 */
package com.galtenor.kxqp.community.vm

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.galtenor.kxqp.community.helper.ZmLiveData
import com.galtenor.kxqp.community.model.api.CommunitySource
import com.galtenor.kxqp.community.model.entity.UserTag
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class HonorLabelViewModel(app: Application) : AndroidViewModel(app) {
    @JvmField
    val honorLabels = ZmLiveData<ArrayList<UserTag>>()

    fun loadHonorLabels() {
        viewModelScope.launch {
            fetchHonorLabels()
        }
    }

    private suspend fun fetchHonorLabels() {
        // Results go out with postValue because this block runs on the IO dispatcher, not the main
        // thread.
        withContext(Dispatchers.IO) {
            val data = CommunitySource.checkHonorLabels(getApplication())
            // A missing response or any code other than 1 publishes null, while a successful
            // response without a list publishes an empty list, so observers can tell failure apart
            // from having no labels.
            if (data == null || data.code != 1) {
                honorLabels.postValue(null)
            } else {
                honorLabels.postValue((data.data?.list ?: kotlin.collections.arrayListOf()) as ArrayList<UserTag>)
            }
        }
    }

}
