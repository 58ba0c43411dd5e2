package com.galtenor.kxqp.gs.multi.down;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.galtenor.kxqp.gs.multi.down.model.DownBean;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;

import java.io.ByteArrayInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// The limiter that DownManager reads every download through.
@Config(application = Application.class)
@RunWith(RobolectricTestRunner.class)
public class DownloadLimiterTest {

    // With the limiter switched on in global_config, a game's (not a plugin's) 128 KB take at least
    // 127 chunks of 1 KB at the default 1 MB/s, about 124 ms.
    @Test
    public void switchedOnLimiterThrottlesAGameDownload() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SharedPrefsHelper.open(app, "global_config").putBoolean2(DownloadLimiter.firstAppKey, true);
        DownBean bean = new DownBean();
        bean.packageName = "com.example.game";
        bean.threadNum = 1;
        DownloadLimiter limiter = new DownloadLimiter(app, new ByteArrayInputStream(new byte[128 * 1024]), bean.packageName);

        long start = System.nanoTime();
        byte[] buffer = new byte[8 * 1024];
        while (limiter.readThrottled(buffer, bean) != -1) { }
        long elapsedMs = (System.nanoTime() - start) / 1000000;

        assertTrue("read took " + elapsedMs + " ms", elapsedMs >= 100);
    }
}
