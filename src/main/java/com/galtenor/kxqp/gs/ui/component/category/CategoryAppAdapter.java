/*
 * Shows the apps of one category in a RecyclerView and binds each item for exposure tracking.
 * CategoryCard pushes data in through setData after a load and passes itself as the click
 * listener. It calls getPosition to turn a tapped app back into its index. The stored category
 * only feeds the tracking label.
 */
package com.galtenor.kxqp.gs.ui.component.category;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mibelor.bytedancebi.viewtracker.ViewTrackerRxBus;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.newappstore.Bean.AppCategory2;
import com.galtenor.kxqp.gs.newappstore.model.StoreLayoutMap.AppModel;
import com.galtenor.kxqp.gs.ui.component.common.ImageLoadHelper;
import com.galtenor.kxqp.gs.util.ListUtil;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontal app list for the selected category. Each item view carries its GaltenorAppInfo as
 * tag, so the shared click listener can tell which app was tapped.
 */
public class CategoryAppAdapter extends RecyclerView.Adapter<CategoryAppAdapter.ViewHolder> {
    private Context context;
    /**
     * Owned copy: setData replaces its contents rather than keeping the caller's list.
     */
    private List<GaltenorAppInfo> appList = new ArrayList<>();

    ViewTrackerRxBus viewTracker;
    private CompositeDisposable disposables;
    private View.OnClickListener clickListener;
    AppCategory2 category;

    public CategoryAppAdapter(Context context, ViewTrackerRxBus viewTracker,
                              CompositeDisposable disposables, View.OnClickListener listener){
        this.context = context;
        this.viewTracker = viewTracker;
        this.disposables = disposables;
        this.clickListener = listener;
    }

    /**
     * A null or empty list clears the adapter. The whole list is rebound, so positions used for
     * tracking restart at 0.
     */
    public void setData(AppCategory2 category, List<GaltenorAppInfo> appList){
        this.appList.clear();
        if(!ListUtil.isEmpty(appList)){
            this.appList.addAll(appList);
        }
        this.category = category;
        notifyDataSetChanged();
    }

    @Override
    public CategoryAppAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.op_recommend_app_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CategoryAppAdapter.ViewHolder holder, int position) {
        View itemView = holder.itemView;
        GaltenorAppInfo item = appList.get(position);
        ImageView image = itemView.findViewById(R.id.op_recomment_item_image);
        ((TextView) itemView.findViewById(R.id.op_recomment_item_title)).setText(item.appName);
        ImageLoadHelper.loadImageWithPlaceholder(context, item.getIconPath(), image, 12);

        // CategoryCard.onClick relies on this tag being an GaltenorAppInfo to route app clicks.
        itemView.setTag(item);
        itemView.setOnClickListener(clickListener);

        // Built on every bind, so the label reflects the category set by the latest setData.
        AppModel trackInfo = buildTrackInfo(item, position);
        BiUploadHelper.getInstance().bindTrackerViewStoreApp(itemView, true, true,
                viewTracker, disposables, trackInfo, 0, "详情页");
    }

    @Override
    public int getItemCount() {
        return appList.size();
    }

    /**
     * Compares with equals through indexOf and returns -1 when the app is no longer in the list,
     * for example after setData replaced it.
     */
    public int getPosition(GaltenorAppInfo galtenorAppInfo) {
        return appList.indexOf(galtenorAppInfo);
    }

    /**
     * fromPageArea is the fixed label with the category name appended directly, with no separator;
     * with no category it stays the fixed label. The position is the zero-based adapter position.
     */
    private AppModel buildTrackInfo(GaltenorAppInfo item, int position) {
        AppModel trackInfo = new AppModel();
        trackInfo.pkg = item.appPackageName;
        trackInfo.datafinder_game_id = item.datafinder_game_id;
        trackInfo.fromPage = "启动页";
        trackInfo.fromPageArea = "启动页_热门分类";
        if(category != null) {
            trackInfo.fromPageArea += category.categoryName;
        }
        trackInfo.fromPageAreaPosition = position;
        return trackInfo;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
