/*
 * Error card whose button asks the container engine to refresh; the card itself is the click
 * listener and is attached again on each bind.
 */
package com.galtenor.kxqp.gs.ui.container.card;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;

public class ErrorRefreshCard extends BaseCardFragment implements View.OnClickListener {
    @Override
    public View createView(ViewGroup parent, LayoutInflater inflater) {
        return inflater.inflate(R.layout.op_container_error_refresh, parent, false);
    }

    @Override
    public void bindView(View view, JSONObject data, int position) {
        View refresh = view.findViewById(R.id.op_container_error_refresh_btn);
        refresh.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The click is recorded with Tracker before the id is checked.
        Tracker.onClick(v);
        if (v.getId() == R.id.op_container_error_refresh_btn) {
            onRefresh(v);
        }
    }

    private void onRefresh(View view) {
        // Without an engine set through setEngine, the tap does nothing.
        if (engine != null) {
            engine.refresh();
        }
    }

    @Override
    public String getType() {
        return "error-refresh";
    }
}
