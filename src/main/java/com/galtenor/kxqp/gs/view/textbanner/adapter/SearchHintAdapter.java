/*
 * Feeds hot-search labels into a text banner. createView inflates the given layout for each slot.
 * bindView casts that view to a TextView, shows the label's name, and registers the view with
 * ViewTrackerUtil for tracking. The rx bus, disposable set and exposure flag are read only at bind
 * time, so a setter affects only views bound after it is called.
 */
package com.galtenor.kxqp.gs.view.textbanner.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mibelor.bytedancebi.bean.BiEventContent;
import com.mibelor.bytedancebi.viewtracker.ViewTrackerRxBus;
import com.mibelor.bytedancebi.viewtracker.ViewTrackerUtil;
import com.galtenor.kxqp.gs.ui.search.HotLabel;

import io.reactivex.disposables.CompositeDisposable;

import java.util.List;

public class SearchHintAdapter extends BaseTextBannerAdapter<HotLabel> {
    private int layoutRes;
    private ViewTrackerRxBus rxBus;
    protected CompositeDisposable disposables;
    /**
     * Defaults to false until setTrackExposure is called.
     */
    protected boolean trackExposure;

    public SearchHintAdapter(Context context, int layoutRes, List<HotLabel> datas) {
        super(context, datas);
        this.layoutRes = layoutRes;
    }

    @Override
    public View createView(ViewGroup parent) {
        return inflater.inflate(layoutRes, parent, false);
    }

    @Override
    public void bindView(View bindView, int position) {
        // The layout's root view must be a TextView, or this cast throws.
        TextView textView = (TextView) bindView;
        HotLabel label = items.get(position);
        textView.setText(label.name);
        // Every position gets the same page, content type and function labels, so tracked views
        // differ only by the view itself.
        BiEventContent content = new BiEventContent();
        content.current_page = "启动页";
        content.content_type = "功能入口";
        content.function_name = "类似国内游戏搜索框功能提示";
        ViewTrackerUtil.getInstance().bindData(bindView, content, true, trackExposure, rxBus, disposables, 0, true, 0);
    }

    public void setRxBus(ViewTrackerRxBus rxBus) {
        this.rxBus = rxBus;
    }

    public void setDisposables(CompositeDisposable disposables) {
        this.disposables = disposables;
    }

    public void setTrackExposure(boolean trackExposure) {
        this.trackExposure = trackExposure;
    }
}
