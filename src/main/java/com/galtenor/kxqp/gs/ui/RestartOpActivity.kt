package com.galtenor.kxqp.gs.ui

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Process
import android.util.Log
import android.view.View
import com.mibelor.ggspace.main.R
import com.galtenor.kxqp.gs.base.BaseActivity
import com.galtenor.kxqp.gs.callback2.ClickListener

class RestartOpActivity : BaseActivity(), ClickListener {
    companion object

    private val handler = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_restart_op)

        // getLaunchIntentForPackage returns null when the app has no launcher entry, so the
        // relaunch is skipped and only an error is logged.
        val restartIntent: Intent? = packageManager.getLaunchIntentForPackage(packageName)
        if (restartIntent != null) {
            // Relaunch the app's entry activity after a short delay
            handler.postDelayed({
                // The relaunch waits 1500 ms; if this screen is left first, onPause finishes it
                // and onDestroy ends the process.
                restartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(restartIntent)
            }, 1500)
        } else {
            Log.e("RestartOpActivity", "restartOp: reboot intent is null")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Terminate the current process once this screen is gone
        Process.killProcess(Process.myPid())
    }

    override fun onPause() {
        super.onPause()
        // Close as soon as the screen leaves the foreground
        finish()
    }

    override fun singleClick(v: View?) {
    }
}
