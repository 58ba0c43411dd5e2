package com.galtenor.kxqp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import io.github.prototypez.service.main.IMainRouter;
import com.bytedance.applog.AppLog;
import com.galtenor.kxqp.gs.util.NetUtils;
import com.galtenor.kxqp.ui.NavigationActivity;
import com.mibelor.ggspace.main.R;
import com.zero.support.core.AppContext;

import io.github.prototypez.appjoint.AppJoint;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.HttpUrl;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

// The program's start: the manifest's application sets up the main process and the services its screens look up.
@RunWith(RobolectricTestRunner.class)
public class KXQPApplicationTest {
    private final List<Throwable> background = new CopyOnWriteArrayList<>();
    @Rule
    public final LocalServer server = new LocalServer();

    @Test
    public void applicationStartSetsUpTheMainProcessAndItsServices() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof KXQPApplication);
        assertSame(app, AppContext.getApplication());
        assertNotNull(AppJoint.service(IMainRouter.class));
    }

    // A new user's consent on the guide starts the SDKs (InitHelper.init3rdSdk): the new-user check asks
    // gw/user/device/userinfo with the analytics SDK's device id, and the answer's new-user id goes into the BI header.
    @Test
    @Config(application = KeyedApplication.class)
    public void consentAsksTheNewUserIdForTheDeviceIdAndPutsItIntoTheBiHeader() throws InterruptedException {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> background.add(error));
        server.answer("/gw/user/device/userinfo", "{\"code\":0,\"data\":{\"nuser_id\":\"n-42\"}}");
        NetUtils.setExtraInterceptor(chain -> chain.proceed(!"api.service.example".equals(chain.request().url().host())
                ? chain.request() : chain.request().newBuilder().url(HttpUrl.get(server.url()).resolve(
                chain.request().url().encodedPath())).build()));
        Robolectric.buildActivity(NavigationActivity.class).setup();
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_agree_continue).performClick();
        for (int i = 0; i < 500 && AppLog.getHeader().opt("nuser_id") == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("n-42", AppLog.getHeader().opt("nuser_id"));
        assertTrue(server.last("/gw/user/device/userinfo").startsWith("biDeviceId=" + AppLog.getDid() + "&"));
    }
}
