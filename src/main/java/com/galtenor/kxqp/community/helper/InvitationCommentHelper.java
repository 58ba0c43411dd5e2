/*
 * Decides, once each time the whole app comes back to the foreground, whether to open one of two
 * invitation dialogs. It observes the process lifecycle: ON_START marks the app as foreground and
 * runs a check, and ON_STOP marks it as background and re-arms the check. The check runs as one
 * task on ThreadPool.serial. It tries the prize dialog first and then the community invitation
 * dialog, each gated by a stored show count, a network fetch and a second background test. When
 * neither dialog opens, INSTANCE is removed from the process lifecycle on the main thread, which
 * stops later checks.
 */
package com.galtenor.kxqp.community.helper;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.galtenor.kxqp.community.model.api.CommunitySource;
import com.galtenor.kxqp.community.model.entity.ListResult;
import com.galtenor.kxqp.community.model.entity.PrizeInfoResult;
import com.galtenor.kxqp.community.widgets.dialog.DialogActivity;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.util.LogUtil2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 社区邀请评论帮助类
 *
 * 此类管理当用户返回应用时，应该展示哪个邀请弹窗：社区评论邀请弹窗，还是社区文章邀请弹窗。
 */
public class InvitationCommentHelper implements LifecycleObserver {

    private static final String TAG = "InvitationCommentHelper";

    /**
     * These flags are volatile because the lifecycle callbacks write them while the task passed to
     * ThreadPool.serial reads isInBackground.
     */
    private volatile boolean isInBackground = true; // 应用是否在后台
    private volatile boolean promptShown;           // 确保仅移除一次监听
    private volatile boolean canShowDialog = true;       // 回到前台后是否还需检测弹窗
    private volatile boolean isResumed = false;

    private String pkgName;
    private WeakReference<Context> contextRef;

    private static volatile InvitationCommentHelper INSTANCE;

    /**
     * Observing the process lifecycle starts in the constructor, so creating the singleton is what
     * starts foreground tracking.
     */
    private InvitationCommentHelper() {
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    private void onAppForeground() {
        LogUtil2.d(TAG, "onAppForeground: " + canShowDialog + "-" + isResumed);
        isInBackground = false;
        isResumed = true;
        checkAndShowDialog();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    private void onAppBackground() {
        LogUtil2.d(TAG, "onAppBackground: ");
        // Re-arming here allows exactly one check per foreground period.
        canShowDialog = true;
        isResumed = false;
        isInBackground = true;
    }

    private void checkAndShowDialog() {
        // All three must hold: the check is still armed, and the app is both resumed and in the
        // foreground.
        if (!canShowDialog || !isResumed || isInBackground) {
            return;
        }
        // 应用回到前台后，只检测一次
        canShowDialog = false;
        // canShowDialog has already been cleared at this point, so a missing context also uses up
        // this foreground period's check.
        final Context appContext = contextRef == null ? null : contextRef.get();
        if (appContext == null) {
            return;
        }
        // Both attempts run in order inside one task, so the community dialog is tried only after
        // the prize attempt returns false.
        ThreadPool.serial(new Runnable() {
            @Override
            public void run() {
                // 优先邀请发帖弹窗
                if (tryShowPrize(appContext)) {
                    return;
                }
                // 其次，社区邀请弹窗
                if (tryShowInvitation(appContext)) {
                    return;
                }
                // 仅尝试检测一次
                if (INSTANCE != null && !INSTANCE.promptShown) {
                    INSTANCE.promptShown = true;
                    // The removal is posted to the main thread because androidx LifecycleRegistry
                    // requires observers to be added and removed there.
                    ThreadPool.mainThread(new Runnable() {
                        @Override
                        public void run() {
                            // 移除前后台监听
                            ProcessLifecycleOwner.get().getLifecycle().removeObserver(INSTANCE);
                        }
                    });
                }
            }
        });
    }

    /**
     * Returns true only when the prize dialog was started: no comment published yet, fewer than
     * three shows, still in the foreground, code 1 with app info and a non-empty list, and still
     * in the foreground after the fetch.
     */
    private boolean tryShowPrize(Context context) {
        // 还未评论，且展示次数少于三次，才显示
        final boolean hasPublishedComment = PublishStateStore.getInstance(context).getHasPublishedComment();
        if (hasPublishedComment || !CommentPrefs.shouldShow(context)) {
            return false;
        }
        // 用户已经回到后台，不显示
        if (isInBackground) {
            // Tested before the request to skip the fetch, and tested again after it because the
            // user may leave the app while the request runs.
            return false;
        }
        // 请求获取奖励信息
        final ResponseData data = CommunitySource.
                fetchInvitedPrizesInfo(context, pkgName);
        // The payload is read as a PrizeInfoResult; a code other than 1, or any missing part,
        // counts as nothing to show.
        final PrizeInfoResult result = (PrizeInfoResult) data.data;
        if (data.code == 1
                && result != null
                && result.appInfo != null
                && result.list != null
                && result.list.isEmpty() == false
                // 再判断一次是否在后台
                && !isInBackground) {
            // Copies the package name into the result so the dialog receives it along with the
            // prize data.
            result.pkgName = pkgName;
            DialogActivity.startInvitationComment(context, result);
            // 记录埋点
            CommunityTrackHelper.DialogTracker.trackGameInviteWrittenDialog(
                    pkgName,
                    PublishStateStore.getInstance(context).getHasPublishedComment());
            return true;
        }
        return false;
    }

    /**
     * Follows the same steps as tryShowPrize, but is gated by the community switch and the article
     * show count, and does not require app info.
     */
    private boolean tryShowInvitation(Context context) {
        // 社区服务已经关闭，不显示
        if (!CommunityHelper2.isCommunityEnabled()) {
            return false;
        }
        // 已经展示三次，不显示
        if (!ArticlePrefs.shouldShow(context)) {
            return false;
        }
        // 用户已经回到后台，不显示
        if (isInBackground) {
            return false;
        }
        // 加载数据
        final ResponseData data = CommunitySource.fetchCommunityPrizes(context);
        final ListResult result = (ListResult) data.data;
        if (data.code == 1
                && result != null
                && result.list != null
                && result.list.isEmpty() == false
                // 再判断一次是否在后台
                && !isInBackground) {
            DialogActivity.startInvitationCommunity(context, (ArrayList) result.list);
            // 记录埋点
            CommunityTrackHelper.DialogTracker.trackGameInviteExplorerDialog(pkgName);
            return true;
        }
        return false;
    }

    /**
     * The two dialog types keep their counts in separate preference files under the same key, so
     * each has its own limit: a stored count of 2 passes (2 < 3), and a count of 3 blocks.
     */
    private static class CommentPrefs {
        private static SharedPreferences getPrefs(Context context) {
            return context.getSharedPreferences("sp_invitation_comment", Context.MODE_PRIVATE);
        }

        private static boolean shouldShow(Context context) {
            // 展示次数少于三次
            return getPrefs(context).getInt("key_show_count", 0) < 3;
        }
    }

    private static class ArticlePrefs {

        private static SharedPreferences getPrefs(Context context) {
            return context.getSharedPreferences("sp_invitation_article", Context.MODE_PRIVATE);
        }

        private static boolean shouldShow(Context context) {
            // 展示次数少于三次
            return getPrefs(context).getInt("key_show_count", 0) < 3;
        }
    }
}
