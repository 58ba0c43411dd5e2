/*
 * Holds one selected value of any type, or null, for observers of selection; select replaces it.
 */
package com.galtenor.kxqp.community.vm

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.galtenor.kxqp.community.helper.ZmLiveData

class OnePickerViewModel(application: Application) : AndroidViewModel(application) {
    @JvmField
    val selection = ZmLiveData<Any>()

    fun select(data: Any?) {
        selection.value = data
    }
}
