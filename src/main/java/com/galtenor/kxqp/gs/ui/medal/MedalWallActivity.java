/*
 * Shows a user's medal wall: a header with avatar and nickname, and a three-column medal grid, or
 * an empty text when there are no medals. Each static start method first resets the received-medal
 * state, then puts the target id under "key_medal_rid". onCreate reads that id, compares it with
 * the logged-in id from shared preferences, and sets isSelf. isSelf picks the adapter's initial
 * edit mode, the medal load and the page-open report. Medals reload on every onResume, and a
 * login-state observer can flip isSelf, switch edit mode and reload.
 */
package com.galtenor.kxqp.gs.ui.medal;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibelor.bytedancebi.bean.BiEventPageOpen;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.community.model.entity.UserInfo;
import com.galtenor.kxqp.community.widgets.AvatarView;
import com.galtenor.kxqp.gs.base.BaseActivity;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.ui.medal.helper.BiEventHelper;
import com.galtenor.kxqp.gs.ui.medal.helper.LoginStateManager;
import com.galtenor.kxqp.gs.ui.medal.helper.StatusBarHelper;
import com.galtenor.kxqp.gs.ui.medal.adapter.MedalAdapter;
import com.galtenor.kxqp.gs.ui.medal.model.Medals;
import com.galtenor.kxqp.gs.ui.medal.vm.DecorationsViewModel;
import com.galtenor.kxqp.gs.ui.medal.vm.ReceivedMedalViewModel;
import com.galtenor.kxqp.gs.ui.medal.vm.UserInfoViewModel;
import com.galtenor.kxqp.gs.util.UserInfoHelper;

/**
 * 勋章墙
 */
public class MedalWallActivity extends BaseActivity {
    private ImageView backButton;
    private TextView usernameView;
    private AvatarView avatarView;
    private TextView medalWallTitle;
    private RecyclerView medalRecycler;
    private TextView emptyView;
    private MedalAdapter medalAdapter;

    /**
     * Id whose medals and profile are shown; when the intent carries none, it falls back to the
     * logged-in user's id.
     */
    private int targetUserId;
    /**
     * Can change after onCreate through the login observer, so onResume, the page-open report and
     * medal loads always read the current value rather than the one the adapter was built with.
     */
    private boolean isSelf; // 是否为登录用户自己的勋章墙
    private UserInfoViewModel userInfoViewModel;
    private DecorationsViewModel decorationsViewModel;

    /**
     * Plain launch with no click event and no FLAG_ACTIVITY_NEW_TASK, so the context should be an
     * Activity.
     */
    public static void start(Context context, int targetUserId) {
        // All three start methods reset this before launching, so the new-medal state is cleared
        // whichever entry point opens the wall.
        ReceivedMedalViewModel.resetNewMedal();
        Intent intent = new Intent(context, MedalWallActivity.class);
        intent.putExtra("key_medal_rid", targetUserId);
        context.startActivity(intent);
    }

    /**
     * 带 BI 上报的启动方式
     * @param context  启动的context
     * @param targetUserId  要启动的目标用户ID
     * @param currentPage  启动的当前页面
     * @param pageType  当前所在的 Tab
     * @param buttonName 触发的按钮
     */
    public static void startWithTracking(Context context, int targetUserId, String currentPage, String pageType, String buttonName) {
        ReceivedMedalViewModel.resetNewMedal();
        Intent intent = new Intent(context, MedalWallActivity.class);
        intent.putExtra("key_medal_rid", targetUserId);
        // The click event is sent after startActivity returns, tagged with the target id and the
        // fixed function text "进入勋章墙".
        context.startActivity(intent);

        // BI 上报
        BiEventHelper.buildUserEvent(context, targetUserId)
                .setCurrentPage(currentPage).setPageType(pageType).setButtonName(buttonName).setButtonFunction("进入勋章墙")
                .sendClick();

    }

