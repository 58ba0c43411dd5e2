package com.galtenor.kxqp.community.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.galtenor.kxqp.community.helper.PrePublishArticleHelper;
import com.mibelor.ggspace.main.R;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

// The post editor as the publish entrance opens it (PrePublishArticleHelper.openPublish).
@RunWith(RobolectricTestRunner.class)
@Config(application = com.galtenor.kxqp.KeyedApplication.class)
public class PublishArticleActivityTest {
    private final List<Throwable> background = new CopyOnWriteArrayList<>();

    @Test
    public void aTitleShorterThanFiveCharactersIsRefused() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> background.add(error));
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        PrePublishArticleHelper.openPublish(caller);
        Intent intent = shadowOf(caller).getNextStartedActivity();

        PublishArticleActivity editor = Robolectric.buildActivity(PublishArticleActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        ((EditText) editor.findViewById(R.id.et_title)).setText("abcd");
        editor.findViewById(R.id.v_publish).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals("帖子标题至少5个字哦~", ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
        for (Throwable t : background) t.printStackTrace();
    }

    @Test
    public void publishingAsksAUserWhoIsNotLoggedInToLogIn() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        PublishArticleActivity.launch(caller);
        Intent next = shadowOf(caller).getNextStartedActivity();
        assertNotEquals(PublishArticleActivity.class.getName(), next.getComponent().getClassName());
    }
}
