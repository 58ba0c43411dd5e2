/*
 * Full-screen dialog that shows GameInfo entries in a 4-column grid and passes the tapped game to
 * an activity-scoped ComplainsViewModel. It reuses the dialog_select_at layout and replaces its
 * title. onCreate gets a fragment-scoped InputGamesViewModel and the shared ComplainsViewModel.
 * onCreateDialog builds the dialog only once, then attaches the load-state and data observers and
 * calls loadData on each call. onDestroyView unregisters them and dismisses the dialog.
 */
package com.galtenor.kxqp.community.widgets.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.community.adapter.LocalGamesAdapter;
import com.galtenor.kxqp.community.adapter.base.OnItemClickListener2;
import com.galtenor.kxqp.community.adapter.base.OnRetryListener;
import com.galtenor.kxqp.community.adapter.helper.DefaultSpanSizeLookupHelper;
import com.galtenor.kxqp.community.helper.ClickGuard;
import com.galtenor.kxqp.community.helper.LoadingStateHelper;
import com.galtenor.kxqp.community.model.entity.GameInfo;
import com.galtenor.kxqp.community.vm.ComplainsViewModel;
import com.galtenor.kxqp.community.vm.InputGamesViewModel;
import com.galtenor.kxqp.gs.ui.medal.helper.StatusBarHelper;

import java.util.List;

public class SelectComplainGameDialog extends DialogFragment implements View.OnClickListener {
    public static SelectComplainGameDialog newInstance() {
        return new SelectComplainGameDialog();
    }

    private RecyclerView recyclerView;
    /**
     * Created with load-more turned off, so the list comes from a single loadData call.
     */
    private LocalGamesAdapter gamesAdapter;
    private View closeView;
    private View loadingView;
    private InputGamesViewModel inputGamesViewModel;
    private ComplainsViewModel complainsViewModel;

    /**
     * The inflated root; a tap on it closes the dialog.
     */
    private View rootView;
    /**
     * Retained across onCreateDialog calls, so the views and adapter are built once per fragment
     * instance.
     */
    private Dialog dialog;

    // 页面的加载状态
    private final Observer<Integer> gameIdObserver = new Observer<Integer>() {
        @Override
        public void onChanged(Integer pageState) {
            // Null states are skipped. Any other state goes to the adapter, hides the loading view
            // and shows the grid.
            if (pageState == null) {
                return;
            }
            LoadingStateHelper.updateAdapterState(gamesAdapter, pageState);
            loadingView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    };

    // 页面的数据
    private final Observer<List<GameInfo>> gameListObserver = new Observer<List<GameInfo>>() {
        @Override
        public void onChanged(List<GameInfo> items) {
            // Each emission replaces the adapter's list.
            gamesAdapter.submitList(items);
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The games model is tied to this fragment. ComplainsViewModel is tied to the activity, so
        // the chosen game outlives the dialog.
        inputGamesViewModel = ViewModelProviders.of(this).get(InputGamesViewModel.class);
        complainsViewModel = ViewModelProviders.of(requireActivity()).get(ComplainsViewModel.class);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        if (dialog == null) {
            FragmentActivity activity = requireActivity();
            dialog = new Dialog(activity, R.style.dialog_fullscreen);
            Window window = dialog.getWindow();
            StatusBarHelper.setupWindow(window);
            // Shares the user-picker layout, which is why the grid is found under R.id.rv_user and
            // the title is overwritten below.
            View rootView = LayoutInflater.from(activity).inflate(R.layout.dialog_select_at, null);
            initViews(rootView);
            dialog.setContentView(rootView);
            if (window != null) {
                window.setWindowAnimations(R.style.pop_window_translate_animation);
            }
        }
        // Re-adding the same observer with the same owner is accepted by LiveData, so repeated
        // onCreateDialog calls don't double-register.
        inputGamesViewModel.getLoadState().observe(this, gameIdObserver);
        inputGamesViewModel.getData().observe(this, gameListObserver);
        // Every onCreateDialog shows the loading view and loads again.
        requestData();
        return dialog;
    }

    private void initViews(View rootView) {
        this.rootView = rootView;
        TextView titleView = rootView.findViewById(R.id.tv_title);
        // A fixed title replaces the one from the shared layout.
        titleView.setText("选择你要举报的游戏");

        closeView = rootView.findViewById(R.id.v_close);
        loadingView = rootView.findViewById(R.id.v_loading);

        recyclerView = rootView.findViewById(R.id.rv_user);
        gamesAdapter = new LocalGamesAdapter();
        // The helper builds the grid manager from the adapter and a span count of 4.
        recyclerView.setLayoutManager(DefaultSpanSizeLookupHelper.createGridManager(rootView.getContext(), gamesAdapter, 4));
        // Only the retry listener is set below, since no further pages are requested.
        gamesAdapter.noLoadMore();
        gamesAdapter.setItemClickListener(new OnItemClickListener2<GameInfo>() {
            @Override
            public void onClick(int position, GameInfo item) {
                // The choice is stored in the shared model before dismissing, so the host can read
                // it once the dialog is gone.
                complainsViewModel.setGameInfo(item);
                dismiss();
            }
        });
        gamesAdapter.setRetryListener(new OnRetryListener() {
            @Override
            public void onRetry() {
                requestData();
            }
        });
        recyclerView.setAdapter(gamesAdapter);

        // Background taps reach onClick but match neither check there, so they are consumed
        // without closing.
        rootView.findViewById(R.id.v_background).setOnClickListener(this);
        rootView.setOnClickListener(this);
        closeView.setOnClickListener(this);
    }

    private void requestData() {
        // The loading view stays up until a load state arrives.
        loadingView.setVisibility(View.VISIBLE);
        inputGamesViewModel.loadData();
    }

    public void showDialog(FragmentManager manager) {
        show(manager, "SelectComplainGame");
    }

    @Override
    public void show(@NonNull FragmentManager manager, @Nullable String tag) {
        // Returns when this instance is already added or the tag is already taken, so repeated
        // calls show at most one copy.
        if (isAdded() || manager.findFragmentByTag(tag) != null) {
            return;
        }
        FragmentTransaction trans = manager.beginTransaction();
        trans.add(this, tag);
        trans.commitAllowingStateLoss();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The observers were registered with the fragment as owner, so they are removed here by
        // hand when the view goes.
        inputGamesViewModel.getLoadState().removeObserver(gameIdObserver);
        inputGamesViewModel.getData().removeObserver(gameListObserver);
        // Hidden so that a reused dialog shows the grid again only once a new load state arrives.
        recyclerView.setVisibility(View.GONE);

        // Dismisses the retained dialog if it is still on screen.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        // Repeat clicks within the guard's window are dropped.
        if (ClickGuard.isFastClick(v)) {
            return;
        }
        if (v == closeView || v == rootView) {
            // Closing still works after the host has saved its state.
            dismissAllowingStateLoss();
        }
    }
}
