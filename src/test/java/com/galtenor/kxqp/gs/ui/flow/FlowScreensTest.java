package com.galtenor.kxqp.gs.ui.flow;

import static org.junit.Assert.assertEquals;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.galtenor.kxqp.gs.bean.FlowBean;
import com.galtenor.kxqp.gs.ui.ipc.FlowConfigHelper;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.zero.support.core.AppContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@Config(application = Application.class)
@RunWith(RobolectricTestRunner.class)
public class FlowScreensTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppContext.init(app, false);
    }

    @After
    public void tearDown() {
        FlowConfigHelper.INSTANCE.flowList = null;
        FlowConfigHelper.INSTANCE.flowRecords = null;
        FlowConfigHelper.INSTANCE.useRecords.clear();
    }

    @Test
    public void overdueFlowListDropsThePackagesAlreadyUsedUp() {
        // 250 bytes used of packages of 100, 200 and 300: only the first is used up.
        FlowConfigHelper.INSTANCE.saveFlow(app, "markTotalUseFlow", "250");
        List<FlowBean> flows = new ArrayList<>(Arrays.asList(
                new FlowBean(100, "a", 0), new FlowBean(200, "b", 0), new FlowBean(300, "c", 0)));
        FlowConfigHelper.INSTANCE.flowList = flows;

        OverdueFlowActivity activity = Robolectric.buildActivity(OverdueFlowActivity.class).setup().get();
        ListView list = activity.findViewById(ResourceUtil2.getId(activity, "list_view"));

        assertEquals(2, list.getAdapter().getCount());
        assertEquals(200, ((FlowBean) list.getAdapter().getItem(0)).getFlow());
    }

    @Test
    public void recordPageListsTheRecordsOfItsFlowType() {
        FlowConfigHelper.INSTANCE.flowRecords = new ArrayList<>(Arrays.asList(
                new FlowBean("2026-12-01 24:00", 100), new FlowBean("2026-12-02 24:00", 200),
                new FlowBean(300, "fast", 0, 2)));

        FlowRecordActivity activity = Robolectric.buildActivity(FlowRecordActivity.class).setup().get();
        ListAdapter rows = awaitRows(activity, 1);

        assertEquals(2, rows.getCount());
        assertEquals(100, ((FlowBean) rows.getItem(0)).getFlow());
    }

    @Test
    public void useUpPageTotalsTheFlowChargedToday() {
        // Two charges of common flow today (3 MB and 1 MB) and one of fast flow.
        FlowConfigHelper.INSTANCE.addUseRecord("com.game.a", 3 * 1024 * 1024, 1);
        FlowConfigHelper.INSTANCE.addUseRecord("com.game.b", 1024 * 1024, 1);
        FlowConfigHelper.INSTANCE.addUseRecord("com.game.c", 5 * 1024 * 1024, 2);

        FlowUseUpActivity activity = Robolectric.buildActivity(FlowUseUpActivity.class).setup().get();
        ListAdapter rows = awaitRows(activity, 1);

        assertEquals(2, rows.getCount());
        TextView total = pageOf(activity, 1).getView().findViewById(ResourceUtil2.getId(activity, "tv_statistics_flow"));
        assertEquals("4.00Mb", total.getText().toString());
    }

    @Test
    public void analysisPageSumsTheFlowPerGameLargestFirst() {
        FlowConfigHelper.INSTANCE.addUseRecord("com.game.a", 100, 1);
        FlowConfigHelper.INSTANCE.addUseRecord("com.game.b", 500, 1);
        FlowConfigHelper.INSTANCE.addUseRecord("com.game.a", 600, 1);

        FlowAnalysisActivity activity = Robolectric.buildActivity(FlowAnalysisActivity.class).setup().get();
        ListAdapter rows = awaitRows(activity, 1);

        assertEquals(2, rows.getCount());
        assertEquals("com.game.a", ((FlowBean) rows.getItem(0)).getTitle());
        assertEquals(700, ((FlowBean) rows.getItem(0)).getFlow());
    }

    @Test
    public void analysisPageReloadShowsTheRangeFromItsFirstRow() throws Exception {
        FlowConfigHelper.INSTANCE.addUseRecord("com.game.a", 100, 1);
        FlowConfigHelper.INSTANCE.addUseRecord("com.game.b", 500, 1);

        FlowAnalysisActivity activity = Robolectric.buildActivity(FlowAnalysisActivity.class).setup().get();
        ListAdapter first = awaitRows(activity, 1);
        ((FlowAnalysisFragment) pageOf(activity, 1)).reloadData();
        ListView list = pageOf(activity, 1).getView().findViewById(ResourceUtil2.getId(activity, "list_view"));
        ListAdapter rows = first;
        for (long end = System.currentTimeMillis() + 5000; rows == first && first.getCount() == 2
                && System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        }

        assertEquals(2, rows.getCount());
        assertEquals("com.game.b", ((FlowBean) rows.getItem(0)).getTitle());
    }

    /** The page fragment of that flow type (its "type" argument). */
    private static Fragment pageOf(FragmentActivity activity, int type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.getArguments() != null && fragment.getArguments().getInt("type") == type) {
                return fragment;
            }
        }
        return null;
    }

    /** Waits for the page's list to get its rows (the presenters answer on a pool thread). */
    private static ListAdapter awaitRows(FragmentActivity activity, int type) {
        Fragment page = pageOf(activity, type);
        assertNotNull(page);
        ListView list = page.getView().findViewById(ResourceUtil2.getId(activity, "list_view"));
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            ListAdapter adapter = list.getAdapter();
            if (adapter instanceof HeaderViewListAdapter
                    && ((HeaderViewListAdapter) adapter).getWrappedAdapter() != null) {
                return ((HeaderViewListAdapter) adapter).getWrappedAdapter();
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                break;
            }
        }
        throw new AssertionError("no rows");
    }
}
