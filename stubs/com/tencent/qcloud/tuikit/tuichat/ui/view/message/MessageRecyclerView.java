/*
 * Stand-in for part of TUIKit TUIChat (com.tencent.qcloud.tuikit.tuichat), the IM chat UI kit that no
 * registry serves: a chat's message list. The app's own message rows (agreement, game and user card
 * holders, in their floating-window layouts) show those messages; other messages show as text.
 */
package com.tencent.qcloud.tuikit.tuichat.ui.view.message;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.qcloud.tuicore.component.imageEngine.impl.GlideEngine;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.bean.message.AgreementMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.GameMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.UserCardMessageBean;
import com.tencent.qcloud.tuikit.tuichat.ui.interfaces.OnItemClickListener;
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.viewholder.AgreementMessageHolder;
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.viewholder.GameMessageHolder;
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.viewholder.MessageBaseHolder;
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.viewholder.UserCardMessageHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Positions given to the OnItemClickListener count a header row before the first message, as the
 * kit's do, so message i is reported as position i + 1; showItemPopMenu takes the message index.
 */
public class MessageRecyclerView extends RecyclerView {
    private static final int TYPE_TEXT = 0;
    private static final int TYPE_AGREEMENT = 1;
    private static final int TYPE_GAME = 2;
    private static final int TYPE_USER_CARD = 3;

    private final List<TUIMessageBean> messages = new ArrayList<>();
    private OnItemClickListener onItemClickListener;
    private PopupMenu popupMenu;
    private int selectedPosition = -1;
    private float avatarRadiusPx;

    public MessageRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public MessageRecyclerView(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setStackFromEnd(true);
        setLayoutManager(manager);
        setAdapter(new MessageAdapter());
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    /** Replaces the list, oldest first, and shows the newest. */
    public void setMessages(List<TUIMessageBean> list) {
        messages.clear();
        messages.addAll(list);
        getAdapter().notifyDataSetChanged();
        scrollToEnd();
    }

    public void addMessage(TUIMessageBean message) {
        messages.add(message);
        getAdapter().notifyItemInserted(messages.size() - 1);
        scrollToEnd();
    }

    private void scrollToEnd() {
        if (!messages.isEmpty()) {
            scrollToPosition(messages.size() - 1);
        }
    }

    /** Highlights the row at this listener position (index + 1); -1 clears it. */
    public void setSelectedPosition(int position) {
        int old = selectedPosition;
        selectedPosition = position;
        if (old > 0) {
            getAdapter().notifyItemChanged(old - 1);
        }
        if (position > 0) {
            getAdapter().notifyItemChanged(position - 1);
        }
    }

    /** Rounds the avatars' corners: radius in dp (50 makes the 40dp avatars round). */
    public void setAvatarRadius(int radius) {
        avatarRadiusPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, radius, getResources().getDisplayMetrics());
        getAdapter().notifyDataSetChanged();
    }

    /** The message's menu: copy its text. */
    public void showItemPopMenu(int index, TUIMessageBean message, View anchor) {
        dismissPop();
        if (message == null || anchor == null) {
            return;
        }
        popupMenu = new PopupMenu(getContext(), anchor);
        popupMenu.getMenu().add(android.R.string.copy);
        popupMenu.setOnMenuItemClickListener(item -> {
            ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null) {
                clipboard.setPrimaryClip(ClipData.newPlainText("message", String.valueOf(message.onGetDisplayString())));
            }
            return true;
        });
        popupMenu.setOnDismissListener(menu -> setSelectedPosition(-1));
        popupMenu.show();
    }

    public void dismissPop() {
        if (popupMenu != null) {
            popupMenu.dismiss();
            popupMenu = null;
        }
    }

    private class MessageAdapter extends Adapter<ViewHolder> {
        @Override
        public int getItemViewType(int position) {
            TUIMessageBean message = messages.get(position);
            if (message instanceof AgreementMessageBean) {
                return TYPE_AGREEMENT;
            } else if (message instanceof GameMessageBean) {
                return TYPE_GAME;
            } else if (message instanceof UserCardMessageBean) {
                return TYPE_USER_CARD;
            }
            return TYPE_TEXT;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            switch (viewType) {
                case TYPE_AGREEMENT:
                    return new AgreementMessageHolder(inflater.inflate(R.layout.item_floating_agreement_msg, parent, false), true);
                case TYPE_GAME:
                    return new GameMessageHolder(inflater.inflate(R.layout.chat_item_floating_game_msg, parent, false), true);
                case TYPE_USER_CARD:
                    return new UserCardMessageHolder(inflater.inflate(R.layout.item_floating_user_card_msg, parent, false), true);
                default:
                    return new TextHolder(parent.getContext());
            }
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            TUIMessageBean message = messages.get(position);
            if (holder instanceof MessageBaseHolder) {
                ((MessageBaseHolder) holder).layoutViews(message, position);
            } else {
                ((TextHolder) holder).bind(message);
            }
            holder.itemView.setBackgroundColor(position + 1 == selectedPosition ? Color.argb(40, 255, 255, 255) : Color.TRANSPARENT);
            holder.itemView.setOnLongClickListener(v -> {
                int current = holder.getBindingAdapterPosition();
                if (onItemClickListener != null && current != NO_POSITION) {
                    onItemClickListener.onMessageLongClick(v, current + 1, messages.get(current));
                }
                return true;
            });
        }

        @Override
        public int getItemCount() {
            return messages.size();
        }
    }

    /** A text row: the sender's avatar and the message text, on the right for own messages. */
    private class TextHolder extends ViewHolder {
        private final LinearLayout row;
        private final ImageView avatar;
        private final TextView text;

        TextHolder(Context context) {
            super(new LinearLayout(context));
            row = (LinearLayout) itemView;
            row.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            int pad = dp(8);
            row.setPadding(pad, pad, pad, pad);
            row.setGravity(Gravity.CENTER_VERTICAL);
            avatar = new ImageView(context);
            avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
            avatar.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), avatarRadiusPx);
                }
            });
            avatar.setClipToOutline(true);
            text = new TextView(context);
            text.setTextColor(Color.WHITE);
            text.setPadding(pad, 0, pad, 0);
        }

        void bind(TUIMessageBean message) {
            row.removeAllViews();
            LinearLayout.LayoutParams avatarParams = new LinearLayout.LayoutParams(dp(40), dp(40));
            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
            boolean self = message.isSelf();
            text.setGravity(self ? Gravity.END : Gravity.START);
            text.setText(message.onGetDisplayString());
            if (self) {
                row.addView(text, textParams);
                row.addView(avatar, avatarParams);
            } else {
                row.addView(avatar, avatarParams);
                row.addView(text, textParams);
            }
            avatar.invalidateOutline();
            GlideEngine.loadUserIcon(avatar, message.getFaceUrl());
            avatar.setOnClickListener(v -> {
                int current = getBindingAdapterPosition();
                if (onItemClickListener != null && current != NO_POSITION) {
                    onItemClickListener.onUserIconClick(v, current + 1, messages.get(current));
                }
            });
        }
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
