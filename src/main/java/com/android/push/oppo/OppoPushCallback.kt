/*
 * Receives OPPO push SDK results after registration. Only the register result reaches
 * CallbackDispatcher, together with the stored context; every other callback is just written to
 * the error log.
 */
package com.android.push.oppo

import android.content.Context
import android.util.Log
import com.android.push.core.CallbackDispatcher
import com.android.push.core.PushPlatform
import com.heytap.msp.push.callback.ICallBackResultService

/**
 * OPPO 推送结果回调
 */
class OppoPushCallback(private val context: Context) : ICallBackResultService {

    override fun onRegister(code: Int, token: String?, packageName: String?, miniPackageName: String?) {
        // The numeric result code is passed as a string in the third argument next to the token,
        // which may be null. The same "3.4.0" value is used in OppoPushProvider's blank-key
        // result.
        CallbackDispatcher.onRegisterResult(context, PushPlatform("oppo", token, code.toString(), "3.4.0"))
    }

    override fun onUnRegister(code: Int, packageName: String?, miniPackageName: String?) {
        Log.e("OppoPush", "unregister: $code $packageName")
    }

    override fun onSetPushTime(code: Int, pushTime: String?) {
        Log.e("OppoPush", "onSetPushTime: $code $pushTime")
    }

    override fun onGetPushStatus(code: Int, status: Int) {
        Log.e("OppoPush", "onGetPushStatus: $code $status")
    }

    override fun onGetNotificationStatus(code: Int, status: Int) {
        Log.e("OppoPush", "onGetNotificationStatus: $code $status")
    }

    override fun onError(code: Int, message: String?, packageName: String?, miniProgramPkg: String?) {
        Log.e("OppoPush", "onError: $code $message $packageName")
    }
}
