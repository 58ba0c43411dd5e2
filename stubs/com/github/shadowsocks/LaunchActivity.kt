// Stand-in for the entry screen of the built-in outer accelerator module (com.github.shadowsocks), which is not in
// this build: with no tunnel to start, it logs that the accelerator is not available and closes.
package com.github.shadowsocks

import android.app.Activity
import android.os.Bundle
import android.util.Log

class LaunchActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.w("LaunchActivity", "the outer accelerator is not available in this build")
        finish()
    }
}
