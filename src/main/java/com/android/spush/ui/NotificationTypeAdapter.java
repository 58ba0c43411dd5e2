/*
 * Grid adapter for the message center's notification categories, where each cell shows an icon, a
 * name and an unread badge. The list is pushed in by NotificationCenterActivity through setData.
 * Clicks are passed to the NotificationViewModel from the same activity, which handles navigation.
 */
package com.android.spush.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;

import java.util.List;

/**
 * 消息列表
 */
public class NotificationTypeAdapter extends RecyclerView.Adapter<NotificationTypeAdapter.ViewHolder> {

    private final NotificationViewModel viewModel;
    private List<NotificationData> data;

    public NotificationTypeAdapter(FragmentActivity activity) {
        // Scoped to the activity, so this is the same instance the activity observes.
        viewModel = ViewModelProviders.of(activity).get(NotificationViewModel.class);
    }

    /**
     * Replaces the list reference and rebinds every cell. A null list is allowed and shows no
     * cells.
     */
    public void setData(List<NotificationData> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_nofification_type, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // No null check is needed because getItemCount returns 0 when data is null.
        NotificationData item = this.data.get(position);
        holder.bindData(item);
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final ImageView ivIcon;
        private final TextView tvName;
        private final TextView tvUnread;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ivIcon = itemView.findViewById(R.id.iv_icon);
            tvName = itemView.findViewById(R.id.tv_name);
            tvUnread = itemView.findViewById(R.id.tv_unread);
            itemView.setOnClickListener(this);
        }

        void bindData(NotificationData data) {
            ivIcon.setImageResource(data.icon);
            tvName.setText(data.name);
            int unreadCount = data.unreadCount;
            // A count of zero or below hides the badge but keeps its space. Counts above 99 are
            // capped, so 150 shows "99+" while 7 shows "7".
            if (unreadCount <= 0) {
                tvUnread.setVisibility(View.INVISIBLE);
            } else {
                if (unreadCount > 99) {
                    tvUnread.setText("99+");
                } else {
                    tvUnread.setText(String.valueOf(unreadCount));
                }
                tvUnread.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClick(View view) {
            Tracker.onClick(view);
            // The position can be NO_POSITION while the list is being updated, and then the click
            // is ignored.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            NotificationData item = NotificationTypeAdapter.this.data.get(position);
            // Navigation for the chosen category is handled by the view model, using the view's
            // context.
            viewModel.invokeJump(view.getContext(), item);
        }
    }
}
