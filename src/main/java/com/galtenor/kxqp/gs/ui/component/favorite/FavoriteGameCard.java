/*
 * Shows the user's favorite games as a card inside MainFragment and turns taps on it into
 * navigation and click reports. onShow binds the fragment and, when the switch config allows,
 * observes the app list from AppRepository with the fragment as lifecycle owner. Each emitted list
 * either hides the card or configures a FavoriteGameManager (action delegate, tracking, bus,
 * disposables, activity provider) and binds it to this view. setDisposable supplies the shared
 * CompositeDisposable and subscribes to GameProblem events that clear the red dot, and onStart
 * asks the manager to refresh the entrance.
 */
package com.galtenor.kxqp.gs.ui.component.favorite;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;

import com.mibelor.bytedancebi.bean.BiEventClick;
import com.mibelor.bytedancebi.viewtracker.ExCardView;
import com.galtenor.kxqp.bitmap.ui.RxBus;
import com.galtenor.kxqp.community.ui.CommunityDetailActivity;
import com.galtenor.kxqp.community.ui.CommunityHomeActivity;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.main.MainActivity;
import com.galtenor.kxqp.gs.main.MainTabNavigator;
import com.galtenor.kxqp.gs.ui.GameMallVipActivity;
import com.galtenor.kxqp.gs.ui.component.ComponentCard;
import com.galtenor.kxqp.gs.ui.component.launcher.dialog.diaplayenhance.DisplayEnhanceDialog;
import com.galtenor.kxqp.gs.ui.home.MainFragment;
import com.galtenor.kxqp.gs.ui.launch.FavoriteGameManager;
import com.galtenor.kxqp.gs.ui.question.CommonWebViewActivity;
import com.galtenor.kxqp.gs.util.ListUtil;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.gs.util.SwitchConfig;
import com.galtenor.kxqp.gs.util.UserInfoHelper;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * 收藏游戏卡片
 */
public class FavoriteGameCard extends ExCardView implements ComponentCard {

    /**
     * Set in bindFragment from the fragment given to onShow; handleAppList hides the card while it
     * is null, and the action cases call into it.
     */
    private MainFragment mainFragment;
    /**
     * Host activity of mainFragment, used to start the pages each action opens; the activity
     * provider handed to the manager reads it lazily.
     */
    private FragmentActivity activity;
    /**
     * Created on the first non-empty list and reused for later lists; onStart and the red-dot
     * subscription skip their work while it is still null.
     */
    private FavoriteGameManager actionHandler;
    /**
     * Comes from setDisposable; it holds the RxBus subscription and is passed on to the manager,
     * which receives null if a list arrives before setDisposable has run.
     */
    private CompositeDisposable disposables;
    /**
     * Registered in bindFragment against the fragment's lifecycle, so lists are only delivered
     * while that fragment is active.
     */
    private Observer<List<GaltenorAppInfo>> appInfoObserver = new Observer<List<GaltenorAppInfo>>() {
        @Override
        public void onChanged(List<GaltenorAppInfo> list) {
            handleAppList(list);
        }

        private void handleAppList(List<GaltenorAppInfo> list) {
            FavoriteGameCard card = FavoriteGameCard.this;
            // No host fragment or an empty list hides the card and binds nothing.
            if (mainFragment == null || ListUtil.isEmpty(list)) {
                onRemove();
                return;
            }
            if (actionHandler == null) {
                actionHandler = new FavoriteGameManager();
            }
            // The delegate is replaced on every emitted list; it maps the manager's action codes
            // to pages and click reports.
            actionHandler.setDelegate(new Function1<FavoriteGameManager.FavoriteGameAction, Unit>() {
                @Override
                public Unit invoke(FavoriteGameManager.FavoriteGameAction action) {
                    return handleJumpAction(action);
                }

                /**
                 * 处理点击事件
                 * */
                private Unit handleJumpAction(FavoriteGameManager.FavoriteGameAction action) {
                    Log.d("ExCardView", "JumpAction : " + action);
                    // A null action is only logged and otherwise ignored.
                    if (action == null) {
                        return null;
                    }
                    switch (action.getAction()) {
                        // Code 1 opens the favorite game through the home fragment; without a game
                        // nothing happens.
                        case 1:
                            GaltenorAppInfo app = action.getFavoriteGame();
                            if (app == null) {
                                return null;
                            }
                            mainFragment.openAppInHome(app, false);
                            break;
                        // Code 2 opens the prop link in the common web page and does nothing when
                        // the link is empty.
                        case 2:
                            String propUrl = action.getPropUrl();
                            if (StringUtils.isEmpty(propUrl)) {
                                return null;
                            }
                            CommonWebViewActivity.startActivity(activity, propUrl);
                            break;
                        case 3:
                            // Code 3 opens the VIP mall page with argument 0.
                            GameMallVipActivity.start(activity, 0);
                            break;
                        case 4:
                            // Code 4 opens a community detail page with its id and voice-room
                            // flag.
                            int id = action.getCommunityId();
                            boolean hasVoiceRoom = action.getHasVoiceRoom();
                            CommunityDetailActivity.startWithFlag(activity, id, hasVoiceRoom);
                            break;
                        case 5:
                            // Code 5 switches tabs when the host is MainActivity and a community
                            // tab index exists: the index goes into a bundle under "action_jump",
                            // wrapped in the intent extra "notifi_action" and forwarded to the
                            // container. Otherwise the separate community home page is started.
                            int shareTab = MainTabNavigator.getCommunityTabIndex();
                            if (shareTab >= 0 && activity instanceof MainActivity) {
                                Intent intent = new Intent();
                                Bundle data = new Bundle();
                                data.putInt("action_jump", shareTab);
                                intent.putExtra("notifi_action", data);
                                ((MainActivity) activity).forwardIntentToContainer(intent);
                            } else {
                                Intent intent = new Intent(activity, CommunityHomeActivity.class);
                                activity.startActivity(intent);
                            }
                            break;
                        case 6:
                            // Code 6 reports its own click and marks the check-in card expired,
                            // then, having no break, continues into code 7 and runs its steps as
                            // well.
                            BiEventClick biEventClick = new BiEventClick();
                            biEventClick.current_page = "";
                            biEventClick.button_name = "";
                            BiUploadHelper.getInstance().reportClick(biEventClick);
                            mainFragment.setCheckInCardExpired(true);
                        case 7:
                            BiEventClick biEventClick2 = new BiEventClick();
                            biEventClick2
                                    .page_type = "";
                            biEventClick2
                                    .current_page = "";
                            biEventClick2
                                    .button_name = "";
                            biEventClick2
                                    .button_function = "";
                            if (!UserInfoHelper.getInstance().isVip(activity)) {
                                biEventClick2
                                        .button_function = "";
                            }
                            // Only a game with a non-empty package name gets that package attached
                            // to the report and the display-enhance dialog offered through the
                            // fragment's child manager; otherwise the game is logged as an error,
                            // and the report is sent in both cases.
                            if (action.getFavoriteGame() != null && !StringUtils.isEmpty(action.getFavoriteGame().appPackageName)) {
                                biEventClick2
                                        .game_packagename = action.getFavoriteGame().appPackageName;
                                biEventClick2
                                        .set__items("game", action.getFavoriteGame().appPackageName);
                                DisplayEnhanceDialog.showIfAllowed(activity, mainFragment.getChildFragmentManager(), action.getFavoriteGame().appPackageName);
                            } else {
                                Log.e("ExCardView", "invoke: action=7,app = " + action.getFavoriteGame());
                            }
                            BiUploadHelper.getInstance().reportClick(biEventClick2);
                            break;
                    }
                    return null;
                }
            });
            // Tracking follows whether the fragment is visible when this list arrives; this class
            // does not update it afterwards.
            actionHandler.setTrackingEnabled(mainFragment.isVisible());
            actionHandler.setViewTrackerRxBus(mainFragment.getViewTrackerRxBus());
            actionHandler.setDisposables(disposables);
            // The provider reads the activity field on each call, so the manager sees the activity
            // from the latest onShow.
            actionHandler.setActivityProvider(new FavoriteGameManager.ActivityProvider() {
                @Override
                public FragmentActivity getActivity2() {
                    return FavoriteGameCard.this.activity;
                }
            });
            // Binding comes last, after the delegate, tracking, bus and disposables are set on the
            // manager.
            actionHandler.bindView(card, mainFragment.getChildFragmentManager(), mainFragment);
        }
    };
    public FavoriteGameCard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onHide(Fragment fragment) {

    }

