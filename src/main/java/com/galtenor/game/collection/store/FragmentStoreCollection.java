/*
 * Builds the store screen: a banner carousel above a two-tab pager whose pages are category lists.
 * initView looks up the banner, tab strip and pager, then sets the banner's indicator padding and
 * wires the tabs to a pager adapter. loadData asks the StorePresenter for store content, and the
 * presenter answers through onDataLoaded. The first non-empty answer is turned into banner items
 * and used to configure and start the banner. Later non-empty answers only reset it.
 */
package com.galtenor.game.collection.store;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.galtenor.game.collection.R;
import com.galtenor.game.collection.base.BaseLazyFragment;
import com.galtenor.game.collection.base.BasePresenter;
import com.galtenor.game.collection.bean.CollectionBannerBean;
import com.galtenor.game.collection.utils.DisplayUtils;
import com.galtenor.game.collection.utils.ListUtils;
import com.galtenor.game.collection.store.category.FragmentCollectionCategory;
import com.galtenor.game.collection.widgets.Collection_RankingCollectionIndicator;
import com.galtenor.game.collection.widgets.zmbanner.BannerModel;
import com.galtenor.game.collection.widgets.zmbanner.BannerPagerAdapter;
import com.galtenor.game.collection.widgets.zmbanner.CollectionBanner;
import com.galtenor.game.collection.widgets.zmbanner.DefaultBannerTransformer;
import com.galtenor.game.collection.widgets.zmbanner.transformer.PageTransformer;

import java.util.ArrayList;
import java.util.List;

public class FragmentStoreCollection extends BaseLazyFragment implements StoreContract.View2 {
    private CollectionBanner banner;
    private Collection_RankingCollectionIndicator indicator;
    private ViewPager viewPager;
    /**
     * Backs the pager adapter by index and must stay the same length as the tab titles, since
     * getPageTitle reads titles at the same position.
     */
    private List<Fragment> fragments;

    @Override
    public BasePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    protected void initView() {
        banner = (CollectionBanner) rootView.findViewById(R.id.banner);
        indicator = (Collection_RankingCollectionIndicator) rootView.findViewById(R.id.ri_favourite);
        viewPager = (ViewPager) rootView.findViewById(R.id.view_pager);

        // Both setup steps use the views found above, so they run after the lookups.
        initBanner();
        initTabs();
    }

    private void initBanner() {
        banner.init(context);
        // Lifts the banner's dot row 41dp from the bottom edge; left, top and right padding become
        // zero.
        banner.getIndicatorLayout().setPadding(0, 0, 0, DisplayUtils.dpToPx(context, 41.0F));

    }

    private void initTabs() {
        final List<String> titles = new ArrayList<String>() {
            {
                add(context.getString(R.string.collection_store_tab_hot));
                add(context.getString(R.string.collection_store_tab_latest));
            }
        };
        indicator.setTabTitles(titles.toArray(new String[]{}));
        // Titles are set first so the strip has its labels when it is bound to the pager, starting
        // on the first tab.
        indicator.setViewPager(viewPager, 0);
        indicator.invalidate();

        fragments = new ArrayList<>();
        // Tab 0 and tab 1 map to category ids 0 and 1, in the same order as the titles.
        fragments.add(new FragmentCollectionCategory(0));
        fragments.add(new FragmentCollectionCategory(1));

        // The child fragment manager ties the pages to this fragment's lifecycle rather than the
        // activity's.
        FragmentStatePagerAdapter pagerAdapter = new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles.get(position);
            }

            @Override
            public int getItemPosition(Object object) {
                // Reporting every page as gone makes the pager rebuild its pages on
                // notifyDataSetChanged instead of keeping the old ones.
                return POSITION_NONE;
            }
        };
        viewPager.setAdapter(pagerAdapter);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.collection_fragment_store_collections;
    }

    public StorePresenter newPresenter() {
        return new StorePresenter(context, this);
    }

    @Override
    protected void loadData() {
        ((StorePresenter) presenter).loadStore();
    }

    @Override
    public void onDataLoaded(boolean banner, List<CollectionBannerBean> beans) {
        // An empty or missing bean list leaves the banner as it is.
        if (!ListUtils.isEmpty(beans)) {
            // When the banner already holds items it is only reset and the new beans are not
            // applied, so the full setup below runs once, on the first non-empty delivery.
            if (!ListUtils.isEmpty(this.banner.getRealItemList())) {
                this.banner.reset();
                return;
            }
            List<BannerModel.BannerItem> items = buildBannerItems(beans);
            // The same item list feeds both setData and the pager adapter; indicator dots are 5dp
            // square with 5dp spacing and a 16dp margin.
            this.banner.setData(items)
                    .setIndicatorMargin(DisplayUtils.dpToPx(context, 16.0F))
                    .setAutoPlayInterval(3)
                    .setAutoPlayDuration(6)
                    .setTransformer(DefaultBannerTransformer.class)
                    .setIndicatorSelectedRes(R.drawable.collection_banner_indicator_white_radius) // 选中显示
                    .setIndicatorUnselectedRes(R.drawable.collection_banner_indicator_black_radius) // 未选中显示
                    .setIndicatorWidth(DisplayUtils.dpToPx(context, 5.0F))
                    .setIndicatorHeight(DisplayUtils.dpToPx(context, 5.0F))
                    .setIndicatorSpacing(DisplayUtils.dpToPx(context, 5.0F))
                    .setScale(0.3f)
                    .setPageTransformer(new PageTransformer())
                    .setAdapter(new BannerPagerAdapter(context, items))
                    .start();
        }
    }

    private List<BannerModel.BannerItem> buildBannerItems(List<CollectionBannerBean> beans) {
        List<BannerModel.BannerItem> items = new ArrayList<>();
        if (!ListUtils.isEmpty(beans)) {
            for (CollectionBannerBean bean : beans) {
                BannerModel.BannerItem item = new BannerModel.BannerItem();
                // Each bean becomes one item in the same order; the type goes through
                // BannerType.getType and the numeric id is stored as text.
                item.type = BannerModel.BannerType.getType(bean.type);
                item.name = bean.name;
                item.content = bean.content;
                item.id = String.valueOf(bean.id);
                item.intentUrl = bean.intentUrl;
                item.imgUrl = bean.imgUrl;
                items.add(item);
            }
        }
        return items;
    }
}
