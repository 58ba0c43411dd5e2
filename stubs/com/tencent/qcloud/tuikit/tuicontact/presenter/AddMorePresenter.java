/*
 * Stand-in for part of TUIKit (com.tencent.qcloud.tuikit / tuicore), the IM UI kit that no registry
 * serves: only the members the app calls; IM data comes from the served IM SDK (V2TIMManager).
 */
package com.tencent.qcloud.tuikit.tuicontact.presenter;

import com.tencent.imsdk.v2.V2TIMFriendCheckResult;
import com.tencent.imsdk.v2.V2TIMFriendInfo;
import com.tencent.imsdk.v2.V2TIMGroupInfo;
import com.tencent.imsdk.v2.V2TIMGroupInfoResult;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tuicore.component.interfaces.IUIKitCallback;
import com.tencent.qcloud.tuikit.tuicontact.bean.ContactItemBean;
import com.tencent.qcloud.tuikit.tuicontact.bean.GroupInfo;
import com.tencent.qcloud.tuikit.tuicontact.ui.interfaces.IAddMoreActivity;

import java.util.Collections;
import java.util.List;

/**
 * Looks up a user or a group by id for the add-friend screen.
 */
public class AddMorePresenter {
    private static final String MODULE = "TUIContact";
    private IAddMoreActivity activity;

    public void setAddMoreActivity(IAddMoreActivity activity) {
        this.activity = activity;
    }

    public void getGroupInfo(String groupId, IUIKitCallback callback) {
        V2TIMManager.getGroupManager().getGroupsInfo(Collections.singletonList(groupId), new V2TIMValueCallback<List<V2TIMGroupInfoResult>>() {
            @Override
            public void onSuccess(List<V2TIMGroupInfoResult> results) {
                if (results == null || results.isEmpty() || results.get(0).getResultCode() != 0) {
                    callback.onError(MODULE, -1, "no such group");
                    return;
                }
                V2TIMGroupInfo info = results.get(0).getGroupInfo();
                callback.onSuccess(new GroupInfo(info.getGroupID(), info.getGroupName(), info.getGroupType(), info.getFaceUrl()));
            }

            @Override
            public void onError(int code, String desc) {
                callback.onError(MODULE, code, desc);
            }
        });
    }

    public void getUserInfo(String userId, IUIKitCallback callback) {
        V2TIMManager.getInstance().getUsersInfo(Collections.singletonList(userId), new V2TIMValueCallback<List<V2TIMUserFullInfo>>() {
            @Override
            public void onSuccess(List<V2TIMUserFullInfo> users) {
                if (users == null || users.isEmpty()) {
                    callback.onError(MODULE, -1, "no such user");
                    return;
                }
                V2TIMUserFullInfo user = users.get(0);
                ContactItemBean bean = new ContactItemBean(user.getUserID(), user.getNickName(), user.getFaceUrl());
                V2TIMManager.getFriendshipManager().checkFriend(Collections.singletonList(userId),
                        V2TIMFriendInfo.V2TIM_FRIEND_TYPE_BOTH, new V2TIMValueCallback<List<V2TIMFriendCheckResult>>() {
                            @Override
                            public void onSuccess(List<V2TIMFriendCheckResult> checks) {
                                if (checks != null && !checks.isEmpty()) {
                                    bean.setFriend(checks.get(0).getResultType() != V2TIMFriendCheckResult.V2TIM_FRIEND_RELATION_TYPE_NONE);
                                }
                                callback.onSuccess(bean);
                            }

                            @Override
                            public void onError(int code, String desc) {
                                callback.onSuccess(bean);
                            }
                        });
            }

            @Override
            public void onError(int code, String desc) {
                callback.onError(MODULE, code, desc);
            }
        });
    }
}
