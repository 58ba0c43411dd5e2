/*
 * Message center screen that puts a grid of notification categories above an IM conversation list.
 * NotificationViewModel is shared with the grid adapter through the same activity scope and holds
 * the category list and the loading state. Category data is refetched on login changes, on two
 * package-scoped broadcasts, and is synced each time the page resumes. IM login runs on resume and
 * on login, and its result toggles the playmate button, the login prompt and the IM error view.
 */
package com.android.spush.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.mibelor.tracker.TrackParams;
import com.mibelor.tracker.ViewTracker;
import com.galtenor.kxqp.community.track.BaseTrackActivity;
import com.galtenor.kxqp.community.helper.ActivityLoadingHelper;
import com.galtenor.kxqp.community.helper.UserPreferenceHelper;
import com.galtenor.kxqp.community.helper.ClickGuard;
import com.galtenor.kxqp.community.ui.PersonalHomeActivity;
import com.galtenor.kxqp.community.widgets.AvatarView;
import com.galtenor.kxqp.gs.router.service.RouterServices;
import com.galtenor.kxqp.gs.ui.medal.helper.AvatarManager;
import com.galtenor.kxqp.gs.ui.medal.helper.ActivityUtils;
import com.galtenor.kxqp.gs.ui.medal.helper.LoginStateManager;
import com.galtenor.kxqp.gs.ui.medal.helper.StatusBarHelper;
import com.galtenor.kxqp.im.ui.PlaymateActivity;
import com.tencent.qcloud.tuicore.floating.FloatingImLoginErrorView;
import com.tencent.qcloud.tuicore.floating.FloatingLoginOpView;
import com.tencent.qcloud.tuicore.interfaces.TUICallback;
import com.tencent.qcloud.tuicore.util.IMHelper;
import com.tencent.qcloud.tuikit.tuiconversation.bean.ConversationInfo;
import com.tencent.qcloud.tuikit.tuiconversation.ui.interfaces.OnItemClickListener;
import com.tencent.qcloud.tuikit.tuiconversation.ui.page.TUIConversationFragment;

import java.util.List;

/**
 * 消息中心页
 */
public class NotificationCenterActivity extends BaseTrackActivity implements View.OnClickListener {

    private View vBack;
    private View vPlaymate;
    private AvatarView vAvatar;
    private FloatingLoginOpView vGoLogin;
    private FloatingImLoginErrorView vImLoginError;
    private RecyclerView rvNotificationType;
    /**
     * Receives category lists from the notifications LiveData and forwards clicks to the shared
     * view model.
     */
    private NotificationTypeAdapter adapter;
    private TUIConversationFragment conversationFragment;

    private NotificationViewModel viewModel;
    private ActivityLoadingHelper loadingHelper;

