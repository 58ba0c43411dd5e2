/*
 * Abstract base for a titled horizontal row whose items page in from a view model; subclasses
 * supply the adapter, the view model and the header filling. bindLifecycle must run before bind,
 * since bind registers the two observers only once a lifecycle owner and view model exist.
 * onDetach removes them and clears the flag so the next bind registers again. The state observer
 * forwards loading state to the adapter and mirrors it into the bound HorizontalScroll, while the
 * data observer stores each new list in that item and submits it.
 */
package com.galtenor.kxqp.community.adapter.vh;

import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.community.adapter.base.AdapterItem;
import com.galtenor.kxqp.community.adapter.base.BaseMultiViewHolder;
import com.galtenor.kxqp.community.adapter.base.LifecycleBindable;
import com.galtenor.kxqp.community.adapter.base.MultiAdapter;
import com.galtenor.kxqp.community.adapter.base.OnLoadMoreListener;
import com.galtenor.kxqp.community.helper.LoadingStateHelper;
import com.galtenor.kxqp.community.model.entity.HorizontalScroll;
import com.galtenor.kxqp.community.vm.base.Pageable;

import java.util.List;

public abstract class HorizontalScrollViewHolder
        extends BaseMultiViewHolder
        implements LifecycleBindable {
    private final TextView titleView;

    protected final RecyclerView recyclerView;
    protected final MultiAdapter adapter;
    protected HorizontalScroll<AdapterItem> scroll;
    protected Pageable<AdapterItem> viewModel;

    /**
     * State 1 also scrolls back to the first item, state 3 advances scroll.pageIndex by one, and a
     * null state is ignored.
     */
    private final Observer<Integer> stateObserver = new Observer<Integer>() {

        @Override
        public void onChanged(Integer integer) {
            Log.e("Ant", "onChanged: state-" + integer);
            if (integer != null) {
                LoadingStateHelper.updateAdapterState(adapter, integer);
                if (integer == 1) {
                    // The scroll is posted to the view's message queue rather than run inside this
                    // callback.
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            recyclerView.scrollToPosition(0);
                        }
                    });
                }
                if (scroll != null) {
                    scroll.loadingStatus = integer;
                    if (integer == 3) {
                        scroll.pageIndex ++ ;
                    }
                }
            }
        }
    };
    private final Observer<List<AdapterItem>> dataObserver = new Observer<List<AdapterItem>>() {

        @Override
        public void onChanged(List<AdapterItem> adapterItems) {
            Log.e("Ant", "onChanged: data");
            if (scroll != null) {
                // When the bound item already holds this exact list it is neither stored nor
                // submitted again; with no bound item the list is always submitted.
                if (scroll.data == adapterItems) return;
                scroll.data = adapterItems;
            }
            adapter.submitList(adapterItems);
        }
    };

    private LifecycleOwner lifecycleOwner;
    private boolean registered = false;

    public HorizontalScrollViewHolder(View itemView) {
        super(itemView);

        titleView = itemView.findViewById(R.id.tv_single_row_title);
        recyclerView = itemView.findViewById(R.id.rv_single_row);
        recyclerView.setLayoutManager(new LinearLayoutManager(itemView.getContext(), RecyclerView.HORIZONTAL, false));

        // createAdapter runs inside this constructor, before any subclass field initialisers, so
        // implementations must not depend on subclass fields.
        adapter = createAdapter();
        adapter.setLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Load-more does nothing until a view model exists; otherwise the footer is shown
                // before the next page is requested.
                if (viewModel != null) {
                    adapter.showLoadMore();
                    viewModel.loadMore();
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void bindLifecycle(LifecycleOwner lifecycleOwner) {
        this.lifecycleOwner = lifecycleOwner;
        // The view model is created only on the first call; later calls only replace the lifecycle
        // owner.
        if (viewModel == null) {
            viewModel = createViewModel(lifecycleOwner);
        }
    }

    @Override
    public void bind(int position, AdapterItem item) {
        if (item instanceof HorizontalScroll) {
            HorizontalScroll<AdapterItem> scroll = (HorizontalScroll<AdapterItem>) item;
            this.scroll = scroll;
            if (titleView != null) {
                titleView.setText(scroll.title);
            }
            // The item's cached list is shown right away, and observer updates replace it later.
            adapter.submitList(scroll.data);
            fillHeader(scroll);

            if (lifecycleOwner != null && !registered && viewModel != null) {
                viewModel.getPageState().observe(lifecycleOwner, stateObserver);
                viewModel.getItems().observe(lifecycleOwner, dataObserver);
                registered = true;
                Log.e("Ant", "bind: register");
            }
        }
    }

    @Override
    public void onDetach() {
        if (registered && viewModel != null) {
            viewModel.getPageState().removeObserver(stateObserver);
            viewModel.getItems().removeObserver(dataObserver);
            registered = false;
            Log.e("Ant", "bind: unregister");
        }
    }

    protected abstract void fillHeader(HorizontalScroll<AdapterItem> scroll);
    protected abstract Pageable<AdapterItem> createViewModel(LifecycleOwner lifecycleOwner);
    protected abstract MultiAdapter createAdapter();
}
