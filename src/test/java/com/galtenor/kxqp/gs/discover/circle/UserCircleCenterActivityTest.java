package com.galtenor.kxqp.gs.discover.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import org.robolectric.RuntimeEnvironment;

import com.galtenor.kxqp.KeyedApplication;
import com.galtenor.kxqp.LocalServer;
import com.galtenor.kxqp.community.vm.TitlesViewModel;
import com.galtenor.kxqp.gs.api.CommentApi;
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


// The user's circle page opened for another user: the profile comes from the circle server and the
// names of the user's team level and positions from the game's team config (servers of the test's
// own on this machine).
@Config(application = KeyedApplication.class)
@RunWith(RobolectricTestRunner.class)
public class UserCircleCenterActivityTest {
    @Rule
    public final LocalServer server = new LocalServer();

    @Before
    public void setUp() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> { });  // the start's own network work
        PassportManager.login(1L, "tests-token", 1L);
        server.answer("/com/userhomepage", "{\"code\":1,\"data\":{\"rid\":20,\"nickstu\":1,\"nickname\":\"Ann\","
                + "\"follow_cnt\":3,\"follower_cnt\":7,\"getlike_cnt\":9,\"is_follow\":0,"
                + "\"team_info\":[{\"appid\":5,\"app_nickname\":\"ann#1\",\"app_level\":2,\"app_position\":[1]}]}}");
        server.answer("/com/gameconfigs", "{\"code\":1,\"data\":{\"level\":[{\"value\":2,\"name\":\"Gold\"}],"
                + "\"position\":[{\"value\":1,\"name\":\"Top\"},{\"value\":3,\"name\":\"Mid\"}]}}");
        String host = server.url();
        CommentApi.host = host;
        TeamAppConfigRepository.host = host;
        server.serveCommunityHost();
    }

    @Test
    public void aPageWithTitlesAnsweredLoadsTheWornOne() throws Exception {
        server.answer("/apiservice/community/get-user-title-list",
                "{\"code\":1,\"data\":{\"titleList\":[{\"id\":1,\"name\":\"Ace\",\"isWear\":1}]}}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserCircleCenterActivity.class);
        intent.putExtra("target_rid", 20);
        UserCircleCenterActivity page = Robolectric.buildActivity(UserCircleCenterActivity.class, intent).setup().get();
        TitlesViewModel titles = new ViewModelProvider(page).get(TitlesViewModel.class);
        for (int i = 0; i < 200 && titles.getWornTitle().getValue() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(server.last("/apiservice/community/get-user-title-list").contains("checkRid=20"));
        assertEquals("Ace", titles.getWornTitle().getValue());
    }

    @Test
    public void anotherUsersPageShowsTheProfileAndTheirTeams() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserCircleCenterActivity.class);
        intent.putExtra("target_rid", 20);
        UserCircleCenterActivity page = Robolectric.buildActivity(UserCircleCenterActivity.class, intent).setup().get();
        TextView name = page.findViewById(R.id.tv_user_name);
        for (int i = 0; i < 200 && name.getText().length() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(server.last("/com/userhomepage").contains("rid=20"));
        assertEquals("Ann", name.getText().toString());
        assertEquals("7", ((TextView) page.findViewById(R.id.follower_count_tv)).getText().toString());
        TextView follow = page.findViewById(R.id.follow_btn_tv);
        assertEquals(View.VISIBLE, follow.getVisibility());
        assertEquals(page.getString(R.string.follow), follow.getText().toString());
        ListView teams = page.findViewById(R.id.game_info_list);
        assertEquals(View.VISIBLE, teams.getVisibility());
        View row = teams.getAdapter().getView(0, null, teams);
        assertEquals("ann#1", ((TextView) row.findViewById(R.id.tv_team_game_id)).getText().toString());
        assertEquals("Gold", ((TextView) row.findViewById(R.id.tv_team_game_level)).getText().toString());
        assertEquals("Top", ((TextView) row.findViewById(R.id.tv_team_game_position)).getText().toString());
    }
}
