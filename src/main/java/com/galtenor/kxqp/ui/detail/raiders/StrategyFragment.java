package com.galtenor.kxqp.ui.detail.raiders;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galtenor.kxqp.gs.util.DensityUtil;
import com.galtenor.kxqp.ui.detail.strategy.StrategyDetailActivity;
import com.galtenor.kxqp.ui.detail.strategy.StrategyInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The detail page's strategy tab: the game's strategies (argument "appId"), a page of 10 at a
 * time, the next page when the list is scrolled to its end; a row opens the strategy's detail.
 */
public class StrategyFragment extends Fragment implements StrategyContract.View {

    private final List<StrategyInfo> strategies = new ArrayList<>();
    private StrategyContract.Presenter presenter;
    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;
    private int page = 1;
    private boolean loading;
    private boolean hasMore = true;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        RecyclerView list = new RecyclerView(inflater.getContext());
        list.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                TextView row = new TextView(parent.getContext());
                int padding = DensityUtil.dp2px(parent.getContext(), 16);
                row.setPadding(padding, padding, padding, padding);
                row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                return new RecyclerView.ViewHolder(row) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                final StrategyInfo info = strategies.get(position);
                ((TextView) holder.itemView).setText(TextUtils.isEmpty(info.title) ? info.name : info.title);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StrategyDetailActivity.start(v.getContext(), info, 1);
                    }
                });
            }

            @Override
            public int getItemCount() {
                return strategies.size();
            }
        };
        list.setAdapter(adapter);
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                if (!recyclerView.canScrollVertically(1) && !loading && hasMore && presenter != null) {
                    presenter.getDataList(page + 1);
                }
            }
        });
        return list;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String appId = getArguments() != null ? getArguments().getString("appId") : null;
        presenter = new StrategyPresenter(requireContext(), appId, this);
        presenter.getDataList(1);
    }

    @Override
    public void onRequest() {
        loading = true;
    }

    @Override
    public void applyList(List<StrategyInfo> list, boolean success) {
        loading = false;
        if (!success) {
            return;
        }
        if (list == null || list.isEmpty()) {
            hasMore = false;
            return;
        }
        if (!strategies.isEmpty()) {
            page++;
        }
        strategies.addAll(list);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (presenter != null) {
            presenter.onDestroy();
            presenter = null;
        }
    }
}
