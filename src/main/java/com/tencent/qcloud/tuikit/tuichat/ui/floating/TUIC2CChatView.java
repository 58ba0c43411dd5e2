/*
 * Floating-window one-to-one chat panel. onCreateView inflates the layout, and onViewCreated wires
 * the login retry view and the message item actions. Each onResume logs in to IM. A successful
 * login runs initChat, which creates or reuses the presenter and binds it to the chat view, and
 * then queries playmate and follow state. A failed login shows either the login prompt or the
 * error view. onDestroy flags the panel as destroyed, releases the presenter and saves the input
 * draft. The destroyed flag, presenter, chatInfo and friendState are shared between these
 * lifecycle calls and the asynchronous callbacks.
 */
package com.tencent.qcloud.tuikit.tuichat.ui.floating;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.applog.tracker.Tracker;
import com.galtenor.kxqp.community.helper.ClickGuard;
import com.galtenor.kxqp.community.listerner.ResultListener2;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tuicore.TUICore;
import com.tencent.qcloud.tuicore.component.interfaces.ITitleBarLayout;
import com.tencent.qcloud.tuicore.floating.FloatingImLoginErrorView;
import com.tencent.qcloud.tuicore.floating.FloatingLoginOpView;
import com.tencent.qcloud.tuicore.floating.ResourcesHelper;
import com.tencent.qcloud.tuicore.interfaces.TUICallback;
import com.tencent.qcloud.tuicore.util.IMHelper;
import com.tencent.qcloud.tuicore.util.ToastUtil;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.bean.ChatInfo;
import com.tencent.qcloud.tuikit.tuichat.bean.message.CallingMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;
import com.tencent.qcloud.tuikit.tuichat.component.AudioPlayer;
import com.tencent.qcloud.tuikit.tuichat.presenter.C2CChatPresenter;
import com.tencent.qcloud.tuikit.tuichat.ui.interfaces.OnItemClickListener;
import com.tencent.qcloud.tuikit.tuichat.ui.page.TUIBaseChatActivity;
import com.tencent.qcloud.tuikit.tuichat.ui.view.FloatingChatView;
import com.tencent.qcloud.tuikit.tuichat.util.TUIChatLog;
import com.tencent.qcloud.tuikit.tuichat.util.TUIChatUtils;
import com.zm.floating.core.AbsFloatingView;

import java.util.HashMap;
import java.util.Map;

public class TUIC2CChatView extends AbsFloatingView {
    private static final String TAG = "TUIC2CChatView";
    public static final String PAGE_NAME = "消息对话框页";
    protected FloatingChatView chatView;
    protected ITitleBarLayout  titleBar;
    private   ChatInfo         chatInfo;
    private   C2CChatPresenter presenter;
    private   FloatingLoginOpView vLoginOp;
    private   FloatingImLoginErrorView vLoginError;
    // 好友状态，2 表示对方是玩伴
    private int friendState;
    /**
     * Cleared in onResume and set in onDestroy; the login success callback checks it so that a
     * late result does not rebuild a chat on a closed window.
     */
    private boolean destroyed;

    /**
     * Handed to the chat view as its follow-state callback; any status other than -1 triggers a
     * fresh query of both playmate and follow state.
     */
    private final ResultListener2 friendStateChangedCallback = new ResultListener2() {
        @Override
        public void onResult(int status) {
            Log.e(TAG, "friendStateChangedCallback onResult: " + status);
            if (status != -1) {
                checkFriendState();
            }
        }
    };

    @Override
    public View onCreateView(Context context, ViewGroup parentView) {
        // Inflates the layout by its name, chat_floating, through ResourcesHelper, without
        // attaching it to the parent.
        return ResourcesHelper.getLayout(context, "chat_floating", parentView, false);
    }

