package com.galtenor.kxqp.gs.appstore.recommend.base;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.widget.RadioButton;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galtenor.kxqp.gs.diamond.bean.PayWayItem;
import com.galtenor.kxqp.gs.diamond.recharge.PayWayAdapter;
import com.mibelor.ggspace.main.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// A single-choice list as the diamond recharge page's pay ways use it (PayWayAdapter).
@Config(application = android.app.Application.class)
@RunWith(RobolectricTestRunner.class)
public class CommonSingleCheckedBaseAdapterTest {

    // Two quick taps, the second before the list is drawn again: only the second row stays checked, and it is the
    // adapter's checked item.
    @Test
    public void twoQuickTapsLeaveOnlyTheSecondRowChecked() {
        Application app = RuntimeEnvironment.getApplication();
        List<PayWayItem> ways = List.of(new PayWayItem(1, "Alipay"), new PayWayItem(2, "WeChat"),
                new PayWayItem(11, "Card"));
        PayWayAdapter adapter = new PayWayAdapter(app, ways);
        RecyclerView list = new RecyclerView(app);
        list.setLayoutManager(new LinearLayoutManager(app));
        list.setAdapter(adapter);
        layOut(list);

        list.getChildAt(0).performClick();
        list.getChildAt(1).performClick();
        layOut(list);

        for (int i = 0; i < 3; i++) {
            RadioButton radio = list.getChildAt(i).findViewById(R.id.pay_way_radio);
            assertEquals("row " + i, i == 1, radio.isChecked());
        }
        assertEquals("WeChat", adapter.getCheckedItem().getName());
    }

    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }
}
