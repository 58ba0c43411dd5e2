// Stand-in for the core of the built-in outer accelerator module (com.github.shadowsocks), which is not in this
// build: it has no tunnel service and no notifications of its own. init keeps the application and the module's
// entry screen; a configuration change is only logged, as there is nothing of the module to refresh.
package com.github.shadowsocks

import android.app.Activity
import android.app.Application
import android.util.Log
import kotlin.reflect.KClass

object RoomCallback {
    private const val TAG = "RoomCallback"
    private var app: Application? = null
    private var entryClass: KClass<out Activity>? = null

    fun init(app: Application, entryClass: KClass<out Activity>) {
        this.app = app
        this.entryClass = entryClass
    }

    fun onConfigChanged() {
        val app = app ?: return
        Log.d(TAG, "configuration changed (" + app.resources.configuration.locales + "), entry " + entryClass?.java?.name)
    }
}
