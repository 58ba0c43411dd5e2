/*
 * Stand-in for part of TUIKit (com.tencent.qcloud.tuikit), the IM UI kit that no registry serves:
 * a plain list backed by the served IM SDK (V2TIMManager), with only the members the app calls.
 */
package com.tencent.qcloud.tuikit.tuiconversation.ui.page;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMConversationResult;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tuicore.TUILogin;
import com.tencent.qcloud.tuikit.tuiconversation.bean.ConversationInfo;
import com.tencent.qcloud.tuikit.tuiconversation.ui.interfaces.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's IM conversations, newest first.
 */
public class TUIConversationFragment extends Fragment {
    private final List<ConversationInfo> conversations = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private OnItemClickListener itemClickListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(inflater.getContext());
        adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, new ArrayList<>());
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(view, position, conversations.get(position));
            }
        });
        refreshData();
        return list;
    }

    public void setItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Nothing to list before the IM login; the screens call this again once it succeeds.
     */
    public void refreshData() {
        if (!TUILogin.isUserLogined()) {
            return;
        }
        V2TIMManager.getConversationManager().getConversationList(0, 100, new V2TIMValueCallback<V2TIMConversationResult>() {
            @Override
            public void onSuccess(V2TIMConversationResult result) {
                conversations.clear();
                List<String> titles = new ArrayList<>();
                for (V2TIMConversation c : result.getConversationList()) {
                    boolean group = c.getGroupID() != null && !c.getGroupID().isEmpty();
                    conversations.add(new ConversationInfo(c.getConversationID(), group ? c.getGroupID() : c.getUserID(),
                            c.getShowName(), group));
                    titles.add(c.getShowName());
                }
                if (adapter != null) {
                    adapter.clear();
                    adapter.addAll(titles);
                }
            }

            @Override
            public void onError(int code, String desc) {
            }
        });
    }
}
