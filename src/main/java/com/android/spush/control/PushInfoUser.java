/*
 * Supplies this app's push callbacks: MainActivity is the fallback screen, notification clicks go
 * to NotificationManagerUtil, and push reports go through the shared VersionManager instance.
 */
package com.android.spush.control;

import android.content.Context;

import com.android.spush.NotificationManagerUtil;
import com.android.spush.PushItem;
import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.gs.main.MainActivity;
import com.galtenor.kxqp.push.bean.PushBean;
import com.galtenor.kxqp.push.use.base.RoomCallback;

/**
 * @describe 推送消息处理
 */
public class PushInfoUser extends RoomCallback {

    @Override
    public Class getManufacturerDefaultActivity() {
        return MainActivity.class;
    }

    @Override
    protected void handleClick(Context context, PushItem pushItem) {
        NotificationManagerUtil.handleClick(context,pushItem);
    }

    @Override
    public void reportPushInfo(PushBean pushBean) {
        VersionManager versionManager = VersionManager.getInstance();
        // The inherited mContext is set on the shared instance before reporting, so the report
        // runs with this callback's context.
        versionManager.setContext(mContext);
        versionManager.reportPushInfo(pushBean);
    }
}
