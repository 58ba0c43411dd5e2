/*
 * Shows the flow packages that are still valid, after pruning those already consumed by total
 * usage; when none remain it shows an empty message instead of the list. Pruning removes entries
 * from the shared list held by FlowConfigHelper, so other readers of that list see it pruned too.
 */
package com.galtenor.kxqp.gs.ui.flow;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galtenor.kxqp.gs.adapter.FlowListAdapter;
import com.galtenor.kxqp.gs.bean.FlowBean;
import com.galtenor.kxqp.gs.ui.ipc.FlowConfigHelper;
import com.galtenor.kxqp.gs.ui.make_money.DeepBaseActivity;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.gs.util.ResourceUtil2;

import java.util.List;
import java.util.ListIterator;

/** 过期流量界面 */
public class OverdueFlowActivity extends DeepBaseActivity{

    private View emptyView;
    private ListView listView;

    @Override
    protected void initId() {
        View back = findViewByName("back");
        TextView title = (TextView) findViewByName("tv_title");
        title.setText(ResourceUtil2.getString(mContext, "overdue_flow_title"));
        listView = (ListView) findViewByName("list_view");
        listView.setDivider(null);
        emptyView = findViewByName("empty_view");

        TextView emptyMsg = (TextView) findViewByName("tv_empty_msg");
        emptyMsg.setText(ResourceUtil2.getString(mContext, "overdue_flow_empty_text"));


        back.setOnClickListener(this);

        // Must run after listView and emptyView are assigned above, because showFlowList toggles
        // both.
        showFlowList();
    }

    private void showFlowList() {
        // This is the shared list itself, and removeOverdueFlow deletes from it in place through
        // its iterator.
        List<FlowBean> flowList = FlowConfigHelper.INSTANCE.flowList;
        removeOverdueFlow(flowList);
        if(flowList == null || flowList.size() < 1){
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }else {
            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            FlowListAdapter adapter = new FlowListAdapter(mContext, flowList);
            listView.setAdapter(adapter);
        }
    }

    /** 移除已失效流量 */
    private void removeOverdueFlow(List<FlowBean> flowList){
        if(flowList == null || flowList.size() < 1){
            return;
        }
        // Packages are treated as consumed in list order. An entry is dropped once total usage
        // covers the running sum up to and including it, or when its own flow is 0. Example:
        // entries 100, 200, 300 with 250 used give sums 100 (removed), 300 (kept), 600 (kept).
        long totalUseFlow = FlowConfigHelper.INSTANCE.getFlow("markTotalUseFlow");
        ListIterator<FlowBean> iterator= flowList.listIterator();
        long lastTotalFlow = 0;
        while(iterator.hasNext()){
            FlowBean flowBean = iterator.next();
            lastTotalFlow += flowBean.getFlow();
            LogUtil.d(TAG, "lastTotalFlow:" + lastTotalFlow + " totalUseFlow" + totalUseFlow);
            if(totalUseFlow >= lastTotalFlow || flowBean.getFlow() == 0){
                iterator.remove();
            }
        }
    }

    @Override
    public void onClick(int id) {
        // Only id 0 closes the screen.
        if(id == 0){
            finish();
        }
    }

    @Override
    public String getLayoutName() {
        return "activity_overdue_flow";
    }
}
