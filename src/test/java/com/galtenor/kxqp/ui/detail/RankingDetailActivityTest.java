package com.galtenor.kxqp.ui.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.util.ServerUrls;
import com.galtenor.kxqp.ui.detail.comment.Comment;
import com.galtenor.kxqp.ui.detail.comment.CommentFragment;
import com.galtenor.user.account.ActivityLogin;
import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.Gson;
import com.mibelor.ggspace.main.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

// The app detail screen opens from the intent its start() builds (as the comment list, the add-game list and
// the banners start it) and shows the game's detail the presenter hands it (parsed as the detail server's
// answer is). The detail server is pointed at this machine.
@RunWith(RobolectricTestRunner.class)
@Config(application = com.galtenor.kxqp.KeyedApplication.class)
public class RankingDetailActivityTest {

    private final String savedDetailUrl = ServerUrls.rankDetailUrl;
    private final String savedApiHost = ServerUrls.apiHost;

    @Before
    public void pointServersHere() {
        ServerUrls.apiHost = "http://127.0.0.1:9/";
        ServerUrls.rankDetailUrl = "http://127.0.0.1:9/rank/detail";
    }

    @After
    public void restoreServers() {
        ServerUrls.rankDetailUrl = savedDetailUrl;
        ServerUrls.apiHost = savedApiHost;
    }

    @Test
    public void openedFromItsIntentItShowsTheLoadedDetail() throws Exception {
        androidx.fragment.app.FragmentActivity host = Robolectric.buildActivity(androidx.fragment.app.FragmentActivity.class).setup().get();
        RankingDetailActivity.start(host, "com.example.game", "other");
        Intent intent = Shadows.shadowOf(host).getNextStartedActivity();
        assertEquals(RankingDetailActivity.class.getName(), intent.getComponent().getClassName());

        RankingDetailActivity detail = Robolectric.buildActivity(RankingDetailActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        ResponseData<RankingDetailInfo> answer = RankingDetailParser.parseDetail(detail,
                "{\"code\":1,\"data\":{\"name\":\"Space Miner\",\"pkgname\":\"com.example.game\",\"desc\":\"Dig deep\",\"developer\":\"Rank Co\"}}");
        assertNotNull(answer.data);
        detail.onDetailLoaded(answer.data, true);
        ShadowLooper.idleMainLooper();
        View root = detail.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        assertEquals("Space Miner", ((TextView) detail.findViewById(R.id.tv_app_name)).getText().toString());
        assertEquals("com.example.game", detail.getDetailInfo().getPkgname());
        // the label keeps the space before the name
        assertEquals(detail.getString(R.string.ranking_detail_developers_name_tv) + "Rank Co",
                ((TextView) detail.findViewById(R.id.tv_developer)).getText().toString());
        assertTrue(detail.getString(R.string.ranking_detail_developers_name_tv).endsWith(" "));
    }

    // A game's detail as the detail server answers it, with a cover picture and with none; its download button is
    // the plain download-now one.
    private static final String WITH_PICTURE = "{\"code\":1,\"data\":{\"id\":\"9\",\"name\":\"Space Miner\",\"pkgname\":"
            + "\"com.example.game\",\"developer\":\"Rank Co\",\"buttonStatus\":1,\"titlepic\":\"http://127.0.0.1:9/cover.png\"}}";
    private static final String NO_PICTURE = WITH_PICTURE.replace(",\"titlepic\":\"http://127.0.0.1:9/cover.png\"", "");

    // Part 1: every word of the header (a game with a cover, with the comments tab) and of its tabs reads 3:1 on the
    // ground drawn under it, over the page's white; the link's green and the unselected tab's grey are the code's.
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void headerWordsReadOnTheirGround() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("sp_total_info", 0).edit()
                .putBoolean("sp_key_is_comment_tab_enabled", true).commit();
        View header = open(WITH_PICTURE).findViewById(R.id.appbar);
        Bitmap shot = shot(header);
        int words = 0;
        for (TextView word : words(header)) {
            if (word.getCurrentTextColor() != 0xFF1BAE5E && word.getCurrentTextColor() != 0xFF999999) {
                words++;
                assertTrue(word.getText() + "", ColorUtils.calculateContrast(word.getCurrentTextColor(), ground(shot, box(header, word))) >= 3);
            }
        }
        assertTrue(words > 8);
    }

