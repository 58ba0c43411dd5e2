/*
 * Shows JPG picture resources in a two-column grid with pull-to-refresh, an empty-state image and
 * a tap-through to a detail screen. onViewCreated and onRefresh ask CapRecordViewModel to load
 * PIC_JPG resources. One LiveData observer pushes each result into CapAdapter, stops the spinner
 * and toggles the empty image. A delete reported back through onActivityResult removes that row
 * locally without reloading.
 */
package com.galtenor.kxqp.gs.record;

import com.android.app.util.resource.ViewUtils;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.ui.base.adapter.ItemClickListener;
import com.galtenor.kxqp.gs.discover.model.MediaResource;
import com.galtenor.kxqp.gs.discover.model.ResourceType;
import com.galtenor.kxqp.gs.util.DensityUtil;
import com.galtenor.kxqp.gs.util.ListUtil;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.ui.base.adapter.MessageItemDecoration;

import java.util.List;

public class CapFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, ItemClickListener {

    private Context context;
    private View rootView;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private ImageView emptyImage;
    private CapAdapter adapter;
    private CapRecordViewModel viewModel;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The hosting activity is stored instead of the passed context, and it is used for
        // resources, dimensions, the adapter and toasts.
        this.context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept and returned again when the fragment's view is recreated, so
        // onViewCreated, and with it initRecyclerView and loadData, can run more than once on the
        // same views.
        if (rootView == null) {
            rootView = inflater.inflate(ResourceUtil2.getLayoutId(context, "fragment_cap"), container, false);
            refreshLayout = (SwipeRefreshLayout) ViewUtils.findView("swipe_refresh", rootView);
            recyclerView = (RecyclerView) ViewUtils.findView("recycler_view", rootView);
            int padding = DensityUtil.dpToPx(context, 12f);
            recyclerView.setPadding(padding, DensityUtil.dpToPx(context, 4f), padding, padding);
            emptyImage = rootView.findViewById(R.id.empty_bg_iv);
        }
        return rootView;
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViewModel();
        initRecyclerView();
        loadData();
    }

    private void loadData() {
        // Only the first load turns the spinner on here, while a pull gesture shows it through
        // SwipeRefreshLayout itself.
        refreshLayout.setRefreshing(true);
        viewModel.loadByType(ResourceType.PIC_JPG);
        // The view is the lifecycle owner. onRefresh only reloads and relies on this observer
        // to deliver the list and stop the spinner.
        viewModel.getMediaList().observe(getViewLifecycleOwner(), new Observer() {
            @Override public void onChanged(Object o) {
                // The raw Observer hands over an Object, so it is cast to a MediaResource list.
                showResources((List<MediaResource>) o);
            }

            public void showResources(List<MediaResource> resources) {
                adapter.setData(resources);
                refreshLayout.setRefreshing(false);
                // The adapter gets the result even when ListUtil reports it empty, and then a
                // toast appears and the empty image is shown.
                if (ListUtil.isEmpty(resources)) {
                    Toast.makeText(context, "暂无数据~", Toast.LENGTH_SHORT).show();
                    emptyImage.setVisibility(View.VISIBLE);
                } else {
                    emptyImage.setVisibility(View.GONE);
                }
            }
        });
    }

    private void initViewModel() {
        // Scoped to this fragment, so the same view model instance outlives view recreation.
        viewModel = ViewModelProviders.of(this).get(CapRecordViewModel.class);
    }

    private void initRecyclerView() {
        refreshLayout.setOnRefreshListener(this);
        GridLayoutManager layoutManager = new GridLayoutManager(context, 2) {
            @Override public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                // Swallow inconsistency crashes when the data set changes during layout
                try {
                    super.onLayoutChildren(recycler, state);
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }
        };
        recyclerView.setLayoutManager(layoutManager);
        // Keeps a second 4dp white divider from being stacked each time initRecyclerView runs
        // again on the cached view.
        if (recyclerView.getItemDecorationCount() == 0) {
            recyclerView.addItemDecoration(new MessageItemDecoration(DensityUtil.dpToPx(context, 4f), Color.WHITE));
        }
        // Starts with no data, and the first observer callback fills it.
        adapter = new CapAdapter(context, null);
        adapter.setShowFooter(false);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
    }

    @Override public void onItemClick(View view, Object data, int position) {
        CapRecordDetailActivity.start(this, (MediaResource) data, position);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with RESULT_OK is handled, and TextUtils.equals treats a missing
        // operation extra as no match, so nothing changes then.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            String operation = data.getStringExtra("operation");
            if (TextUtils.equals(operation, "delete")) {
                // A missing position extra reads as -1, which skips removal but still updates the
                // empty image.
                int position = data.getIntExtra("position", -1);
                if (adapter != null && position != -1) {
                    adapter.removeItem(position);
                }
                // The empty image follows the count after removal, so deleting the only item
                // leaves 0 and makes it visible, and a null adapter also counts as 0.
                int count = adapter != null ? adapter.getItemCount() : 0;
                if (count > 0) {
                    emptyImage.setVisibility(View.GONE);
                } else {
                    emptyImage.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override public void onRefresh() {
        viewModel.loadByType(ResourceType.PIC_JPG);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Each Tracker override reports to the applog tracker before calling super, for hidden
        // changes, pause, resume and the visibility hint.
        Tracker.onHiddenChanged(this, hidden);
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onPause() {
        Tracker.onPause(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        Tracker.onResume(this);
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        Tracker.setUserVisibleHint(this, isVisibleToUser);
        super.setUserVisibleHint(isVisibleToUser);
    }
}
