/*
 * Full-screen dialog that lists FollowUserItem entries page by page and reports the tapped one to
 * the host activity. onCreate gets a fragment-scoped IdolViewModel for the list and an
 * activity-scoped AtViewModel for the result. onCreateDialog builds the dialog only once, and each
 * call then attaches the two observers and refreshes. The observers feed load state and items into
 * the SelectAtAdapter. onDestroyView removes the observers and dismisses the dialog.
 */
package com.galtenor.kxqp.community.widgets.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.community.adapter.SelectAtAdapter;
import com.galtenor.kxqp.community.adapter.base.OnItemClickListener2;
import com.galtenor.kxqp.community.adapter.base.OnRetryListener;
import com.galtenor.kxqp.community.adapter.base.OnRetryLoadMoreListener;
import com.galtenor.kxqp.community.helper.ClickGuard;
import com.galtenor.kxqp.community.helper.LoadingStateHelper;
import com.galtenor.kxqp.community.vm.AtViewModel;
import com.galtenor.kxqp.community.vm.IdolViewModel;
import com.galtenor.kxqp.gs.bean.FollowUserItem;
import com.galtenor.kxqp.gs.ui.medal.helper.StatusBarHelper;

import java.util.List;

public class SelectAtDialog extends DialogFragment implements View.OnClickListener {
    public static SelectAtDialog newInstance() {
        return new SelectAtDialog();
    }

    /**
     * The inflated root; a tap on it closes the dialog.
     */
    private View rootView;
    private View closeView;
    private RecyclerView recyclerView;
    private SelectAtAdapter adapter;
    private IdolViewModel idolViewModel;
    private AtViewModel atViewModel;

    /**
     * Retained across onCreateDialog calls, so the views and adapter are built once per fragment
     * instance.
     */
    private Dialog dialog;
    private View loadingView;

    // 页面的加载状态
    private final Observer<Integer> atIdObserver = new Observer<Integer>() {
        @Override
        public void onChanged(Integer pageState) {
            // Null states are skipped. Any other state goes to the adapter through
            // LoadingStateHelper, hides the loading view and shows the list.
            if (pageState == null) {
                return;
            }
            LoadingStateHelper.updateAdapterState(adapter, pageState);
            loadingView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    };

    // 页面的数据
    private final Observer<List<FollowUserItem>> followListObserver = new Observer<List<FollowUserItem>>() {
        @Override
        public void onChanged(List<FollowUserItem> items) {
            // Each emission replaces the adapter's list.
            adapter.submitList(items);
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list model lives and dies with this fragment. The AtViewModel is shared through the
        // activity, so a selection made here is visible to the host.
        idolViewModel = ViewModelProviders.of(this).get(IdolViewModel.class);
        atViewModel = ViewModelProviders.of(requireActivity()).get(AtViewModel.class);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        if (dialog == null) {
            FragmentActivity activity = requireActivity();
            dialog = new Dialog(activity, R.style.dialog_fullscreen);
            Window window = dialog.getWindow();
            StatusBarHelper.setupWindow(window);
            // Inflated without a parent because the dialog takes it as its content view.
            View rootView = LayoutInflater.from(activity).inflate(R.layout.dialog_select_at, null);
            initViews(rootView);
            dialog.setContentView(rootView);
            // The slide animation is set only when the dialog has a window.
            if (window != null) {
                window.setWindowAnimations(R.style.pop_window_translate_animation);
            }
        }
        // LiveData accepts the same observer again with the same owner, so repeated onCreateDialog
        // calls don't register it twice.
        idolViewModel.getPageState().observe(this, atIdObserver);
        idolViewModel.getItems().observe(this, followListObserver);
        // Every onCreateDialog shows the loading view and starts again from a refresh.
        requestData();
        return dialog;
    }

    private void initViews(View rootView) {
        this.rootView = rootView;
        closeView = rootView.findViewById(R.id.v_close);
        loadingView = rootView.findViewById(R.id.v_loading);

        recyclerView = rootView.findViewById(R.id.rv_user);
        recyclerView.setLayoutManager(new LinearLayoutManager(rootView.getContext()));
        // An empty result shows the idol empty layout.
        adapter = new SelectAtAdapter() {
            @Override
            protected int getEmptyLayoutRes() {
                return R.layout.view_load_empty_idol;
            }
        };
        // Scrolling to the end loads the next page, while a retry from this listener restarts with
        // a full refresh.
        adapter.setRetryLoadMoreListener(new OnRetryLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMore();
            }

            @Override
            public void onRetry() {
                requestData();
            }
        });
        adapter.setItemClickListener(new OnItemClickListener2<FollowUserItem>() {
            @Override
            public void onClick(int position, FollowUserItem item) {
                // The choice is written to the shared model before dismissing, so the host can
                // read it after the dialog closes.
                atViewModel.selectUser(item);
                dismiss();
            }
        });
        adapter.setRetryListener(new OnRetryListener() {
            @Override
            public void onRetry() {
                requestData();
            }
        });
        recyclerView.setAdapter(adapter);
        // Taps on the background view reach onClick but match neither check there, so they are
        // consumed without closing.
        rootView.findViewById(R.id.v_background).setOnClickListener(this);
        rootView.setOnClickListener(this);
        closeView.setOnClickListener(this);
    }

    private void requestData() {
        // The loading view stays up until the next page state arrives.
        loadingView.setVisibility(View.VISIBLE);
        idolViewModel.refresh();
    }

    private void loadMore() {
        idolViewModel.loadMore();
    }

    public void showDialog(FragmentManager manager) {
        show(manager, "SelectAtDialog");
    }

    @Override
    public void show(@NonNull FragmentManager manager, @Nullable String tag) {
        // Returns when this instance is already added or the manager already holds a fragment
        // under the tag, so repeated calls show at most one copy.
        if (isAdded() || manager.findFragmentByTag(tag) != null) {
            return;
        }
        FragmentTransaction trans = manager.beginTransaction();
        trans.add(this, tag);
        trans.commitAllowingStateLoss();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Any Exception thrown by the base call is dropped, and setup goes on.
        try {
            super.onActivityCreated(savedInstanceState);
        } catch (Exception e) {
            // ignored
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The observers were registered with the fragment as owner, so they are removed here by
        // hand when the view goes.
        idolViewModel.getPageState().removeObserver(atIdObserver);
        idolViewModel.getItems().removeObserver(followListObserver);
        // Hidden so that a reused dialog shows the list again only once a new page state arrives.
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