    // Parts 2 and 3: the title bar's back and share show an image that reads on the bar; the title bar's and the
    // header's download buttons, which the default style gives no word, stay hidden. For a game with no picture the
    // bar the code shows instead holds the game's name and a back button that shows and closes the page.
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void titleBarsShowBackShareAndNameWithoutEmptyDownloadButtons() throws Exception {
        RankingDetailActivity detail = open(WITH_PICTURE);
        View screen = detail.getWindow().getDecorView();
        View bar = detail.findViewById(R.id.title_bar_top_with_behavior);
        for (View icon : Arrays.<View>asList(bar.findViewById(R.id.iv_back), bar.findViewById(R.id.btn_share))) {
            assertTrue(icon.isShown() && inked(shot(screen), box(screen, icon)) > 0);
        }
        assertFalse(detail.findViewById(R.id.title_download).isShown());
        assertFalse(detail.findViewById(R.id.mid_download).isShown());

        detail = open(NO_PICTURE);
        screen = detail.getWindow().getDecorView();
        bar = detail.findViewById(R.id.title_bar_top);
        View back = bar.findViewById(R.id.iv_back);
        assertTrue(bar.isShown() && back.isShown() && inked(shot(screen), box(screen, back)) > 0);
        assertEquals("Space Miner", ((TextView) bar.findViewById(R.id.tv_name)).getText().toString());
        back.performClick();
        assertTrue(detail.isFinishing());
    }

    // Part 4: the bottom bar's follow button carries its word before any follow answer and stands beside the download
    // bar, not under it; the simple style's download button is not shown in the default style.
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void followButtonHasItsWordBesideTheDownloadBar() throws Exception {
        RankingDetailActivity detail = open(WITH_PICTURE);
        View screen = detail.getWindow().getDecorView();
        TextView follow = detail.findViewById(R.id.btn_follow);
        View download = detail.findViewById(R.id.pg_download);
        assertEquals(detail.getString(R.string.follow), follow.getText().toString());
        assertTrue(follow.isShown() && download.isShown());
        assertFalse(Rect.intersects(box(screen, follow), box(screen, download)));
        assertFalse(detail.findViewById(R.id.btn_download).isShown());
    }

    // Part 5: on the comments tab (a game with no picture, two comments, commenting allowed) the list's header holds
    // only the views the page fills, no blank; the write button is on screen above the bottom bar with the header
    // expanded and collapsed, drawn as a solid ground with a pencil that reads on it, and its tap runs the comment
    // action, whose login check opens the login page (no one is signed in here).
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void commentsTabWriteButtonShowsOnScreenAndItsTapAsksForLogin() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("sp_total_info", 0).edit()
                .putBoolean("sp_key_is_comment_tab_enabled", true).commit();
        RankingDetailActivity detail = open(NO_PICTURE);
        View screen = detail.getWindow().getDecorView();
        ViewPager pager = detail.findViewById(R.id.view_pager);
        pager.setCurrentItem(1, false);
        CommentFragment comments = (CommentFragment) ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(1);
        settle();
        // two rows as the comment list server sends them
        Comment first = new Gson().fromJson("{\"id\":\"1\",\"nickname\":\"Ann\",\"grade\":\"5\",\"created\":\"1700000000\","
                + "\"content\":\"Fun\",\"likenum\":\"2\",\"equipment\":\"Pixel\",\"childlist\":[]}", Comment.class);
        Comment second = new Gson().fromJson("{\"id\":\"2\",\"nickname\":\"Bo\",\"grade\":\"4\",\"created\":\"1700000000\","
                + "\"content\":\"Deep\",\"likenum\":\"0\",\"equipment\":\"Pixel\",\"childlist\":[]}", Comment.class);
        comments.onCommentsLoaded(Arrays.asList(first, second), 2, true);
        detail.onCommentStateLoaded(true, 1);
        ShadowLooper.idleMainLooper();
        ViewGroup header = (ViewGroup) comments.getView().findViewById(R.id.vcr_summary).getParent();
        int filled = 0;
        for (int id : new int[]{R.id.vcr_summary, R.id.vcm_mine, R.id.tv_comment_count}) {
            filled += header.findViewById(id).getVisibility() == View.GONE ? 0 : header.findViewById(id).getHeight();
        }
        assertEquals(filled, header.getHeight());

