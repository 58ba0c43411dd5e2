/*
 * Input panel page that lists games in a four-column grid and lets the user pick one. A
 * fragment-scoped InputGamesViewModel loads the list. Its load state toggles the loading, retry
 * and launch-game tip views, and its data is submitted to GamesAdapter. Game taps go to the
 * listener set with setListener. The retry view reloads, and the tip's button opens MainActivity
 * at the tab index that MainTabNavigator returns.
 */
package com.tencent.qcloud.tuikit.tuichat.ui.view.input.inputmore;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.galtenor.kxqp.community.adapter.base.OnItemClickListener2;
import com.galtenor.kxqp.community.model.entity.GameInfo;
import com.galtenor.kxqp.community.vm.InputGamesViewModel;
import com.galtenor.kxqp.gs.main.MainActivity;
import com.galtenor.kxqp.gs.main.MainTabNavigator;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.ui.view.input.BaseInputFragment;

import java.util.List;

public class InputGamesFragment extends BaseInputFragment implements View.OnClickListener {
    /**
     * The adapter callback reads this at tap time, so it can be set before or after the view is
     * created.
     */
    private OnItemClickListener2<GameInfo> itemClickListener;

    public static InputGamesFragment newInstance() {
        return new InputGamesFragment();
    }

    public void setListener(OnItemClickListener2<GameInfo> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    private InputGamesViewModel viewModel;

    private RecyclerView rvGames;
    private GamesAdapter adapter;
    private View vLaunchGame;
    private View tvLaunchGame;
    private ViewStub vsLaunchGame;
    private View vLoading;
    private View vRetry;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to this fragment instance rather than to its view.
        viewModel = ViewModelProviders.of(this).get(InputGamesViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.chat_input_games_fragment, container, false);
        // Views must exist before the observers run, because the state and data callbacks touch
        // them; loading starts only after both observers are attached.
        initView(view);
        initObserver();
        viewModel.loadData();
        return view;
    }

    private void initView(View view) {
        rvGames = view.findViewById(R.id.rv_games);
        rvGames.setLayoutManager(new GridLayoutManager(getContext(), 4));
        // Wraps the outer listener so that a null one is tolerated at click time.
        adapter = new GamesAdapter(new OnItemClickListener2<GameInfo>() {
            @Override
            public void onClick(int position, GameInfo data) {
                if (itemClickListener != null) {
                    itemClickListener.onClick(position, data);
                }
            }
        });
        rvGames.setAdapter(adapter);
        vRetry = view.findViewById(R.id.v_retry);
        vRetry.setOnClickListener(this);
        vsLaunchGame = view.findViewById(R.id.vs_launch_game);
        vLoading = view.findViewById(R.id.v_loading);
    }

    private void initObserver() {
        // Observing with the view lifecycle stops callbacks once the view is destroyed.
        viewModel.getLoadState().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer state) {
                if (state == null) {
                    return;
                }
                // Any non-null state hides the loading view. Only 1, 2 and 6 change anything else;
                // other values leave the retry view and tip as they were.
                vLoading.setVisibility(View.GONE);
                if (state == 1) {
                    vRetry.setVisibility(View.GONE);
                    hindLaunchGameTip();
                } else if (state == 2) {
                    vRetry.setVisibility(View.VISIBLE);
                    hindLaunchGameTip();
                } else if (state == 6) {
                    // State 6 shows the tip but does not touch the retry view.
                    showLaunchGameTip();
                }
            }
        });
        viewModel.getData().observe(getViewLifecycleOwner(), new Observer<List<GameInfo>>() {
            @Override
            public void onChanged(List<GameInfo> gameInfos) {
                // ListAdapter diffs the new list against the current one.
                adapter.submitList(gameInfos);
            }
        });
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        // tvLaunchGame is null until the tip is inflated, so this branch can only match after
        // showLaunchGameTip.
        if (v == tvLaunchGame) {
            MainActivity.launchAtIndex(v.getContext(), MainTabNavigator.getMainTabIndex());
        } else if (v == vRetry) {
            // Shows loading again; the next load state hides it.
            vLoading.setVisibility(View.VISIBLE);
            viewModel.loadData();
        }
    }

    private void showLaunchGameTip() {
        if (vsLaunchGame != null) {
            // A ViewStub can inflate only once. The stub reference is dropped here, so later calls
            // just show the inflated view.
            vLaunchGame = vsLaunchGame.inflate();
            vsLaunchGame = null;
            vLaunchGame.findViewById(R.id.iv_empty_icon).setVisibility(View.GONE);
            tvLaunchGame = vLaunchGame.findViewById(R.id.tv_launch_game);
            tvLaunchGame.setOnClickListener(this);
        }
        if (vLaunchGame != null) {
            vLaunchGame.setVisibility(View.VISIBLE);
        }
    }

    private void hindLaunchGameTip() {
        if (vLaunchGame != null) {
            vLaunchGame.setVisibility(View.GONE);
        }
    }
}
