package com.galtenor.kxqp.gs.ui.flow;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.widget.ListView;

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
}
