/*
 * Shows a full-screen dialog for switching the voice room's game. It loads the game list into a
 * four-column grid and lets the user pick one. Confirm passes the pick to roomViewModel.bindGame,
 * and the dialog closes once getGameBind reports true. gamesViewModel belongs to this fragment,
 * while roomViewModel is shared through the activity. The confirm button stays disabled from the
 * tap until the bind result arrives.
 */
package com.galtenor.kxqp.im.widgets.dialog;

import android.app.Dialog;
import android.os.Bundle;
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

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.community.adapter.base.OnRetryListener;
import com.galtenor.kxqp.community.helper.ClickGuard;
import com.galtenor.kxqp.community.helper.LoadingStateHelper;
import com.galtenor.kxqp.community.model.entity.Community;
import com.galtenor.kxqp.gs.ui.medal.helper.StatusBarHelper;
import com.galtenor.kxqp.im.adapter.VoiceRoomGamesAdapter;
import com.galtenor.kxqp.im.VoiceRoomHelper2;
import com.galtenor.kxqp.im.vm.VoiceRoomGamesViewModel;
import com.galtenor.kxqp.im.vm.VoiceRoomViewModel;
import com.tencent.qcloud.tuicore.util.ToastUtil;

import java.util.List;

public class VoiceRoomSwitchPlanetDialog extends DialogFragment implements View.OnClickListener {

    private VoiceRoomGamesViewModel gamesViewModel;
    /**
     * Scoped to the activity, so the bind request and its getGameBind result go through the
     * instance the rest of the activity uses.
     */
    private VoiceRoomViewModel roomViewModel;
    /**
     * Built once and reused. onCreateDialog inflates views only while this is null.
     */
    private Dialog dialog;
    private View rootView;
    private View closeButton;
    private View loadingView;
    private RecyclerView gamesList;
    private VoiceRoomGamesAdapter gamesAdapter;
    private View confirmButton;

    public static VoiceRoomSwitchPlanetDialog newInstance() {
        return new VoiceRoomSwitchPlanetDialog();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gamesViewModel = ViewModelProviders.of(this).get(VoiceRoomGamesViewModel.class);
        roomViewModel = ViewModelProviders.of(requireActivity()).get(VoiceRoomViewModel.class);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Views are built only on the first call. Observers are registered on every call and
        // removed in onDestroyView.
        if (dialog == null) {
            FragmentActivity activity = requireActivity();
            dialog = new Dialog(activity, R.style.dialog_fullscreen);

            Window window = dialog.getWindow();
            StatusBarHelper.setTransparent(window);

            View view = LayoutInflater.from(activity).inflate(R.layout.dialog_voice_room_switch_planet, null);
            initViews(view);
            dialog.setContentView(view);

            if (window != null) {
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                window.setWindowAnimations(R.style.pop_window_translate_animation);
            }
        }
        gamesViewModel.getLoadState().observe(this, stateObserver);
        gamesViewModel.getData().observe(this, gamesObserver);
        roomViewModel.getGameBind().observe(this, switchObserver);
        // Must run after initViews because refreshGames touches loadingView.
        refreshGames();
        return dialog;
    }

    private void initViews(View rootView) {
        this.rootView = rootView;
        closeButton = rootView.findViewById(R.id.v_close);
        loadingView = rootView.findViewById(R.id.v_loading);
        gamesList = rootView.findViewById(R.id.rv_games);
        gamesAdapter = new VoiceRoomGamesAdapter();
        gamesAdapter.noLoadMore();
        gamesAdapter.setRetryListener(new OnRetryListener() {
            @Override
            public void onRetry() {
                refreshGames();
            }
        });
        gamesList.setAdapter(gamesAdapter);
        // Four columns. PlanetSpanSizeLookup decides how many columns each row item takes.
        GridLayoutManager layoutManager = new GridLayoutManager(rootView.getContext(), 4);
        layoutManager.setSpanSizeLookup(new PlanetSpanSizeLookup());
        gamesList.setLayoutManager(layoutManager);
        confirmButton = rootView.findViewById(R.id.v_create);

        // v_background gets this listener but matches no branch in onClick, so taps on it are
        // absorbed without closing the dialog.
        rootView.findViewById(R.id.v_background).setOnClickListener(this);
        rootView.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    private void refreshGames() {
        loadingView.setVisibility(View.VISIBLE);
        gamesViewModel.loadData();
    }

    /**
     * View type 0 takes one of the four columns, so game items sit four to a row. Any other view
     * type spans all four columns and fills its own row.
     */
    private class PlanetSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
        @Override
        public int getSpanSize(int position) {
            // 数据项占一格，其余类型占满一行
            if (gamesAdapter.getItemViewType(position) == 0) {
                return 1;
            }
            return 4;
        }
    }

    private final Observer<Integer> stateObserver = new Observer<Integer>() {
        @Override
        public void onChanged(@Nullable Integer integer) {
            if (integer == null) {
                return;
            }
            LoadingStateHelper.updateAdapterState(gamesAdapter, integer);
            // Only states 1 and 2 hide the loader and show the list. Any other state leaves both
            // as they are.
            if (integer == 1 || integer == 2) {
                loadingView.setVisibility(View.GONE);
                gamesList.setVisibility(View.VISIBLE);
            }
        }
    };
    private final Observer<List<Community>> gamesObserver = new Observer<List<Community>>() {
        @Override
        public void onChanged(@Nullable List<Community> games) {
            gamesAdapter.submitList(games);
        }
    };
    private final Observer<Boolean> switchObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(@Nullable Boolean result) {
            // Null or false re-enables the confirm button that onClick disabled, so the user can
            // retry. True closes the dialog.
            if (result == null || !result) {
                // 需要主动重置按钮标记
                confirmButton.setEnabled(true);
                return;
            }
            dismissAllowingStateLoss();
        }
    };

    public void showDialog(FragmentManager manager) {
        show(manager, "VRSwitchPlanet");
    }

    @Override
    public void show(@NonNull FragmentManager manager, @Nullable String tag) {
        // Ignored when this instance is already added or the tag is already present, which
        // prevents a second copy of the dialog.
        if (isAdded() || manager.findFragmentByTag(tag) != null) {
            return;
        }
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(this, tag);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        gamesViewModel.getLoadState().removeObserver(stateObserver);
        gamesViewModel.getData().removeObserver(gamesObserver);
        roomViewModel.getGameBind().removeObserver(switchObserver);
        // The games list is hidden here and becomes visible again only when stateObserver sees
        // state 1 or 2.
        gamesList.setVisibility(View.GONE);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        VoiceRoomHelper2.dismissJoiningDialog();
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        if (ClickGuard.isFastClick(v)) {
            return;
        }
        // The close icon or a tap on the blank root area closes the dialog without binding.
        if (v == closeButton || v == rootView) {
            // 图标或空白区域
            dismissAllowingStateLoss();
        } else if (v == confirmButton) {
            // 创建按钮
            Community planet = gamesAdapter.getSelectedItem();
            if (planet == null) {
                ToastUtil.toastShortMessage("请选择游戏~");
                return;
            }
            // Disabled until switchObserver reports the bind result, which stops repeated bind
            // requests.
            confirmButton.setEnabled(false);
            roomViewModel.bindGame(planet);
        }
    }
}
