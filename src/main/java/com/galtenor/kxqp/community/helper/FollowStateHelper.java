/*
 * Follows and unfollows users through the IM SDK friendship API and reports an int result to a
 * listener, where -1 means failure. Each public operation first calls IMHelper.login, then makes
 * the friendship call, then queries the follow state through CircleMsgRepository on an IO thread.
 * The result is delivered on the UI thread and also pushed to FollowStatusManager. Codes 30515,
 * 30525 and 6011 are passed through unchanged and turned into messages by showFollowResultToast.
 * SessionResultCallback drops any result that arrives after the logged-in user has changed.
 */
package com.galtenor.kxqp.community.helper;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.community.track.TrackReporter;
import com.galtenor.kxqp.community.listerner.ResultListener2;
import com.galtenor.kxqp.community.model.entity.FriendSate;
import com.galtenor.kxqp.community.model.entity.IFollowState;
import com.galtenor.kxqp.community.widgets.dialog.ConfirmDialog;
import com.galtenor.kxqp.community.widgets.dialog.OneEditDialog;
import com.galtenor.kxqp.gs.content.CircleMsgRepository;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.gs.util.NumberUtil;
import com.tencent.imsdk.manager.BaseManager;
import com.tencent.imsdk.v2.V2TIMFriendAddApplication;
import com.tencent.imsdk.v2.V2TIMFriendInfo;
import com.tencent.imsdk.v2.V2TIMFriendOperationResult;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tuicore.TUILogin;
import com.tencent.qcloud.tuicore.interfaces.TUICallback;
import com.tencent.qcloud.tuicore.util.BackgroundTasks;
import com.tencent.qcloud.tuicore.util.IMHelper;
import com.tencent.qcloud.tuikit.tuicontact.util.ContactUtils;
import com.zero.support.core.AppContext;

import java.util.ArrayList;
import java.util.List;

public class FollowStateHelper {
    /**
     * 关注、私信 action 处理方法
     */
    public static void onFollowClick(Context context, IFollowState entity, SessionResultCallback callback) {
        // A null entity, or an ensureLoggedIn call that returns false, ends the click with no
        // action.
        if (entity == null || !UserPreferenceHelper.ensureLoggedIn(context)) {
            return;
        }
        // Follow state 0 starts the follow flow, and states 1 and 2 open a chat. Any other state
        // does nothing.
        switch (entity.getFollowState()) {
            case 0:
                handleFollowAction(context, entity, callback);
                break;

            case 1:
            case 2:
                final String uid = String.valueOf(entity.getRid());
                final String nickname = entity.getNickname();
                IMHelper.login(context, new TUICallback() {
                    @Override
                    public void onSuccess() {
                        // The chat title falls back to the user id when the nickname is empty.
                        String name = TextUtils.isEmpty(nickname) ? uid : nickname;
                        ContactUtils.startChatActivity(uid, 1, name, "");
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        // Only error code -1 shows a toast. The text depends on whether the SDK
                        // BaseManager has been initialized.
                        if (-1 == errorCode) {
                            String errStr = BaseManager.getInstance().isInited() ? "操作失败，请重试~" : "手机设备不兼容，非常抱歉~";
                            ToastUtil.showToast(context, errStr);
                        }
                    }
                });
                break;
        }
    }

    public static void handleFollowAction(Context context, final IFollowState entity, final SessionResultCallback callback) {
        // Reached with state 0 from onFollowClick, but as a public method it may get any state.
        // Playmates must confirm in a dialog, friends are unfollowed directly, and anyone else is
        // followed.
        if (FriendSate.isPlaymate(entity.getFollowState())) {
            // 已是玩伴，弹出确认取消关注弹窗
            ConfirmDialog.show(context, R.string.unfollow_title, R.string.unfollow_intro, R.string.cancel, R.string.confirm, new ConfirmDialog.ConfirmCallback() {
                @Override
                public void onLeft() {
                    TrackReporter.trackDialogClick(context, "取消关注弹窗", "取消弹窗按钮");
                }


                @Override
                public void onRight(final OneEditDialog.ButtonCallback buttonCallback) {
                    unfollow(String.valueOf(entity.getRid()), new ResultListener2() {
                        @Override
                        public void onResult(int result) {
                            // On -1 the dialog button is reset so the user can retry. Any other
                            // value is the re-read follow state, which confirms the dialog and
                            // goes to the caller.
                            if (result == -1) {
                                buttonCallback.onReset();
                            } else {
                                buttonCallback.onConfirm();
                                if (callback != null) {
                                    callback.onResult(result);
                                }
                            }
                        }
                    });
                    TrackReporter.trackDialogClick(context, "取消关注弹窗", "确定按钮");
                }
            });
        } else if (FriendSate.isFriend(entity.getFollowState())) {
            // 取消关注
            unfollow(String.valueOf(entity.getRid()), new ResultListener2() {
                @Override
                public void onResult(int result) {
                    // On failure, unfollow has already shown its own toast where it applies, so
                    // the callback is simply skipped.
                    if (result != -1 && callback != null) {
                        callback.onResult(result);
                    }
                }
            });
        } else {
            // 添加关注
            follow(String.valueOf(entity.getRid()), new ResultListener2() {
                @Override
                public void onResult(int result) {
                    // The callback runs only when showFollowResultToast reports success, so
                    // blocked or failed follows never reach it.
                    if (showFollowResultToast(context, result) && callback != null) {
                        callback.onResult(result);
                    }
                }
            });
        }
    }

