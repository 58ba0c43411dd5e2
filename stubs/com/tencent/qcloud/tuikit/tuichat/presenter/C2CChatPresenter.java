/*
 * Stand-in for part of TUIKit TUIChat (com.tencent.qcloud.tuikit.tuichat), the IM chat UI kit that no
 * registry serves: the one-to-one chat presenter. Messages go through the served IM SDK
 * (V2TIMManager); the friend state and the "issue" message go through the app's floating data
 * provider (DataProvider), as the floating window runs apart from the app's screens.
 */
package com.tencent.qcloud.tuikit.tuichat.presenter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.galtenor.kxqp.community.listerner.ResultListener2;
import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMSendCallback;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tuicore.floating.datasource.DataProvider;
import com.tencent.qcloud.tuikit.tuichat.TUIChatService;
import com.tencent.qcloud.tuikit.tuichat.bean.ChatInfo;
import com.tencent.qcloud.tuikit.tuichat.bean.message.AgreementMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.CallingMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.GameMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TextMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.UserCardMessageBean;
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.MessageRecyclerView;
import com.tencent.qcloud.tuikit.tuichat.util.TUIChatLog;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads the chat's recent messages into the message list, adds the ones that arrive while the
 * chat is open (marking them read while it is shown), sends messages, and reports the other
 * user's typing state.
 */
public class C2CChatPresenter {
    private static final String TAG = "C2CChatPresenter";
    private static final int PAGE_SIZE = 20;
    /** A friend state of 2 means the other user is a playmate. */
    private static final int FRIEND_STATE_PLAYMATE = 2;
    private static final String BUSINESS_TYPING = "user_typing_status";
    /** Chats whose issue message was already asked for in this process. */
    private static final Set<String> ISSUE_TRIGGERED = Collections.synchronizedSet(new HashSet<>());
    private static final ExecutorService IO = Executors.newSingleThreadExecutor();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ChatInfo chatInfo;
    private MessageRecyclerView messageView;
    private TypingListener typingListener;
    private boolean chatShown;

    public interface BooleanCallback {
        void onResult(boolean result);
    }

    /** The other user started (true) or stopped (false) typing. */
    public interface TypingListener {
        void onTyping(boolean typing);
    }

    private final V2TIMAdvancedMsgListener msgListener = new V2TIMAdvancedMsgListener() {
        @Override
        public void onRecvNewMessage(V2TIMMessage msg) {
            if (chatInfo == null || msg == null || !String.valueOf(chatInfo.getId()).equals(msg.getUserID())) {
                return;
            }
            Boolean typing = typingState(msg);
            if (typing != null) {
                if (typingListener != null) {
                    typingListener.onTyping(typing);
                }
                return;
            }
            if (messageView != null) {
                messageView.addMessage(parse(msg));
            }
            if (chatShown) {
                markRead();
            }
        }
    };

    /** floating: the chat is shown in the floating window; the presenter works the same either way. */
    public C2CChatPresenter(boolean floating) {
    }

    public void initListener() {
        V2TIMManager.getMessageManager().addAdvancedMsgListener(msgListener);
    }

    public void release() {
        V2TIMManager.getMessageManager().removeAdvancedMsgListener(msgListener);
        messageView = null;
    }

    public void setChatFragmentShow(boolean show) {
        chatShown = show;
        if (show) {
            markRead();
        }
    }

    public void setMessageView(MessageRecyclerView messageView) {
        this.messageView = messageView;
    }

    public void setTypingListener(TypingListener typingListener) {
        this.typingListener = typingListener;
    }

    /** Opens the chat: its latest messages are loaded into the list, oldest first. */
    public void setChatInfo(ChatInfo chatInfo) {
        this.chatInfo = chatInfo;
        loadMessages(PAGE_SIZE);
    }

    public void loadMessages(int count) {
        if (chatInfo == null || chatInfo.getId() == null) {
            return;
        }
        V2TIMManager.getMessageManager().getC2CHistoryMessageList(chatInfo.getId(), count, null, new V2TIMValueCallback<List<V2TIMMessage>>() {
            @Override
            public void onSuccess(List<V2TIMMessage> messages) {
                List<TUIMessageBean> beans = new ArrayList<>();
                if (messages != null) {
                    // The SDK gives the newest first.
                    for (int i = messages.size() - 1; i >= 0; i--) {
                        if (typingState(messages.get(i)) == null) {
                            beans.add(parse(messages.get(i)));
                        }
                    }
                }
                if (messageView != null) {
                    messageView.setMessages(beans);
                }
                if (chatShown) {
                    markRead();
                }
            }

            @Override
            public void onError(int code, String desc) {
                TUIChatLog.e(TAG, "load messages failed: " + code + " " + desc);
            }
        });
    }

