/*
 * Receives the result of a share handed back by the open-platform SDK, turns it into a numeric
 * status, broadcasts it, then closes itself. onCreate passes the launching intent to the SDK,
 * which calls back onResp, onReq or onErrorIntent. onResp and onErrorIntent both end in finish(),
 * so the activity lives for a single callback. Touch events also go to the Tracker before normal
 * dispatch.
 */
package com.galtenor.dualaid.douyin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;

import com.bytedance.applog.tracker.Tracker;
import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;
import com.bytedance.sdk.open.aweme.share.Share;
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.util.ToastUtil;

public class DouYinEntryActivity extends Activity implements IApiEventHandler {
    DouYinOpenApi api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = DouYinOpenApiFactory.create(this);
        api.handleIntent(getIntent(), this);
    }

    @Override
    public void onResp(BaseResp resp) {
        handleShareResult(resp);
        finish();
    }

    private void handleShareResult(BaseResp resp) {
        String checkArgs = resp.checkArgs() ? "true" : "false";
        LogUtil2.i("DouYinEntryActivity", " / -----getType: " + resp.getType() + " / -----checkArgs: " + checkArgs);
        // Only type 4 is cast to Share.Response; other types are logged and produce no broadcast.
        if (resp.getType() == 4) {
            Share.Response res = (Share.Response) resp;
            LogUtil2.d("DouYinEntryActivity", "code:" + res.errorCode + " subcode:" + res.subErrorCode + " errorMsg:" + res.errorMsg);
            // Error codes map 0 to 200, -3 to 202, and -2 to 201 with a toast; any other code
            // sends nothing, though onResp still finishes.
            if (res.errorCode == 0) {
                sendResultBroadcast(200, null);
            } else if (res.errorCode == -3) {
                sendResultBroadcast(202, null);
            } else if (res.errorCode == -2) {
                ToastUtil.showToast(DouYinEntryActivity.this, getString(R.string.share_sdk_share_cancel));
                sendResultBroadcast(201, null);
            }
        }
    }


    @Override
    public void onErrorIntent(Intent intent) {
        LogUtil2.d("DouYinEntryActivity", "onErrorIntent:");
        ToastUtil.showToast(this, getString(R.string.data_exception));
        // A malformed intent reports 202, the same status as error code -3 in onResp.
        sendResultBroadcast(202, null);
        finish();
    }

    private void sendResultBroadcast(int status_code, String status_msg) {
        // status_msg is null from every caller here, so receivers see only status_code.
        Intent intent = new Intent("com.zm.share.douyin.result");
        intent.putExtra("status_code", status_code);
        intent.putExtra("status_msg", status_msg);
        sendBroadcast(intent);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Tracker.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onReq(BaseReq req) {
    }
}
