package com.galtenor.kxqp.gs.ui.feedback.questions;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.galtenor.kxqp.gs.ui.CommonActivity;
import com.galtenor.kxqp.gs.ui.feedback.FeedbackAndHelpActivity;
import com.mibelor.ggspace.main.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// The help page the mine tab's customer-service entry opens: the questions come from a server that can't be reached
// here, so it shows its empty state; its buttons lead on to the feedback form and to contact us.
@RunWith(RobolectricTestRunner.class)
@Config(application = com.galtenor.kxqp.KeyedApplication.class)
public class ActivityFeedbackQuestionsTest {

    @Test
    public void withoutTheServerTheHelpPageShowsItsEmptyStateAndLeadsOnToFeedback() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityFeedbackQuestions.class);
        Bundle bundle = new Bundle();
        bundle.putInt("from", 3);
        intent.putExtras(bundle);
        ActivityFeedbackQuestions page = Robolectric.buildActivity(ActivityFeedbackQuestions.class, intent).setup().visible().get();
        View empty = page.findViewById(R.id.layout_empty);
        for (int i = 0; i < 500 && (empty == null || empty.getVisibility() != View.VISIBLE); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            empty = page.findViewById(R.id.layout_empty);
        }
        assertEquals(View.VISIBLE, empty.getVisibility());

        page.findViewById(R.id.btn_feedback).performClick();
        Intent feedback = shadowOf(page).getNextStartedActivity();
        assertEquals(FeedbackAndHelpActivity.class.getName(), feedback.getComponent().getClassName());
        assertEquals(3, feedback.getIntExtra("from", 0));

        Thread.sleep(310);
        page.findViewById(R.id.tv_contact).performClick();
        Intent contact = shadowOf(page).getNextStartedActivity();
        assertEquals(CommonActivity.class.getName(), contact.getComponent().getClassName());
        assertEquals(4, contact.getIntExtra("page", 0));
    }
}
