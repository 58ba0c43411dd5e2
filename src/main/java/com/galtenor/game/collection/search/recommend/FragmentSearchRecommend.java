/*
 * Shows recommended games in a vertical list and, when one is tapped, asks the hosting search
 * activity to add it to the collection. The list's data comes from RecommendPresenterImpl through
 * onRecommendLoaded.
 */
package com.galtenor.game.collection.search.recommend;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galtenor.game.collection.R;
import com.galtenor.game.collection.base.BaseLazyFragment;
import com.galtenor.game.collection.base.BasePresenter;
import com.galtenor.game.collection.base.adapter.callback.ItemClickListener;
import com.galtenor.game.collection.bean.CollectionSearchRecommendBean;
import com.galtenor.game.collection.search.ActivitySearchCollection;

import java.util.List;

public class FragmentSearchRecommend extends BaseLazyFragment implements RecommendContract.RecommendView {
    private RecyclerView recyclerView;
    private AdapterSearchRecommend adapter;
    public BasePresenter getPresenter() {
        return createPresenter();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.collection_fragment_search_recommend;
    }

    @Override
    protected void initView() {
        recyclerView = rootView.findViewById(R.id.rv_recommend);
        // Starts with no data; the list fills only when a successful load calls setData.
        adapter = new AdapterSearchRecommend(context, null);
        adapter.setOnItemClickListener(new ItemClickListener<CollectionSearchRecommendBean>() {
            @Override
            public void onItemClick(View view, CollectionSearchRecommendBean bean, int position) {
                // Without a host activity the tap is ignored. The host is cast to
                // ActivitySearchCollection, so this fragment works only inside that screen.
                if (getActivity() != null) {
                    ((ActivitySearchCollection) getActivity()).addGame(bean.imageUrl, bean.appId);
                }
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
    }

    public RecommendPresenterImpl createPresenter() {
        return new RecommendPresenterImpl(context, this);
    }

    @Override
    public void onRecommendLoaded(boolean isSuccess, List<CollectionSearchRecommendBean> data) {
        // A failed load is ignored, so whatever the list showed before stays on screen.
        if (isSuccess) {
            adapter.setData(data);
        }
    }
}
