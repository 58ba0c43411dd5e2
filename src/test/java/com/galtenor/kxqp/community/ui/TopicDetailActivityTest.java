package com.galtenor.kxqp.community.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galtenor.kxqp.community.model.entity.Topic;
import com.mibelor.ggspace.main.R;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

// A topic's page as a topic chip opens it (TopicDetailActivity.start2 with the topic).
@RunWith(RobolectricTestRunner.class)
@Config(application = com.galtenor.kxqp.KeyedApplication.class)
public class TopicDetailActivityTest {
    private final List<Throwable> background = new CopyOnWriteArrayList<>();

    private static Intent intentFor(Topic topic) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        TopicDetailActivity.start2(caller, topic);
        return shadowOf(caller).getNextStartedActivity();
    }

    @Test
    public void topicPageShowsTheTopicsNameAtOnceAndItsErrorRowOffline() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> background.add(error));
        Topic topic = new Topic();
        topic.id = 9;
        topic.name = "Speedruns";
        TopicDetailActivity page = Robolectric.buildActivity(TopicDetailActivity.class, intentFor(topic)).setup().get();
        assertEquals("Speedruns", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());

        RecyclerView.Adapter<?> rows = ((RecyclerView) page.findViewById(R.id.rv_content)).getAdapter();
        for (int i = 0; i < 50 && !(rows.getItemCount() == 1 && rows.getItemViewType(0) == 1001); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(1, rows.getItemCount());
        assertEquals(1001, rows.getItemViewType(0)); // LoadingStateAdapter.VIEW_TYPE_ERROR
        for (Throwable t : background) t.printStackTrace();
    }

    @Test
    public void aTopicWithoutAnIdClosesThePage() {
        TopicDetailActivity page = Robolectric.buildActivity(TopicDetailActivity.class, intentFor(new Topic())).setup().get();
        assertTrue(page.isFinishing());
    }
}
