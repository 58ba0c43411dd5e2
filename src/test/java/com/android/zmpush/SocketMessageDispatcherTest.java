package com.android.zmpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;

import com.android.push.PushClickDispatcher;
import com.android.push.PushManager;
import com.android.socket.NotificationInfo;
import com.galtenor.kxqp.gs.main.MainActivity;
import com.galtenor.kxqp.gs.ui.question.WebNoVideoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// A push message from the app's own socket (SocketEventListener) is shown as a notification; tapping it goes
// through PushClickDispatcher to the app's push callback, which opens the message's link.
@Config(application = android.app.Application.class)
@RunWith(RobolectricTestRunner.class)
public class SocketMessageDispatcherTest {

    private Activity tap(Notification notification) {
        Intent click = shadowOf(notification.contentIntent).getSavedIntent();
        return Robolectric.buildActivity(PushClickDispatcher.class, click).create().get();
    }

    @Test
    public void socketMessageIsShownAndItsTapOpensTheLinkInTheAppAboveTheMainScreen() {
        Application app = RuntimeEnvironment.getApplication();
        PushManager.setCallback(new ManufacturerPushCallback(app));
        new SocketEventListener(app).onNotification(new NotificationInfo(7, "Weekend event", "Double rewards",
                null, "https://event.example/weekend", "inner"));

        NotificationManager manager = app.getSystemService(NotificationManager.class);
        Notification shown = shadowOf(manager).getNotification(7);
        assertEquals("Weekend event", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Double rewards", shown.extras.getString(Notification.EXTRA_TEXT));
        // from a target of 31 (Android 12) on, a phone refuses a tap intent without FLAG_IMMUTABLE/FLAG_MUTABLE
        assertTrue(app.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.S
                || (shadowOf(shown.contentIntent).getFlags() & (PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_MUTABLE)) != 0);

        Activity dispatcher = tap(shown);
        // the most recent start comes first: the web page, above the main screen started before it
        Intent web = shadowOf(dispatcher).getNextStartedActivity();
        assertEquals(WebNoVideoActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://event.example/weekend", web.getStringExtra("url"));
        assertEquals(MainActivity.class.getName(), shadowOf(dispatcher).getNextStartedActivity().getComponent().getClassName());
        assertTrue(dispatcher.isFinishing());
    }

    @Test
    public void outerLinksOpenOutsideAndAMessageWithoutLinkOpensNothing() {
        Application app = RuntimeEnvironment.getApplication();
        PushManager.setCallback(new ManufacturerPushCallback(app));
        SocketEventListener listener = new SocketEventListener(app);
        listener.onNotification(new NotificationInfo(8, "News", "Read more", null, "https://news.example/1", "outer"));
        listener.onNotification(new NotificationInfo(9, "Hello", "Welcome back", null, null, null));
        NotificationManager manager = app.getSystemService(NotificationManager.class);

        Intent outer = shadowOf(tap(shadowOf(manager).getNotification(8))).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outer.getAction());
        assertEquals("https://news.example/1", outer.getDataString());
        assertNull(outer.getComponent());
        assertNull(shadowOf(tap(shadowOf(manager).getNotification(9))).getNextStartedActivity());
    }
}
