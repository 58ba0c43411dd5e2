package com.android.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.android.push.core.PushCallback;
import com.android.push.core.PushMessage;
import com.android.push.core.PushPlatform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// The manifest's application (KXQPApplication) is not in the build until the start's cycle compiles.
@Config(application = android.app.Application.class)
@RunWith(RobolectricTestRunner.class)
public class PushClickDispatcherTest {
    private PushMessage received;

    private Activity open(String uri) {
        PushManager.setCallback(new PushCallback() {
            @Override public void onRegisterResult(Context context, PushPlatform result) { }
            @Override public void onDeeplink(Activity activity, PushMessage message) { received = message; }
            @Override public void onPassThroughMessage(PushMessage message) { }
            @Override public void onNotificationClicked(Context context, PushMessage message) { }
            @Override public void onNotificationMessage(Context context, PushMessage message) { }
        });
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        return Robolectric.buildActivity(PushClickDispatcher.class, intent).create().get();
    }

    @Test
    public void clickedPushHandsItsDeeplinkToTheAppAndCloses() {
        String json = "{\"title\":\"New event\",\"deeplink\":\"ggspace://detail?id=7\"}";
        Activity page = open("zmpush://click?zmpush=" + Uri.encode(json));
        assertEquals("ggspace://detail?id=7", received.getDeeplink());
        assertEquals("New event", received.getTitle());
        assertTrue(page.isFinishing());
    }

    @Test
    public void missingOrBrokenPayloadOnlyCloses() {
        assertTrue(open("zmpush://click").isFinishing());
        assertTrue(open("zmpush://click?zmpush=" + Uri.encode("{not json")).isFinishing());
        assertNull(received);
    }
}
