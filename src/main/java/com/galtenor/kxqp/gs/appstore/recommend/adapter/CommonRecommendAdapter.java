/*
 * Binds each recommended category row: a header that opens AppListDetailActivity for the category,
 * the category title, and a nested horizontal list of its apps. The nested list is a
 * CommonRefreshAdapter fed with the category's app list and given loading, failed and end footers.
 * When that list asks for more, its page counter is raised and RecommendDataLoader.loadPage
 * fetches the next page. The result is applied on the UI thread, where it appends apps, ends
 * paging, or rolls the counter back and shows the failed footer.
 */
package com.galtenor.kxqp.gs.appstore.recommend.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.galtenor.kxqp.gs.appstore.recommend.model.AppCategory2;
import com.galtenor.kxqp.gs.appstore.recommend.listener.OnLoadMoreListener;
import com.galtenor.kxqp.gs.appstore.recommend.base.CommonBaseAdapter;
import com.galtenor.kxqp.gs.appstore.recommend.common.WrapLinearLayoutManager;
import com.galtenor.kxqp.gs.appstore.recommend.presenter.RecommendDataLoader;
import com.galtenor.kxqp.gs.appstore.recommend.holder.ViewHolder;
import com.galtenor.kxqp.gs.appstore.recommend.ui.AppListDetailActivity;
import com.galtenor.kxqp.gs.callback2.ActionCallback;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.StringUtils;

import java.util.List;

/**
 * Row adapter for the list of categories; each row owns its own nested app list.
 */
public class CommonRecommendAdapter extends CommonBaseAdapter {

    /**
     * The base class keeps the context as mContext, which every lookup here uses.
     */
    public CommonRecommendAdapter(Context context, List dataList, boolean hasFooter) {
        super(context, dataList, hasFooter);
    }

    @Override
    protected void convert(ViewHolder holder, Object obj, int position) {
        // Every object in the data list must be an AppCategory2, because other types fail this
        // cast when their row is bound.
        bindData(holder, (AppCategory2) obj, position);
    }

    @Override
    protected int getItemLayoutId() {
        // The row layout is looked up by name at run time.
        return ResourceUtil2.getLayoutId(mContext, "layout_gsappstore_recommend_game_item");
    }

    /**
     * Runs on every bind, recycled rows included, so the header listener and the nested adapter
     * are replaced each time.
     */
    protected void bindData(ViewHolder holder, final AppCategory2 category, final int position) {
        LogUtil2.d("CommonRecommendAdapter", "position: " + position + "  data = " + category.toString());
        //分类标题栏点击
        holder.setOnClick(ResourceUtil2.getId(mContext, "gsappstore_recommend_item_top_rl"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                // The detail screen opens only when both title and type are present; otherwise the
                // tap is ignored.
                if (category.getTitle() != null && category.getType() != null) {
                    Intent intent = new Intent(mContext, AppListDetailActivity.class);
                    // The extras carry type, title, id and version, the same four values loadPage
                    // uses for paging.
                    intent.putExtra("type", category.getType());
                    intent.putExtra("title", category.getTitle());
                    intent.putExtra("id", category.getId());
                    intent.putExtra("version", category.getVersion());
                    mContext.startActivity(intent);
                }
            }
        });
        // An empty title clears the text a recycled row still shows.
        if (!StringUtils.isEmpty(category.getTitle())) {
            holder.setText(ResourceUtil2.getId(mContext, "gsappstore_recommend_item_top_title_tv"), category.getTitle());
        } else {
            holder.setText(ResourceUtil2.getId(mContext, "gsappstore_recommend_item_top_title_tv"), "");
        }

        //全部按钮
        TextView allBtn = (TextView) holder.findView(ResourceUtil2.getId(mContext, "gsappstore_recommend_item_top_right_tv"));

        // A new loader and adapter are created on every bind. The paging count kept in
        // refreshAdapter.mPosition therefore belongs to this bind only.
        RecommendDataLoader loader = new RecommendDataLoader(mContext);
        //recyclerView嵌套
        RecyclerView recyclerView = (RecyclerView) holder.findView(ResourceUtil2.getId(mContext, "item_recyclerView"));
        //创建adapter
        final CommonRefreshAdapter refreshAdapter = new CommonRefreshAdapter(mContext, category.getAppList(), true, loader);
        //创建布局管理器
        WrapLinearLayoutManager linearLayoutManager = new WrapLinearLayoutManager(mContext);
        //设置为横向
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        //添加布局管理器
        recyclerView.setLayoutManager(linearLayoutManager);
        //加载中...
        refreshAdapter.setLoadingView(ResourceUtil2.inflateLayout(mContext, "load_loading_layout"));
        //加载失败
        refreshAdapter.setLoadFailedView(ResourceUtil2.inflateLayout(mContext, "load_failed_layout"));

        //已加载全部
        refreshAdapter.setLoadEndView(ResourceUtil2.inflateLayout(mContext, "load_end_layout"));
        //加载更多
        refreshAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(boolean showAll) {
                // Handles the nested adapter's request for another page, made when its list
                // reaches the end.
                if (loader != null) {
                    // The counter is raised before the request, so loadPage asks for the next
                    // page. For example, with mPosition at 2 the request is for page 3, and a
                    // failed result sets it back to 2 so a retry asks for page 3 again.
                    refreshAdapter.mPosition = refreshAdapter.mPosition + 1;
                    // The request is keyed by the category's type, id, version and title as
                    // captured at bind time.
                    loader.loadPage(refreshAdapter.mPosition, category.getType(), category.getId(), category.getVersion(), category.getTitle(), new ActionCallback<AppCategory2>() {
                        @Override
                        public void onStart() {

                        }

                        // The result may arrive off the main thread, so the adapter is changed
                        // through runOnUiThread. This needs mContext to be a FragmentActivity.
                        @Override
                        public void onResult(AppCategory2 result, Object... args) {
                            ((FragmentActivity) mContext).runOnUiThread(new Runnable() {
                                // Nothing is applied while the counter is not above zero.
                                @Override
                                public void run() {
                                    // A null result is a failed request: the page number steps
                                    // back and the failed footer offers a retry. A null current
                                    // list or an empty page ends paging. Only a non-empty page is
                                    // appended.
                                    if (refreshAdapter.mPosition > 0) {
                                        // The page number steps back only on a null result, so an
                                        // empty page ends paging without rewinding the counter.
                                        if (result == null) {
                                            refreshAdapter.mPosition = refreshAdapter.mPosition - 1;
                                            refreshAdapter.loadFailed();
                                        } else if (refreshAdapter.getAllData() == null) {
                                            refreshAdapter.loadEnd();
                                        } else {
                                            if (result.getAppList() != null && result.getAppList().size() > 0) {
                                                // The new apps are appended after the ones already
                                                // shown.
                                                refreshAdapter.setLoadMoreData(result.getAppList());
                                            } else {
                                                refreshAdapter.loadEnd();
                                            }

                                        }
                                    }

                                }
                            });
                        }

                        @Override
                        public void onFinish() {

                        }

                        @Override
                        public void onError(String message) {

                        }
                    });
                }
            }
        });
        //设置adapter
        recyclerView.setAdapter(refreshAdapter);
    }
}
