/*
 * Tracks whether the game is active by re-checking on every resume of any lifecycle this observer
 * is added to, and exposes the result as read-only LiveData. The check runs on an IO coroutine,
 * and results are posted asynchronously.
 */
package com.galtenor.kxqp.gs.util

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import com.galtenor.kxqp.community.helper.ZmLiveData
import com.zero.support.core.AppContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * @Description 游戏激活检测
 */
object GameActiveChecker : LifecycleEventObserver {
    private val gameActiveState = ZmLiveData<Boolean>()

    /**
     * Typed as LiveData so callers can observe but not post; JvmStatic lets Java code call it
     * without going through INSTANCE.
     */
    @JvmStatic
    val gameActivLiveData: LiveData<Boolean>
        get() = gameActiveState

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_RESUME -> {
                // GlobalScope keeps the check running even after the source lifecycle ends.
                GlobalScope.launch(Dispatchers.IO) {
                    if (SystemUtil.isGameActive(AppContext.getContext())) {
                        // Only flips an explicit false; an unset value stays unset
                        if (gameActiveState.value == false) {
                            gameActiveState.postValue(true)
                        }
                    } else {
                        // True or unset both become false, so repeated inactive checks post
                        // nothing new.
                        if (gameActiveState.value != false) {
                            gameActiveState.postValue(false)
                        }
                    }
                }
            }
            else -> {

            }
        }
    }
}
