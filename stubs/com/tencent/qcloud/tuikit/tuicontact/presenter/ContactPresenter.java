/*
 * Stand-in for part of TUIKit TUIContact (com.tencent.qcloud.tuikit.tuicontact), the IM UI kit that no
 * registry serves: the friend list of the contacts page, read from the served IM SDK (V2TIMManager).
 */
package com.tencent.qcloud.tuikit.tuicontact.presenter;

import android.graphics.Color;

import com.tencent.imsdk.v2.V2TIMFriendInfo;
import com.tencent.imsdk.v2.V2TIMFriendshipListener;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tuikit.tuicontact.bean.ContactItemBean;
import com.tencent.qcloud.tuikit.tuicontact.ui.view.ContactListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the friends into the contact list, and loads them again whenever the IM SDK reports a
 * change to the friend list.
 */
public class ContactPresenter {
    private ContactListView listView;
    private boolean floating;

    private final V2TIMFriendshipListener friendshipListener = new V2TIMFriendshipListener() {
        @Override
        public void onFriendListAdded(List<V2TIMFriendInfo> users) {
            loadFriendList();
        }

        @Override
        public void onFriendListDeleted(List<String> userList) {
            loadFriendList();
        }

        @Override
        public void onFriendInfoChanged(List<V2TIMFriendInfo> infoList) {
            loadFriendList();
        }
    };

    /** The list is shown in the floating window. */
    public void setFloating(boolean floating) {
        this.floating = floating;
    }

    /** The floating window is dark, so its rows are drawn in a light colour. */
    public void setContactListView(ContactListView listView) {
        this.listView = listView;
        listView.setTextColor(floating ? Color.WHITE : Color.BLACK);
    }

    /** Listens for friend list changes and loads the list now. */
    public void setFriendListListener() {
        V2TIMManager.getFriendshipManager().setFriendListener(friendshipListener);
        loadFriendList();
    }

    public void loadFriendList() {
        V2TIMManager.getFriendshipManager().getFriendList(new V2TIMValueCallback<List<V2TIMFriendInfo>>() {
            @Override
            public void onSuccess(List<V2TIMFriendInfo> friends) {
                List<ContactItemBean> contacts = new ArrayList<>();
                if (friends != null) {
                    for (V2TIMFriendInfo friend : friends) {
                        V2TIMUserFullInfo profile = friend.getUserProfile();
                        String remark = friend.getFriendRemark();
                        String name = remark != null && !remark.isEmpty() ? remark : profile == null ? null : profile.getNickName();
                        ContactItemBean bean = new ContactItemBean(friend.getUserID(), name, profile == null ? null : profile.getFaceUrl());
                        bean.setFriend(true);
                        contacts.add(bean);
                    }
                }
                if (listView != null) {
                    listView.setData(contacts);
                }
            }

            @Override
            public void onError(int code, String desc) {
            }
        });
    }
}
