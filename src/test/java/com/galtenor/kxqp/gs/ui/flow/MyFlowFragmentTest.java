package com.galtenor.kxqp.gs.ui.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.galtenor.kxqp.KeyedApplication;
import com.galtenor.kxqp.LocalServer;
import com.galtenor.kxqp.gs.ui.ipc.FlowConfigHelper;
import com.galtenor.kxqp.gs.util.ServerUrls;
import com.galtenor.kxqp.gs.util.VipUtil;
import com.mibelor.ggspace.main.R;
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

// The old "my flow" page with no flow server answer leaves its sign strip for the empty message;
// a flow config then fills the strip, the flow figures and the reward rows.
@RunWith(RobolectricTestRunner.class)
@Config(application = KeyedApplication.class)
public class MyFlowFragmentTest {
    @Rule
    public final LocalServer server = new LocalServer();

    @Before
    public void setUp() throws Exception {
        AppContext.init((Application) RuntimeEnvironment.getApplication(), false);
        server.answer("/flow/info", VipUtil.encryptInfo("{\"code\":0,\"msg\":\"no flow\"}"));
        ServerUrls.apiHost = server.url();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void flowConfigFillsSignStripAndFigures() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MyFlowFragment fragment = new MyFlowFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        View root = fragment.getView();

        View empty = root.findViewById(R.id.tv_empty_msg);
        await(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, empty.getVisibility());

        FlowConfigHelper helper = FlowConfigHelper.INSTANCE;
        FlowConfigHelper.SignInfo sign = new FlowConfigHelper.SignInfo();
        sign.state = 1;
        sign.signIndex = 2;
        for (int i = 0; i < 7; i++) {
            sign.signDays.put(i, (i + 1) * 1048576L);
        }
        helper.signInfo = sign;
        FlowConfigHelper.FlowItem install = new FlowConfigHelper.FlowItem();
        install.state = 1;
        install.total = 3;
        helper.installItem = install;
        helper.entireFlow = 209715200L;
        helper.saveFlow(activity, "markTotalCommonFlow", "3221225472", "markTotalUseFlow", "0");
        helper.initialized = true;
        helper.notifyObservers(helper);
        ShadowLooper.idleMainLooper();

        assertEquals(View.INVISIBLE, empty.getVisibility());
        assertEquals(7, ((GridView) root.findViewById(R.id.gridView)).getAdapter().getCount());
        assertTrue(root.findViewById(R.id.btn_sign).isEnabled());
        assertEquals("3", ((TextView) root.findViewById(R.id.tv_flow)).getText().toString());
        assertEquals("GB", ((TextView) root.findViewById(R.id.tv_flow_unit)).getText().toString());
        assertEquals("200.0", ((TextView) root.findViewById(R.id.tv_entire_flow)).getText().toString());
        assertEquals(activity.getString(R.string.unclaimed) + "3/3",
                ((TextView) root.findViewById(R.id.tv_install_count)).getText().toString());
    }
}
