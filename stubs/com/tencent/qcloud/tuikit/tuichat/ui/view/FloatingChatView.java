/*
 * Stand-in for part of TUIKit TUIChat (com.tencent.qcloud.tuikit.tuichat), the IM chat UI kit that no
 * registry serves: the floating window's one-to-one chat: a title bar (with the playmate mark and a
 * follow button), the notice strip, the message list and the text input.
 */
package com.tencent.qcloud.tuikit.tuichat.ui.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.galtenor.kxqp.community.listerner.ResultListener2;
import com.tencent.qcloud.tuicore.component.FloatingTitleBarLayout;
import com.tencent.qcloud.tuicore.component.interfaces.ITitleBarLayout;
import com.tencent.qcloud.tuicore.floating.datasource.DataProvider;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.TUIChatService;
import com.tencent.qcloud.tuikit.tuichat.bean.ChatInfo;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;
import com.tencent.qcloud.tuikit.tuichat.component.AudioPlayer;
import com.tencent.qcloud.tuikit.tuichat.component.noticelayout.NoticeLayout;
import com.tencent.qcloud.tuikit.tuichat.presenter.C2CChatPresenter;
import com.tencent.qcloud.tuikit.tuichat.ui.interfaces.IFloatingChatLayout;
import com.tencent.qcloud.tuikit.tuichat.ui.view.input.FloatingInputView;
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.MessageRecyclerView;

public class FloatingChatView extends LinearLayout implements IFloatingChatLayout {
    /** A follow state of 0: the user does not follow the other user. */
    private static final int FOLLOW_NONE = 0;

    private final FloatingTitleBarLayout titleBar;
    private final NoticeLayout noticeLayout;
    private final MessageRecyclerView messageLayout;
    private final FloatingInputView inputLayout;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ChatInfo chatInfo;
    private C2CChatPresenter presenter;
    private Activity host;
    private ResultListener2 followStateChangedCallback;

    /** Shows "typing" in the title while the other user types. */
    public final C2CChatPresenter.TypingListener mTypingListener = new C2CChatPresenter.TypingListener() {
        @Override
        public void onTyping(boolean typing) {
            String name = chatInfo == null ? "" : chatInfo.getChatName();
            titleBar.setTitle(typing ? getContext().getString(R.string.chat_typing) : name, ITitleBarLayout.Position.MIDDLE);
        }
    };

    public FloatingChatView(Context context) {
        this(context, null);
    }

    public FloatingChatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        titleBar = new FloatingTitleBarLayout(context);
        addView(titleBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        noticeLayout = new NoticeLayout(context);
        addView(noticeLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        messageLayout = new MessageRecyclerView(context);
        addView(messageLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        inputLayout = new FloatingInputView(context);
        addView(inputLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void initDefault() {
        titleBar.getRightTitle().setText(R.string.follow);
        titleBar.getRightGroup().setVisibility(GONE);
        titleBar.setOnRightClickListener(v -> follow());
        inputLayout.setOnSendListener(text -> {
            if (presenter != null) {
                sendMessage(presenter.createTextMessage(text), false);
            }
        });
    }

    @Override
    public ITitleBarLayout getTitleBar() {
        return titleBar;
    }

    @Override
    public ChatInfo getChatInfo() {
        return chatInfo;
    }

    @Override
    public void setChatInfo(ChatInfo chatInfo) {
        this.chatInfo = chatInfo;
        titleBar.setTitle(chatInfo.getChatName(), ITitleBarLayout.Position.MIDDLE);
        inputLayout.setChatId(chatInfo.getId());
    }

    public void setPresenter(C2CChatPresenter presenter) {
        this.presenter = presenter;
        presenter.setMessageView(messageLayout);
    }

    @Override
    public MessageRecyclerView getMessageLayout() {
        return messageLayout;
    }

    @Override
    public FloatingInputView getInputLayout() {
        return inputLayout;
    }

    @Override
    public NoticeLayout getNoticeLayout() {
        return noticeLayout;
    }

    @Override
    public void exitChat() {
        AudioPlayer.getInstance().stopPlay();
    }

    @Override
    public void sendMessage(TUIMessageBean message, boolean retry) {
        if (presenter != null && message != null) {
            presenter.sendMessage(message);
        }
    }

    public void setHost(Activity host) {
        this.host = host;
    }

    @Override
    public Activity getHost() {
        return host;
    }

    @Override
    public void loadMessages(int chatMessageReqLinkCount) {
        if (presenter != null) {
            presenter.loadMessages(chatMessageReqLinkCount);
        }
    }

    /** Told the new follow state after the user follows the other user from the title bar. */
    public void setFollowStateChangedCallback(ResultListener2 callback) {
        this.followStateChangedCallback = callback;
    }

    public void setPlaymate(boolean playmate) {
        titleBar.setPlaymateVisible(playmate);
    }

    /** The follow button shows only while the user does not follow the other user. */
    public void setFollow(int status) {
        titleBar.getRightGroup().setVisibility(status == FOLLOW_NONE ? VISIBLE : GONE);
    }

    private void follow() {
        Context context = TUIChatService.getAppContext();
        if (chatInfo == null || chatInfo.getId() == null || context == null) {
            return;
        }
        String chatId = chatInfo.getId();
        new Thread(() -> {
            int state = DataProvider.addFriend(context, chatId);
            mainHandler.post(() -> {
                if (state != -1) {
                    setFollow(state);
                }
                if (followStateChangedCallback != null) {
                    followStateChangedCallback.onResult(state);
                }
            });
        }, "chat-follow").start();
    }
}
