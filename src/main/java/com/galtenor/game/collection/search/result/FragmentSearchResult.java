/*
 * Shows search results in a list and hands a tapped game's icon URL and app id to the hosting
 * search activity. When the repository is created and arguments are present, a first search runs
 * with the "reg" argument; later searches go through search(). The host is cast to
 * ActivitySearchCollection to show and hide loading around each request, and results come back
 * through onResult on the main thread.
 */
package com.galtenor.game.collection.search.result;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galtenor.game.collection.R;
import com.galtenor.game.collection.base.BaseLazyFragment;
import com.galtenor.game.collection.base.adapter.callback.ItemClickListener;
import com.galtenor.game.collection.bean.CollectionSearchGameBean;
import com.galtenor.game.collection.search.ActivitySearchCollection;

import java.util.ArrayList;
import java.util.List;

public class FragmentSearchResult extends BaseLazyFragment<SearchResultRepository>
        implements SearchResultCallbacks.ResultCallback {

    private RecyclerView recyclerView;
    private AdapterSearchResult adapter;

    @Override
    protected void initView() {
        recyclerView = rootView.findViewById(R.id.rv_result);
        // Starts with no data; rows arrive through setData in onResult.
        adapter = new AdapterSearchResult(context, null);
        adapter.setOnItemClickListener(new ItemClickListener<CollectionSearchGameBean>() {
            @Override
            public void onItemClick(View itemView, CollectionSearchGameBean resultBean, int position) {
                if (getActivity() != null) {
                    ((ActivitySearchCollection)getActivity()).addGame(resultBean.imageUrl, resultBean.appId);
                }
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.collection_fragment_search_result;
    }
    public SearchResultRepository initPresenter() {
        return createPresenter();
    }

    public SearchResultRepository createPresenter() {
        // The fragment passes itself as the callback, so results land in onResult.
        SearchResultRepository presenter = new SearchResultRepository(context, this);
        if (getArguments() != null) {
            if (getActivity() != null) {
                ((ActivitySearchCollection)getActivity()).showLoading();
            }
            presenter.requestSearch(getArguments().getString("reg"));
        }
        return presenter;
    }

    public void search(String regx) {
        if (getActivity() != null) {
            ((ActivitySearchCollection)getActivity()).showLoading();
        }
        // The list is emptied before the request, so a failed search leaves it blank rather than
        // showing old results.
        adapter.setData(new ArrayList<>());
        presenter.requestSearch(regx);
    }

    //> 结果回调
    @Override
    public void onResult(boolean normal, List<CollectionSearchGameBean> data) {
        if (getActivity() != null) {
            ((ActivitySearchCollection)getActivity()).hideLoading();
        }
        // A failed request only hides the loading; the list stays as it was.
        if (normal) {
            adapter.setData(data);
        }
    }
}
