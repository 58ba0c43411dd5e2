package com.galtenor.kxqp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.galtenor.kxqp.community.helper.CommentInputHelper2;
import com.galtenor.kxqp.community.model.entity.Article;
import com.galtenor.kxqp.community.ui.ArticleDetailActivity;
import com.galtenor.kxqp.emoji.EmojiCategory;
import com.galtenor.kxqp.emoji.EmojiManager;
import com.mibelor.ggspace.main.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

// The process lifecycle from the app's start. A class of its own: ProcessLifecycleOwner is one for the JVM and counts
// the screens that every test before it left started.
@RunWith(RobolectricTestRunner.class)
@Config(application = KeyedApplication.class, qualifiers = "w360dp-h640dp-xxhdpi")
public class ProcessLifecycleTest {
    @Rule
    public final LocalServer server = new LocalServer();

    private static List<String> emojiCategories() throws InterruptedException {
        for (int i = 0; i < 15; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        List<String> covers = new ArrayList<>();
        for (EmojiCategory category : EmojiManager.categories) covers.add(category.getCover());
        return covers;
    }

    private static void layOut(View window) {
        for (int i = 0; i < 2; i++) {
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
            window.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            window.layout(0, 0, 1080, 1920);
        }
    }

    // The lifecycle starts with the first screen and again on each return to the foreground; its start asks the server
    // for the emoji list, whose categories the comment panel shows once each, a row of a page whole.
    @Test
    public void firstScreenStartsTheProcessLifecycleAndTheCommentPanelShowsTheServersEmoji() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> { });  // the start's own network work
        server.serveCommunityHost();
        String face = "{\"keyword\":\"[ok]\",\"face\":\"" + server.url() + "ok.png\"}";
        server.answer("/apiservice/community/face/list", "{\"code\":1,\"data\":{\"list\":[{\"columns\":7,\"icon\":\"c1\","
                + "\"list\":[" + face + "," + face + "]},{\"columns\":7,\"icon\":\"c2\",\"list\":[" + face + "]}]}}");
        // The platform creates the manifest's providers as the process starts; Robolectric, when one is first asked for.
        assertNotNull(RuntimeEnvironment.getApplication().getContentResolver()
                .acquireContentProviderClient("com.mibelor.ggspace.main.lifecycle-process"));
        ActivityController<ArticleDetailActivity> screen = Robolectric.buildActivity(ArticleDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ArticleDetailActivity.class).putExtra("article_id", 42)).setup().visible();
        assertEquals(Lifecycle.State.RESUMED, ProcessLifecycleOwner.get().getLifecycle().getCurrentState());
        // the history category first (the picture never loads, so a return to the foreground reads the stored list)
        assertEquals(Arrays.asList(null, "c1", "c2"), emojiCategories());
        screen.pause().stop();
        ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS);
        assertEquals(Lifecycle.State.CREATED, ProcessLifecycleOwner.get().getLifecycle().getCurrentState());
        screen.start().resume();
        assertEquals(Arrays.asList(null, "c1", "c2"), emojiCategories());
        assertEquals(1, server.requests("/apiservice/community/face/list").size());

        // As ArticleDetailFragment.getCommentInputHelper builds it ("Write a comment" asks for a log-in: hidden key).
        View input = screen.get().findViewById(R.id.v_input_root);
        new CommentInputHelper2(7, input, (reply, content, ats, tag, duration) -> { }).replyToArticle(new Article(), null);
        input.findViewById(R.id.v_add_face).performClick();
        View window = screen.get().getWindow().getDecorView();
        layOut(window);
        ViewPager2 pages = input.findViewById(R.id.fl_container).findViewById(R.id.vpEmoji);
        assertEquals(3, pages.getAdapter().getItemCount());
        // the recent page, empty before the first pick, says so
        pages.setCurrentItem(0, false);
        layOut(window);
        TextView empty = ((RecyclerView) pages.getChildAt(0)).getLayoutManager().findViewByPosition(0).findViewById(R.id.tv_empty);
        assertEquals(screen.get().getString(R.string.no_history_emoji), empty.getText().toString());
        pages.setCurrentItem(1, false);
        layOut(window);
        View page = ((RecyclerView) pages.getChildAt(0)).getLayoutManager().findViewByPosition(pages.getCurrentItem());
        RecyclerView grid = page.findViewById(R.id.rv_emoji);
        View cell = grid.getChildAt(0);
        assertTrue("cell " + cell.getHeight() + ", grid " + grid.getHeight(), cell.getHeight() > 0 && cell.getHeight() <= grid.getHeight());
        cell.performClick();
        assertEquals("[ok]", ((EditText) input.findViewById(R.id.edt_comment)).getText().toString());
    }
}
