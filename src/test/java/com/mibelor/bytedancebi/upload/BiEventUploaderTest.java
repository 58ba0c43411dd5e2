package com.mibelor.bytedancebi.upload;

import static org.junit.Assert.assertEquals;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.InitConfig;
import com.mibelor.bytedancebi.bean.BiEventContent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// The BI upload's rule: a content exposure goes out once per item and place, clicks every time.
// The user id the rule reads is stored encrypted, so the test runs under the app with the tests' own AES key.
@Config(application = com.galtenor.kxqp.KeyedApplication.class)
@RunWith(RobolectricTestRunner.class)
public class BiEventUploaderTest {

    private static BiEventContent game(String link, String function) {
        BiEventContent event = new BiEventContent();
        event.content_type = "game";
        event.link_address = link;
        event.function_name = function;
        return event;
    }

    @Test
    public void repeatedExposureOfTheSameItemIsDroppedButClicksAreAllSent() {
        List<String> sent = new ArrayList<>();
        InitConfig config = new InitConfig("1", "test");
        config.setLogger((message, error) -> {
            if (message.startsWith("event ")) sent.add(message.split(" ")[1]);
        });
        AppLog.init(RuntimeEnvironment.getApplication(), config);
        BiEventUploader uploader = BiEventUploader.getInstance();

        uploader.uploadContentExposureEvent(game("https://store.example/g/1", "home"));
        uploader.uploadContentExposureEvent(game("https://store.example/g/1", "home"));
        uploader.uploadContentExposureEvent(game("https://store.example/g/2", "home"));
        uploader.uploadContentExposureEvent(game("https://store.example/g/1", "rank"));
        uploader.uploadContentClickEvent(game("https://store.example/g/1", "home"));
        uploader.uploadContentClickEvent(game("https://store.example/g/1", "home"));

        assertEquals(Arrays.asList("content_exposure", "content_exposure", "content_exposure", "app_click", "app_click"), sent);
    }
}
