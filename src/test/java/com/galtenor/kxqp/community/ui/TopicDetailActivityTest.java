package com.galtenor.kxqp.community.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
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
        View errorRow = rows.createViewHolder((RecyclerView) page.findViewById(R.id.rv_content), 1001).itemView;
        assertEquals(page.getString(R.string.conn_code_retry),
                ((TextView) errorRow.findViewById(R.id.retry_button)).getText().toString());
        for (Throwable t : background) t.printStackTrace();
    }

    @Test
    public void aTopicWithoutAnIdClosesThePage() {
        TopicDetailActivity page = Robolectric.buildActivity(TopicDetailActivity.class, intentFor(new Topic())).setup().get();
        assertTrue(page.isFinishing());
    }

    // The "Add article" word sits inside the tappable v_add, which has room at phone size; a tap goes where
    // PublishArticleActivity.launchForTopic sends a logged-out user, the login page.
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void addArticleShowsItsWordInsideTheButtonAndOpensTheLogin() {
        Topic topic = new Topic();
        topic.id = 9;
        topic.name = "Speedruns";
        TopicDetailActivity page = Robolectric.buildActivity(TopicDetailActivity.class, intentFor(topic)).setup().visible().get();
        View window = page.getWindow().getDecorView();
        window.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, 1080, 1920);
        View add = page.findViewById(R.id.v_add);
        View word = page.findViewById(R.id.tv_add_article);
        assertEquals(add, word.getParent());
        assertTrue(word.getWidth() > 0 && add.getWidth() > word.getWidth());
        add.performClick();
        assertEquals("com.galtenor.user.account.ActivityLogin",
                shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }
}