        View write = comments.getView().findViewById(R.id.iv_edit);
        Bitmap shot = shot(write);
        int ground = shot.getPixel(shot.getWidth() / 2, shot.getHeight() / 6);
        assertTrue(ColorUtils.calculateContrast(ground, Color.WHITE) >= 3
                && inked(shot, new Rect(0, 0, shot.getWidth(), shot.getHeight())) > shot.getWidth() * shot.getHeight() / 100);
        int bottomBar = box(screen, detail.findViewById(R.id.fl_bottom_layout)).top;
        for (boolean expanded : new boolean[]{true, false}) {
            ((AppBarLayout) detail.findViewById(R.id.appbar)).setExpanded(expanded, false);
            ShadowLooper.idleMainLooper();
            Rect at = onScreen(write);
            assertTrue(at.toString(), write.isShown() && at.top >= 0 && at.bottom <= bottomBar);
            assertEquals(ground, shot(screen).getPixel(at.centerX(), at.top + at.height() / 6));
        }
        Shadows.shadowOf(detail).clearNextStartedActivities();
        write.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(ActivityLogin.class.getName(), Shadows.shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    // The follow answer (the presenter's callback for a follow and an unfollow that went through) toasts a word.
    @Test
    public void followAndUnfollowToastAWord() throws Exception {
        RankingDetailActivity detail = open(NO_PICTURE);
        detail.onFollowResult(1, true);
        assertEquals("Followed", ShadowToast.getTextOfLatestToast());
        detail.onFollowResult(0, true);
        assertEquals("Unfollowed", ShadowToast.getTextOfLatestToast());
    }

    // With the rank label off (the default switch) the page shows no empty rank band.
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void rankLabelOffLeavesNoEmptyBand() throws Exception {
        assertFalse(open(WITH_PICTURE).findViewById(R.id.ranking).isShown());
    }

    // A screenshot size whose part is no number counts as no size: the page (its header and its detail tab) still
    // shows the screenshot.
    @Test
    public void screenshotSizeThatIsNoNumberStillShowsTheScreenshot() throws Exception {
        RankingDetailActivity detail = open(NO_PICTURE.replace("\"buttonStatus\":1",
                "\"buttonStatus\":1,\"imglist\":\"http://127.0.0.1:9/shot.png\",\"imgsize\":\"720*abc\""));
        assertEquals(1, ((ViewGroup) detail.findViewById(R.id.ll_image_shot)).getChildCount());
    }

    // A refreshed detail that names the publisher shows it, though the first answer had none.
    @Test
    public void publisherOfARefreshedDetailIsShown() throws Exception {
        RankingDetailActivity detail = open(NO_PICTURE);
        assertFalse(detail.findViewById(R.id.ll_publisher_group).isShown());
        detail.onDetailLoaded(RankingDetailParser.parseDetail(detail,
                NO_PICTURE.replace("\"buttonStatus\":1", "\"buttonStatus\":1,\"publisher\":\"Pub Co\"")).data, true);
        settle();
        assertTrue(detail.findViewById(R.id.ll_publisher_group).isShown());
    }

    // A download of the shown game reports its progress (the downloader's local broadcast, 512 of 2048 bytes); the
    // page's download bar follows it to a quarter.
    @Test
    public void downloadProgressOfTheShownGameMovesTheDownloadBar() throws Exception {
        RankingDetailActivity detail = open(NO_PICTURE);
        Bundle bundle = new Bundle();
        bundle.putString("pkg", "com.example.game");
        bundle.putLong("size", 2048);
        bundle.putLong("currnetPos", 512);
        LocalBroadcastManager.getInstance(detail).sendBroadcast(
                new Intent(detail.getPackageName() + ".download.notify.progress").putExtra("bundle", bundle));
        ShadowLooper.idleMainLooper();
        assertEquals(25f, ((DownloadProgressButton) detail.findViewById(R.id.pg_download)).getProgress(), 0.01f);
    }

    // The page at phone size once the detail has arrived and the presenters' worker threads have answered (their
    // servers can't be reached here).
    private static RankingDetailActivity open(String detailJson) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RankingDetailActivity.class)
                .putExtra("pkg", "com.example.game").putExtra("sourceFrom", "other");
        RankingDetailActivity detail = Robolectric.buildActivity(RankingDetailActivity.class, intent).setup().visible().get();
        ShadowLooper.idleMainLooper();
        detail.onDetailLoaded(RankingDetailParser.parseDetail(detail, detailJson).data, true);
        settle();
        return detail;
    }

    private static void settle() {
        ShadowLooper.idleMainLooper();
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if ("BaseUIPresenter".equals(looper.getThread().getName()) && looper.getThread().isAlive()) {
                Shadows.shadowOf(looper).idle();
            }
        }
        ShadowLooper.idleMainLooper();
    }

    private static List<TextView> words(View view) {
        List<TextView> found = new ArrayList<>();
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            found.add((TextView) view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found.addAll(words(((ViewGroup) view).getChildAt(i)));
        }
        return found;
    }

    // the view as drawn over the page's white ground
    private static Bitmap shot(View view) {
        Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shot);
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return shot;
    }

    private static Rect box(View in, View view) {
        Rect box = new Rect(0, 0, view.getWidth(), view.getHeight());
        ((ViewGroup) in).offsetDescendantRectToMyCoords(view, box);
        return box;
    }

    private static Rect onScreen(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    // the colour most common in the box
    private static int ground(Bitmap shot, Rect box) {
        Map<Integer, Integer> counts = new HashMap<>();
        for (int x = box.left; x < box.right; x++) {
            for (int y = box.top; y < box.bottom; y++) {
                counts.merge(shot.getPixel(x, y), 1, Integer::sum);
            }
        }
        return Collections.max(counts.entrySet(), Map.Entry.comparingByValue()).getKey();
    }

    // how many of the box's pixels reach 3:1 on its ground
    private static int inked(Bitmap shot, Rect box) {
        int ground = ground(shot, box), inked = 0;
        for (int x = box.left; x < box.right; x++) {
            for (int y = box.top; y < box.bottom; y++) {
                if (ColorUtils.calculateContrast(shot.getPixel(x, y), ground) >= 3) inked++;
            }
        }
        return inked;
    }
}
