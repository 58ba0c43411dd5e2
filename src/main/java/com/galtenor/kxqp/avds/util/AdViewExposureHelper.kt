package com.galtenor.kxqp.avds.util

import android.view.View
import com.mibelor.tracker.TrackParams
import com.galtenor.kxqp.util.LogUtil
import tracking.TrackParamsCallback
import tracking.setTrackParams
import tracking.trackExposure

object AdViewExposureHelper {

    private const val TAG = "ViewExposureHelper"

    @JvmOverloads
    @JvmStatic
    fun buttonShow(v: View, btnName: String, funcName: String? = null, pageName: String? = null) {
        LogUtil.e(TAG, "buttonShow: $btnName : $funcName - $v")
        // Attach the parameters before trackExposure() so the exposure event carries the button
        // name; funcName and pageName may stay null.
        v.setTrackParams(object : TrackParamsCallback {
            override fun trackParams(params: TrackParams) {
                params.btnName(btnName)
                params.btnFunc(funcName)
                params.mainPage(pageName)
            }
        })
        v.trackExposure()
    }
}
