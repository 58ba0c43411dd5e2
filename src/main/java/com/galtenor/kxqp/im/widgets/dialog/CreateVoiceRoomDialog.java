/*
 * Shows a full-screen dialog for creating a voice room from a chosen game (planet), optional team
 * requirements for that planet and a room name. onCreateDialog builds the views once, subscribes
 * to three view models and calls refreshPlanets, which loads the planets and a suggested name.
 * planetsObserver preselects the planet passed to newInstance and then loads its requirements. The
 * create button calls gamesViewModel.loadRoom, and createRoomObserver joins the returned room and
 * dismisses the dialog. Several observers share the single loadingView, so when it hides depends
 * on which loads are in flight.
 */
package com.galtenor.kxqp.im.widgets.dialog;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;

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
import com.galtenor.kxqp.community.adapter.base.AdapterItem;
import com.galtenor.kxqp.community.adapter.base.MultiAdapter;
import com.galtenor.kxqp.community.adapter.base.OnItemClickListener2;
import com.galtenor.kxqp.community.adapter.base.OnRetryListener;
import com.galtenor.kxqp.community.adapter.helper.MultiSpanSizeLookupHelper;
import com.galtenor.kxqp.community.helper.ClickGuard;
import com.galtenor.kxqp.community.helper.DisplayUtils;
import com.galtenor.kxqp.community.helper.LoadingStateHelper;
import com.galtenor.kxqp.community.helper.SoftKeyboardHelper;
import com.galtenor.kxqp.community.model.entity.Community;
import com.galtenor.kxqp.community.vm.TeamRequirementsViewModel;
import com.galtenor.kxqp.community.vm.VoiceRoomNameViewModel;
import com.galtenor.kxqp.gs.ui.medal.helper.StatusBarHelper;
import com.galtenor.kxqp.helper.ReleaseHelper;
import com.galtenor.kxqp.im.adapter.VoiceRoomSelectPlanetAdapter;
import com.galtenor.kxqp.im.entity.VoiceRoomInfo;
import com.galtenor.kxqp.im.VoiceRoomHelper2;
import com.galtenor.kxqp.im.VoiceRoomHelper3;
import com.galtenor.kxqp.im.vm.VoiceRoomGamesViewModel;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.tencent.qcloud.tuicore.util.ToastUtil;

import java.util.List;

public class CreateVoiceRoomDialog extends DialogFragment implements View.OnClickListener {

    /** 游戏行星ID */
    private static final String KEY_PLANET_ID = "planet_id";

    private VoiceRoomGamesViewModel gamesViewModel;
    /**
     * Scoped to the activity rather than this fragment, so its selected requirement ids are read
     * from the activity-wide instance when the room is created.
     */
    private TeamRequirementsViewModel requirementsViewModel;
    private VoiceRoomNameViewModel roomNameViewModel;
    /**
     * Built once and reused. onCreateDialog inflates views only while this is null.
     */
    private Dialog dialog;
    private View rootView;
    private View closeButton;
    private View loadingView;
    private RecyclerView gamesList;
    private VoiceRoomSelectPlanetAdapter planetAdapter;
    private RecyclerView requirementsList;
    private MultiAdapter requirementsAdapter;
    private EditText roomNameInput;
    private View createButton;
    /**
     * Animates the bottom padding when the keyboard shows. It is kept in a field so a second show
     * event and onKeyboardHidden can check or cancel it.
     */
    private ValueAnimator paddingAnimator;

    private SoftKeyboardHelper keyboardHelper;
    /** 默认选择的游戏ID */
    private int planetId;

