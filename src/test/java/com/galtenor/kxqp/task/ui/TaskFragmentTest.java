package com.galtenor.kxqp.task.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.galtenor.kxqp.KeyedApplication;
import com.galtenor.kxqp.LocalServer;
import com.galtenor.kxqp.gs.util.ServerUrls;
import com.galtenor.kxqp.gs.util.VipUtil;
import com.galtenor.kxqp.task.helper.TaskDataManager;
import com.galtenor.kxqp.task.module.kdetail.KRecordActivity;
import com.google.gson.Gson;
import com.mibelor.ggspace.main.R;
import com.quick.sdk.passport.PassportManager;
import com.zero.support.core.AppContext;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

// The task page against a task server on this machine (whose answers the app can't read: their key
// is hidden): with no task data its strip gives way to the empty message; a task answer fills the
// sign strip and puts each task in its row by id; a claim is sent to the server with the task's
// id and, unanswered, leaves the row claimable. The K record screen asks the server for its rows.
@RunWith(RobolectricTestRunner.class)
@Config(application = KeyedApplication.class)
public class TaskFragmentTest {
    @Rule
    public final LocalServer server = new LocalServer();

    @Before
    public void setUp() throws Exception {
        AppContext.init((Application) RuntimeEnvironment.getApplication(), false);
        answer("/task/info", "{\"code\":0,\"msg\":\"no tasks\"}");
        answer("/task/claim", "{\"code\":1,\"data\":{\"countK\":130,\"tasks\":[{\"id\":18,\"state\":2,\"rewardK\":10}]}}");
        answer("/task/krecord/list", "{\"code\":1,\"data\":[{\"title\":\"Sign in\",\"price\":\"+5\",\"time\":\"12-15\"}]}");
        ServerUrls.apiHost = server.url();
    }

    private void answer(String path, String json) {
        server.answer(path, VipUtil.encryptInfo(json));
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void taskAnswerFillsRowsAndClaimIsSent() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TaskFragment fragment = new TaskFragment();
        fragment.setUserVisibleHint(false);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        View root = fragment.getView();

        View empty = root.findViewById(R.id.tv_empty_msg);
        await(() -> empty.getVisibility() == View.VISIBLE);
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
        assertFalse(root.findViewById(R.id.publish_post_btn).isEnabled());
        assertEquals("LV.5", ((TextView) root.findViewById(R.id.me_rank_tv)).getText().toString());

        look.performClick();
        await(() -> !server.requests("/task/claim").isEmpty());
        ShadowLooper.idleMainLooper();
        assertTrue(server.requests("/task/claim").stream().anyMatch(r -> r.contains("\"taskId\":18")));
        assertTrue(look.isEnabled());
        assertEquals(1, TaskDataManager.INSTANCE.viewPost.state);
    }

    @Test
    public void logoutBeforeTheViewsExistDoesNotCrash() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TaskFragment fragment = new TaskFragment();
        // created (receivers registered in onCreate), its views not built yet
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment)
                .setMaxLifecycle(fragment, androidx.lifecycle.Lifecycle.State.CREATED).commitNow();
        activity.sendBroadcast(new android.content.Intent(activity.getPackageName() + ".user_login_out"));
        ShadowLooper.idleMainLooper();
        assertEquals(null, fragment.getView());
    }

    @Test
    public void kRecordScreenAsksTheServerForItsRows() throws Exception {
        // a returning user: the record request carries the user's token
        PassportManager.login(1L, "tests-token", 1L);
        KRecordActivity activity = Robolectric.buildActivity(KRecordActivity.class).setup().get();
        await(() -> !server.requests("/task/krecord/list").isEmpty());
        assertTrue(!server.requests("/task/krecord/list").isEmpty());
        assertEquals(activity.getString(R.string.task_k_record),
                ((TextView) activity.findViewById(R.id.tv_record_title)).getText().toString());
    }
}
