/*
 * Shows a full-screen dialog with a two-column grid of games loaded through a fragment-scoped view
 * model; tapping a game opens the game card editor for that game's id. onCreateDialog builds the
 * dialog once: it creates the views and adapter, attaches the page-state and item observers and
 * starts the first load. The page state decides when the loading view gives way to the grid. The
 * adapter's retry and load-more callbacks call back into the view model.
 */
package com.galtenor.kxqp.community.widgets.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.community.adapter.SelectGamesAdapter;
import com.galtenor.kxqp.community.adapter.base.OnItemClickListener2;
import com.galtenor.kxqp.community.adapter.base.OnRetryLoadMoreListener;
import com.galtenor.kxqp.community.helper.LoadingStateHelper;
import com.galtenor.kxqp.community.model.entity.SimpleAppInfo;
import com.galtenor.kxqp.community.ui.EditGameCardActivity;
import com.galtenor.kxqp.community.vm.GamesViewModel;
import com.galtenor.kxqp.gs.ui.medal.helper.StatusBarHelper;

import java.util.List;

public class SelectGameDialog extends DialogFragment {

    private GamesViewModel viewModel;
    /**
     * Created once by onCreateDialog and returned again on any later call.
     */
    private Dialog dialog;
    private View loadingView;
    private RecyclerView gamesView;
    private SelectGamesAdapter adapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here because onCreateDialog, which runs after onCreate, attaches observers to
        // it.
        viewModel = ViewModelProviders.of(this).get(GamesViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.e("SelectGameDialog", "onCreateView: ");
        // No view of its own is built; the dialog holds the content.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.e("SelectGameDialog", "onViewCreated: ");
        // These observers use adapter, loadingView and gamesView, so initViews must have run; with
        // the fragment as lifecycle owner, they are removed when it is destroyed.
        viewModel.getPageState().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                if (integer == null) {
                    return;
                }
                // Every state value reaches the adapter; only 1 and 2 also hide the loading view
                // and show the grid.
                LoadingStateHelper.updateAdapterState(adapter, integer);
                if (integer == 1 || integer == 2) {
                    loadingView.setVisibility(View.GONE);
                    gamesView.setVisibility(View.VISIBLE);
                }
            }
        });
        viewModel.getItems().observe(this, new Observer<List<SimpleAppInfo>>() {
            @Override
            public void onChanged(List<SimpleAppInfo> simpleAppInfos) {
                adapter.submitList(simpleAppInfos);
            }
        });
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Log.e("SelectGameDialog", "onCreateDialog: " + dialog);
        // A later call returns the cached dialog without inflating or observing again.
        if (dialog == null) {
            FragmentActivity activity = requireActivity();
            dialog = new Dialog(activity, R.style.dialog_fullscreen);
            Window window = dialog.getWindow();
            StatusBarHelper.setupWindow(window);
            View view = LayoutInflater.from(activity).inflate(R.layout.dialog_select_game, null);
            initViews(view);
            // The content lives in the dialog, not in a fragment view, so observers are set up here.
            onViewCreated(view, savedInstanceState);
            dialog.setContentView(view);
            if (window != null) {
                window.setWindowAnimations(R.style.pop_window_translate_animation);
            }
            // Starts the first load after the observers are attached.
            loadData();
        }
        return dialog;
    }

    private void initViews(View content) {
        loadingView = content.findViewById(R.id.v_loading);
        gamesView = content.findViewById(R.id.rv_games);
        // Two columns per row; seven games fill four rows, and the last row holds one.
        gamesView.setLayoutManager(new GridLayoutManager(content.getContext(), 2));
        adapter = new SelectGamesAdapter();
        adapter.setItemClickListener(new OnItemClickListener2<SimpleAppInfo>() {
            @Override
            public void onClick(int position, SimpleAppInfo info) {
                // getActivity is null once the fragment is detached, and then the tap does
                // nothing; the dialog itself stays open after the editor starts.
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    // Concatenating with an empty string passes appId in its string form, so an id
                    // of 1024 is passed as "1024".
                    EditGameCardActivity.start(activity, "" + info.appId, 11);
                }
            }
        });
        adapter.setRetryLoadMoreListener(new OnRetryLoadMoreListener() {
            @Override
            public void onLoadMore() {
                viewModel.loadMore();
            }

            @Override
            public void onRetry() {
                // Retry shows the loading view again and calls refresh.
                loadData();
            }
        });
        gamesView.setAdapter(adapter);
    }

    private void loadData() {
        loadingView.setVisibility(View.VISIBLE);
        viewModel.refresh();
    }

    @Override
    public void show(@NonNull FragmentManager manager, String tag) {
        // Skips the add when this instance is already added or the tag is taken;
        // commitAllowingStateLoss avoids the exception a plain commit throws after state is saved.
        if (!isAdded() && manager.findFragmentByTag(tag) == null) {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        try {
            super.onActivityCreated(savedInstanceState);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onDestroyView() {
        Log.e("SelectGameDialog", "onDestroyView: ");
        super.onDestroyView();
        // The field stays set, so a later onCreateDialog on this instance returns this dialog
        // instead of building a new one.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
