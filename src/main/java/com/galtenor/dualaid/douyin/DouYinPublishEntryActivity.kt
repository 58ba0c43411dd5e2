/*
 * Receives the intent the DouYin SDK sends back after a publish request and passes it to the SDK's
 * API object, with this activity as the event handler. It closes itself once a response arrives.
 * Touch events also go to the Tracker before normal dispatch.
 */
package com.galtenor.dualaid.douyin

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import com.bytedance.applog.tracker.Tracker
import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler
import com.bytedance.sdk.open.aweme.common.model.BaseReq
import com.bytedance.sdk.open.aweme.common.model.BaseResp
import com.bytedance.sdk.open.aweme.share.Share
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi

class DouYinPublishEntryActivity : Activity(), IApiEventHandler {

    private var douYinOpenApi: DouYinOpenApi? = null

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        Tracker.dispatchTouchEvent(ev)
        return super.dispatchTouchEvent(ev)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        douYinOpenApi = DouYinOpenApiFactory.create(this)
        // The SDK reads the returned intent and calls back into onReq, onResp or onErrorIntent on
        // this activity.
        douYinOpenApi?.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq?) {
    }

    override fun onResp(baseResp: BaseResp) {
        // The cast to Share.Response is only done when the type equals 4.
        if (baseResp.type == 4) {
            if ((baseResp as Share.Response).isSuccess()) {
            } else if (baseResp.isCancel()) {
            }
        }
        // Runs for every response, whatever its type or outcome, so the activity never stays open
        // after a result.
        finish()
    }

    override fun onErrorIntent(intent: Intent?) {
    }
}
