/*
 * Adapts a list of store rows to a multi-type RecyclerView. Each row is either an auto-playing
 * banner or a horizontal "snapshot" strip of apps. View types are layout resource ids: getItemType
 * reads the row's viewType, and bindItem branches by comparing the holder's type with layout ids.
 * A banner row is configured only on its first bind and merely resumes on later binds; it is
 * released whenever its holder detaches from the window. Each snapshot row builds a nested
 * horizontal list backed by a SnapshotController that pages in more apps, and all nested lists
 * draw from one shared view pool.
 */
package com.galtenor.kxqp.gs.ui.astore;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bytedance.applog.tracker.Tracker;
import com.galtenor.kxqp.gs.appstore.common.ViewHolder;
import com.galtenor.kxqp.gs.appstore.recommend.common.WrapLinearLayoutManager;
import com.galtenor.kxqp.gs.appstore.recommend.ui.AppListDetailActivity;
import com.galtenor.kxqp.gs.base.BaseMultiRecyclerAdapter;
import com.galtenor.kxqp.gs.image.BannerImageLoader;
import com.galtenor.kxqp.gs.callback3.ItemResolver;
import com.galtenor.kxqp.gs.util.DensityUtil;
import com.galtenor.kxqp.gs.util.ListUtil;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.game.collection.widgets.zmbanner.CollectionBanner;
import com.galtenor.game.collection.widgets.zmbanner.BannerModel;
import com.galtenor.kxqp.gs.view.zmbanner.BannerClickListener;
import com.galtenor.kxqp.gs.util.NumberUtil;

import java.util.ArrayList;
import java.util.List;

public class AbroadStoreAdapter extends BaseMultiRecyclerAdapter<StoreModels.StoreItem> {
    /**
     * One pool is shared by every nested horizontal RecyclerView, so item views can be reused
     * across rows instead of each row keeping its own.
     */
    private RecyclerView.RecycledViewPool sharedViewPool;

    public AbroadStoreAdapter(Context context, List<StoreModels.StoreItem> list) {
        super(context, list, new ViewTypeProvider());
        sharedViewPool = new RecyclerView.RecycledViewPool();
    }

    @Override
    protected int getItemType(int position) {
        // The row's viewType is used directly as the recycler view type, and bindItem expects it
        // to equal a layout resource id.
        return getItem(position).viewType;
    }

    @Override
    protected int getLoadMoreLayoutId() {
        return ResourceUtil2.getLayoutId(context, "item_store_load_more");
    }

