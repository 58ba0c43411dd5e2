/*
 * Last step of the general click chains. It accepts every item, only logs it, and returns true.
 */
package com.android.spush.handle.click;

import android.content.Context;
import android.util.Log;

import com.android.spush.PushItem;
import com.galtenor.kxqp.push.chain.ChainPushHandler;

class OpDefaultHandler extends ChainPushHandler{
    private static final String TAG = "OpDefaultHandler";

    public OpDefaultHandler(Context context) {
        super(context);
    }

    @Override
    protected boolean realHandle(PushItem pushItem) {
        Log.i(TAG,"default resolve this item");

        // Returning true marks the item handled even though no screen is opened.
        return true;
    }

    @Override
    public boolean shouldHandle(PushItem pushItem) {
        // 其他链路上处理失败，则采用默认方法处理
        return true;
    }
}
