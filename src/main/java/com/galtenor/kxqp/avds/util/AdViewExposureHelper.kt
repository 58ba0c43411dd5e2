package com.galtenor.kxqp.avds.util

import android.view.View
import com.mibelor.tracker.TrackParams
import com.galtenor.kxqp.util.LogUtil
import com.mibelor.tracker.Trackable
import com.mibelor.tracker.observeDefault
import com.mibelor.tracker.setParamsProvider

object AdViewExposureHelper {

    private const val TAG = "ViewExposureHelper"

    @JvmOverloads
    @JvmStatic
    fun buttonShow(v: View, btnName: String, funcName: String? = null, pageName: String? = null) {
        LogUtil.e(TAG, "buttonShow: $btnName : $funcName - $v")
        // Attach the parameters before observing exposure so the exposure event carries the button
        // name; funcName and pageName may stay null.
        v.setParamsProvider(object : Trackable {
            override fun trackParams(params: TrackParams) {
                params.btnName(btnName)
                params.btnFunc(funcName)
                params.mainPage(pageName)
            }
        })
        v.observeDefault()
    }
}
