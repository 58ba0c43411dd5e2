package com.android.push.mi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Context;

import com.android.push.PushManager;
import com.android.push.core.PushCallback;
import com.android.push.core.PushMessage;
import com.android.push.core.PushPlatform;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@Config(application = android.app.Application.class)
@RunWith(RobolectricTestRunner.class)
public class MiPushMessageReceiverTest {
    private PushMessage passThrough;
    private PushMessage notification;

    @Test
    public void passThroughDataGoesToThePassThroughCallback() {
        PushManager.setCallback(new PushCallback() {
            @Override public void onRegisterResult(Context context, PushPlatform result) { }
            @Override public void onDeeplink(Activity activity, PushMessage message) { }
            @Override public void onPassThroughMessage(PushMessage message) { passThrough = message; }
            @Override public void onNotificationMessage(Context context, PushMessage message) { notification = message; }
        });
        MiPushMessage message = new MiPushMessage();
        message.setContent("{\"id\":7}");
        new MiPushMessageReceiver().onReceivePassThroughMessage(RuntimeEnvironment.getApplication(), message);
        assertEquals("{\"id\":7}", passThrough.getDeeplink());
        assertNull(notification);
    }
}
