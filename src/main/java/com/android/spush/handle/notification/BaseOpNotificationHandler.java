/*
 * Shows incoming pushes as system notifications and turns simulated clicks into a pass through the
 * full click chain. The highest push id on record for the current user is read once, at
 * construction, and is used to drop hidden old messages.
 */
package com.android.spush.handle.notification;

import android.content.Context;
import android.util.Log;

import com.android.spush.NotificationManagerUtil;
import com.android.spush.PushItem;
import com.android.spush.handle.click.PushItemClickFactory;
import com.android.spush.handler.BaseNotificationHandler;
import com.galtenor.kxqp.gs.repository.PushRecordRepository;
import com.galtenor.kxqp.gs.util.NumberUtil;
import com.galtenor.kxqp.gs.util.UserInfoHelper;
import com.galtenor.kxqp.push.chain.ChainPushHandler;

public class BaseOpNotificationHandler extends BaseNotificationHandler {
    private static final String TAG = "NotificationHandler";
    private long maxPushId = 0;

    public BaseOpNotificationHandler(Context context, String broadcastName) {
        super(context, broadcastName);
        int accountId = NumberUtil.parseInt(UserInfoHelper.getInstance().getUserId(context));
        maxPushId = PushRecordRepository.getInstance(context).getMaxPushId(accountId);
    }

    @Override
    public void pushNotification(PushItem item) {
        Log.i(TAG, "pushNotification");
        // 标记为隐藏的旧消息（id 不大于已记录的最大推送 id）不再展示
        if (item.remark != null && item.remark.hideMsgCenter == 1 && maxPushId >= item.id) {
            return;
        }

        NotificationManagerUtil.createNotification(context, item, false);
    }

    @Override
    public boolean simulateClick(PushItem item) {
        Log.i(TAG, "simulateClick");
        ChainPushHandler handler = PushItemClickFactory.createHandler(context);
        handler.handlePushItem(item);
        // True is returned whatever the chain did.
        return true;
    }

}
