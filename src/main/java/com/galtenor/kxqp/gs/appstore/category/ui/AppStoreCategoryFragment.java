/*
 * Shows a fixed, locally built list of fifteen game categories in a vertical list and opens
 * CategoryListActivity for the one tapped. initView builds the CategoryItem2 entries from string
 * and drawable resources and hands them to a CategoryAdapter with load-more off. It then attaches
 * the state views and the click listener, and finally sets the layout manager and adapter on the
 * RecyclerView. The presenter is the ItemHelper made by createItemHelper, released in
 * onDestroyView, and a scroll-to-top request jumps the list back to its first row.
 */
package com.galtenor.kxqp.gs.appstore.category.ui;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.galtenor.kxqp.gs.appstore.category.model.CategoryItem2;
import com.galtenor.kxqp.gs.appstore.category.adapter.CategoryAdapter;
import com.galtenor.kxqp.gs.appstore.recommend.model.AppItem;
import com.galtenor.kxqp.gs.appstore.recommend.listener.OnItemClickListener2;
import com.galtenor.kxqp.gs.appstore.recommend.base.BasePresenter;
import com.galtenor.kxqp.gs.appstore.recommend.base.ScrollableLazyFragment;
import com.galtenor.kxqp.gs.appstore.recommend.contract.RecommendDataListener;
import com.galtenor.kxqp.gs.appstore.recommend.common.WrapLinearLayoutManager;
import com.galtenor.kxqp.gs.appstore.recommend.presenter.ItemHelper;
import com.galtenor.kxqp.gs.appstore.recommend.holder.ViewHolder;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.ViewFinder;

import java.util.ArrayList;
import java.util.List;

public class AppStoreCategoryFragment extends ScrollableLazyFragment implements RecommendDataListener.RecommendDataCallback {
    private RecyclerView recyclerView;
    private CategoryAdapter adapter;
    protected ViewFinder viewFinder;

    @Override
    public void onDataLoaded(Object data) {
        applyItems((List<AppItem>) data);
    }

    public void applyItems(List<AppItem> items) {

    }

    @Override
    public BasePresenter createPresenter() {
        return createItemHelper();
    }

    @Override
    protected void initView() {
        viewFinder = ViewFinder.getInstance(context);
        recyclerView = (RecyclerView) findViewByName("recyclerview");
        List<CategoryItem2> list = getCategoryItems();
        // getCategoryItems always returns fifteen entries, so this check passes and the adapter
        // gets the list; any other size, or null, would leave the adapter with null data.
        if (list != null && list.size()==15){
            // The third argument, false, turns load-more off for this list, which is complete when
            // it is built.
            adapter = new CategoryAdapter(context, list, false);
        }else {
            adapter = new CategoryAdapter(context, null, false);
        }
        adapter.setLoadingView(ResourceUtil2.inflateLayout(context,"load_loading_layout"));
        adapter.setLoadFailedView(ResourceUtil2.inflateLayout(context,"load_failed_layout"));
        adapter.setLoadEndView(ResourceUtil2.inflateLayout(context,"load_end_layout"));

        adapter.setOnItemClickListener(new OnItemClickListener2<CategoryItem2>() {
            @Override
            public void onItemClick(ViewHolder holder, CategoryItem2 data, int position) {
                LogUtil2.d("zch_AppStoreCategoryFragment", "position:" + position + " data" + data);
                // A tap opens a category only when the item and its title are present and the id
                // is not negative; every built-in id is 0 or more. The extras cat_id and cat_title
                // are the keys CategoryListActivity reads, with -1 as its default id.
                if (data != null && data.getTitle() != null && data.getId() >= 0) {
                    LogUtil2.d("zch_AppStoreCategoryFragment", "position:" + position);
                    Intent intent = new Intent(context, CategoryListActivity.class);
                    intent.putExtra("cat_id", data.getId());
                    intent.putExtra("cat_title", data.getTitle());
                    context.startActivity(intent);
                }
            }
        });
        WrapLinearLayoutManager layoutManager = new WrapLinearLayoutManager(context);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

    }

