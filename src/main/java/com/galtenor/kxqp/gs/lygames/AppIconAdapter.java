/*
 * RecyclerView adapter that shows a list of hot packages as name-and-icon items, each sized to an
 * equal share of the screen width. setData copies the given list into the adapter's own list, and
 * the item count, holder width and binding all read that copy.
 */
package com.galtenor.kxqp.gs.lygames;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mibelor.glide.ImageLoader;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.ui.combine_recomend.model.CombineRecommendBean;
import com.galtenor.kxqp.gs.util.DensityUtil;
import com.tencent.qcloud.tuicore.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class AppIconAdapter extends RecyclerView.Adapter {
    private Context context = null;
    private int horizontalMargin = 0;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createIconHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindIconHolder((AppIconHolder) holder, position);
    }

    /**
     * horizontalMargin is in dp and is subtracted from the screen width before the width is split
     * among the items.
     */
    public AppIconAdapter(Context context, int horizontalMargin) {
        this.context = context;
        this.horizontalMargin = horizontalMargin;
    }

    private List<CombineRecommendBean.HotPkgBean> hotPkgList = new ArrayList<>();
    /**
     * Clears and refills the adapter's own list, so later changes to the caller's list do not
     * reach the adapter; the caller sets data before attaching the adapter.
     */
    public void setData(List<CombineRecommendBean.HotPkgBean> hotPkgBeans) {
        hotPkgList.clear();
        AppIconAdapter adapter = this;
        List<CombineRecommendBean.HotPkgBean> list = hotPkgBeans;
        adapter.hotPkgList.addAll(list);
        Log.d(TAG, "setAppBeanList: " + list.size());
    }

    public AppIconHolder createIconHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_app_list, parent, false);
        // Each icon gets an equal share of the screen width minus the margin
        int width = (ScreenUtil.getScreenWidth(context) - DensityUtil.toPx(context, horizontalMargin)) / hotPkgList.size();
        // Height is fixed at 80 dp; with a 1080-pixel screen, zero margin and four packages the
        // width above is 270 pixels each. The list is non-empty here, because holders are only
        // created for existing items.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, DensityUtil.toPx(context, 80.0F));
        layoutParams.width = width;
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        v.setLayoutParams(layoutParams);
        AppIconHolder holder = new AppIconHolder(v);
        Log.d(TAG, "onCreateViewHolder: " + v + ", " + holder);
        return holder;
    }

    private static final String TAG = "AppIconAdapter";
    /**
     * Fills the holder with the name and icon of the package at that position in the copied list.
     */
    public void bindIconHolder(AppIconHolder holder, int position) {
        CombineRecommendBean.HotPkgBean bean = hotPkgList.get(position);
        Log.d(TAG, "onBindViewHolder: " + bean);
        holder.nameView.setText(bean.name);
        ImageLoader.with(context)
                .asBitmap()
                .load(5)
                .load(bean.icon)
                .into(holder.iconView);
    }

    @Override
    public int getItemCount() {
        Log.d(TAG, "getItemCount: " + hotPkgList.size());
        return hotPkgList.size();
    }
}
