package com.galtenor.kxqp.community.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.mibelor.ggspace.main.R;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

// The community home as a favourite game's card opens it (FavoriteGameCard: new Intent(activity, CommunityHomeActivity.class)).
@RunWith(RobolectricTestRunner.class)
@Config(application = com.galtenor.kxqp.KeyedApplication.class)
public class CommunityHomeFragmentTest {
    private final List<Throwable> background = new CopyOnWriteArrayList<>();

    @Test
    public void communityHomeOpensOnItsPlanetListWhichShowsItsErrorRowOffline() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> background.add(error));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommunityHomeActivity.class);
        CommunityHomeActivity home = Robolectric.buildActivity(CommunityHomeActivity.class, intent).setup().get();
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        Fragment tab = home.getSupportFragmentManager().findFragmentByTag("CommunityHomeFragment");
        assertTrue(tab instanceof CommunityHomeFragment);
        // Where planets are blocked the community tab shows the planet list (CommunitiesFragment); unreachable
        // servers leave it with the adapter's refresh-error row (LoadingStateAdapter.VIEW_TYPE_ERROR = 1001).
        ViewPager2 pager = tab.getView().findViewById(R.id.vp_content);
        assertEquals(1, pager.getCurrentItem());
        Fragment planets = tab.getChildFragmentManager().findFragmentByTag("f1");
        assertTrue(planets instanceof CommunitiesFragment);
        for (int i = 0; i < 50; i++) {
            RecyclerView.Adapter<?> list = ((RecyclerView) planets.getView().findViewById(R.id.rv_content)).getAdapter();
            if (list.getItemCount() == 1 && list.getItemViewType(0) == 1001) break;
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        RecyclerView.Adapter<?> list = ((RecyclerView) planets.getView().findViewById(R.id.rv_content)).getAdapter();
        assertEquals(1, list.getItemCount());
        assertEquals(1001, list.getItemViewType(0));
        for (Throwable t : background) t.printStackTrace();
    }
}
