package com.galtenor.kxqp.gs.ui.mine.v3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.galtenor.kxqp.gs.ui.container.RootRecyclerAdapter;

import com.galtenor.user.account.ActivityLogin;
import com.mibelor.ggspace.main.R;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

// The mine tab (the class MainTabNavigator shows for "my") with nobody logged in. The screen is no taller than the user
// card, so the service cards below it, whose class can't load (RecommendServiceCard's hidden colour), aren't laid out.
@RunWith(RobolectricTestRunner.class)
@Config(application = com.galtenor.kxqp.KeyedApplication.class, qualifiers = "h160dp")
public class MineFragment3Test {
    private final List<Throwable> background = new CopyOnWriteArrayList<>();

    @Test
    public void loggedOutUserSeesTheLoginPromptAndTheAvatarOpensLogin() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MineFragment3 mine = new MineFragment3();
        TextView name = openUserCard(host, mine);
        assertEquals(host.getString(R.string.me_login_v2), name.getText().toString());

        View user = mine.getView().findViewById(R.id.rl_user);
        user.performClick();
        Intent next = shadowOf(host).getNextStartedActivity();
        if (next == null) next = shadowOf(host.getApplication()).getNextStartedActivity();
        assertEquals(ActivityLogin.class.getName(), next.getComponent().getClassName());
    }

    // The user card (op_mine_user_info, bound by UserInfoCardItem) reads as one padded row: the avatar at the start,
    // "Log in / Sign up" beside it, both inset from the screen's edge.
    @Test
    public void userCardPutsAvatarAndNameInOnePaddedRow() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MineFragment3 mine = new MineFragment3();
        TextView name = openUserCard(host, mine);
        View card = mine.getView().findViewById(R.id.rl_user);
        card.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        card.layout(0, 0, 1080, card.getMeasuredHeight());
        View avatar = card.findViewById(R.id.v_avatar);
        int[] avatarAt = new int[2];
        int[] nameAt = new int[2];
        int[] cardAt = new int[2];
        avatar.getLocationInWindow(avatarAt);
        name.getLocationInWindow(nameAt);
        card.getLocationInWindow(cardAt);
        assertTrue(avatar.getWidth() > 0 && avatar.getHeight() > 0);
        assertTrue(avatarAt[0] - cardAt[0] > 0 && nameAt[0] - cardAt[0] > 0);
        assertTrue(nameAt[0] >= avatarAt[0] + avatar.getWidth());
        assertTrue(nameAt[1] >= avatarAt[1] && nameAt[1] + name.getHeight() <= avatarAt[1] + avatar.getHeight());
    }

    // The bundled page (config/mine/mine_page_config.json) shows the user card first; the built page fills it.
    private TextView openUserCard(FragmentActivity host, MineFragment3 mine) throws InterruptedException {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> background.add(error));
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, mine).commitNow();
        TextView name = null;
        for (int i = 0; i < 100 && (name == null || name.getText().length() == 0); i++) {
            ShadowLooper.idleMainLooper();
            name = mine.getView().findViewById(R.id.tv_username);
            Thread.sleep(50);
        }
        return name;
    }

    private static RootRecyclerAdapter pageOf(View view) {
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() instanceof RootRecyclerAdapter) {
            return (RootRecyclerAdapter) ((RecyclerView) view).getAdapter();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RootRecyclerAdapter found = pageOf(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    private static String rowIds(JSONObject card) {
        StringBuilder ids = new StringBuilder();
        for (Object row : (List<?>) card.get("items")) ids.append(((JSONObject) row).getString("id")).append(' ');
        return ids.toString();
    }

    // The service cards' rows come from the bundled assets (config/mine/); checked as the page's data, not laid
    // out (RecommendServiceCard's default title colour is hidden in the code).
    @Test
    public void serviceCardsListTheRowsOfTheAssets() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> background.add(error));
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).create().start().resume().get();
        MineFragment3 mine = new MineFragment3();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, mine).commitNow();
        RootRecyclerAdapter page = pageOf(mine.getView());
        for (int i = 0; i < 100 && page.indexOfCard("other-service") < 0; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        String recommend = rowIds(page.findCard("recommend-service"));
        assertTrue(recommend, recommend.contains("myVoucher "));
        String other = rowIds(page.findCard("other-service"));
        assertTrue(other, other.contains("setting "));
    }
}
