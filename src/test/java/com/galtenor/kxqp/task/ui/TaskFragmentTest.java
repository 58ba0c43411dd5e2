package com.galtenor.kxqp.task.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import androidx.fragment.app.FragmentActivity;

import com.galtenor.kxqp.KeyedApplication;
import com.galtenor.kxqp.gs.util.ServerUrls;
import com.galtenor.kxqp.task.helper.TaskDataManager;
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

// The task page: with no task server its strip gives way to the empty message; a task answer
// (as the presenter applies it) fills the sign strip and puts each task in its row by id.
@RunWith(RobolectricTestRunner.class)
@Config(application = KeyedApplication.class)
public class TaskFragmentTest {

    @Before
    public void setUp() {
        // The task server is this machine, where nothing listens.
        ServerUrls.apiHost = "http://127.0.0.1:9/";
        AppContext.init((Application) RuntimeEnvironment.getApplication(), false);
    }

    @Test
    public void taskAnswerFillsSignStripAndRows() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TaskFragment fragment = new TaskFragment();
        fragment.setUserVisibleHint(false);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        View root = fragment.getView();

        View empty = root.findViewById(R.id.tv_empty_msg);
        for (int i = 0; i < 100 && empty.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(View.VISIBLE, empty.getVisibility());

        TaskDataManager.TaskDetail detail = new Gson().fromJson("{\"rank\":\"5\",\"countK\":120,"
                + "\"sign\":{\"state\":0,\"currentDay\":2,\"days\":[{\"rewardK\":1},{\"rewardK\":2},{\"rewardK\":3},"
                + "{\"rewardK\":4},{\"rewardK\":5},{\"rewardK\":6},{\"rewardK\":7}]},"
                + "\"tasks\":[{\"id\":18,\"state\":1,\"rewardK\":10,\"progressText\":\"3\",\"progress\":5},"
                + "{\"id\":19,\"state\":2,\"rewardK\":20}]}", TaskDataManager.TaskDetail.class);
        TaskDataManager.INSTANCE.applyDetail(activity, detail);
        TaskDataManager.INSTANCE.refresh();
        ShadowLooper.idleMainLooper();

        assertEquals(View.INVISIBLE, empty.getVisibility());
        assertEquals(7, ((GridView) root.findViewById(R.id.gridView)).getAdapter().getCount());
        assertTrue(root.findViewById(R.id.btn_sign).isEnabled());
        Button look = root.findViewById(R.id.look_post_btn);
        assertEquals(activity.getString(R.string.task_get_k), look.getText().toString());
        assertTrue(look.isEnabled());
        assertFalse(root.findViewById(R.id.publish_post_btn).isEnabled());
        assertEquals("LV.5", ((android.widget.TextView) root.findViewById(R.id.me_rank_tv)).getText().toString());
    }
}
