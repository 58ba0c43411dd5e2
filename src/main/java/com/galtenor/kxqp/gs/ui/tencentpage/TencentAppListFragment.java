package com.galtenor.kxqp.gs.ui.tencentpage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galtenor.kxqp.bitmap.model.AppInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The game list page of CommonFragmentActivity (TYPE_GAME_LIST): loads the page's games through
 * TenGameListViewModel and lists them, the secondary list after the first. The arguments carry
 * the title and the "key_current_page_first_des"/"key_current_page_second_des" page names.
 */
public class TencentAppListFragment extends Fragment {
    private final List<AppInfo> games = new ArrayList<>();
    private final List<AppInfo> secondaryGames = new ArrayList<>();
    private final GameAdapter adapter = new GameAdapter();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        RecyclerView recyclerView = new RecyclerView(inflater.getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        recyclerView.setAdapter(adapter);
        return recyclerView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TenGameListViewModel viewModel = ViewModelProviders.of(this).get(TenGameListViewModel.class);
        viewModel.getGameList().observe(getViewLifecycleOwner(), new Observer<List<AppInfo>>() {
            @Override
            public void onChanged(List<AppInfo> appInfos) {
                games.clear();
                if (appInfos != null) {
                    games.addAll(appInfos);
                }
                adapter.notifyDataSetChanged();
            }
        });
        viewModel.getSecondaryGameList().observe(getViewLifecycleOwner(), new Observer<List<AppInfo>>() {
            @Override
            public void onChanged(List<AppInfo> appInfos) {
                secondaryGames.clear();
                if (appInfos != null) {
                    secondaryGames.addAll(appInfos);
                }
                adapter.notifyDataSetChanged();
            }
        });
        viewModel.loadGameList(requireContext().getApplicationContext());
    }

    private AppInfo getItem(int position) {
        return position < games.size() ? games.get(position) : secondaryGames.get(position - games.size());
    }

    private class GameAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            TextView textView = new TextView(parent.getContext());
            int padding = (int) (16 * parent.getResources().getDisplayMetrics().density);
            textView.setPadding(padding, padding / 2, padding, padding / 2);
            textView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerView.ViewHolder(textView) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            AppInfo appInfo = getItem(position);
            String desc = appInfo.desc == null ? "" : "\n" + appInfo.desc;
            ((TextView) holder.itemView).setText((appInfo.name == null ? "" : appInfo.name) + desc);
        }

        @Override
        public int getItemCount() {
            return games.size() + secondaryGames.size();
        }
    }
}
