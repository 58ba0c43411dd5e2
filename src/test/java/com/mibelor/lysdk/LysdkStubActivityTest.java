package com.mibelor.lysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.galtenor.kxqp.router.ServiceRegistry;
import com.galtenor.user.account.ActivityLogin;
import com.mibelor.lysdk.app.StubActivity;
import com.mibelor.lysdk.engine.StubRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

// The game SDK's screen as a game's request opens it: it sets the SDK up (AppInitializer), so its user
// follows the app's account, and a login of a signed-out user goes through the app's sign-in.
@Config(application = android.app.Application.class)
@RunWith(RobolectricTestRunner.class)
public class LysdkStubActivityTest {

    @Test
    public void loginOfSignedOutUserOpensSignInAndFailsWhenCancelled() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ServiceRegistry.registerDefaults();
        Intent intent = new Intent(app, StubActivity.class);
        intent.putExtra("type", StubRequest.TYPE_LOGIN);
        intent.putExtra("appId", "app1");
        intent.putExtra("pkg", "com.game.demo");

        Activity screen = Robolectric.buildActivity(StubActivity.class, intent).setup().get();
        Intent started = null;
        for (int i = 0; i < 100 && (started == null || !started.getComponent().getClassName().equals(ActivityLogin.class.getName())); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            started = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull(started);
        assertEquals(ActivityLogin.class.getName(), started.getComponent().getClassName());

        app.sendBroadcast(new Intent(app.getPackageName() + ".user_login_cancel"));
        for (int i = 0; i < 100 && !screen.isFinishing(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(screen.isFinishing());
        Bundle response = shadowOf(screen).getResultIntent().getBundleExtra("lysdk_response");
        assertEquals(1, response.getInt("code"));
    }
}
