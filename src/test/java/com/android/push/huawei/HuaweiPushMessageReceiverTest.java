package com.android.push.huawei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Context;

import com.android.push.PushManager;
import com.android.push.core.PushCallback;
import com.android.push.core.PushMessage;
import com.android.push.core.PushPlatform;
import com.huawei.hms.push.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@Config(application = android.app.Application.class)
@RunWith(RobolectricTestRunner.class)
public class HuaweiPushMessageReceiverTest {
    private PushMessage passThrough;
    private PushMessage notification;

    @Test
    public void dataOnlyMessageGoesToThePassThroughCallback() {
        PushManager.setCallback(new PushCallback() {
            @Override public void onRegisterResult(Context context, PushPlatform result) { }
            @Override public void onDeeplink(Activity activity, PushMessage message) { }
            @Override public void onPassThroughMessage(PushMessage message) { passThrough = message; }
            @Override public void onNotificationMessage(Context context, PushMessage message) { notification = message; }
        });
        HuaweiPushMessageReceiver receiver = Robolectric.buildService(HuaweiPushMessageReceiver.class).create().get();
        receiver.onMessageReceived(new RemoteMessage("{\"id\":7}", null));
        assertEquals("{\"id\":7}", passThrough.getDeeplink());
        assertNull(notification);
    }
}
