/*
 * Keeps recent-games data in step with a shared preference. While attached to a lifecycle, it
 * listens on the "sp_config" preferences, and when the last-launched-game key changes it refreshes
 * RecentGameStore on an IO thread. attachTo creates an instance and adds it as an observer, so
 * onCreate registers the listener and onDestroy removes it.
 */
package com.galtenor.kxqp.gs.exchange

import android.content.SharedPreferences
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.galtenor.kxqp.gs.thpool.ThreadPool
import com.galtenor.kxqp.gs.util.SharedPrefsHelper
import com.zero.support.core.AppContext

class CDKLifecycleHelper : DefaultLifecycleObserver {

    private val preferences: SharedPrefsHelper =
        SharedPrefsHelper.getInstance(
            AppContext.getContext(),
            "sp_config"
        )
    private val preferenceListener =
        SharedPreferences.OnSharedPreferenceChangeListener { sharedPreferences, s ->
            onPreferenceChanged(
                sharedPreferences,
                s
            )
        }

    companion object {
        fun attachTo(lifecycle: Lifecycle): CDKLifecycleHelper {
            return CDKLifecycleHelper().also {
                lifecycle.addObserver(it)
            }
        }
    }

    private fun onPreferenceChanged(sharedPreferences: SharedPreferences?, s: String?) {
        when {
            "sp_key_last_Launched_game_pkg_order_by_start_time".equals(s) -> {
                // Moves the refresh off the listener's callback thread onto the IO pool; changes
                // to other keys do nothing.
                ThreadPool.io {
                    refreshRecentGames()
                }
            }
        }
    }

    private fun refreshRecentGames() {
        RecentGameStore.refresh()
    }

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        preferences.registerListener(preferenceListener)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        preferences.unregisterListener(preferenceListener)
    }
}