    @Override
    protected void loadData() {

    }

    @Override
    protected int getLayoutId() {
        return ResourceUtil2.getLayoutId(context, "fragment_category_layout");
    }

    @Override
    public void onCalledScrollToTop() {
        super.onCalledScrollToTop();
        // recyclerView is assigned only in initView, so a scroll request that comes before it is
        // ignored instead of throwing.
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }

    /**
     * Being public and non-final, this can be overridden to supply another ItemHelper, and
     * createPresenter returns whatever it gives.
     */
    public ItemHelper createItemHelper() {
        return new ItemHelper(context);
    }

    private List<CategoryItem2> getCategoryItems() {
        // Ids run 0, 1, then 3 to 15, so id 2 has no entry and positions differ from ids after the
        // second row: position 2 holds id 3. Each entry pairs a string resource for the title with
        // a matching drawable for the icon.
        List<CategoryItem2> itemList = new ArrayList<>();
        itemList.add(new CategoryItem2(0, ResourceUtil2.getString(context, "app_store_tactics_text"), ResourceUtil2.getDrawableId(context, "appstore_category_tactics_icon")));
        itemList.add(new CategoryItem2(1,ResourceUtil2.getString(context, "app_store_action_text"), ResourceUtil2.getDrawableId(context, "appstore_category_action_icon")));
        itemList.add(new CategoryItem2(3,ResourceUtil2.getString(context, "app_store_act_text"), ResourceUtil2.getDrawableId(context, "appstore_category_act_icon")));
        itemList.add(new CategoryItem2(4,ResourceUtil2.getString(context, "app_store_education_text"), ResourceUtil2.getDrawableId(context, "appstore_category_education_icon")));
        itemList.add(new CategoryItem2(5,ResourceUtil2.getString(context, "app_store_arc_text"), ResourceUtil2.getDrawableId(context, "appstore_category_arc_icon")));
        itemList.add(new CategoryItem2(6,ResourceUtil2.getString(context, "app_store_speed_text"), ResourceUtil2.getDrawableId(context, "appstore_category_speed_icon")));
        itemList.add(new CategoryItem2(7,ResourceUtil2.getString(context, "app_store_card_text"), ResourceUtil2.getDrawableId(context, "appstore_category_card_icon")));
        itemList.add(new CategoryItem2(8,ResourceUtil2.getString(context, "app_store_adventure_text"), ResourceUtil2.getDrawableId(context, "appstore_category_adventure_icon")));
        itemList.add(new CategoryItem2(9,ResourceUtil2.getString(context, "app_store_simulate_text"), ResourceUtil2.getDrawableId(context, "appstore_category_simulate_icon")));
        itemList.add(new CategoryItem2(10,ResourceUtil2.getString(context, "app_store_physical_text"), ResourceUtil2.getDrawableId(context, "appstore_category_physical_icon")));
        itemList.add(new CategoryItem2(11,ResourceUtil2.getString(context, "app_store_word_text"), ResourceUtil2.getDrawableId(context, "appstore_category_word_icon")));
        itemList.add(new CategoryItem2(12,ResourceUtil2.getString(context, "app_store_arder_text"), ResourceUtil2.getDrawableId(context, "appstore_category_arder_icon")));
        itemList.add(new CategoryItem2(13,ResourceUtil2.getString(context, "app_store_quiz_text"), ResourceUtil2.getDrawableId(context, "appstore_category_quiz_icon")));
        itemList.add(new CategoryItem2(14,ResourceUtil2.getString(context, "app_store_music_text"), ResourceUtil2.getDrawableId(context, "appstore_category_music_icon")));
        itemList.add(new CategoryItem2(15,ResourceUtil2.getString(context, "app_store_questions_text"), ResourceUtil2.getDrawableId(context, "appstore_category_questions_icon")));

        return itemList;
    }
    @Override
    public void onDestroyView() {
        // super.onDestroyView runs first. presenter is then cast to ItemHelper and released, so at
        // this point it must still hold the ItemHelper from createPresenter.
        super.onDestroyView();
        ((ItemHelper) presenter).release();
    }
}
