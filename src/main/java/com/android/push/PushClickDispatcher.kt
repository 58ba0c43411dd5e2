/*
 * Transparent click trampoline: takes the zmpush query parameter from the launching intent's data
 * URI and parses it into a PushMessage. It passes the message to the registered callback and then
 * finishes at once, with all transitions forced to none.
 */
package com.android.push

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import com.android.push.core.CallbackDispatcher
import com.android.push.core.PushMessage
import com.bytedance.applog.tracker.Tracker

/**
 * 透明的点击中转页：解析 zmpush 参数中的 deeplink 并回调给接入方，随后立即关闭
 */
class PushClickDispatcher : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val data = intent?.data?.getQueryParameter("zmpush")
        handleDeeplink(data)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Reads the newly delivered intent, not the activity's stored one, which still holds the
        // first launch's data.
        val data = intent?.data?.getQueryParameter("zmpush")
        handleDeeplink(data)
    }

    private fun handleDeeplink(data: String?) {
        PushMessage.parseDeeplink(data)?.let {
            CallbackDispatcher.onDeeplink(this, it)
        }
        finish()
    }

    override fun overridePendingTransition(enterAnim: Int, exitAnim: Int) {
        // Ignores the requested animations and always passes 0, 0, so the finish() override gets
        // no animation.
        super.overridePendingTransition(0, 0)
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(0, 0)
    }

    // 透传事件埋点处理
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        Tracker.dispatchTouchEvent(ev)
        return super.dispatchTouchEvent(ev)
    }

    companion object
}
