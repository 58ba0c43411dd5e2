/*
 * Stand-in for part of TUIKit (com.tencent.qcloud.tuikit), the IM UI kit that no registry serves:
 * a plain list backed by the served IM SDK (V2TIMManager), with only the members the app calls.
 */
package com.tencent.qcloud.tuikit.tuicontact.ui.pages;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.tencent.imsdk.v2.V2TIMFriendInfo;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tuicore.TUILogin;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's IM friends, by remark or nickname.
 */
public class TUIContactFragment extends Fragment {
    private ArrayAdapter<String> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(inflater.getContext());
        adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, new ArrayList<>());
        list.setAdapter(adapter);
        refreshData();
        return list;
    }

    /**
     * Nothing to list before the IM login; the screens call this again once it succeeds.
     */
    public void refreshData() {
        if (!TUILogin.isUserLogined()) {
            return;
        }
        V2TIMManager.getFriendshipManager().getFriendList(new V2TIMValueCallback<List<V2TIMFriendInfo>>() {
            @Override
            public void onSuccess(List<V2TIMFriendInfo> friends) {
                List<String> names = new ArrayList<>();
                for (V2TIMFriendInfo f : friends) {
                    String remark = f.getFriendRemark();
                    String nick = f.getUserProfile() == null ? null : f.getUserProfile().getNickName();
                    names.add(remark != null && !remark.isEmpty() ? remark : nick != null && !nick.isEmpty() ? nick : f.getUserID());
                }
                if (adapter != null) {
                    adapter.clear();
                    adapter.addAll(names);
                }
            }

            @Override
            public void onError(int code, String desc) {
            }
        });
    }
}
