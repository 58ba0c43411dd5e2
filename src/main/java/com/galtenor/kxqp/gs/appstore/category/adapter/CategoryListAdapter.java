/*
 * Renders each AppCategory2 as a titled row whose body is a horizontal list of that category's
 * apps, which pages in more apps as it is scrolled. bindItem wires three things per row: a click
 * on the top area that opens AppListDetailActivity, the title text, and a nested RecyclerView
 * driven by a new CommonRefreshAdapter and GameListLoader. Paging state lives in the nested
 * adapter's mPosition, which is advanced before each request and stepped back on failure. Loader
 * callbacks are posted to the UI thread before they touch the adapter.
 */
package com.galtenor.kxqp.gs.appstore.category.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.galtenor.kxqp.gs.appstore.recommend.model.AppCategory2;
import com.galtenor.kxqp.gs.appstore.recommend.adapter.CommonRefreshAdapter;
import com.galtenor.kxqp.gs.appstore.recommend.listener.OnLoadMoreListener;
import com.galtenor.kxqp.gs.appstore.recommend.base.CommonBaseAdapter;
import com.galtenor.kxqp.gs.appstore.recommend.common.WrapLinearLayoutManager;
import com.galtenor.kxqp.gs.appstore.recommend.presenter.GameListLoader;
import com.galtenor.kxqp.gs.appstore.recommend.holder.ViewHolder;
import com.galtenor.kxqp.gs.appstore.recommend.ui.AppListDetailActivity;
import com.galtenor.kxqp.gs.callback2.ActionCallback;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.StringUtils;

import java.util.List;

public class CategoryListAdapter extends CommonBaseAdapter<AppCategory2> {

    public CategoryListAdapter(Context context, List<AppCategory2> datas, boolean useLoadMore) {
        super(context, datas, useLoadMore);
    }

    @Override
    protected int getItemLayoutId() {
        return ResourceUtil2.getLayoutId(mContext, "layout_gsappstore_recommend_game_item");
    }

    @Override
    protected void convert(ViewHolder holder, AppCategory2 data, int position) {
        bindItem(holder, data, position);
    }

    protected void bindItem(ViewHolder holder, final AppCategory2 category, final int position) {
        LogUtil2.d("CategoryListAdapter", "data = " + category.toString());
        // The listener captures this bind's category, so a recycled row opens the category it was
        // last bound to. Nothing opens when title or type is null; id and version are passed as
        // they are.
        holder.setOnClick(ResourceUtil2.getViewId(mContext, "gsappstore_recommend_item_top_rl"),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Tracker.onClick(v);
                        LogUtil2.d("CategoryListAdapter", "position = " + position);
                        if (category.getTitle() != null && category.getType() != null) {
                            Intent intent = new Intent(mContext, AppListDetailActivity.class);
                            intent.putExtra("type", category.getType());
                            intent.putExtra("title", category.getTitle());
                            intent.putExtra("id", category.getId());
                            intent.putExtra("version", category.getVersion());
                            mContext.startActivity(intent);
                        }
                    }
                });

        // An empty title still sets an empty string, so a recycled row does not keep the previous
        // category's title.
        if (!StringUtils.isEmpty(category.getTitle())) {
            holder.setText(ResourceUtil2.getViewId(mContext, "gsappstore_recommend_item_top_title_tv"), category.getTitle());
        } else {
            holder.setText(ResourceUtil2.getViewId(mContext, "gsappstore_recommend_item_top_title_tv"), "");
        }

        TextView rightTv = holder.findView(ResourceUtil2.getViewId(mContext, "gsappstore_recommend_item_top_right_tv"));


        // A fresh loader and adapter are made on every bind, so the nested list's paging starts
        // over from category.getAppList() whenever the row is bound again.
        final GameListLoader loader = new GameListLoader(mContext);
        RecyclerView recyclerView = holder.findView(ResourceUtil2.getViewId(mContext, "item_recyclerView"));

        final CommonRefreshAdapter adapter = new CommonRefreshAdapter(mContext, category.getAppList(), true, loader);
        WrapLinearLayoutManager layoutManager = new WrapLinearLayoutManager(mContext);
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        // Each nested adapter gets its own inflated loading, failed and end views; a View can have
        // only one parent, so these cannot be shared between rows.
        adapter.setLoadingView(ResourceUtil2.inflateLayout(mContext, "load_loading_layout"));
        adapter.setLoadFailedView(ResourceUtil2.inflateLayout(mContext, "load_failed_layout"));
        adapter.setLoadEndView(ResourceUtil2.inflateLayout(mContext, "load_end_layout"));
        adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(boolean firstLoad) {
                if (loader != null) {
                    // The page number is raised before the request so that it names the page being
                    // fetched. With mPosition at 0 the loader is asked for page 1, and if that
                    // fails mPosition drops back to 0, so the next load-more asks for page 1
                    // again.
                    adapter.mPosition++;
                    loader.loadPage(adapter.mPosition, category.getType(),
                            category.getId(), category.getVersion(), category.getTitle(),
                            new ActionCallback<AppCategory2>() {
                                @Override
                                public void onResult(final AppCategory2 data, Object... args) {
                                    ((FragmentActivity) mContext).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Results are applied only while mPosition is above 0,
                                            // that is, after at least one increment.
                                            if (adapter.mPosition > 0) {
                                                // A null result is a failed request, handled as in
                                                // onError. An adapter that has no data yet or an
                                                // empty app list ends paging. Only a non-empty list
                                                // is appended.
                                                if (data == null) {
                                                    adapter.mPosition--;
                                                    adapter.loadFailed();
                                                } else if (adapter.getAllData() == null) {//当还没获取数据时，不给加载更多
                                                    adapter.loadEnd();
                                                } else if (data.getAppList() == null
                                                        || data.getAppList().size() <= 0) {
                                                    adapter.loadEnd();
                                                } else {
                                                    adapter.setLoadMoreData(data.getAppList());
                                                }
                                            }
                                        }
                                    });
                                }

                                @Override
                                public void onError(String error) {
                                    ((FragmentActivity) mContext).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Stepping mPosition back undoes the increment made
                                            // before the request, so the failed page is requested
                                            // again next time.
                                            adapter.mPosition--;
                                            adapter.loadFailed();
                                        }
                                    });
                                }

                                @Override
                                public void onFinish() {

                                }

                                @Override
                                public void onStart() {
                                }
                            });
                }
            }
        });
        // The adapter is attached last, after its layout manager, state views and load-more
        // listener are in place.
        recyclerView.setAdapter(adapter);
    }
}
