package com.galtenor.kxqp.community.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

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

    // At phone size the publish button and the explorer entrance (which the "Explore more games here" guide points
    // at) show their pictures with room; a tap on publish goes where PublishArticleActivity.launch sends a
    // logged-out user, the login page.
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void publishAndExplorerShowTheirFacesAndPublishOpensTheLogin() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> background.add(error));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommunityHomeActivity.class);
        CommunityHomeActivity home = Robolectric.buildActivity(CommunityHomeActivity.class, intent).setup().visible().get();
        ShadowLooper.idleMainLooper();
        View window = home.getWindow().getDecorView();
        window.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, 1080, 1920);
        ImageView publish = home.findViewById(R.id.v_add);
        ImageView explorer = home.findViewById(R.id.v_explorer_entrance);
        for (ImageView face : new ImageView[]{publish, explorer}) {
            assertNotNull(face.getDrawable());
            assertTrue(face.getWidth() > 0 && face.getHeight() > 0);
        }
        publish.performClick();
        assertEquals("com.galtenor.user.account.ActivityLogin",
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
