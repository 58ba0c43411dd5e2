/*
 * Runs a caller-supplied block each time the app process resumes and each time connectivity
 * broadcasts show the network coming back. register attaches both the process lifecycle observer
 * and the connectivity receiver, unregister detaches both, and the registered flag stops either
 * from happening twice.
 */
package com.mibelor.androidtool

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import androidx.annotation.MainThread
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class RetryOnActiveHelper(
    private val context: Context,
    private val block: () -> Unit
) : LifecycleEventObserver {

    /**
     * Only read and written on the main dispatcher; it blocks a second registration and an
     * unregisterReceiver call for a receiver that is not registered, which throws.
     */
    private var registered = false

    suspend fun register() {
        // Lifecycle observers must be added on the main thread; adding one while the process is
        // already resumed delivers ON_RESUME at once, so the block can run inside this call.
        withContext(Dispatchers.Main) {
            if (!registered) {
                ProcessLifecycleOwner.get().lifecycle.addObserver(this@RetryOnActiveHelper)
                context.registerReceiver(receiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
                registered = true
            }
        }
    }

    @MainThread
    suspend fun unregister() {
        withContext(Dispatchers.Main) {
            if (registered) {
                ProcessLifecycleOwner.get().lifecycle.removeObserver(this@RetryOnActiveHelper)
                context.unregisterReceiver(receiver)
                registered = false
            }
        }
    }

    // Runs the block whenever the network goes from disconnected to connected.
    private val receiver = object : BroadcastReceiver() {
        // Starts false, so the first broadcast received while connected runs the block.
        private var wasConnected = false
        override fun onReceive(context: Context, intent: Intent?) {
            val isConnected =
                (context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager)?.activeNetworkInfo?.isConnected
                    ?: false
            if (wasConnected != isConnected) {
                wasConnected = isConnected
                if (isConnected) {
                    block()
                }
            }
        }
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_RESUME) {
            block()
        }
    }
}
