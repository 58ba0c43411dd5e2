package com.galtenor.kxqp.gs.ui.notice_detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.galtenor.kxqp.gs.bean.ServerBroadcastInfo;
import com.galtenor.kxqp.gs.ui.tencentpage.CommonFragmentActivity;
import com.mibelor.ggspace.main.R;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

// A notice of the message lists, opened as the lists open it (CommonFragmentActivity.startNoticeDetail).
@Config(application = com.galtenor.kxqp.KeyedApplication.class)
@RunWith(RobolectricTestRunner.class)
public class NoticeDetailFragmentTest {
    // Start-up work on background threads may fail on the servers, which are not reachable; collected only.
    private final List<Throwable> background = new CopyOnWriteArrayList<>();

    @Test
    public void noticeShowsItsTitleTextAndAgeAndBackClosesIt() {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> background.add(error));
        ServerBroadcastInfo.BroadcastItem notice = new ServerBroadcastInfo.BroadcastItem();
        notice.msgId = 31;
        notice.detailTitle = "Server maintenance";
        notice.detailContent = "The servers rest from 2 to 4 am.";
        notice.ctime = System.currentTimeMillis() / 1000 - 3 * 3600;
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        CommonFragmentActivity.startNoticeDetail(list, notice, 2);

        Activity page = Robolectric.buildActivity(CommonFragmentActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals("Server maintenance", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("The servers rest from 2 to 4 am.", ((TextView) page.findViewById(R.id.tv_content)).getText().toString());
        TextView age = page.findViewById(R.id.tv_time);
        assertEquals(View.VISIBLE, age.getVisibility());
        assertTrue(age.getText().toString().endsWith("以前"));

        page.findViewById(R.id.back).performClick();
        assertTrue(page.isFinishing());
    }
}
