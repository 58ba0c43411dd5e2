/*
 * Activity base that routes every getResources call through a fixed-scale helper and, only on API
 * 26, runs a density adjustment before the superclass onCreate.
 */
package com.galtenor.kxqp.gs.base

import android.content.res.Resources
import android.os.Build
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.galtenor.kxqp.gs.util.DensityUtil
import com.galtenor.kxqp.gs.util.ResourceUtil2

/**
 * @desc Activity对于固定分辨率适配的基类
 */
open class FixedScaleActivity : AppCompatActivity() {
    /**
     * 仅在 Android 8.0 上单独处理
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate so the adjustment is in place before the base class does its
        // setup.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            DensityUtil.adjustForOreo(this)
        }
        super.onCreate(savedInstanceState)
    }

    override fun getResources(): Resources {
        // The non-null assertion throws if the helper returns null.
        return ResourceUtil2.getFixedScaleResources(this, super.getResources())!!
    }
}
