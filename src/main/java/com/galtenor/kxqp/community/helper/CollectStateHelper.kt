package com.galtenor.kxqp.community.helper

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import com.galtenor.kxqp.community.model.entity.GameCollectState

/**
 * The games whose collect state changed, for pages that list collected games.
 */
object CollectStateHelper {
    private val states = MutableLiveData<GameCollectState>()

    /**
     * Observers get each change made while they are active (not the one before they started).
     */
    @JvmStatic
    fun observe(owner: LifecycleOwner, observer: (GameCollectState) -> Unit) {
        var skipCurrent = states.value != null
        states.observe(owner) { state ->
            if (skipCurrent) {
                skipCurrent = false
                return@observe
            }
            state?.let(observer)
        }
    }
}
