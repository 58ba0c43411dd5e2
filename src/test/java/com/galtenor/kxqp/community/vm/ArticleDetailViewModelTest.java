package com.galtenor.kxqp.community.vm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.app.Application;

import com.galtenor.kxqp.community.adapter.base.AdapterItem;
import com.galtenor.kxqp.community.model.entity.ArticleComment;
import com.galtenor.kxqp.community.model.entity.LikeStatus;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

// The post detail's comment list: its paging state and the rules that put likes and new comments into it.
@RunWith(RobolectricTestRunner.class)
@Config(application = com.galtenor.kxqp.KeyedApplication.class)
public class ArticleDetailViewModelTest {

    private static ArticleComment comment(int id, int articleId) {
        ArticleComment c = new ArticleComment();
        c.id = id;
        c.articleId = articleId;
        return c;
    }

    @Test
    public void aFirstPageThatCannotBeLoadedReportsARefreshFailure() throws Exception {
        ArticleDetailViewModel model = new ArticleDetailViewModel((Application) RuntimeEnvironment.getApplication());
        model.selectPage(42);
        model.refresh();
        for (int i = 0; i < 50 && model.getPageState().getValue() == null; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(Integer.valueOf(2), model.getPageState().getValue());
        assertEquals(null, model.getItems().getValue());
    }

    @Test
    public void newCommentsGoFirstAndALikeReplacesOnlyTheCommentItNames() {
        ArticleDetailViewModel model = new ArticleDetailViewModel((Application) RuntimeEnvironment.getApplication());
        model.addComment(comment(1, 42));
        model.addComment(comment(2, 42));
        assertEquals(Integer.valueOf(5), model.getPageState().getValue());
        List<AdapterItem> before = model.getItems().getValue();
        assertEquals(2, ((ArticleComment) before.get(0)).id);

        LikeStatus status = new LikeStatus();
        status.pid = 42;
        status.id = 1;
        status.index = 0;
        status.likeNum = 7;
        status.likeStatus = 1;
        model.applyCommentLike(status);

        List<AdapterItem> after = model.getItems().getValue();
        assertSame(before.get(0), after.get(0));
        ArticleComment liked = (ArticleComment) after.get(1);
        assertNotSame(before.get(1), liked);
        assertEquals(7, liked.getLikeCount());
        assertEquals(1, liked.getLikeState());
        assertEquals(0, ((ArticleComment) before.get(1)).getLikeCount());

        status.pid = 43;
        model.applyCommentLike(status);
        assertSame(after, model.getItems().getValue());
    }
}
