/*
 * Stand-in for part of TUIKit (com.tencent.qcloud.tuikit / tuicore), the IM UI kit that no registry
 * serves: only the members the app calls; IM data comes from the served IM SDK (V2TIMManager).
 */
package com.tencent.qcloud.tuikit.tuicontact.presenter;

import com.tencent.imsdk.v2.V2TIMFriendCheckResult;
import com.tencent.imsdk.v2.V2TIMFriendInfo;
import com.tencent.imsdk.v2.V2TIMFriendInfoResult;
import com.tencent.imsdk.v2.V2TIMFriendOperationResult;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tuicore.TUILogin;
import com.tencent.qcloud.tuicore.component.interfaces.IUIKitCallback;
import com.tencent.qcloud.tuicore.util.SPUtils;
import com.tencent.qcloud.tuikit.tuicontact.bean.ContactItemBean;
import com.tencent.qcloud.tuikit.tuicontact.ui.interfaces.IFriendProfileLayout;

import java.util.Collections;
import java.util.List;

/**
 * The friend profile presenter: loads a user's profile and blacklist state through the IM SDK and
 * changes the blacklist. The IM SDK this app uses (5.1) keeps no pinned or muted state for a
 * one-to-one chat, so, as the kit did for that SDK, both are kept on the device for the logged-in
 * user (the "tuikit_contact_settings" settings).
 */
public class FriendProfilePresenter {
    private static final String SETTINGS = "tuikit_contact_settings";
    private static final String KEY_TOP = "top_";
    private static final String KEY_MUTE = "mute_";

    private IFriendProfileLayout layout;

    /**
     * Result of a yes/no operation, such as a confirm dialog or a profile setting change.
     */
    public interface BooleanCallback {
        void onResult(boolean result);
    }

    public void setFriendProfileLayout(IFriendProfileLayout layout) {
        this.layout = layout;
    }

    /**
     * Fills bean with the user's profile, friendship and blacklist state, then hands it to the
     * layout. When the profile cannot be loaded the layout still gets the bean, holding only the
     * user's id (no friend, not blocked), so its settings stay usable.
     */
    public void getUsersInfo(String id, ContactItemBean bean) {
        V2TIMManager.getFriendshipManager().getFriendsInfo(Collections.singletonList(id), new V2TIMValueCallback<List<V2TIMFriendInfoResult>>() {
            @Override
            public void onSuccess(List<V2TIMFriendInfoResult> results) {
                if (results == null || results.isEmpty()) {
                    onError(-1, "no such user");
                    return;
                }
                V2TIMFriendInfoResult result = results.get(0);
                V2TIMFriendInfo info = result.getFriendInfo();
                V2TIMUserFullInfo profile = info == null ? null : info.getUserProfile();
                bean.setId(id);
                if (profile != null) {
                    bean.setNickName(profile.getNickName());
                    bean.setAvatarUrl(profile.getFaceUrl());
                }
                bean.setFriend(result.getRelation() != V2TIMFriendCheckResult.V2TIM_FRIEND_RELATION_TYPE_NONE);
                loadBlackListState(bean);
            }

            @Override
            public void onError(int code, String desc) {
                bean.setId(id);
                notifyLayout(bean);
            }
        });
    }

    private void loadBlackListState(ContactItemBean bean) {
        V2TIMManager.getFriendshipManager().getBlackList(new V2TIMValueCallback<List<V2TIMFriendInfo>>() {
            @Override
            public void onSuccess(List<V2TIMFriendInfo> blackList) {
                boolean inList = false;
                if (blackList != null) {
                    for (V2TIMFriendInfo info : blackList) {
                        if (bean.getId().equals(info.getUserID())) {
                            inList = true;
                            break;
                        }
                    }
                }
                bean.setBlackList(inList);
                notifyLayout(bean);
            }

            @Override
            public void onError(int code, String desc) {
                notifyLayout(bean);
            }
        });
    }

    private void notifyLayout(ContactItemBean bean) {
        if (layout != null) {
            layout.onDataSourceChanged(bean);
        }
    }

    public void addToBlackList(List<String> ids, BooleanCallback callback) {
        V2TIMManager.getFriendshipManager().addToBlackList(ids, operationCallback(callback));
    }

    public void deleteFromBlackList(List<String> ids, BooleanCallback callback) {
        V2TIMManager.getFriendshipManager().deleteFromBlackList(ids, operationCallback(callback));
    }

    /** true only when the SDK accepted the operation for every user. */
    private static V2TIMValueCallback<List<V2TIMFriendOperationResult>> operationCallback(BooleanCallback callback) {
        return new V2TIMValueCallback<List<V2TIMFriendOperationResult>>() {
            @Override
            public void onSuccess(List<V2TIMFriendOperationResult> results) {
                boolean ok = true;
                if (results != null) {
                    for (V2TIMFriendOperationResult result : results) {
                        if (result.getResultCode() != 0) {
                            ok = false;
                        }
                    }
                }
                callback.onResult(ok);
            }

            @Override
            public void onError(int code, String desc) {
                callback.onResult(false);
            }
        };
    }

    public boolean isTopConversation(String chatId) {
        return "1".equals(get(KEY_TOP + chatId));
    }

    public void setConversationTop(String chatId, boolean top) {
        put(KEY_TOP + chatId, top);
    }

    /** Whether messages from each user arrive without a notification (only the first is asked). */
    public void getC2CReceiveMessageOpt(List<String> userIds, IUIKitCallback<Boolean> callback) {
        if (userIds == null || userIds.isEmpty()) {
            callback.onError("TUIContact", -1, "no user");
            return;
        }
        callback.onSuccess("1".equals(get(KEY_MUTE + userIds.get(0))));
    }

    public void setC2CReceiveMessageOpt(List<String> userIds, boolean notNotify) {
        for (String userId : userIds) {
            put(KEY_MUTE + userId, notNotify);
        }
    }

    private static String get(String key) {
        SPUtils settings = settings();
        return settings == null ? "" : settings.getString(key);
    }

    private static void put(String key, boolean value) {
        SPUtils settings = settings();
        if (settings == null) {
            return;
        }
        if (value) {
            settings.put(key, "1");
        } else {
            settings.remove(key);
        }
    }

    /** The settings of the logged-in user, or null when nobody is logged in. */
    private static SPUtils settings() {
        String user = TUILogin.getLoginUser();
        if (user == null || user.isEmpty()) {
            return null;
        }
        return SPUtils.getInstance(SETTINGS + "_" + user);
    }
}
