/*
 * Stand-in for part of TUIKit (com.tencent.qcloud.tuikit), the IM UI kit that no registry serves:
 * a plain list backed by the served IM SDK (V2TIMManager), with only the members the app calls.
 */
package com.tencent.qcloud.tuikit.tuiconversation.ui.interfaces;

import android.view.View;

import com.tencent.qcloud.tuikit.tuiconversation.bean.ConversationInfo;

public interface OnItemClickListener {
    void onItemClick(View view, int position, ConversationInfo conversationInfo);
}
