package com.galtenor.kxqp.community.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.android.spush.ui.secondary.MessagesActivity;
import com.galtenor.kxqp.LocalServer;
import com.mibelor.ggspace.main.R;
import com.quick.sdk.passport.PassportManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

// The 大神榜 tab (CommunityRankingFragment.newGlobalInstance(), as the community home's ranking page makes it) and the messages page,
// answered by the tests' local server and laid out on a 1080x1920 screen.
@RunWith(RobolectricTestRunner.class)
@Config(application = com.galtenor.kxqp.KeyedApplication.class, qualifiers = "w360dp-h640dp-xxhdpi")
public class RankingTabAndMessagesPageTest {
    @Rule
    public final LocalServer server = new LocalServer();

    @Before
    public void serveCommunity() {
        server.serveCommunityHost();
    }

    private static void layOut(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    private static ViewPager2 pagerIn(View view) {
        if (view instanceof ViewPager2) return (ViewPager2) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ViewPager2 found = pagerIn(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void rankingTabTurnsItsBannerAndItsRowsShowOnlyTheirPosts() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> { });
        server.answer("/apiservice/community/activity/list", "{\"code\":1,\"data\":{\"list\":["
                + "{\"id\":1,\"img\":\"http://127.0.0.1:9/a.png\"},{\"id\":2,\"img\":\"http://127.0.0.1:9/b.png\"}]}}");
        server.answer("/apiservice/community/god/list/week", "{\"code\":1,\"data\":{\"list\":["
                + "{\"goodNum\":\"12\",\"rankNum\":1,\"user\":{\"userid\":5,\"nickname\":\"Ann\"},\"postList\":[{\"id\":1,\"title\":\"Run\"}]},"
                + "{\"goodNum\":\"3\",\"rankNum\":2,\"user\":{\"userid\":6,\"nickname\":\"Bo\"},\"postList\":["
                + "{\"id\":2,\"title\":\"A\"},{\"id\":3,\"title\":\"B\"},{\"id\":4,\"title\":\"C\"}]}]}}");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().visible().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, CommunityRankingFragment.newGlobalInstance()).commitNow();
        View window = host.getWindow().getDecorView();
        RecyclerView rows = host.findViewById(R.id.rv_content);
        ViewPager2 banner = pagerIn(host.findViewById(R.id.bvp_banner));
        for (int i = 0; i < 80 && (rows.getChildCount() < 2 || banner.getAdapter().getItemCount() < 2); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            layOut(window);
        }
        int first = banner.getCurrentItem();
        for (int i = 0; i < 8; i++) {  // the banner turns every 3 s
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            layOut(window);
        }
        assertNotEquals(first, banner.getCurrentItem());

        View one = rows.getChildAt(0);
        assertEquals(View.VISIBLE, one.findViewById(R.id.iv_one).getVisibility());
        assertEquals("Run", ((TextView) one.findViewById(R.id.tv_one)).getText().toString());
        for (int id : new int[]{R.id.iv_two_1, R.id.tv_two_1, R.id.iv_two_2, R.id.tv_two_2, R.id.iv_three_1, R.id.tv_three_1,
                R.id.iv_three_2, R.id.tv_three_2, R.id.iv_three_3, R.id.tv_three_3}) {
            assertEquals(View.GONE, one.findViewById(id).getVisibility());
        }
        View three = rows.getChildAt(1);
        assertEquals(View.GONE, three.findViewById(R.id.iv_one).getVisibility());
        assertEquals(View.GONE, three.findViewById(R.id.iv_two_1).getVisibility());
        assertEquals("C", ((TextView) three.findViewById(R.id.tv_three_3)).getText().toString());
        assertTrue(three.findViewById(R.id.iv_three_3).getHeight() > 0);
        // the row ends under its last post title: no blank slots below
        View title = three.findViewById(R.id.tv_three_3);
        assertTrue("row " + three.getHeight() + ", title ends " + title.getBottom(), three.getHeight() - title.getBottom() <= 48);
    }

    @Test
    public void messagesPageOpensAtItsFirstRow() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> { });
        PassportManager.login(1L, "tests-token", 1L);
        server.answer("/apiservice/community/v1/msglist", "{\"code\":1,\"data\":{\"list\":["
                + "{\"id\":1,\"type\":0,\"nickname\":\"Ann\"},{\"id\":2,\"type\":1,\"nickname\":\"Bo\"}]}}");
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        MessagesActivity.start(from, MessagesActivity.TYPE_LIKE_FOLLOW);
        Intent started = Shadows.shadowOf(from).getNextStartedActivity();
        FragmentActivity page = Robolectric.buildActivity(MessagesActivity.class, started).setup().visible().get();
        RecyclerView list = page.findViewById(R.id.rv_content);
        for (int i = 0; i < 100 && list.getChildCount() < 2; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            layOut(page.getWindow().getDecorView());
        }
        View name = list.getChildAt(0).findViewById(R.id.tv_nickname);
        int[] listAt = new int[2];
        int[] nameAt = new int[2];
        list.getLocationInWindow(listAt);
        name.getLocationInWindow(nameAt);
        assertEquals("Ann", ((TextView) name).getText().toString());
        assertEquals(0, list.getChildAt(0).getTop());
        assertTrue("list y=" + listAt[1] + ", first name y=" + nameAt[1], listAt[1] >= 0 && nameAt[1] >= listAt[1]);
    }
}
