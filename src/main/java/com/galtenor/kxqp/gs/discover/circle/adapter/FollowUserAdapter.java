/*
 * Lists users, one row each, with a follow button that changes follow state through
 * FollowStateHelper; tapping elsewhere on the row opens that user's personal home page. The mode
 * given to the constructor is read in two places. bindItem draws every button as followed in mode
 * 1 and by each item's own state in other modes. updateFollowState changes the item and redraws
 * its row in mode 2; in other modes it removes the row and reports the new size to
 * FollowCountListener. The list is held by reference, so rows removed here are also gone from the
 * caller's list.
 */
package com.galtenor.kxqp.gs.discover.circle.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.community.track.TrackReporter;
import com.galtenor.kxqp.community.helper.FollowStateHelper;
import com.galtenor.kxqp.community.listerner.ResultListener2;
import com.galtenor.kxqp.community.ui.PersonalHomeActivity;
import com.galtenor.kxqp.community.widgets.AvatarView;
import com.galtenor.kxqp.community.widgets.dialog.ConfirmDialog;
import com.galtenor.kxqp.community.widgets.dialog.OneEditDialog;
import com.galtenor.kxqp.gs.bean.FollowUserItem;
import com.galtenor.kxqp.gs.util.StatisticsManager2;

import java.util.List;