    /**
     * The planet id goes into the fragment arguments, so it is restored if the fragment is
     * recreated.
     */
    public static CreateVoiceRoomDialog newInstance(int planetId) {
        CreateVoiceRoomDialog dialog = new CreateVoiceRoomDialog();
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_PLANET_ID, planetId);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gamesViewModel = ViewModelProviders.of(this).get(VoiceRoomGamesViewModel.class);
        requirementsViewModel = ViewModelProviders.of(requireActivity()).get(TeamRequirementsViewModel.class);
        roomNameViewModel = ViewModelProviders.of(this).get(VoiceRoomNameViewModel.class);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Without arguments planetId stays 0, which is treated as no default planet.
            this.planetId = arguments.getInt(KEY_PLANET_ID);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Views are built only on the first call. The observers below are registered on every
        // call; LiveData ignores re-adding the same observer with the same owner.
        if (dialog == null) {
            FragmentActivity activity = requireActivity();
            dialog = new Dialog(activity, R.style.dialog_fullscreen);

            Window window = dialog.getWindow();
            StatusBarHelper.setTransparent(window);

            View view = LayoutInflater.from(activity).inflate(R.layout.dialog_create_voice_room, null);
            initViews(view);
            dialog.setContentView(view);

            if (window != null) {
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                window.setWindowAnimations(R.style.pop_window_translate_animation);
            }
        }
        // Each observer registered here is removed again in onDestroyView.
        gamesViewModel.getLoadState().observe(this, planetStateObserver);
        gamesViewModel.getData().observe(this, planetsObserver);
        gamesViewModel.getRoomInfo().observe(this, createRoomObserver);
        requirementsViewModel.getLoadState().observe(this, requirementStateObserver);
        requirementsViewModel.getData().observe(this, requirementsObserver);
        roomNameViewModel.getRoomName().observe(this, hintObserver);
        keyboardHelper = SoftKeyboardHelper.attach(requireActivity(), keyboardListener);
        // Must run after initViews because refreshPlanets touches loadingView.
        refreshPlanets();
        return dialog;
    }

    private void initViews(View rootView) {
        this.rootView = rootView;
        closeButton = rootView.findViewById(R.id.v_close);
        loadingView = rootView.findViewById(R.id.v_loading);
        gamesList = rootView.findViewById(R.id.rv_games);
        planetAdapter = new VoiceRoomSelectPlanetAdapter();
        planetAdapter.noLoadMore();
        planetAdapter.setRetryListener(new OnRetryListener() {
            @Override
            public void onRetry() {
                refreshPlanets();
            }
        });
        // Tapping a planet makes it the current planetId. It then fetches a suggested name for
        // that planet and reloads its requirements.
        planetAdapter.setItemClickListener(new OnItemClickListener2<Community>() {
            @Override
            public void onClick(int position, @Nullable Community item) {
                if (item == null) {
                    return;
                }
                planetId = item.id;
                roomNameViewModel.loadRoomName(planetId);
                refreshRequirements();
            }
        });
        gamesList.setAdapter(planetAdapter);
        // Vertical scrolling is turned off for the flexbox games list.
        gamesList.setLayoutManager(new FlexboxLayoutManager(rootView.getContext()) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        requirementsList = rootView.findViewById(R.id.rv_requirements);
        requirementsAdapter = new MultiAdapter();
        requirementsAdapter.noLoadMore();
        requirementsAdapter.setRetryListener(new OnRetryListener() {
            @Override
            public void onRetry() {
                refreshRequirements();
            }
        });
        requirementsList.setLayoutManager(MultiSpanSizeLookupHelper.createQuadGridManager(rootView.getContext(), requirementsAdapter));
        requirementsList.setAdapter(requirementsAdapter);
        roomNameInput = rootView.findViewById(R.id.et_room_name);
        createButton = rootView.findViewById(R.id.v_create);

        // v_background has this listener but matches no branch in onClick, so taps on it are
        // absorbed and don't reach rootView's dismiss branch.
        rootView.findViewById(R.id.v_background).setOnClickListener(this);
        rootView.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        createButton.setOnClickListener(this);
        // Posted so the check runs after layout, when the visible window frame is measured. A
        // positive navigation bar height leaves the layout margin alone. Otherwise the create
        // button gets a 16dp bottom margin. The isAdded check covers the case where the runnable
        // runs after the fragment has been removed.
        createButton.post(new Runnable() {
            @Override
            public void run() {
                // 有导航栏距离底部有间距
                Rect rect = new Rect();
                rootView.getWindowVisibleDisplayFrame(rect);
                int height = DisplayUtils.getNavigationBarHeight(rootView.getContext(), rect.bottom);
                if (height > 0) {
                    return;
                }
                // 无导航栏的贴边处理
                if (!CreateVoiceRoomDialog.this.isAdded()) {
                    return;
                }
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) createButton.getLayoutParams();
                layoutParams.bottomMargin = DisplayUtils.dpToPx(16.f);
                createButton.setLayoutParams(layoutParams);
            }
        });
    }

    /**
     * Shows the loader, then loads the planet list and a room-name hint for the current planetId,
     * which may still be 0.
     */
    private void refreshPlanets() {
        loadingView.setVisibility(View.VISIBLE);
        gamesViewModel.loadData();
        roomNameViewModel.loadRoomName(planetId);
    }

    private void refreshRequirements() {
        // Without a valid planet the requirements list is cleared and no request is made.
        if (planetId <= 0) {
            requirementsAdapter.submitList(null);
            return;
        }
        loadingView.setVisibility(View.VISIBLE);
        // The type must be set before loadData so the load is for this planet.
        requirementsViewModel.setRequirementType(planetId);
        requirementsViewModel.loadData();
    }

    private final Observer<Integer> planetStateObserver = new Observer<Integer>() {
        @Override
        public void onChanged(@Nullable Integer integer) {
            if (integer == null) {
                return;
            }
            LoadingStateHelper.updateAdapterState(planetAdapter, integer);
            // For states 1 or 6 the loader is hidden only when there is no default planet. With a
            // default, planetsObserver goes on to refreshRequirements and requirementStateObserver
            // hides the loader later. State 2 always hides it.
            if (integer == 1 || integer == 6) {
                if (planetId <= 0) {
                    // 无默认选择时才隐藏
                    loadingView.setVisibility(View.GONE);
                }
            } else if (integer == 2) {
                loadingView.setVisibility(View.GONE);
            }
        }
    };

    private final Observer<List<Community>> planetsObserver = new Observer<List<Community>>() {
        @Override
        public void onChanged(@Nullable List<Community> planets) {
            // The list is submitted first, so adapter positions match the indexes used in
            // setSelectedPosition below.
            planetAdapter.submitList(planets);
            if (planets == null || planets.isEmpty() || planetId <= 0) {
                loadingView.setVisibility(View.GONE);
                return;
            }
            int size = planets.size();
            // A linear search for the default planet. For ids [3, 8, 12] and planetId 8, position
            // 1 is selected and its requirements are loaded, and the loader stays up until their
            // state arrives. If no id matches, the loader is hidden after the loop.
            for (int i = 0; i < size; i++) {
                Community planet = planets.get(i);
                if (planet.id == planetId) {
                    planetAdapter.setSelectedPosition(i);
                    refreshRequirements();
                    return;
                }
            }
            loadingView.setVisibility(View.GONE);
        }
    };

    private final Observer<VoiceRoomInfo> createRoomObserver = new Observer<VoiceRoomInfo>() {
        @Override
        public void onChanged(@Nullable VoiceRoomInfo roomInfo) {
            // A null result re-enables the create button that onClick disabled, so the user can
            // try again.
            if (roomInfo == null) {
                createButton.setEnabled(true);
                return;
            }
            SoftKeyboardHelper.hideKeyboardForView(roomNameInput);
            // The room id is stored, then the room is joined using its id and owner id. After that
            // the dialog closes, allowing state loss so the close still works if the activity has
            // saved its state.
            VoiceRoomHelper3.setRoomId(roomInfo.id);
            VoiceRoomHelper2.joinRoomById(requireActivity(), roomInfo.id, roomInfo.ownerId, false);
            dismissAllowingStateLoss();
        }
    };

    public void showDialog(FragmentManager manager) {
        show(manager, "CreateVoiceRoom");
    }

    @Override
    public void show(@NonNull FragmentManager manager, @Nullable String tag) {
        // Ignored when this instance is already added or the manager already holds a fragment with
        // this tag, which prevents a duplicate dialog. commitAllowingStateLoss avoids the
        // exception a plain commit throws after state is saved.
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
        // Unregisters every observer added in onCreateDialog and detaches the keyboard helper. It
        // then closes the dialog window, hides the keyboard and dismisses any joining dialog.
        gamesViewModel.getLoadState().removeObserver(planetStateObserver);
        gamesViewModel.getData().removeObserver(planetsObserver);
        gamesViewModel.getRoomInfo().removeObserver(createRoomObserver);
        requirementsViewModel.getLoadState().removeObserver(requirementStateObserver);
        requirementsViewModel.getData().removeObserver(requirementsObserver);
        roomNameViewModel.getRoomName().removeObserver(hintObserver);
        keyboardHelper.removeObserver();
        keyboardHelper.onDestroy();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        SoftKeyboardHelper.hideKeyboardForView(roomNameInput);
        VoiceRoomHelper2.dismissJoiningDialog();
        ReleaseHelper.release();
    }

    @Override
    public void onClick(View v) {
        // Tracking runs before the fast-click guard, so rapid repeat taps are still recorded but
        // ignored.
        Tracker.onClick(v);
        if (ClickGuard.isFastClick(v)) {
            return;
        }
        if (v == closeButton || v == rootView) {
            // 图标或空白区域
            SoftKeyboardHelper.hideKeyboardForView(roomNameInput);
            dismissAllowingStateLoss();
        } else if (v == createButton) {
            // 创建按钮
            String name = roomNameInput.getText().toString();
            if (TextUtils.isEmpty(name)) {
                name = roomNameInput.getHint().toString(); // 未输入时使用提示中的房间名称
            }
            if (TextUtils.isEmpty(name)) {
                ToastUtil.toastShortMessage("请输入房间名称~");
                return;
            }
            // The planet comes from the adapter's current selection, not from the planetId field.
            Community planet = planetAdapter.getSelectedItem();
            if (planet == null) {
                ToastUtil.toastShortMessage("请选择游戏~");
                return;
            }
            // Stays disabled until createRoomObserver receives a result.
            createButton.setEnabled(false);
            gamesViewModel.loadRoom(name, planet.id, requirementsViewModel.getSelectedIds());
        }
    }

    private final SoftKeyboardHelper.KeyboardListener keyboardListener = new SoftKeyboardHelper.KeyboardListener() {
        @Override
        public void onKeyboardShown(int keyboardHeight) {
            // New show events are ignored while the padding animation is still running.
            if (paddingAnimator != null && paddingAnimator.isRunning()) {
                return;
            }
            // Grows the bottom padding from 0 to the keyboard height over 100 ms. For an 800 px
            // keyboard, the content is pushed up by 800 px.
            paddingAnimator = ValueAnimator.ofInt(0, keyboardHeight);
            paddingAnimator.setDuration(100);
            paddingAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // 底部留出键盘空间
                    rootView.setPadding(0, 0, 0, (int)animation.getAnimatedValue());
                }
            });
            paddingAnimator.start();
        }

        @Override
        public void onKeyboardHidden() {
            // The running animation is cancelled first so a late update can't re-add padding after
            // the reset below.
            if (paddingAnimator != null && paddingAnimator.isRunning()) {
                paddingAnimator.cancel();
            }
            rootView.setPadding(0, 0, 0, 0);
        }
    };

    private final Observer<Integer> requirementStateObserver = new Observer<Integer>() {
        @Override
        public void onChanged(@Nullable Integer integer) {
            if (integer == null) {
                return;
            }
            // Any non-null state hides the loader. State 6 hides the requirements list entirely,
            // and every other state shows it.
            LoadingStateHelper.updateAdapterState(requirementsAdapter, integer);
            loadingView.setVisibility(View.GONE);
            requirementsList.setVisibility(integer == 6 ? View.GONE : View.VISIBLE);
        }
    };

    private final Observer<List<AdapterItem>> requirementsObserver = new Observer<List<AdapterItem>>() {
        @Override
        public void onChanged(@Nullable List<AdapterItem> adapterItems) {
            requirementsAdapter.submitList(adapterItems);
        }
    };

    private final Observer<String> hintObserver = new Observer<String>() {
        @Override
        public void onChanged(@Nullable String desc) {
            // This hint doubles as the default room name when the input is left empty (see
            // onClick).
            roomNameInput.setHint(desc);
        }
    };
}
