package com.galtenor.kxqp.community.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galtenor.kxqp.LocalServer;
import com.galtenor.kxqp.community.adapter.base.LoadingStateAdapter;
import com.mibelor.ggspace.main.R;

import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

// The video post screen as its manifest entry opens it (an article id), on a 1080x1920 screen, with the
// community host's answers from the tests' own server.
@RunWith(RobolectricTestRunner.class)
@Config(application = com.galtenor.kxqp.KeyedApplication.class, qualifiers = "w360dp-h640dp-xxhdpi")
public class ArticleVideoDetailActivityTest {
    @Rule
    public final LocalServer server = new LocalServer();

    private static void layOut(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    @Test
    public void aVideoPostListsItsCommentsWhenItsCommentButtonIsTapped() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> { });  // the start's own network work
        server.serveCommunityHost();
        server.answer("/apiservice/community/post/detail", "{\"code\":1,\"data\":{\"id\":42,\"title\":\"Clip\","
                + "\"video\":\"" + server.url() + "v.mp4\",\"commentNum\":1,\"user\":{\"userid\":7,\"nickname\":\"Ann\"}}}");
        server.answer("/apiservice/community/post/comment/list", "{\"code\":1,\"data\":{\"list\":["
                + "{\"id\":5,\"dataid\":42,\"content\":\"Nice clip\",\"user\":{\"userid\":8,\"nickname\":\"Bo\"}}]}}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticleVideoDetailActivity.class)
                .putExtra("article_id", 42);
        ArticleVideoDetailActivity page = Robolectric.buildActivity(ArticleVideoDetailActivity.class, intent).setup().visible().get();
        RecyclerView videos = page.findViewById(R.id.rv_articles);
        for (int i = 0; i < 100 && videos.getChildCount() == 0; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            layOut(page.getWindow().getDecorView());
        }
        View row = videos.getChildAt(0);
        assertEquals("Clip", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());

        row.findViewById(R.id.tv_comment).performClick();
        RecyclerView comments = row.findViewById(R.id.rv_comment);
        for (int i = 0; i < 100 && (comments.getChildCount() == 0 || ((LoadingStateAdapter<?>) comments.getAdapter()).isEmpty()); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            layOut(page.getWindow().getDecorView());
        }
        layOut(page.getWindow().getDecorView());
        assertTrue(server.last("/apiservice/community/post/comment/list").contains("postid=42"));
        assertTrue(comments.isShown() && comments.getHeight() > 0);
        assertTrue(((TextView) comments.getChildAt(0).findViewById(R.id.tv_content)).getText().toString().contains("Nice clip"));
    }
}