public class FollowUserAdapter extends RecyclerView.Adapter {
    private List<FollowUserItem> items;
    private Context context;
    /**
     * The default 2 is always replaced by the constructor argument.
     */
    private int mode = 2;
    private FollowCountListener countListener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindItem(((FollowerViewHolder) holder), position);
    }

    public FollowUserAdapter(List<FollowUserItem> items, int mode, Context context) {
        this.items = items;
        this.mode = mode;
        this.context = context;
    }

    public void setOnCountChangeListener(FollowCountListener l) {
        this.countListener = l;
    }

    public FollowerViewHolder createItemHolder(ViewGroup parent, int viewType) {
        return new FollowerViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_follow, parent, false));
    }

    /**
     * A new button listener is made on every bind, so it always refers to the item this holder now
     * shows.
     */
    public void bindItem(final FollowerViewHolder holder, int position) {
        final FollowUserItem item = items.get(position);
        if (item == null) return;

        // The row's own context is used for resources here, while the row click below uses the
        // context passed to the constructor.
        final Context context = holder.itemView.getContext();

        holder.avatarView.setAvatarWithFrame(item.targetHeadIcon, item.targetAvatarFrame);
        holder.nameView.setText(item.targetNickname);
        // Mode 1 shows the followed style whatever the item's own state is.
        if (mode == 1) {
            holder.followButton.setText(R.string.hasfollowed);
            holder.followButton.setBackgroundResource(R.drawable.user_followed_bg);
            holder.followButton.setTextColor(context.getResources().getColor(R.color.gray_999999));
        } else {
            // Text, background and color are all set on both paths, so a reused holder never keeps
            // the other style.
            boolean isFollow = item.followed();
            holder.followButton.setText(isFollow ? R.string.hasfollowed : R.string.follow);
            holder.followButton.setBackgroundResource(isFollow ? R.drawable.user_followed_bg : R.drawable.new_main_color_stroke_bg);
            holder.followButton.setTextColor(context.getResources().getColor(isFollow ? R.color.gray_999999 : R.color.new_main_color));
        }

        holder.followButton.setOnClickListener(new FollowClickListener(item, position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                PersonalHomeActivity.start(FollowUserAdapter.this.context, item.targetRid);
            }
        });
    }

    /**
     * Swaps the list reference and redraws every row, with no diffing.
     */
    public void updateItems(List<FollowUserItem> userItemsNew) {
        items = userItemsNew;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * Keeps the item it was bound with; the row index is looked up again with indexOf on each
     * update, because removals can shift rows after binding.
     */
    class FollowClickListener implements View.OnClickListener {
        private final FollowUserItem item;
        private int position;

        public FollowClickListener(FollowUserItem item, int position) {
            this.item = item;
            this.position = position;
        }

        @Override
        public void onClick(final View view) {
            Tracker.onClick(view);
            if (item.playmate()) { //双向关注时，点击则显示弹出框，点击后会变为粉丝
                Context context = view.getContext();
                ConfirmDialog.show(context, R.string.unfollow_title,
                        R.string.unfollow_intro, R.string.cancel, R.string.confirm,
                        new ConfirmDialog.ConfirmCallback() {
                            @Override
                            public void onLeft() {
                                // Cancel only records the tracking event; the follow state does
                                // not change.
                                TrackReporter.trackDialogClick(context, "取消关注弹窗", "取消弹窗按钮");
                            }

                            @Override
                            public void onRight(final OneEditDialog.ButtonCallback controller) {
                                FollowStateHelper.unfollow(String.valueOf(item.targetRid), new ResultListener2() {
                                    @Override
                                    public void onResult(int isFollow) {
                                        // -1 means the request failed. The dialog stays open
                                        // with its buttons enabled again; otherwise the new state is applied and
                                        // the dialog closes.
                                        if (isFollow == -1) {
                                            controller.onReset();
                                        } else {
                                            updateFollowState(isFollow);
                                            controller.onConfirm();
                                        }
                                    }
                                });
                                // This is logged right after the request starts, before its result
                                // is known.
                                TrackReporter.trackDialogClick(context, "取消关注弹窗", "确定按钮");
                            }
                        });
            } else if (item.followed()) { //单向关注，点击后会变未关注
                FollowStateHelper.unfollow(String.valueOf(item.targetRid), new ResultListener2() {
                    @Override
                    public void onResult(int isFollow) {
                        // With no dialog, a failed request (-1) just leaves the button as it was.
                        if (isFollow != -1) updateFollowState(isFollow);
                    }
                });
            } else { //未关注，点击则为关注
                FollowStateHelper.follow(String.valueOf(item.targetRid), new ResultListener2() {
                    @Override
                    public void onResult(int isFollow) {
                        // The new state is applied only when showFollowResultToast returns true
                        // for the result.
                        if (FollowStateHelper.showFollowResultToast(view.getContext(), isFollow)) {
                            updateFollowState(isFollow);
                        }
                    }
                });
            }
        }

        private void updateFollowState(int isFollow) {
            if (mode == 2) {
                // followed() is checked before isFollow is overwritten, so the unfollow event is
                // judged against the state from before this update.
                if (item.followed()) {
                    //取消关注
                    StatisticsManager2.getInstance().track(FollowUserAdapter.this.context, "", 170000, 42,
                            "游戏讨论区相关-点击“取消关注");
                }
                item.isFollow = isFollow;
                // Found by object, not by the bound position; if the item is no longer in the
                // list, nothing is redrawn.
                int index = items.indexOf(item);
                if (index >= 0) {
                    notifyItemChanged(index);
                }
            } else {
                int index = items.indexOf(item);
                if (index >= 0) {
                    // The index is taken before the removal so notifyItemRemoved gets the old
                    // position; the listener then gets the smaller size, for example 4 after 5.
                    items.remove(item);
                    notifyItemRemoved(index);
                    if (countListener != null) {
                        countListener.onCountChanged(items.size());
                    }
                }
            }
        }
    }

    public static class FollowerViewHolder extends RecyclerView.ViewHolder {
        public AvatarView avatarView;
        public TextView nameView;
        public TextView followButton;

        public FollowerViewHolder(View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.user_header_iv);
            nameView = itemView.findViewById(R.id.user_name_tv);
            followButton = itemView.findViewById(R.id.follow_btn_tv);
        }
    }

    /**
     * Receives the list size after a row is removed, which happens only in modes other than 2.
     */
    public interface FollowCountListener {
        void onCountChanged(int size);
    }
}
