/*
 * Contract for a floating chat layout. It exposes the chat info, the message list, the input view,
 * the notice view and the host activity. It also declares default setup, exiting the chat, sending
 * a message with a retry flag, and loading messages by a request count.
 */
package com.tencent.qcloud.tuikit.tuichat.ui.interfaces;

import android.app.Activity;

import com.tencent.qcloud.tuicore.component.interfaces.ILayout;
import com.tencent.qcloud.tuikit.tuichat.bean.ChatInfo;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;
import com.tencent.qcloud.tuikit.tuichat.component.noticelayout.NoticeLayout;
import com.tencent.qcloud.tuikit.tuichat.ui.view.input.FloatingInputView;
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.MessageRecyclerView;

public interface IFloatingChatLayout extends ILayout {

    public ChatInfo getChatInfo();

    public void setChatInfo(ChatInfo chatInfo);

    public MessageRecyclerView getMessageLayout();

    public FloatingInputView getInputLayout();

    public NoticeLayout getNoticeLayout();

    public void initDefault();

    public void exitChat();

    public void sendMessage(final TUIMessageBean message, boolean retry);

    public Activity getHost();

    public void loadMessages(int chatMessageReqLinkCount);
}
