package com.galtenor.kxqp.gs.discover.circle.follow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galtenor.kxqp.community.ui.FansFragment;
import com.galtenor.kxqp.community.ui.IdolFragment;
import com.mibelor.ggspace.main.R;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

// The follower and following lists as a user's home page opens them (FollowerFollowingActivity.start).
@RunWith(RobolectricTestRunner.class)
@Config(application = com.galtenor.kxqp.KeyedApplication.class)
public class FollowerFollowingActivityTest {

    private static FollowerFollowingActivity open(String type) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        FollowerFollowingActivity.start(type, caller);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        FollowerFollowingActivity screen = Robolectric.buildActivity(FollowerFollowingActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return screen;
    }

    @Test
    public void withoutNetworkTheFansListShowsItsErrorRowAndARefreshOnlySaysSo() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        FollowerFollowingActivity screen = open("TYPE_FANS");

        Fragment list = screen.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(list instanceof FansFragment);
        assertEquals(screen.getString(R.string.my_follower),
                ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
        RecyclerView.Adapter<?> rows = ((RecyclerView) list.getView().findViewById(R.id.rv_content)).getAdapter();
        assertEquals(1, rows.getItemCount());
        assertEquals(1001, rows.getItemViewType(0)); // LoadingStateAdapter.VIEW_TYPE_ERROR

        SwipeRefreshLayout refresh = list.getView().findViewById(R.id.v_refresh);
        refresh.setRefreshing(true);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        assertEquals(screen.getString(R.string.net_unusable), ShadowToast.getTextOfLatestToast());
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void anyOtherTypeOpensTheFollowingList() {
        FollowerFollowingActivity screen = open("TYPE_IDOL");
        assertTrue(screen.getSupportFragmentManager().findFragmentById(R.id.container) instanceof IdolFragment);
    }
}
