/*
 * Handles the return URI from an Alipay mini-program payment and converts it into an in-app
 * payment event. onCreate fills a table of status descriptions and then reads the errCode and
 * errStr query parameters from the intent's data URI. The description appears only in the log.
 * When both parameters are present, a PayResultEvent is posted on RxBus, together with the pay
 * type and order id currently held by the PayResultReceiver singleton. The activity finishes after
 * each attempt, whether or not an event was posted.
 */
package com.mibelor.gspace;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.bytedance.applog.tracker.Tracker;
import com.galtenor.kxqp.bitmap.ui.RxBus;
import com.galtenor.kxqp.gs.callback2.PayResultReceiver;
import com.galtenor.kxqp.gs.data.PayClient;
import com.galtenor.kxqp.gs.util.LogUtil2;

import java.util.HashMap;

public class AlipayMiniProgramCallbackActivity extends Activity {

    /**
     * Filled per instance by initStatusMessages and keyed by four-digit status strings such as
     * "1000".
     */
    HashMap<String, String> statusMessages = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtil2.debug("UnionPayTransferActivity", "onCreate");
        super.onCreate(savedInstanceState);

        // Must run before handlePayResultIntent, otherwise getStatusMessage finds no descriptions.
        initStatusMessages();
        handlePayResultIntent();
    }

    private void initStatusMessages() {
        statusMessages.put("0000", "支付请求发送成功。商户订单是否成功支付应该以商户后台收到支付结果。");
        statusMessages.put("1000", "用户取消支付");
        statusMessages.put("1001", "参数错误");
        statusMessages.put("1002", "网络连接错误");
        statusMessages.put("1003", "支付客户端未安装");
        statusMessages.put("2001", "订单处理中，支付结果未知(有可能已经支付成功)，请通过后台接口查询订单状态");
        statusMessages.put("2002", "订单号重复");
        statusMessages.put("2003", "订单支付失败");
        statusMessages.put("9999", "其他支付错误");
    }

    /**
     * The value is trimmed and then looked up, with unknown or null input falling back to "状态不存在";
     * for example " 1000 " becomes "1000", which maps to "用户取消支付", and null skips the trim, misses
     * the lookup and gets the fallback.
     */
    private String getStatusMessage(String resultStatus) {
        String result = null;
        if (!TextUtils.isEmpty(resultStatus)) {
            resultStatus = resultStatus.trim();
        }
        result = statusMessages.get(resultStatus);
        if (TextUtils.isEmpty(result)) {
            result = "状态不存在";
        }
        return result;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        LogUtil2.debug("UnionPayTransferActivity", "onNewIntent");
        super.onNewIntent(intent);
        handlePayResultIntent();
    }

    private void handlePayResultIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            Uri uri = intent.getData();
            if (uri != null) {
                LogUtil2.debug("UnionPayTransferActivity", "actionIntent url:" + uri.toString());
                // Either parameter may be null when the URI lacks it.
                String resultCode = uri.getQueryParameter("errCode");
                String resultStr = uri.getQueryParameter("errStr");
                // This string is built only for the debug log and plays no part in the event.
                String actionResult = "支付结果 ===》 resultCode = " + resultCode
                        + " ------ " + "resultStr = " + resultStr
                        + "\n 支付状态 ---> " + getStatusMessage(resultCode);
                LogUtil2.debug("UnionPayTransferActivity", "actionIntent resultStr:" + actionResult);
                // An event is posted only when both values are non-empty; otherwise the activity
                // closes without notifying anyone.
                if (!TextUtils.isEmpty(resultCode) && !TextUtils.isEmpty(resultStr)) {
                    // The trimmed code and message are paired with the pay type and order id read
                    // from PayResultReceiver at this moment.
                    RxBus.getInstance().post(new PayClient.PayResultEvent(resultCode.trim(), resultStr.trim(), PayResultReceiver.getInstance().getPayType(), PayResultReceiver.getInstance().getOrderId()));
                }
            }
        }
        // Reached on every path, including a null intent or missing data, so the activity never
        // stays on screen.
        this.finish();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Tracker.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
}
