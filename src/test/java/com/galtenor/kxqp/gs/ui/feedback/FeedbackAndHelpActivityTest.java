package com.galtenor.kxqp.gs.ui.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.mibelor.ggspace.main.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

// The feedback form's host, as the help page hands it on: it waits for the feedback types, and without the server
// it says so and closes (nothing was shown yet).
@RunWith(RobolectricTestRunner.class)
@Config(application = com.galtenor.kxqp.KeyedApplication.class)
public class FeedbackAndHelpActivityTest {

    @Test
    public void withoutTheFeedbackTypesThePageReportsTheServerAndCloses() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeedbackAndHelpActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("from", 3);
        intent.putExtras(bundle);
        FeedbackAndHelpActivity page = Robolectric.buildActivity(FeedbackAndHelpActivity.class, intent).setup().get();
        for (int i = 0; i < 500 && !page.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(page.isFinishing());
        assertEquals(page.getString(R.string.connect_service_error), ShadowToast.getTextOfLatestToast());
    }
}
