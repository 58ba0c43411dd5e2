package com.galtenor.kxqp.push.use.base;

import android.content.Context;
import android.content.Intent;

import com.android.spush.NotificationManagerUtil;
import com.android.spush.PushItem;
import com.android.spush.control.PushUser;
import com.galtenor.kxqp.push.bean.PushBean;
import com.google.gson.Gson;

/**
 * The host's side of the push: it reports the vendor push registration and opens tapped items.
 */
public abstract class RoomCallback extends PushUser {

    /**
     * The screen a vendor push opens when it names none.
     */
    public abstract Class getManufacturerDefaultActivity();

    protected abstract void handleClick(Context context, PushItem pushItem);

    public abstract void reportPushInfo(PushBean pushBean);

    @Override
    public boolean handle(Intent intent, String action) {
        if (intent == null || action == null || mContext == null) {
            return false;
        }
        String pkg = mContext.getPackageName();
        if (action.equals(pkg + ".action.report_push_info")) {
            Object bean = intent.getSerializableExtra("pushInfo");
            if (bean instanceof PushBean) {
                reportPushInfo((PushBean) bean);
            }
            return true;
        }
        if (action.equals(pkg + NotificationManagerUtil.ACTION_CLICK)) {
            String json = intent.getStringExtra(NotificationManagerUtil.EXTRA_ITEM);
            if (json != null) {
                handleClick(mContext, new Gson().fromJson(json, PushItem.class));
            }
            return true;
        }
        return false;
    }
}