    /** Sends the message to the chat; it shows in the list once the IM service has it. */
    public void sendMessage(TUIMessageBean message) {
        if (chatInfo == null || chatInfo.getId() == null || message.getV2TIMMessage() == null) {
            return;
        }
        V2TIMManager.getMessageManager().sendMessage(message.getV2TIMMessage(), chatInfo.getId(), null,
                V2TIMMessage.V2TIM_PRIORITY_DEFAULT, false, null, new V2TIMSendCallback<V2TIMMessage>() {
                    @Override
                    public void onProgress(int progress) {
                    }

                    @Override
                    public void onSuccess(V2TIMMessage sent) {
                        if (messageView != null) {
                            messageView.addMessage(parse(sent));
                        }
                    }

                    @Override
                    public void onError(int code, String desc) {
                        TUIChatLog.e(TAG, "send failed: " + code + " " + desc);
                    }
                });
    }

    /** A text message ready to send. */
    public TUIMessageBean createTextMessage(String text) {
        return parse(V2TIMManager.getMessageManager().createTextMessage(text));
    }

    /** Asks the app's server, once per chat and process, for the chat's issue message. */
    public void triggerIssueMsgIfNeeded(String chatId) {
        Context context = TUIChatService.getAppContext();
        if (chatId == null || context == null || !ISSUE_TRIGGERED.add(chatId)) {
            return;
        }
        IO.execute(() -> {
            int code = DataProvider.triggerIssueMsg(context, chatId);
            if (code == -1) {
                // The call failed; the next chat opening asks again.
                ISSUE_TRIGGERED.remove(chatId);
            }
        });
    }

    public void checkPlaymate(String chatId, BooleanCallback callback) {
        queryFriendState(chatId, state -> callback.onResult(state == FRIEND_STATE_PLAYMATE));
    }

    /** The follow state of the other user; -1 when it cannot be read. */
    public void checkFriendState(String chatId, ResultListener2 listener) {
        queryFriendState(chatId, listener);
    }

    private void queryFriendState(String chatId, ResultListener2 listener) {
        Context context = TUIChatService.getAppContext();
        if (context == null) {
            listener.onResult(-1);
            return;
        }
        IO.execute(() -> {
            int state = DataProvider.checkFriendState(context, chatId);
            mainHandler.post(() -> listener.onResult(state));
        });
    }

    private void markRead() {
        if (chatInfo == null || chatInfo.getId() == null) {
            return;
        }
        V2TIMManager.getMessageManager().markC2CMessageAsRead(chatInfo.getId(), null);
    }

    /** The typing state a typing notice carries, or null when the message is no typing notice. */
    private static Boolean typingState(V2TIMMessage msg) {
        JSONObject json = customData(msg);
        if (json == null || !BUSINESS_TYPING.equals(json.optString("businessID"))) {
            return null;
        }
        return json.optInt("typingStatus", 0) == 1;
    }

    private static JSONObject customData(V2TIMMessage msg) {
        if (msg.getElemType() != V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM || msg.getCustomElem() == null
                || msg.getCustomElem().getData() == null) {
            return null;
        }
        try {
            return new JSONObject(new String(msg.getCustomElem().getData()));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The message bean for an SDK message: the app's custom messages by their businessID, call
     * invitations, else text (or "not supported").
     */
    public static TUIMessageBean parse(V2TIMMessage msg) {
        TUIMessageBean bean;
        JSONObject json = customData(msg);
        String businessId = json == null ? "" : json.optString("businessID");
        if ("agreement".equals(businessId)) {
            bean = new AgreementMessageBean();
        } else if ("game".equals(businessId)) {
            bean = new GameMessageBean();
        } else if ("user_card".equals(businessId)) {
            bean = new UserCardMessageBean();
        } else if (msg.getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM && CallingMessageBean.isCallingMessage(msg)) {
            bean = new CallingMessageBean();
        } else {
            bean = new TextMessageBean();
        }
        bean.setCommonAttribute(msg);
        return bean;
    }
}
