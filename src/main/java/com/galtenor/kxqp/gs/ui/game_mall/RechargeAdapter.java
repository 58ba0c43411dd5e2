/*
 * Binds recharge entries to a fixed item layout, showing each entry's title and a Glide-loaded
 * icon whose square size is derived from the screen width. Each bind reports an exposure through
 * BiUploadHelper, using the tracker, flag and disposable set through the setters, so these should
 * be set before items are bound. A click opens the entry's url in CommonWebViewActivity and
 * reports the click with the same label string used for exposure.
 */
package com.galtenor.kxqp.gs.ui.game_mall;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mibelor.bytedancebi.viewtracker.ViewTrackerRxBus;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.bitmap.model.Entrance;
import com.galtenor.kxqp.gs.appstore.common.ViewHolder;
import com.galtenor.kxqp.gs.base.BaseRecyclerAdapter;
import com.galtenor.kxqp.ui.base.adapter.ItemClickListener;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.ui.game_mall.items.RechargeItem;
import com.galtenor.kxqp.gs.ui.question.CommonWebViewActivity;
import com.galtenor.kxqp.gs.util.DensityUtil;

import io.reactivex.disposables.CompositeDisposable;

import java.util.List;

public class RechargeAdapter extends BaseRecyclerAdapter<RechargeItem> {
    /**
     * Passed straight to reportExposure on every bind; false until setTrackEnabled is called, and
     * viewTracker and compositeDisposable stay null until their setters run.
     */
    protected boolean trackEnabled;
    protected CompositeDisposable compositeDisposable;
    private ViewTrackerRxBus viewTracker;

    public RechargeAdapter(Context context, List<RechargeItem> dataList) {
        super(context, dataList);
    }

    @Override
    protected void bindItem(ViewHolder holder, int position) {
        RechargeItem item = getItem(position);
        // Gives the item its list and index before the exposure report below reads the item.
        item.setPosition(dataList, position);
        BiUploadHelper.getInstance().reportExposure(holder.itemView, true, trackEnabled, viewTracker, compositeDisposable, item, 0, "\u7f51\u9875\u94fe\u63a5");

        TextView gameName = (TextView) holder.findView(R.id.recharge_game_name);
        gameName.setText(item.title);
        ImageView gameIcon = (ImageView) holder.findView(R.id.recharge_game_icon);
        Glide.with(context).load(item.icon).into(gameIcon);

        // The cast requires the icon's parent in recharge_game_item to be a LinearLayout; any
        // other parent type throws ClassCastException here.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) gameIcon.getLayoutParams();
        // Four icons share the width: the four 24dp terms match the 12dp left and right margins
        // set on each icon, plus another 24dp. With 1080px width and 24dp converting to 72px,
        // (1080 - 72 - 288) / 4 = 180px per side.
        int size = (context.getResources().getDisplayMetrics().widthPixels
                - DensityUtil.dp2px(context, 24.0F) - DensityUtil.dp2px(context, 24.0F) * 4) / 4;
        params.height = size;
        params.width = size;
        int space = DensityUtil.dp2px(context, 12.0F);
        params.setMargins(space, space, space, space);
        gameIcon.setLayoutParams(params);
        // Re-sets the adapter-level click listener on every bind; the same final instance is
        // passed each time.
        setOnItemClickListener(itemClickListener);
    }

    private final ItemClickListener<RechargeItem> itemClickListener = new ItemClickListener<RechargeItem>() {

        @Override
        public void onItemClick(View v, RechargeItem item, int position) {
            // The web page is started before the click report is built, using the item's url.
            CommonWebViewActivity.startActivity(context, item.url);
            String type = item.type;
            String category = item.category;
            String source = item.source;
            // The click report carries only the url and title in an Entrance, alongside the item's
            // type, category and source.
            Entrance entrance = new Entrance();
            entrance.url = item.url;
            entrance.title = item.title;
            BiUploadHelper.getInstance().reportClick(type, position, category, source, entrance, "\u7f51\u9875\u94fe\u63a5");
        }
    };
    @Override
    protected int getLayoutType(int viewType, ViewGroup parent) {
        return R.layout.recharge_game_item;
    }

    public void setViewTracker(ViewTrackerRxBus tracker) {
        this.viewTracker = tracker;
    }

    public void setTrackEnabled(boolean trackEnabled) {
        this.trackEnabled = trackEnabled;
    }

    public void setCompositeDisposable(CompositeDisposable disposable) {
        this.compositeDisposable = disposable;
    }
}
