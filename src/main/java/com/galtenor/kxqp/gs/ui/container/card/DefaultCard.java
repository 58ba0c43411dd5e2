/*
 * Load-more footer card whose type matches the "load-more" name that BannerCard2 asks the engine
 * for; bindView switches the footer between a loading state and a finished state.
 */
package com.galtenor.kxqp.gs.ui.container.card;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.ui.container.refresh.CustomProgressBar;

public class DefaultCard extends BaseCardFragment {
    @Override
    public View createView(ViewGroup parent, LayoutInflater inflater) {
        return inflater.inflate(R.layout.op_container_footer_loadmore, parent, false);
    }

    @Override
    public void bindView(View view, JSONObject cardData, int position) {
        CustomProgressBar progressBar = view.findViewById(R.id.load_more_progress_bar);
        TextView loadMoreHint = view.findViewById(R.id.load_more_title);
        // A missing hasMore key reads as false, so the footer then hides the spinner and shows the
        // "no more" hint; true shows the spinner with the loading hint.
        boolean hasMore = cardData.getBooleanValue("hasMore");
        // 设置底部显示加载进度条
        if (hasMore) {
            progressBar.setVisibility(View.VISIBLE);
            loadMoreHint.setText("正在加载中");
        } else {
            progressBar.setVisibility(View.GONE);
            loadMoreHint.setText("没有更多了");
        }
    }

    @Override
    public String getType() {
        return "load-more";
    }
}
