package com.galtenor.kxqp.community.helper;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.galtenor.kxqp.community.model.entity.Article;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

// Liking an article: the community server is not reachable here, so the like is refused and no list changes.
@RunWith(RobolectricTestRunner.class)
@Config(application = com.galtenor.kxqp.KeyedApplication.class)
public class LikeStateManagerTest {
    private final List<Throwable> background = new CopyOnWriteArrayList<>();

    @Test
    public void refusedLikeIsToldAndPublishesNoNewState() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> background.add(error));
        Article article = new Article();
        article.id = 5;
        LikeStateManager likes = LikeStateManager.getInstance();
        likes.like(article, 1);

        for (int i = 0; i < 300 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertNotNull(ShadowToast.getLatestToast());
        assertNull(likes.getArticleLikeData().getValue());
    }
}