    @Override
    public void onViewCreated(ViewGroup parentView) {
        vLoginOp = parentView.findViewById(R.id.chat_floating_v_login_op);
        vLoginError = parentView.findViewById(R.id.chat_floating_v_login_error);
        // Tapping the error view retries the IM login; ClickGuard drops rapid repeated taps.
        vLoginError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                if (ClickGuard.isFastClick(v)) return;
                else loginIm();
            }
        });
        chatView = parentView.findViewById(R.id.chat_layout);
        // 初始化默认布局
        chatView.initDefault();
        titleBar = chatView.getTitleBar();

        chatView.getMessageLayout().setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onMessageLongClick(View view, int position, TUIMessageBean messageInfo) {
                TUIChatLog.d(TAG, "chatfragment onTextSelected selectedText = ");
                // The pop-up menu receives position - 1, one lower than the position reported to
                // this listener.
                chatView.getMessageLayout().showItemPopMenu(position - 1, messageInfo, view);
            }

            @Override
            public void onUserIconClick(View view, int position, TUIMessageBean messageInfo) {

            }

            @Override
            public void onUserIconLongClick(View view, int position, TUIMessageBean messageInfo) {

            }

            @Override
            public void onReEditRevokeMessage(View view, int position, TUIMessageBean messageBean) {
                if (messageBean == null) {
                    return;
                }
                // Only type 1 messages are re-edited: the text of their text element is appended
                // to the input field, and any other type is only logged.
                int type = messageBean.getMsgType();
                if (type == 1) {
                    V2TIMMessage v2TIMMessage = messageBean.getV2TIMMessage();
                    String content = v2TIMMessage.getTextElem().getText();
                    chatView.getInputLayout().appendText(content);
                } else {
                    TUIChatLog.e(TAG ,"error type: " + type);
                }
            }

            @Override
            public void onRecallClick(View view, int position, TUIMessageBean messageInfo) {
                if (messageInfo == null) {
                    return;
                }
                String callType = "";
                // Call type 2 maps to "video" and 1 to "audio"; any other value sends an empty
                // type.
                if (((CallingMessageBean) messageInfo).getCallType() == 2) {
                    callType = "video";
                } else if (((CallingMessageBean) messageInfo).getCallType() == 1) {
                    callType = "audio";
                }
                Map<String, Object> param = new HashMap<>();
                // The peer's user ID is passed as a one-element array under userIDs, and the
                // request goes to TUICallingService's call through TUICore.
                String[] users = new String[] {messageInfo.getUserId()};
                param.put("userIDs", users);
                param.put("type", callType);
                TUICore.callService("TUICallingService", "call", param);
            }

            @Override
            public void onTextSelected(View view, int position, TUIMessageBean messageInfo) {
                // Records the selected item before showing the same menu a long press shows.
                chatView.getMessageLayout().setSelectedPosition(position);
                chatView.getMessageLayout().showItemPopMenu(position - 1, messageInfo, view);
            }
        });
    }

    @Override
    public void onCreate(Context context) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared before the login below starts, so that its success callback can proceed.
        destroyed = false;
        // On the first resume the presenter is still null, so it is created and marked as shown in
        // initChat instead.
        if (presenter != null) {
            presenter.setChatFragmentShow(true);
        }
        chatView.setHost(host);
        // A new login runs on every resume, and the chat is set up again in its success callback.
        loginIm();
        // Logs the page-open event; when launch params exist, it also sends their chatId and
        // chatName extras.
        if (params == null) {
            biPageOpen(PAGE_NAME);
        } else {
            biPageOpen(PAGE_NAME, params.getStringExtra("chatId"), params.getStringExtra("chatName"));
        }
    }

    private void loginIm() {
        // On success, unless the panel was destroyed, builds the chat from the launch params,
        // queries friend state and hides both login views.
        IMHelper.login(context, new TUICallback() {
            @Override
            public void onSuccess() {
                if (destroyed) {
                    return;
                }
                initChat(TUIBaseChatActivity.getChatInfo(params));
                checkFriendState();
                vLoginOp.hide();
                vLoginError.hide();
            }
            @Override
            public void onError(int code, String desc) {
                Log.e(TAG, "onError: " + code + " - " + desc);
                // Code -99 shows the login prompt and any other error shows the retry view; each
                // branch hides the other view.
                if (code == -99) {
                    vLoginOp.show();
                    vLoginError.hide();
                } else {
                    vLoginError.show();
                    vLoginOp.hide();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Set first so that a login success still pending is ignored.
        destroyed = true;
        // The presenter is released and dropped, so the next successful login creates a new one in
        // initChat.
        if (presenter != null) {
            presenter.setChatFragmentShow(false);
            presenter.release();
            presenter = null;
        }
        if (chatView != null) {
            if (null != chatView.getInputLayout()) {
                // Saves unsent input as a draft before the chat is exited.
                chatView.getInputLayout().setDraft();
            }
            chatView.getMessageLayout().dismissPop();
            chatView.exitChat();
            chatView.setHost(null);
        } else {
            // Without a chat view, only audio playback is stopped.
            AudioPlayer.getInstance().stopPlay();
        }
    }

    public void onBack() {

    }

    @Override
    public boolean needFocus() {
        // Asks the floating framework to give this window focus.
        return true;
    }

    /**
     * A chat that is not C2C only logs an error and shows a toast; setup still continues. A new
     * presenter is marked as shown here because onResume skipped that step while the presenter was
     * null. The presenter gets the chat info and the view's typing listener. The method ends by
     * calling triggerIssueMsgIfNeeded with the chat ID.
     */
    public void initChat(ChatInfo chatInfo) {
        TUIChatLog.i(TAG, "inti chat " + chatInfo);
        boolean isC2CChat = TUIChatUtils.isC2CChat(chatInfo.getType());
        if (!isC2CChat) {
            TUIChatLog.e(TAG, "init C2C chat failed , chatInfo = " + chatInfo);
            ToastUtil.toastShortMessage("init c2c chat failed.");
        }
        this.chatInfo = chatInfo;
        if (presenter == null) {
            presenter = new C2CChatPresenter(true);
            presenter.initListener();
            presenter.setChatFragmentShow(true);
        }
        chatView.setPresenter(presenter);
        chatView.setFollowStateChangedCallback(friendStateChangedCallback);
        presenter.setChatInfo(chatInfo);
        presenter.setTypingListener(chatView.mTypingListener);
        chatView.getMessageLayout().setAvatarRadius(50);
        chatView.setChatInfo(chatInfo);
        presenter.triggerIssueMsgIfNeeded(chatInfo.getId());
    }

    /**
     * Does nothing until initChat has stored chatInfo. It runs two independent queries for the
     * chat ID.
     */
    private void checkFriendState() {
        if(chatInfo!=null){
            // 是否是玩伴
            presenter.checkPlaymate(chatInfo.getId(), new C2CChatPresenter.BooleanCallback() {
                @Override
                public void onResult(boolean result) {
                    chatView.setPlaymate(result);
                    if (result) {
                        friendState = 2;
                    }
                    Log.e(TAG, "checkPlaymate onResult: " + result);
                }
            });

            // 是否是关注的好友
            presenter.checkFriendState(chatInfo.getId(), new ResultListener2() {
                // The follow status updates the view and overwrites friendState, including any
                // playmate value of 2.
                @Override
                public void onResult(int status) {
                    chatView.setFollow(status);
                    friendState = status;
                    Log.e(TAG, "checkFriendState onResult: " + friendState);
                }
            });
        }
    }
}
