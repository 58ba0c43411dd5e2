package com.galtenor.kxqp;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.galtenor.kxqp.gamelib.BaseAppManager;
import com.galtenor.kxqp.interceptor.Request2;
import com.galtenor.kxqp.interceptor.Response2;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// Installing an imported game into the virtual space: PlatSdk.install2's interceptor chain, as ImportInstallDelegate calls it.
@Config(application = KeyedApplication.class)
@RunWith(RobolectricTestRunner.class)
public class PlatSdkInstallTest {

    private static Response2 install(String pkg, String apkPath) {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> { });  // the start's own network work
        Request2 request = new Request2.RequestBuilder2().setContext(RuntimeEnvironment.getApplication())
                .setPackageName(pkg).setApkPath(apkPath).setUid(0).setStandby(false).setInstallWChat(false)
                .setPosition(-1).build();
        return PlatSdk.getInstance().install2(request);
    }

    @Test
    public void importedGameGoesThroughTheChecksToTheVirtualSpaceWhichCannotInstallIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File apk = new File(app.getFilesDir(), "imported.apk");
        Files.write(apk.toPath(), new byte[]{1});

        Response2 response = install("com.example.game", apk.getPath());
        assertEquals(BaseAppManager.RESULT_UNAVAILABLE, response.resultCode);
        // ParamsInterceptor marked the request as a normal (not standby) install on its way to the engine.
        assertEquals(0x80010002, response.request.getFlag() & 0x80010002);
    }

    @Test
    public void missingApkOrUnparsedPackageIsRefusedBeforeTheEngine() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File apk = new File(app.getFilesDir(), "unparsed.apk");
        Files.write(apk.toPath(), new byte[]{1});

        assertEquals(-3, install("com.example.game", new File(app.getFilesDir(), "gone.apk").getPath()).resultCode);
        assertEquals(-8, install("", apk.getPath()).resultCode);
    }
}
