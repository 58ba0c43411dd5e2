/*
 * Stacks two fixed rows: row 0 holds a four-column grid of categories using
 * GameChosenAdapterABTestCL2, and row 1 holds a horizontal list of apps using
 * GameChosenAdapterABTestCL1. Position, view type and section offset are the same number, and
 * getListForType picks each row's data. updateRecommend and updateApps copy in new data and call
 * notifyItemChanged on their row. Each rebind builds the inner adapter once per holder and
 * afterwards only passes it the new list. The item click listener and tracking objects reach the
 * inner adapters only when those are first built.
 */
package com.galtenor.kxqp.gs.adapter;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibelor.bytedancebi.viewtracker.ViewTrackerRxBus;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.appstore.recommend.common.WrapLinearLayoutManager;
import com.galtenor.kxqp.ui.base.adapter.ItemClickListener;
import com.galtenor.kxqp.gs.newappstore.Bean.SelectableBean;
import com.galtenor.kxqp.gs.util.DensityUtil;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.zero.support.recycler.divider.GridItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class GameChosenAdapterABTestCL3 extends RecyclerView.Adapter{

    public GameChosenAdapterABTestCL3(Context context, List<SelectableBean> categoryItems) {
        this.context = context;
        this.recommendItems.clear();
        this.recommendItems.addAll(categoryItems);
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        RecyclerView recyclerView;
        GameChosenAdapterABTestCL2 recommendAdapter;
        GameChosenAdapterABTestCL1 appAdapter;
        View loadingView;
        View container;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            recyclerView = itemView.findViewById(R.id.recycler_view);
            loadingView = itemView.findViewById(R.id.loading);
            container = itemView.findViewById(R.id.container);
        }

        public void bind(Context context, List list, int viewType, final SelectableBean selectedItem, ItemClickListener<SelectableBean> itemClickListener,
                         ViewTrackerRxBus viewTracker, io.reactivex.b.a_2 disposable, boolean exposure) {
            // The work is posted to the inner list, so it runs after the current layout pass and
            // reads the list's contents at that time rather than at bind.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    if(viewType == 0) {
                        if(recommendAdapter == null) {
                            // The span count of four matches the count given to GridItemDecoration
                            // below, along with 12 dp converted to pixels.
                            GridLayoutManager layoutManager = new GridLayoutManager(context, 4);
                            recyclerView.setLayoutManager(layoutManager);
                            // recommendItems is passed in, and the inner adapter copies it into
                            // its own list.
                            recommendAdapter = new GameChosenAdapterABTestCL2(context, list);
                            recommendAdapter.setSelectable(true);
                            recyclerView.setAdapter(recommendAdapter);
                            recommendAdapter.setItemClickListener(itemClickListener);
                            recyclerView.addItemDecoration(new GridItemDecoration(4, DensityUtil.dip2px(context, 12.0F), false));
                            if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.LOLLIPOP){
                                recyclerView.setNestedScrollingEnabled(false);
                            }
                            // A second post waits until the grid has laid out its children.
                            // Clicking the first child runs the click handler for position 0,
                            // which reports events, selects it and calls the item click listener.
                            recyclerView.post(new Runnable() {
                                @Override
                                public void run() {
                                    if(recyclerView.getChildCount() > 0) {
                                        //默认选择第一个
                                        recyclerView.getChildAt(0).performClick();
                                    }
                                }
                            });
                        } else {
                            // Later binds keep the grid and diff the new categories into it.
                            recommendAdapter.updateList(list);
                        }
                    } else {
                        // The first bind of the app row builds the adapter, then shows loading or
                        // the apps already held in the list.
                        if(appAdapter == null) {
                            loadingView.setVisibility(View.VISIBLE);
                            WrapLinearLayoutManager horizontalLayoutManager = new WrapLinearLayoutManager(context, WrapLinearLayoutManager.HORIZONTAL, false);
                            horizontalLayoutManager.setAutoMeasureEnabled(true);
                            recyclerView.setLayoutManager(horizontalLayoutManager);
                            // context must be a FragmentActivity here. The exposure flag,
                            // disposable and tracker are copied in only at this point, so setting
                            // them on this adapter after row 1 first binds doesn't reach the app
                            // list.
                            appAdapter = new GameChosenAdapterABTestCL1((FragmentActivity) context, null);
                            appAdapter.setTrackExposure(exposure);
                            appAdapter.setDisposable(disposable);
                            appAdapter.setViewTracker(viewTracker);
                            appAdapter.setShowDownloadButton(false);
                            recyclerView.setAdapter(appAdapter);
                        }
                        // An empty app list keeps the loading view up and hides the list without
                        // freeing its space.
                        if(list.isEmpty()) {
                            recyclerView.setVisibility(View.INVISIBLE);
                            recyclerView.setEnabled(false);
                            loadingView.setVisibility(View.VISIBLE);
                        } else {
                            loadingView.setVisibility(View.INVISIBLE);
                            if(selectedItem != null) {
                                // The category is set before updateList, so rows rebound by the
                                // diff build bannerArea with it; a null selectedItem keeps the
                                // previous category.
                                appAdapter.setCategory(selectedItem.name);
                            }
                            appAdapter.updateList(list);
                            recyclerView.setVisibility(View.VISIBLE);
                            recyclerView.setEnabled(true);
                        }
                    }
                }
            });
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public MyViewHolder createItemViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(ResourceUtil2.getLayoutId(context, "main_page_game_carefully_chosen_item_cl3"), parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((MyViewHolder) holder, position);
    }

    public void bindViewHolder(MyViewHolder holder, int position) {
        // Both rows get the same selectedItem, listener and tracking values; only the row whose
        // view type uses them reads them.
        holder.bind(context, getListForType(position), getItemViewType(position), selectedItem, itemClickListener, viewTracker, disposable, trackExposure);
    }

    public int getSectionOffset(int section) {
        return section;
    }

    @Override
    public int getItemCount() {
        // There are always two rows regardless of data, and an empty row 1 shows the loading view.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public List getListForType(int type) {
        if(getItemViewType(type) == 0) {
            return recommendItems;
        }
        return appList;
    }

    private SelectableBean selectedItem;

    /**
     * A null app list is ignored and leaves selectedItem unchanged; otherwise row 1 is rebound
     * with the copied apps.
     */
    public void updateApps(List<GaltenorAppInfo> appInfos, SelectableBean selectedItem) {
        if(appInfos != null) {
            this.selectedItem = selectedItem;
            appList.clear();
            appList.addAll(appInfos);
            notifyItemChanged(getSectionOffset(1));
        }
    }

    /**
     * A null list is ignored; otherwise row 0 rebinds, and a grid adapter that already exists
     * diffs the new list in.
     */
    public void updateRecommend(List<SelectableBean> recommendList) {
        if(recommendList != null) {
            recommendItems.clear();
            recommendItems.addAll(recommendList);
            notifyItemChanged(getSectionOffset(0));
        }
    }

    /*********************************数据*************************************/
    Context context;
    List<SelectableBean> recommendItems = new ArrayList<>();
    List<GaltenorAppInfo> appList = new ArrayList<>();

    private ItemClickListener<SelectableBean> itemClickListener;

    /*******************bi****************************/

    private ViewTrackerRxBus viewTracker;

    protected io.reactivex.b.a_2 disposable;

    public void setViewTracker(ViewTrackerRxBus viewTracker) {
        this.viewTracker = viewTracker;
    }

    public void setDisposable(io.reactivex.b.a_2 disposable) {
        this.disposable = disposable;
    }

    public void setTrackExposure(boolean trackExposure) {
        this.trackExposure = trackExposure;
    }

    private boolean trackExposure;

    public void setItemClickListener(ItemClickListener<SelectableBean> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
