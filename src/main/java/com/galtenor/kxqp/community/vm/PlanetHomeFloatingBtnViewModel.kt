/*
 * Shares the planet home floating button's visibility: setVisibility posts each Boolean into one
 * holder, and getVisibility exposes it to observers as read-only LiveData.
 */
package com.galtenor.kxqp.community.vm

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import com.galtenor.kxqp.community.helper.ZmLiveData

class PlanetHomeFloatingBtnViewModel(application: Application) : AndroidViewModel(application) {

    private val visibilityLiveData = ZmLiveData<Boolean>()

    fun getVisibility(): LiveData<Boolean> {
        return visibilityLiveData
    }

    fun setVisibility(visibility: Boolean) {
        visibilityLiveData.postValue(visibility)
    }

}
