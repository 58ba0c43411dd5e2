package com.galtenor.kxqp.gs.ui.gaccount;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.galtenor.kxqp.gs.util.ResourceUtil2;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

// "My Google accounts", as the account page opens it. The account server is not reachable, so the list is empty.
@Config(application = com.galtenor.kxqp.KeyedApplication.class)
@RunWith(RobolectricTestRunner.class)
public class MineAccountTest {
    // Start-up work on background threads may fail on the servers, which are not reachable; collected only.
    private final List<Throwable> background = new CopyOnWriteArrayList<>();

    @Test
    public void withNoAccountFromTheServerTheListShowsOnlyItsHelpFooterWhoseFeedbackButtonOpensFeedback() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> background.add(error));
        MineAccount page = Robolectric.buildActivity(MineAccount.class, new Intent()).setup().get();
        ListView accounts = page.findViewById(ResourceUtil2.getId(page, "account_list"));
        for (int i = 0; i < 500 && accounts.getAdapter() == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(0, accounts.getCount() - accounts.getFooterViewsCount());
        assertEquals(1, accounts.getFooterViewsCount());

        page.findViewById(ResourceUtil2.getId(page, "opinion")).performClick();
        Intent feedback = shadowOf(page).getNextStartedActivity();
        assertEquals("com.galtenor.kxqp.gs.ui.opinion.OpinionActivity", feedback.getComponent().getClassName());
        assertEquals("4", feedback.getStringExtra("complainType"));
    }
}
