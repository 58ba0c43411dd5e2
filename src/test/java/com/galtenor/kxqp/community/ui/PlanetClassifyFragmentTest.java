package com.galtenor.kxqp.community.ui;

import static org.junit.Assert.assertEquals;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;

import com.galtenor.kxqp.LocalServer;
import com.galtenor.kxqp.community.model.entity.PlanetClassify;
import com.galtenor.kxqp.gs.ui.medal.helper.LoginStateManager;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

// A planet's plate tab (as PlanetClassifyPagerAdapter makes it), shown by its host screen's resume.
@RunWith(RobolectricTestRunner.class)
@Config(application = com.galtenor.kxqp.KeyedApplication.class)
public class PlanetClassifyFragmentTest {
    private static final String POSTS = "/apiservice/community/post/list/category";
    @Rule
    public final LocalServer server = new LocalServer();

    @Before
    public void serveCommunity() {
        server.serveCommunityHost();
    }

    private static void idleUntil(List<String> requests, int count) throws InterruptedException {
        for (int i = 0; i < 50 && requests.size() < count; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        Thread.sleep(300);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    // The tab has loaded; the user logs in on a screen on top of it and comes back: the tab loads its posts again.
    @Test
    @SuppressWarnings("unchecked")
    public void aLoginWhileAwayReloadsThePostsOnReturn() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> { });
        server.answer(POSTS, "{\"code\":1,\"data\":{\"list\":[]}}");
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content,
                PlanetClassifyFragment.newInstance(7, new PlanetClassify(3, "News"))).commitNow();
        idleUntil(server.requests(POSTS), 1);
        assertEquals(1, server.requests(POSTS).size());

        host.pause();
        // as LoginStateManager.onLogin hands the new state on
        ((MutableLiveData<Boolean>) LoginStateManager.getInstance(host.get()).getLoginState()).setValue(true);
        host.resume();
        idleUntil(server.requests(POSTS), 2);
        assertEquals(2, server.requests(POSTS).size());
    }
}
