package com.galtenor.kxqp.gs.discover.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galtenor.kxqp.KeyedApplication;
import com.galtenor.kxqp.LocalServer;
import com.galtenor.kxqp.gs.base.BasePresenter;
import com.galtenor.kxqp.gs.base.GSBaseActivity;
import com.galtenor.kxqp.gs.repository.TeamAppConfigRepository;
import com.mibelor.ggspace.main.R;
import com.quick.sdk.passport.PassportManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// The circle's team-up page (nothing in the build hosts it yet), opened as a host activity would
// add it: the game's players come from the team server (a server of the test's own on this machine).
@Config(application = KeyedApplication.class)
@RunWith(RobolectricTestRunner.class)
public class CircleTeamUserPageTest {
    @Rule
    public final LocalServer server = new LocalServer();

    public static class Host extends GSBaseActivity<BasePresenter> {
        @Override
        public boolean deepStatus() {
            return false;
        }

        @Override
        protected View getLayout() {
            FrameLayout root = new FrameLayout(this);
            root.setId(R.id.listView + 1);
            return root;
        }

        @Override
        protected void initId() {
        }

        @Override
        public BasePresenter initPresenter() {
            return null;
        }

        @Override
        public boolean customAnimation() {
            return false;
        }

        @Override
        public void singleClick(View v) {
        }
    }

    @Before
    public void setUp() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> { });  // the start's own network work
        PassportManager.login(1L, "tests-token", 1L);
        server.answer("/com/hassetteamuser", "{\"code\":0}");
        server.answer("/com/gameconfigs", "{\"code\":1,\"data\":{}}");
        server.answer("/com/teamusers", "{\"code\":1,\"data\":["
                + "{\"rid\":1,\"nickstu\":1,\"nickname\":\"Ann\",\"app_nickname\":\"ann#1\"},"
                + "{\"rid\":2,\"nickstu\":1,\"nickname\":\"Bob\",\"app_nickname\":\"bob#2\"},"
                + "{\"rid\":3,\"nickstu\":1,\"nickname\":\"Cid\",\"app_nickname\":\"cid#3\"}]}");
        TeamAppConfigRepository.host = server.url();
    }

    @Test
    public void aPlayerWithoutGameInfoSeesTwoPlayersAndTheShowAllTip() throws Exception {
        CircleTeamUserFragment page = new CircleTeamUserFragment();
        Bundle args = new Bundle();
        args.putInt("app_id", 77);
        page.setArguments(args);
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(R.id.listView + 1, page).commitNow();
        page.setUserVisibleHint(true);
        RecyclerView list = page.getView().findViewById(R.id.listView);
        // header + 2 players (no game info filled yet, so the list stops at two) + footer
        for (int i = 0; i < 200 && list.getAdapter().getItemCount() < 4; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(server.last("/com/teamusers").contains("appid=77"));
        assertTrue(server.last("/com/hassetteamuser").contains("appid=77"));
        assertEquals(4, list.getAdapter().getItemCount());
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder second = list.findViewHolderForAdapterPosition(2);
        assertNotNull(second);
        assertEquals("Bob", ((TextView) second.itemView.findViewById(R.id.user_name_tv)).getText().toString());
        assertEquals("bob#2", ((TextView) second.itemView.findViewById(R.id.user_game_id_tv)).getText().toString());
        RecyclerView.ViewHolder footer = list.findViewHolderForAdapterPosition(3);
        assertNotNull(footer);
        assertEquals(View.VISIBLE, footer.itemView.findViewById(R.id.show_all_tips).getVisibility());
    }
}
