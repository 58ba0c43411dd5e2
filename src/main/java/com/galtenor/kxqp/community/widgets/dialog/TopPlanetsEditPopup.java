package com.galtenor.kxqp.community.widgets.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galtenor.kxqp.community.adapter.TopPlanetsEditAdapter;
import com.galtenor.kxqp.community.listerner.SortedCallback;
import com.galtenor.kxqp.community.model.entity.Community;
import com.galtenor.kxqp.community.vm.TopPlanetsEditViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 编辑置顶星球的弹窗：上方为置顶星球(可拖动排序、可删除)，下方为可置顶的星球，点击即置顶；
 * id 为 -1 的一项打开星球搜索。关闭时保存。
 */
public class TopPlanetsEditPopup extends PopupWindow {
    private final TopPlanetsEditViewModel viewModel;
    private final TopPlanetsEditAdapter topAdapter = new TopPlanetsEditAdapter();
    private final PlanetsAdapter allAdapter = new PlanetsAdapter();
    private final Observer<List<Community>> topObserver = new Observer<List<Community>>() {
        @Override
        public void onChanged(List<Community> list) {
            topAdapter.submitList(list == null ? null : new ArrayList<>(list));
        }
    };
    private final Observer<List<Community>> allObserver = new Observer<List<Community>>() {
        @Override
        public void onChanged(List<Community> list) {
            allAdapter.setItems(list);
        }
    };

    public TopPlanetsEditPopup(Context context) {
        super(context);
        FragmentActivity activity = (FragmentActivity) context;
        viewModel = ViewModelProviders.of(activity).get(TopPlanetsEditViewModel.class);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);

        RecyclerView topList = new RecyclerView(context);
        topList.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        topList.setAdapter(topAdapter);
        new ItemTouchHelper(new SortedCallback(topAdapter)).attachToRecyclerView(topList);
        topAdapter.setListener(new TopPlanetsEditAdapter.OnEditListener() {
            @Override
            public void onOrderChanged(@NonNull List<Community> topCommunities) {
                viewModel.setTopPlanets(topCommunities);
            }

            @Override
            public void onItemDeleted(@NonNull Community community) {
                viewModel.unpinPlanet(community);
            }
        });
        content.addView(topList, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        RecyclerView allList = new RecyclerView(context);
        allList.setLayoutManager(new LinearLayoutManager(context));
        allList.setAdapter(allAdapter);
        content.addView(allList, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(content);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setFocusable(true);
        setOutsideTouchable(true);

        viewModel.getTopPlanets().observe(activity, topObserver);
        viewModel.getAllPlanets().observe(activity, allObserver);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                viewModel.saveTopPlanets();
            }
        });
    }

    /**
     * Shows the popup under the anchor with the planets loaded afresh.
     */
    public void showAt(View anchor) {
        viewModel.loadPlanets();
        showAsDropDown(anchor);
    }

    private class PlanetsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final List<Community> items = new ArrayList<>();

        void setItems(List<Community> list) {
            items.clear();
            if (list != null) {
                items.addAll(list);
            }
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            TextView textView = new TextView(parent.getContext());
            int padding = (int) (12 * parent.getResources().getDisplayMetrics().density);
            textView.setPadding(padding, padding, padding, padding);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            textView.setTextColor(0xFF333333);
            textView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerView.ViewHolder(textView) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            final Community community = items.get(position);
            ((TextView) holder.itemView).setText(community.name);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (community.id == -1) {
                        viewModel.notifyLimitReached();
                    } else {
                        viewModel.pinPlanet(community);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
