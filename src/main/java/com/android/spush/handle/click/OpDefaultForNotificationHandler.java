/*
 * Final click step for notifications. For the notify category it opens the information center on a
 * tab chosen by subType, and it returns true for every item.
 */
package com.android.spush.handle.click;

import android.content.Context;

import com.android.spush.PushItem;
import com.galtenor.kxqp.push.chain.ChainPushHandler;
import com.galtenor.kxqp.ui.InformationCenterActivity;

/**
 * 处理默认的通知栏操作
 */
class OpDefaultForNotificationHandler extends ChainPushHandler{
    private static final String TAG = "DefNotificationHandler";

    public OpDefaultForNotificationHandler(Context context) {
        super(context);
    }

    @Override
    protected boolean realHandle(PushItem pushItem) {
        if(pushItem == null){
            // A null item still returns true, with nothing opened.
            return true;
        }
        if ("notify".equals(pushItem.category)) {
            // Subtypes map to tabs this way: 5 to page_dynamic, 6 to page_activity, and 1 or 2 to
            // notify. Any other subtype, or any other category, opens nothing.
            switch (pushItem.subType){
                case 5:
                    InformationCenterActivity.startWithCategory(context,"page_dynamic");
                    break;
                case 6:
                    InformationCenterActivity.startWithCategory(context,"page_activity");
                    break;
                case 1:
                case 2:
                    InformationCenterActivity.startWithCategory(context,"notify");
                    break;
                default:
                    break;
            }

        }

        return true;
    }

    @Override
    public boolean shouldHandle(PushItem pushItem) {
        // 消息中心进入，不论是否有actionUrl，都去执行跳转
        return true;
    }
}