    /**
     * A null context is ignored. Otherwise the context is resolved to an Activity where possible
     * before the intent is built.
     */
    public static void start(Context context) {
        if (context == null) {
            return;
        }
        Context ctx = ActivityUtils.toActivityOrContext(context);
        Intent intent = new Intent(ctx, NotificationCenterActivity.class);
        // When starting from a non-Activity context, Android requires FLAG_ACTIVITY_NEW_TASK.
        if (!(ctx instanceof Activity)) {
            // context为ApplicationContext时
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ctx.startActivity(intent);
    }

    /**
     * Created lazily, on first use by the loading observer.
     */
    public ActivityLoadingHelper getLoadingHelper() {
        if (loadingHelper == null) {
            loadingHelper = new ActivityLoadingHelper(this);
        }
        return loadingHelper;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_center);
        StatusBarHelper.setStatusBarTransparent(this);
        StatusBarHelper.setStatusBarPadding(this);
        vBack = findViewById(R.id.iv_back);
        vBack.setOnClickListener(this);
        vPlaymate = findViewById(R.id.iv_playmate);
        vPlaymate.setOnClickListener(this);
        vAvatar = findViewById(R.id.v_avatar);
        vAvatar.setOnClickListener(this);
        vGoLogin = findViewById(R.id.v_go_login);
        vGoLogin.setOnClickListener(this);
        vImLoginError = findViewById(R.id.v_im_login_error);
        vImLoginError.setOnClickListener(this);
        rvNotificationType = findViewById(R.id.rv_notification_type);
        // The adapter gets its NotificationViewModel from this activity, so both hold the same
        // instance.
        adapter = new NotificationTypeAdapter(this);
        rvNotificationType.setAdapter(adapter);

        // The conversation list is a fragment declared in the layout. It can be null, which is why
        // each use below checks it first.
        conversationFragment = (TUIConversationFragment) getSupportFragmentManager().findFragmentById(R.id.f_conversation);
        if (conversationFragment != null) {
            conversationFragment.setItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position, ConversationInfo conversationInfo) {
                    // Clicks on a conversation are only tracked here; opening it is left to the
                    // fragment.
                    ViewTracker.trackClickByName(view, "好友区域");
                }
            });
        }

        // viewModel must be set before registerObserver, because the observers and the broadcast
        // receiver all call it.
        viewModel = ViewModelProviders.of(this).get(NotificationViewModel.class);
        registerObserver();
    }

    private void registerObserver() {
        IntentFilter filter = new IntentFilter();
        // The actions carry the package name as a prefix and must match the strings checked in
        // onReceive.
        filter.addAction(getPackageName() + ".hasNewPushMsg");
        filter.addAction(getPackageName() + ".action.PUSH_MSG_DELETED");
        registerReceiver(receiver, filter);
        viewModel.getLoadingLiveData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String msg) {
                // An empty or null message hides the loading dialog, and any other text shows it
                // with that text.
                if (TextUtils.isEmpty(msg)) {
                    getLoadingHelper().dismissLoading();
                } else {
                    getLoadingHelper().showLoading(msg);
                }
            }
        });
        viewModel.getNotificationsLiveData().observe(this, new Observer<List<NotificationData>>() {
            @Override
            public void onChanged(List<NotificationData> notificationData) {
                if (notificationData != null && !notificationData.isEmpty()) {
                    RecyclerView.LayoutManager lm = rvNotificationType.getLayoutManager();
                    // The grid shows every category in one row, with at least 3 columns. For
                    // example, 2 categories give 3 columns and 5 categories give 5.
                    int max = Math.max(notificationData.size(), 3);
                    if (lm instanceof GridLayoutManager) {
                        // The layout manager is replaced only when the span count changes, so
                        // repeated updates of the same size keep it.
                        if (((GridLayoutManager) lm).getSpanCount() != max) {
                            rvNotificationType.setLayoutManager(new GridLayoutManager(NotificationCenterActivity.this, max));
                        }
                    } else {
                        rvNotificationType.setLayoutManager(new GridLayoutManager(NotificationCenterActivity.this, max));
                    }
                }
                // An empty or null list leaves the layout manager as it was but still clears the
                // adapter, whose count becomes 0.
                adapter.setData(notificationData);
            }
        });
        LoginStateManager.getInstance(this).getLoginState().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isLogin) {
                // Categories are refetched on every login state change, including logout.
                viewModel.fetchNotification();
                if (isLogin != null && isLogin) {
                    loginIm();
                } else {
                    // When logged out, the playmate entry is hidden and the login prompt replaces
                    // any IM error view.
                    vPlaymate.setVisibility(View.GONE);
                    vGoLogin.show();
                    vImLoginError.hide();
                }
            }
        });
        AvatarManager.getInstance(this).getAvatar().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String avatar) {
                vAvatar.setAvatar(avatar);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the page. loginIm is also triggered by the login observer, so it
        // can run more than once.
        viewModel.syncFromRemote();
        loginIm();
    }

    private void loginIm() {
        IMHelper.login(this, new TUICallback() {
            @Override
            public void onSuccess() {
                // A successful IM login shows the playmate button, hides both prompts and reloads
                // the conversation list.
                vPlaymate.setVisibility(View.VISIBLE);
                vGoLogin.hide();
                vImLoginError.hide();
                if (conversationFragment != null) {
                    conversationFragment.refreshData();
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                vPlaymate.setVisibility(View.GONE);
                // Error code -99 is handled like being logged out and shows the login prompt.
                // Every other code shows the retryable IM error view.
                if (errorCode == -99) {
                    vGoLogin.show();
                    vImLoginError.hide();
                } else {
                    vImLoginError.show();
                    vGoLogin.hide();
                }

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws if the receiver was never registered, for example when
        // onCreate failed early, so that error is swallowed.
        try {
            unregisterReceiver(receiver);
        } catch (Exception ignore) {
        }
    }

    /**
     * Both the new-message and the deleted-message broadcasts lead to the same refetch of category
     * data.
     */
    public final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }
            if (TextUtils.equals(action, context.getPackageName() + ".hasNewPushMsg")) {
                viewModel.fetchNotification();
            } else if (TextUtils.equals(action, context.getPackageName() + ".action.PUSH_MSG_DELETED")) {
                viewModel.fetchNotification();
            }
        }
    };

    @Override
    public void onClick(View view) {
        Tracker.onClick(view);
        // The click is tracked before the fast-click guard, so rapid repeats are still recorded
        // but do nothing.
        if (ClickGuard.isFastClick(view)) {
            return;
        }
        if (view == vGoLogin) {
            RouterServices.accountRouter.invokeLogin(this);
        } else if (view == vImLoginError) {
            // Tapping the IM error view retries the IM login.
            loginIm();
        } else if (view == vBack) {
            finish();
        } else if (view == vPlaymate) {
            PlaymateActivity.start(this);
            ViewTracker.trackClickByName(view, "玩伴按钮");
        } else if (view == vAvatar) {
            // The personal page opens only if ensureLoggedIn reports a logged-in user.
            if (UserPreferenceHelper.ensureLoggedIn(this)) {
                PersonalHomeActivity.start(this, UserPreferenceHelper.getUserId(this));
            }
        }
    }

    @Override
    public void trackParams(TrackParams params) {
        // Sets the page name used for tracking events from this screen.
        params.setPageName("消息中心页");
    }
}