    /**
     * Logs in, deletes the friend, then re-reads the state with query mode 2. The listener gets
     * the new status, or -1 if the login, the delete or the query fails.
     */
    public static void unfollow(final String rid, final ResultListener2 listener) {
        IMHelper.login(AppContext.getApplication(), new TUICallback() {
            @Override
            public void onSuccess() {
                deleteFriend(rid, new V2TIMValueCallback<List<V2TIMFriendOperationResult>>() {
                    @Override
                    public void onSuccess(List<V2TIMFriendOperationResult> v2TIMFriendOperationResults) {
                        handleDeleteResult(v2TIMFriendOperationResults);
                    }

                    // The returned operation results are not inspected; the stored state is read
                    // again instead.
                    public void handleDeleteResult(List<V2TIMFriendOperationResult> v2TIMFriendOperationResults) {
                        loadLocalState(rid, listener);
                    }

                    @Override
                    public void onError(int code, String desc) {
                        Log.e("FollowStateHelper", "delFriend onError: " + code + "-" + desc);
                        // Error 6011 still counts as finished and reloads the state. Other errors
                        // show a toast and report -1.
                        if (6011 == code) {
                            // 错误码 6011 时仍重新加载状态
                            loadLocalState(rid, listener);
                        } else {
                            ToastUtil.showToast(TUILogin.getAppContext(), "取消关注失败，请重试~");
                            if (null != listener) {
                                listener.onResult(-1);
                            }
                        }
                    }
                });
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (null != listener) {
                    listener.onResult(-1);
                }
            }
        });
    }

    /**
     * Logs in and sends a friend request. Blocked codes 30515 and 30525 go straight to the
     * listener. Any other result code triggers a state reload with query mode 1, whose status
     * becomes the result.
     */
    public static void follow(final String rid, final ResultListener2 listener) {
        IMHelper.login(AppContext.getApplication(), new TUICallback() {
            @Override
            public void onSuccess() {
                addFriend(rid, new V2TIMValueCallback<V2TIMFriendOperationResult>() {
                    @Override
                    public void onSuccess(V2TIMFriendOperationResult v2TIMFriendOperationResult) {
                        handleAddResult(v2TIMFriendOperationResult);
                    }

                    public void handleAddResult(V2TIMFriendOperationResult v2TIMFriendOperationResult) {
                        // A null operation result is treated as a failure.
                        if (v2TIMFriendOperationResult == null) {
                            if (null != listener) {
                                listener.onResult(-1);
                            }
                            return;
                        }
                        int resultCode = v2TIMFriendOperationResult.getResultCode();
                        if (30515 == resultCode || 30525 == resultCode) {
                            if (listener != null) {
                                listener.onResult(resultCode);
                            }
                        } else {
                            loadRemoteState(rid, listener);
                        }
                    }

                    @Override
                    public void onError(int code, String desc) {
                        Log.e("FollowStateHelper", "addFriend onError: " + code + "-" + desc);
                        if (listener != null) {
                            // Error 6011 is passed on so the toast can name the cause. Every other
                            // error becomes -1.
                            listener.onResult(6011 == code
                                    ? 6011 : -1);
                        }
                    }
                });
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (null != listener) {
                    listener.onResult(-1);
                }
            }
        });
    }

    /**
     * Only reads the state, using query mode 5, after making sure the IM login succeeded.
     */
    public static void loadFollowState(final String rid, final ResultListener2 listener) {
        IMHelper.login(AppContext.getApplication(), new TUICallback() {
            @Override
            public void onSuccess() {
                loadServerState(rid, listener);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (null != listener) {
                    listener.onResult(-1);
                }
            }
        });
    }

