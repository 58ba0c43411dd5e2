package com.galtenor.kxqp.community.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtenor.kxqp.LocalServer;
import com.mibelor.ggspace.main.R;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

// The post detail screen as the feeds open it (ArticleDetailActivity.start with an article id).
@RunWith(RobolectricTestRunner.class)
@Config(application = com.galtenor.kxqp.KeyedApplication.class)
public class ArticleDetailActivityTest {
    private final List<Throwable> background = new CopyOnWriteArrayList<>();
    @Rule
    public final LocalServer server = new LocalServer();

    @Test
    public void postDetailShowsItsRetryPageWhenTheServerIsUnreachable() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> background.add(error));
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ArticleDetailActivity.start(caller, 42);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(42, intent.getIntExtra("article_id", 0));

        ArticleDetailActivity detail = Robolectric.buildActivity(ArticleDetailActivity.class, intent).setup().get();
        for (int i = 0; i < 50; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(View.VISIBLE, detail.findViewById(R.id.rl_try).getVisibility());
        assertEquals(detail.getString(R.string.recommend_nodata_try),
                ((TextView) detail.findViewById(R.id.tv_retry)).getText().toString());
        for (Throwable t : background) t.printStackTrace();
    }

    @Test
    public void aRemovedPostOpensNoScreen() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ArticleDetailActivity.start(caller, 0);
        assertNull(shadowOf(caller).getNextStartedActivity());
    }

    // At phone size the bottom bar's like, favourite and comment counts show their icons, and the toolbar shows
    // its back and "more" pictures.
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void bottomBarCountsHaveIconsAndTheToolbarItsButtons() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ArticleDetailActivity.start(caller, 42);
        ArticleDetailActivity detail = Robolectric.buildActivity(ArticleDetailActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().visible().get();
        ShadowLooper.idleMainLooper();
        View window = detail.getWindow().getDecorView();
        window.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, 1080, 1920);
        for (int id : new int[]{R.id.tv_article_like_bottom, R.id.tv_article_favorite_bottom, R.id.tv_bottom_comment}) {
            TextView count = detail.findViewById(id);
            assertNotNull(count.getCompoundDrawablesRelative()[0]);
            assertTrue(count.getWidth() > 0);
        }
        View toolbar = detail.findViewById(R.id.v_toolbar);
        for (int id : new int[]{R.id.iv_back, R.id.iv_end}) {
            ImageView button = toolbar.findViewById(id);
            assertNotNull(button.getDrawable());
            assertTrue(button.isShown() && button.getWidth() > 0);
        }
    }

    // A post with no video: the toolbar lies over the top of the header bar, which the code collapses to the toolbar's
    // height, so the post starts right under the toolbar with no empty band between them.
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void postWithoutVideoStartsRightUnderTheToolbar() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> background.add(error));
        server.serveCommunityHost();
        server.answer("/apiservice/community/post/detail", "{\"code\":1,\"data\":{\"id\":42,\"title\":\"Hello\","
                + "\"content\":\"<p>Hi</p>\",\"user\":{\"userid\":7,\"nickname\":\"Ann\"}}}");
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ArticleDetailActivity.start(caller, 42);
        ArticleDetailActivity detail = Robolectric.buildActivity(ArticleDetailActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().visible().get();
        View window = detail.getWindow().getDecorView();
        TextView title = detail.findViewById(R.id.tv_article_title);
        for (int i = 0; i < 80 && title.getText().length() == 0; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("Hello", title.getText().toString());
        ShadowLooper.idleMainLooper();
        window.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, 1080, 1920);
        int[] toolbar = new int[2];
        int[] post = new int[2];
        View toolbarView = detail.findViewById(R.id.v_toolbar);
        toolbarView.getLocationOnScreen(toolbar);
        detail.findViewById(R.id.v_refresh).getLocationOnScreen(post);
        assertEquals(toolbar[1] + toolbarView.getHeight(), post[1]);
    }

    // A post with a 16:9 video (a 607 px header): once it plays, a drag up collapses the header to the toolbar, whose
    // title fades in and whose blank part keeps a tap from the player's controls under it, and a drag down opens it
    // again.
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPlayingVideoHeaderCollapsesToTheToolbarAndOpensAgain() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> background.add(error));
        server.serveCommunityHost();
        server.answer("/apiservice/community/post/detail", "{\"code\":1,\"data\":{\"id\":42,\"title\":\"Hello\","
                + "\"gameTitle\":\"Raiders\",\"video\":\"http://127.0.0.1/v.mp4\",\"content\":\"<p>Hi</p>\",\"user\":{\"userid\":7,\"nickname\":\"Ann\"}}}");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://127.0.0.1/v.mp4"), new ShadowMediaPlayer.MediaInfo(60000, 0));
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ArticleDetailActivity.startWithVideoSize(caller, 42, 1080, 1920);
        ArticleDetailActivity detail = Robolectric.buildActivity(ArticleDetailActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().visible().get();
        View window = detail.getWindow().getDecorView();
        TextView title = detail.findViewById(R.id.tv_article_title);
        for (int i = 0; i < 80 && title.getText().length() == 0; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);  // the loading page lifts 200 ms after the post shows
        View play = detail.findViewById(R.id.iv_video_play);
        play.performClick();
        for (int i = 0; i < 40 && !play.isActivated(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        window.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, 1080, 1920);
        View toolbar = detail.findViewById(R.id.v_toolbar);
        View post = detail.findViewById(R.id.v_refresh);
        int[] at = new int[2];
        post.getLocationOnScreen(at);
        assertEquals(607, at[1]);

        drag(window, 1500, 300);
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        post.getLocationOnScreen(at);
        assertEquals(toolbar.getHeight(), at[1]);
        assertEquals(1f, toolbar.findViewById(R.id.tv_title).getAlpha(), 0.01f);
        View controls = detail.findViewById(R.id.ll_bottom);
        int shown = controls.getVisibility();
        long t = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 700, toolbar.getHeight() - 10, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 16, MotionEvent.ACTION_UP, 700, toolbar.getHeight() - 10, 0));
        ShadowLooper.idleMainLooper();
        assertEquals(shown, controls.getVisibility());
        assertTrue(play.isActivated());
        drag(window, 300, 1500);
        post.getLocationOnScreen(at);
        assertEquals(607, at[1]);
    }

    private static void drag(View window, int fromY, int toY) {
        long t = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 540, fromY, 0));
        for (int y = fromY; y != toY; y += Integer.signum(toY - fromY) * 50) {
            window.dispatchTouchEvent(MotionEvent.obtain(t, t += 16, MotionEvent.ACTION_MOVE, 540, y, 0));
        }
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 16, MotionEvent.ACTION_UP, 540, toY, 0));
    }
}
