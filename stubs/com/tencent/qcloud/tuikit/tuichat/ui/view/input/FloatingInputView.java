/*
 * Stand-in for part of TUIKit TUIChat (com.tencent.qcloud.tuikit.tuichat), the IM chat UI kit that no
 * registry serves: the text input of the floating chat, with a send button. What is left unsent
 * when the chat closes is kept as the conversation's draft in the IM SDK.
 */
package com.tencent.qcloud.tuikit.tuichat.ui.view.input;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.qcloud.tuikit.tuichat.R;

public class FloatingInputView extends LinearLayout {

    /** The user asked to send this text. */
    public interface OnSendListener {
        void onSend(String text);
    }

    private final EditText input;
    private String chatId;
    private OnSendListener onSendListener;

    public FloatingInputView(Context context) {
        this(context, null);
    }

    public FloatingInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        setPadding(pad, pad, pad, pad);
        input = new EditText(context);
        input.setTextColor(Color.WHITE);
        addView(input, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        TextView send = new TextView(context);
        send.setText(R.string.chat_input_send);
        send.setTextColor(Color.WHITE);
        send.setPadding(pad, pad, pad, pad);
        send.setOnClickListener(v -> {
            String text = input.getText().toString().trim();
            if (!text.isEmpty() && onSendListener != null) {
                onSendListener.onSend(text);
                input.setText("");
            }
        });
        addView(send, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /** The one-to-one chat whose draft this input keeps. */
    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public void setOnSendListener(OnSendListener listener) {
        this.onSendListener = listener;
    }

    public void appendText(String text) {
        if (text != null) {
            input.append(text);
        }
    }

    /** Keeps the unsent text as the conversation's draft (none when the input is empty). */
    public void setDraft() {
        if (chatId == null) {
            return;
        }
        String text = input.getText().toString();
        V2TIMManager.getConversationManager().setConversationDraft("c2c_" + chatId, text.isEmpty() ? null : text, null);
    }
}