    @Override
    public void onShow(Fragment fragment) {
        // Every show binds the fragment again and registers the same observer with the same owner.
        bindFragment(fragment);
    }

    private void bindFragment(Fragment fragment) {
        // Fragments other than MainFragment are ignored, leaving the card unbound.
        if (fragment instanceof MainFragment) {
            activity = fragment.getActivity();
            mainFragment = (MainFragment) fragment;
            // With the switch off the fields are still set but no list is observed, so the manager
            // is never created.
            if (!SwitchConfig.getInstance(activity).isSwitcherEnabled()) {
                return;
            }
            AppRepository.getInstance(activity)
                    .observeApps()
                    .observe(mainFragment, appInfoObserver);
        }
    }

    /**
     * 刷新收藏游戏的入口
     * */
    @Override
    public void onStart() {
        if (actionHandler != null) {
            actionHandler.refreshEntrance();
        }
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public String getType() {
        return "favorite";
    }


    @Override
    public void onRefresh3() {
        // Makes the card visible again after onRemove.
        setVisibility(VISIBLE);
    }

    @Override
    public void onRemove() {
        // GONE, so the hidden card takes no layout space.
        setVisibility(GONE);
    }

    @Override
    public void setDisposable(CompositeDisposable disposables) {
        this.disposables = disposables;
        // Subscribes immediately, so each call adds one more subscription to the given container.
        subscribeToRefresh();
    }

    private void subscribeToRefresh() {
        if (disposables != null) {
            // Problem events are handled on the main thread; only those asking to clear the red
            // dot act, and only once the manager exists.
            disposables.add(RxBus.getInstance().toObservable(FavoriteGameManager.GameProblem.class)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<FavoriteGameManager.GameProblem>() {
                        @Override
                        public void accept(FavoriteGameManager.GameProblem problem) throws Exception {
                            if (problem.getClearRedDot() && actionHandler != null) {
                                actionHandler.removeRedDot();
                            }
                        }
                    })
            );
        }
    }
}