    /**
     * 带 BI 上报的启动方式, 新任务栈
     * @param context  启动的context
     * @param targetUserId  要启动的目标用户ID
     * @param currentPage  启动的当前页面
     * @param pageType  当前所在的 Tab
     * @param buttonName 触发的按钮
     * @param popupName   触发的弹出层
     */
    public static void startNewTask(Context context, int targetUserId, String currentPage, String pageType, String buttonName, String popupName) {
        ReceivedMedalViewModel.resetNewMedal();
        Intent intent = new Intent(context, MedalWallActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets a non-Activity context, such as an application or service
        // context, start the page.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("key_medal_rid", targetUserId);
        // The event that follows records the popup name through setDialogName instead of a current
        // page.
        context.startActivity(intent);

        // BI 上报
        BiEventHelper.buildUserEvent(context, targetUserId)
                .setDialogName(popupName).setPageType(pageType).setButtonName(buttonName).setButtonFunction("进入勋章墙")
                .sendClick();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both view models are obtained before any view exists, so the observers registered later
        // attach to instances that survive configuration changes.
        decorationsViewModel = ViewModelProviders.of(this).get(DecorationsViewModel.class);
        userInfoViewModel = ViewModelProviders.of(this).get(UserInfoViewModel.class);
        setContentView(R.layout.activity_medal_wall);
        StatusBarHelper.setup(this);
        // Must run before setupRecyclerView, because the adapter is constructed with isSelf.
        parseIntent();
        bindViews();
        // Needs medalRecycler from bindViews, and it creates medalAdapter before observeViewModels
        // registers the medal observer that uses it.
        setupRecyclerView();
        observeViewModels();
        // Called after the observers are registered; the result comes back through the user-info
        // observer rather than as a return value.
        loadUserInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, for example when returning from another page, using the current
        // isSelf, so a login change seen by the observer is reflected.
        decorationsViewModel.loadMedals(targetUserId, isSelf);
        // Reported on every resume, so coming back to the wall counts as another page open.
        reportPageOpen();
    }

    /**
     * 解析传参
     */
    private void parseIntent() {
        Intent intent = getIntent();
        int loginUserId = getLoginUserId();
        if (intent != null) {
            // -1 is the default for a missing extra, so an explicit -1 is treated the same as no
            // id.
            int keyMedalRid = intent.getIntExtra("key_medal_rid", -1);
            if (keyMedalRid != -1) {
                targetUserId = keyMedalRid;
                // Example: with logged-in id 42, an extra of 42 gives isSelf true, while an extra
                // of 7 gives false.
                isSelf = keyMedalRid == loginUserId;
                return;
            }
        }

        // With no intent or no usable extra, the wall shows the logged-in user's own medals.
        targetUserId = loginUserId;
        isSelf = true;
    }

    /**
     * 获取登录用户的用户ID
     * @return 用户ID
     */
    private int getLoginUserId() {
        SharedPreferences sp = getSharedPreferences("USERINFO", Context.MODE_MULTI_PROCESS);
        // Read through UserInfoHelper's decrypting accessor; both parseIntent and the login
        // observer call this, so the id is read fresh each time instead of being cached.
        return UserInfoHelper.getInstance().getDecryptedInt(sp, "USER_ID");
    }

    /**
     * 加载用户信息
     */
    private void loadUserInfo() {
        userInfoViewModel.loadUserInfo(targetUserId);
    }

    /**
     * 监听 ViewModel
     */
    private void observeViewModels() {
        // 监听勋章数据变化
        decorationsViewModel.getMedals().observe(this, new Observer<Medals>() {
            @Override
            public void onChanged(Medals medals) {
                if (medalAdapter != null) {
                    // A null or empty list shows the empty text and hides the title and the grid.
                    // The adapter is not updated, so it keeps whatever it held before.
                    if (medals != null && !medals.medalList.isEmpty()) {
                        emptyView.setVisibility(View.GONE);
                        medalWallTitle.setVisibility(View.VISIBLE);
                        medalRecycler.setVisibility(View.VISIBLE);
                        medalAdapter.setMedals(medals.medalList, medals.wearCount);
                    } else {
                        medalWallTitle.setVisibility(View.GONE);
                        medalRecycler.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        // 监听登录状态变化
        LoginStateManager.getInstance(this).getLoginState().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isLoggedIn) {
                // A null value counts as logged out.
                boolean loginState = isLoggedIn != null && isLoggedIn;        // &#x767B;&#x5F55;&#x72B6;&#x6001;

                if (isSelf) {                                               // &#x770B;&#x81EA;&#x5DF1;&#x52CB;&#x7AE0;&#x5899;
                    if (!loginState) {                                      // &#x767B;&#x51FA;&#x8D26;&#x53F7;
                        // Logging out while viewing one's own wall turns it into a read-only view:
                        // edit mode is switched off and medals are reloaded as another user's.
                        isSelf = false;
                        if (medalAdapter != null) {
                            medalAdapter.setEditMode(false);
                        }
                        decorationsViewModel.loadMedals(targetUserId, isSelf);
                    }
                } else {                                                    // &#x522B;&#x4EBA;&#x52CB;&#x7AE0;&#x5899;
                    if (loginState) {                                   // &#x767B;&#x5F55;&#x8D26;&#x53F7;
                        // After a login, the stored id decides whether the wall now belongs to the
                        // viewer; with target 42 and a new login id of 42, it switches to own-wall
                        // mode.
                        boolean isRealNameSelf = getLoginUserId() == targetUserId;
                        // Reloads only when ownership really changes, so repeated logged-in
                        // notifications do nothing.
                        if (isSelf != isRealNameSelf) {
                            isSelf = isRealNameSelf;
                            medalAdapter.setEditMode(isSelf);
                            decorationsViewModel.loadMedals(targetUserId, isSelf);
                        }
                    }
                }
            }
        });

        // 监听用户信息变化
        userInfoViewModel.getUserInfo().observe(this, new Observer<UserInfo>() {
            @Override
            public void onChanged(UserInfo userInfo) {
                if (userInfo == null) {
                    // With no user info, only the own wall falls back to the locally stored
                    // nickname and an empty avatar and frame; another user's wall keeps its
                    // current header.
                    if (isSelf) {
                        // 在顶部工具栏显示昵称
                        avatarView.setAvatarWithFrame("", "");
                        String nickname = UserInfoHelper.getInstance().getNickName(MedalWallActivity.this);
                        usernameView.setText(nickname);
                    }
                    return;
                }

                usernameView.setText(userInfo.getNickname());
                // 显示头像和头像框
                avatarView.setAvatarWithFrame(userInfo.getAvatar(), userInfo.getAvatarFrame());
            }
        });
    }

    /**
     * 初始化 RecyclerView
     */
    private void setupRecyclerView() {
        // Three medals per row.
        medalRecycler.setLayoutManager(new GridLayoutManager(this, 3));
        // Edit mode is set from isSelf only at creation; later changes go through setEditMode in
        // the login observer.
        medalAdapter = new MedalAdapter(isSelf);
        medalRecycler.setAdapter(medalAdapter);
    }

    /**
     * 绑定布局文件中的控件
     */
    private void bindViews() {
        backButton = findViewById(R.id.iv_back);
        // Registers the activity as the listener; singleClick then compares the clicked view with
        // backButton.
        backButton.setOnClickListener(this);
        usernameView = findViewById(R.id.tv_username);
        avatarView = findViewById(R.id.v_avatar);
        medalWallTitle = findViewById(R.id.tv_medal_wall);
        medalRecycler = findViewById(R.id.rv_medal_wall);
        emptyView = findViewById(R.id.tv_empty);
    }

    @Override
    public void singleClick(View v) {
        // Only the back button is handled; clicks on any other view are ignored.
        if (v == backButton) {
            finish();
        }
    }

    /**
     * 页面打开 BI 事件上报
     */
    private void reportPageOpen() {
        BiEventPageOpen event = new BiEventPageOpen();
        event.current_page = "勋章墙";
        // The own wall reports is_elses_page "否"; another user's wall reports "是" plus the target
        // id as text, so 7 becomes "7".
        if (isSelf) {
            event.is_elses_page = "否";
        } else {
            event.is_elses_page = "是";
            event.elses_page_ssid = String.valueOf(targetUserId);
        }
        BiUploadHelper.getInstance().reportPageOpenEvent(event);
    }
}