    @Override
    protected void bindItem(ViewHolder holder, int position) {
        int viewType = holder.getItemViewType();
        StoreModels.StoreItem item = getItem(position);
        // Rows match by layout id, so a row's viewType must be the id of the layout it inflates,
        // such as item_store_banner.
        if (viewType == ResourceUtil2.getLayoutId(context, "item_store_banner")) {
            final CollectionBanner banner = (CollectionBanner) holder.findView(ResourceUtil2.getId(context, "banner"));
            banner.init(context);
            if (banner != null && !ListUtil.isEmpty(item.items)) {
                // Setup runs only while the banner holds no items yet. A rebound holder whose
                // banner already has data only resumes autoplay, so listeners are not stacked and
                // playback is not restarted.
                if (ListUtil.isEmpty(banner.getRealItemList())) {
                    final List<StoreModels.StoreBanner> bannerItems = item.items;
                    banner.getIndicatorLayout().setPadding(0, 0, 0, DensityUtil.dip2px(context, 41f));
                    banner.setOnBannerClickListener(new BannerClickListener() {
                        @Override
                        public void onBannerClick(int position1) {
                            // The clicked position indexes the banner's own item list, which is
                            // checked for emptiness first; the version comes from the enclosing
                            // row item.
                            List<BannerModel.BannerItem> itemList = banner.getItemList();
                            if (ListUtil.isEmpty(itemList)) {
                                return;
                            }
                            BannerModel.BannerItem clickedItem = itemList.get(position1);
                            Intent intent = new Intent(context, AppListDetailActivity.class);
                            intent.putExtra("id", NumberUtil.toInt(clickedItem.id));
                            intent.putExtra("version", NumberUtil.toInt(item.version));
                            context.startActivity(intent);
                        }
                    });
                    // Maps each StoreBanner into the BannerItem type that CollectionBanner
                    // consumes, one entry per source item.
                    List<BannerModel.BannerItem> realItemList = new ArrayList<>();
                    StoreModels.StoreBannerMapper storeBannerMapper = new StoreModels.StoreBannerMapper();
                    for (StoreModels.StoreBanner bannerItem : bannerItems) {
                        realItemList.add(storeBannerMapper.map(bannerItem));
                    }
                    // The page-change listener gets its own copy for title lookups, apart from the
                    // list handed to setData.
                    List<BannerModel.BannerItem> sourceList = new ArrayList<>();
                    sourceList.addAll(realItemList);
                    // get(0) is in range because item.items was checked non-empty and each entry
                    // was mapped. The first banner's name becomes the initial title, and
                    // OnBannerChangeListener updates it on each page change.
                    holder.setText(ResourceUtil2.getId(context, "tv_banner_title"), realItemList.get(0).name);
                    banner.setData(realItemList)
                            .setIndicatorSelectedRes(ResourceUtil2.getDrawableId(context, "indicator_white_radius"))
                            .setIndicatorUnselectedRes(ResourceUtil2.getDrawableId(context, "indicator_black_radius"))
                            .setIndicatorWidth(DensityUtil.dip2px(context, 5f))
                            .setIndicatorHeight(DensityUtil.dip2px(context, 5f))
                            .setIndicatorMargin(DensityUtil.dip2px(context, 5f))
                            .setScale(0.3f)
                            .setOnPageChangeListener(new OnBannerChangeListener(sourceList, (TextView) holder.findView(ResourceUtil2.getId(context, "tv_banner_title"))))
                            .setImageLoader(new BannerImageLoader()).start();
                } else {
                    banner.resumePlay();
                }
            }
        } else if (viewType == ResourceUtil2.getLayoutId(context, "item_store_snapshot")
                || viewType == ResourceUtil2.getLayoutId(context, "item_store_collection_snapshot")) {
            RecyclerView recyclerView = (RecyclerView) holder.findView(ResourceUtil2.getId(context, "recycler_view"));
            // Set again on each bind, so a recycled holder's "more" button opens the detail page
            // for the row it currently shows, with that row's type, title, id and version.
            holder.setOnClickListener(ResourceUtil2.getId(context, "tv_more"), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);
                    Intent intent = new Intent(context, AppListDetailActivity.class);
                    intent.putExtra("type", item.type);
                    intent.putExtra("title", item.title);
                    intent.putExtra("id", NumberUtil.toInt(item.id));
                    intent.putExtra("version", NumberUtil.toInt(item.version));
                    context.startActivity(intent);
                }
            });
            if (viewType == ResourceUtil2.getLayoutId(context, "item_store_collection_snapshot")) {
                // 4 is View.INVISIBLE: collection snapshots hide "more" but keep its space in the
                // layout.
                holder.setVisibility(ResourceUtil2.getId(context, "tv_more"), 4);
            }
            holder.setText(ResourceUtil2.getId(context, "tv_category_title"), item.title);
            if (recyclerView != null) {
                // A new layout manager, adapter and controller are created on every bind. Nested
                // scrolling is turned off so vertical scrolling stays with the outer list.
                WrapLinearLayoutManager manager = new WrapLinearLayoutManager(context, WrapLinearLayoutManager.HORIZONTAL, false);
                manager.setAutoMeasureEnabled(true);
                recyclerView.setLayoutManager(manager);
                recyclerView.setRecycledViewPool(sharedViewPool);
                recyclerView.setHasFixedSize(true);
                recyclerView.setNestedScrollingEnabled(false);
                ArrayList<HorizontalAppData.AppItem> itemList = new ArrayList<>();
                // The horizontal adapter gets its own ArrayList holding the row's items.
                itemList.addAll(item.items);
                HorizontalItemAdapter itemAdapter = new HorizontalItemAdapter(context, itemList);
                recyclerView.setAdapter(itemAdapter);
                // The controller is given a new presenter with a null view, along with the row's
                // source tag and version. It serves both as the load-more listener and as the
                // retry target, and it pages items into itemAdapter.
                final SnapshotController controller = new SnapshotController(new AbroadStorePresenter(context, null), itemAdapter, item, item.sourceTag, item.version);
                itemAdapter.setOnLoadMoreListener(controller);
                itemAdapter.setOnRetryClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Tracker.onClick(v);
                        controller.loadNextPage();
                    }
                });
            }
        }
    }

    public static class ViewTypeProvider implements ItemResolver<StoreModels.StoreItem> {

        @Override
        public int getViewTypeFor(StoreModels.StoreItem storeItem, int position) {
            // The resolver takes the row's `style` as the view type, and getViewType returns the
            // value unchanged.
            return storeItem.style;
        }

        @Override
        public int getViewType(int viewType) {
            return viewType;
        }
    }

    public static class OnBannerChangeListener implements ViewPager.OnPageChangeListener {

        private List<BannerModel.BannerItem> items;
        private TextView titleView;

        public OnBannerChangeListener(List<BannerModel.BannerItem> items, TextView titleView) {
            this.items = items;
            this.titleView = titleView;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            Log.d("AbroadStoreAdapter", "onPageSelected/position: " + position);
            // Positions outside the list are ignored. Example: with 3 banners, position 3 leaves
            // the title unchanged.
            if (!ListUtil.isEmpty(items) && position < items.size()) {
                if (titleView != null) {
                    titleView.setText(items.get(position).name);
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    @Override
    public void onViewDetachedFromWindow(ViewHolder holder) {
        releaseBanner((ViewHolder) holder);
    }

    public void releaseBanner(ViewHolder holder) {
        // Any holder without a banner view skips the release and goes straight to the base detach
        // handling.
        View banner = holder.findView(ResourceUtil2.getId(context, "banner"));
        if (banner != null && banner instanceof CollectionBanner) {
            Log.d("AbroadStoreAdapter", "onViewDetachedFromWindow: 释放Banner~");
            CollectionBanner bannerView = (CollectionBanner) banner;
            bannerView.release();
        }
        super.onViewDetachedFromWindow(holder);
    }

}
