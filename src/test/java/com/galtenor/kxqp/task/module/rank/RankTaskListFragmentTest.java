package com.galtenor.kxqp.task.module.rank;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.galtenor.kxqp.gs.util.ServerUrls;
import com.galtenor.kxqp.task.callback.TaskCallback;
import com.galtenor.kxqp.task.model.RankUserBean;
import com.google.gson.Gson;
import com.mibelor.ggspace.main.R;
import com.zero.support.core.AppContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;

// A rank list page: a failed first load shows the error view; a loaded friends' page (type 0)
// shows its rows with the end-of-list row added after them.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RankTaskListFragmentTest {

    @Before
    public void setUp() {
        // The rank server is this machine, where nothing listens.
        ServerUrls.apiHost = "http://127.0.0.1:9/";
        AppContext.init((Application) RuntimeEnvironment.getApplication(), false);
    }

    @Test
    public void failedLoadShowsErrorAndRowsGetTrailer() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        RankTaskListFragment fragment = new RankTaskListFragment();
        Bundle args = new Bundle();
        args.putInt("type", 0);
        args.putInt("type1", 1);
        fragment.setArguments(args);
        fragment.setUserVisibleHint(true);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        View error = fragment.getView().findViewById(R.id.layout_load_error);
        for (int i = 0; i < 100 && error.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(View.VISIBLE, error.getVisibility());

        Gson gson = new Gson();
        RankUserBean first = gson.fromJson("{\"rank\":1,\"nickname\":\"a\",\"value\":90}", RankUserBean.class);
        RankUserBean second = gson.fromJson("{\"rank\":2,\"nickname\":\"b\",\"value\":80}", RankUserBean.class);
        // Delivered as RankPresenter delivers a page: through the TaskCallback the page is attached as.
        ((TaskCallback) fragment).onSuccess(new ArrayList<>(Arrays.asList(first, second)));
        ShadowLooper.idleMainLooper();

        assertEquals(View.GONE, error.getVisibility());
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.pull_refresh).getVisibility());
        android.widget.ListAdapter rows = ((android.widget.ListView) fragment.getView().findViewById(R.id.list_view)).getAdapter();
        assertEquals(3, rows.getCount());
        assertEquals(3, ((RankUserBean) rows.getItem(2)).getType());
    }
}