    /**
     * 从好友关系链中移除指定好友.
     */
    private static void deleteFriend(String userId, V2TIMValueCallback<List<V2TIMFriendOperationResult>> callback) {
        // The SDK takes a list, so the single id is wrapped in a one-element list.
        List<String> deleteUserList = new ArrayList<>();
        deleteUserList.add(userId);
        V2TIMManager.getFriendshipManager().deleteFromFriendList(deleteUserList, V2TIMFriendInfo.V2TIM_FRIEND_TYPE_SINGLE, callback);
    }

    /**
     * 给指定用户添加好友.
     */
    private static void addFriend(String userId, V2TIMValueCallback<V2TIMFriendOperationResult> callback) {
        V2TIMFriendAddApplication application = new V2TIMFriendAddApplication(userId);
        application.setAddType(V2TIMFriendInfo.V2TIM_FRIEND_TYPE_SINGLE);
        V2TIMManager.getFriendshipManager().addFriend(application, callback);
    }

    private static void loadLocalState(final String rid, final ResultListener2 listener) {
        // The repository query runs on the IO pool. The result is posted back to the UI thread, so
        // listeners and FollowStatusManager are called there.
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                Context context = TUILogin.getAppContext();
                CircleMsgRepository circleMsgRepository = CircleMsgRepository.getInstance(context);
                final FriendSate sate = circleMsgRepository.queryFriendStateMode2(context, rid);
                BackgroundTasks.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            // A null state is reported as -1, and then the shared follow status is
                            // left unchanged.
                            listener.onResult(sate == null
                                    ? -1 : sate.status);
                        }
                        if(sate != null) {
                            //更新最新统一关注状态
                            FollowStatusManager.updateState(NumberUtil.parseInt(rid),sate.status);
                        }
                    }
                });
            }
        });
    }


    private static void loadRemoteState(final String rid, final ResultListener2 listener) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                Context context = TUILogin.getAppContext();
                CircleMsgRepository circleMsgRepository = CircleMsgRepository.getInstance(context);
                final FriendSate sate = circleMsgRepository.queryFriendStateMode1(context, rid);
                BackgroundTasks.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onResult(sate == null
                                    ? -1 : sate.status);
                        }
                        if(sate != null) {
                            //更新最新统一关注状态
                            FollowStatusManager.updateState(NumberUtil.parseInt(rid),sate.status);
                        }
                    }
                });
            }
        });
    }

    private static void loadServerState(final String rid, final ResultListener2 listener) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                Context context = TUILogin.getAppContext();
                CircleMsgRepository circleMsgRepository = CircleMsgRepository.getInstance(context);
                final FriendSate sate = circleMsgRepository.queryFriendStateMode5(context, rid);
                BackgroundTasks.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onResult(sate == null
                                    ? -1 : sate.status);
                        }
                        if(sate != null) {
                            //更新最新统一关注状态
                            FollowStatusManager.updateState(NumberUtil.parseInt(rid),sate.status);
                        }
                    }
                });
            }
        });
    }

    /**
     * Maps a result code to a toast and returns true only for success. For example, 30515 shows
     * the "blocked by you" message and returns false. Any value other than -1, 30515, 30525 or
     * 6011, such as a status read back after following, counts as success. A null context returns
     * false and shows nothing.
     */
    public static boolean showFollowResultToast(Context context, int result) {
        if (context == null) {
            return false;
        }
        if (result == -1) {
            String errStr = BaseManager.getInstance().isInited() ? "关注失败，请重试~" : "手机设备不兼容，关注失败~";
            ToastUtil.showToast(context, errStr);
            return false;
        } else if (result == 30515) {
            ToastUtil.showToast(context, "该用户已被你拉黑，不能关注~");
            return false;
        } else if (result == 30525) {
            ToastUtil.showToast(context, "您已被对方拉黑，不能关注~");
            return false;
        } else if (result != 6011) {
            ToastUtil.showToast(context, "关注成功~");
            return true;
        } else {
            ToastUtil.showToast(context, "对方账号异常，不能关注~");
            return false;
        }
    }

    /**
     * Records the user id at construction time. A result that arrives after logout or an account
     * switch is then discarded instead of updating the wrong user's UI. The resultCode argument is
     * only stored for subclasses.
     */
    public static abstract class SessionResultCallback implements ResultListener2 {
        protected int resultCode;

        private final int loginSessionId;

        public SessionResultCallback(int resultCode) {
            loginSessionId = UserPreferenceHelper.getUserId(AppContext.getApplication());
            this.resultCode = resultCode;
        }

        @Override
        public void onResult(int result) {
            // The stored id is compared with the current one on each result; a mismatch skips
            // handleResult.
            if (loginSessionId != UserPreferenceHelper.getUserId(AppContext.getApplication())) {
                return;
            }
            handleResult(result);
        }

        public abstract void handleResult(int result);
    }
}
