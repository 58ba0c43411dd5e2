/*
 * Shows a fixed flow description screen: it sets the title and, when back is tapped, reports the
 * click to the tracker and then closes.
 */
package com.galtenor.kxqp.gs.ui.flow;

import android.view.View;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.galtenor.kxqp.gs.ui.make_money.DeepBaseActivity;
import com.galtenor.kxqp.gs.util.ResourceUtil2;

/**
 * 流量描述
 */
public class FlowDescActivity extends DeepBaseActivity {
    @Override
    protected void initId() {
        TextView textView = findViewById(ResourceUtil2.getId(mContext, "tv_title"));
        findViewById(ResourceUtil2.getId(mContext, "back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                finish();
            }
        });
        textView.setText(ResourceUtil2.getString(mContext, "flow_desc"));
    }

    @Override
    public String getLayoutName() {
        return "activity_flow_description";
    }

    @Override
    public void onClick(int id) {

    }

}
