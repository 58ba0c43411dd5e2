/*
 * Runs a callback when the device goes from not connected to connected, using a receiver for
 * connectivity-change broadcasts registered on the application context. startListening and
 * stopListening switch to the main dispatcher, so the registered flag and the registration change
 * on one thread. Each call does nothing if already in that state, so the receiver is never
 * registered twice.
 */
package com.mibelor.androidtool

import android.annotation.SuppressLint
import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import androidx.annotation.MainThread
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class RetryOnNetAvailableHelper(
    private val appContext: Application,
    private val onNetAvailable: () -> Unit
) {
    private var registered = false

    /**
     * Kept as one instance so that unregisterReceiver gets the same object that was registered.
     */
    private val receiver = object : BroadcastReceiver() {
        // Starts false, so if the first broadcast reports a connection, the callback fires.
        private var connected = false

        @SuppressLint("MissingPermission")
        override fun onReceive(context: Context, intent: Intent?) {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            val networkInfo = cm?.activeNetworkInfo
            // A missing manager or no active network counts as disconnected.
            val nowConnected = networkInfo?.isConnected ?: false
            // Only fire on a transition into the connected state
            if (connected != nowConnected) {
                connected = nowConnected
                if (nowConnected) {
                    onNetAvailable.invoke()
                }
            }
        }
    }

    suspend fun startListening() {
        withContext(Dispatchers.Main) {
            if (!registered) {
                appContext.registerReceiver(
                    receiver,
                    IntentFilter("android.net.conn.CONNECTIVITY_CHANGE")
                )
                registered = true
            }
        }
    }

    @MainThread
    suspend fun stopListening() {
        withContext(Dispatchers.Main) {
            if (registered) {
                appContext.unregisterReceiver(receiver)
                registered = false
            }
        }
    }
}
