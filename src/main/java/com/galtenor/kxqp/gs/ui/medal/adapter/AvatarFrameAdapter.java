/*
 * Backs a grid of avatar frames in which item 0 stands for wearing no frame, and the worn frame is
 * tracked by selectedPosition. setFrames loads the list and finds the worn item. A click on a
 * holder sends a wear-state change through MedalSource, with the holder as the callback. onSuccess
 * then moves to the main thread and calls applyWearPosition, which moves the worn flag, rebinds
 * the two affected rows and stores the new frame image, or null, in AvatarStore. The frame list
 * and selectedPosition are shared by the adapter and all of its holders.
 */
package com.galtenor.kxqp.gs.ui.medal.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.mibelor.glide.ImageLoader;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.medal.datasource.MedalSource;
import com.galtenor.kxqp.gs.ui.medal.helper.ActivityUtils;
import com.galtenor.kxqp.gs.ui.medal.helper.AvatarStore;
import com.galtenor.kxqp.gs.ui.medal.model.DecorationsResult;
import com.galtenor.kxqp.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 头像框装饰页适配器
 */
public class AvatarFrameAdapter extends RecyclerView.Adapter<AvatarFrameAdapter.AvatarFrameHolder> {

    /**
     * setFrames copies the caller's items into this list, so later edits to the caller's list do
     * not show here.
     */
    private final List<DecorationsResult.AvatarFrameInfo> frames = new ArrayList<>();
    /**
     * Index of the frame currently worn. 0 means none, since item 0 is the "no frame" entry. It is
     * set in setFrames, in bind when a worn frame is bound, and in applyWearPosition.
     */
    private int selectedPosition;

    @NonNull
    @Override
    public AvatarFrameHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_avatar_frame, parent, false);
        return new AvatarFrameHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull AvatarFrameHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return frames.size();
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setFrames(List<DecorationsResult.AvatarFrameInfo> avatarFrames) {
        // selectedPosition is recomputed here from the worn flags of the new list.
        frames.clear();
        selectedPosition = 0;
        if (avatarFrames != null && !avatarFrames.isEmpty()) {
            frames.addAll(avatarFrames);
        }
        // The loop starts at 1 because item 0 is the no-frame entry, and the first item with
        // isWear == 1 wins. For example, flags [0,0,1,1] give selectedPosition 2, and with no worn
        // item it stays 0.
        for (int i = 1; i < frames.size(); i++) {
            if (frames.get(i).isWear == 1) {
                selectedPosition = i;
                break;
            }
        }
        notifyDataSetChanged();
    }

    class AvatarFrameHolder extends RecyclerView.ViewHolder implements WearCallback {

        private final ImageView icon;
        private final ImageView iconShadow;
        /**
         * The frame clicked last on this holder, kept so that onSuccess can find its current index
         * when the request returns. After a click on item 0 it is item 0 itself.
         */
        private DecorationsResult.AvatarFrameInfo requestedFrame;

        public AvatarFrameHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_icon);
            iconShadow = itemView.findViewById(R.id.iv_icon_shadow);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);
                    requestWearChange();
                }
            });
        }

        private void requestWearChange() {
            // getAdapterPosition returns -1 while the holder has no current position, for example
            // during a removal, so the click is dropped.
            int position = getAdapterPosition();
            if (position == -1) {
                Log.e("AvatarFrameAdapter", "onClick: position == -1");
                return;
            }
            DecorationsResult.AvatarFrameInfo frame = frames.get(position);
            // Clicking a frame that is already worn sends no request.
            if (frame.isWear == 1) {
                return;
            }
            int targetPosition;
            int wearState;
            if (position == 0) {
                // 没有选中的, 不需要处理
                if (selectedPosition == 0) {
                    return;
                }
                // 选中第0项, 表示取消装饰
                targetPosition = selectedPosition;
                wearState = 0;
            } else {
                // 装饰第position项
                targetPosition = position;
                wearState = 1;
            }
            requestedFrame = frame;
            // Taking a frame off sends the worn frame's id with state 0. For example, with the
            // worn frame at 3 and item 0 clicked, it sends frames[3].id and 0. Wearing sends the
            // clicked frame's id with 1. The result comes back to onSuccess or onFailure of this
            // holder.
            MedalSource.changeWearState(itemView.getContext(), frames.get(targetPosition).id, 0, wearState, this);
        }

        public void bind(int position) {
            DecorationsResult.AvatarFrameInfo frame = frames.get(position);
            if (position == 0) {
                // 第0项表示不使用头像框
                iconShadow.setVisibility(View.GONE);
                // Item 0 has no image of its own, so the fixed no-frame icon is shown and the
                // shadow is hidden.
                icon.setImageResource(R.drawable.ic_unuse_avatar_frame);
                itemView.setBackgroundResource(R.drawable.bg_avatar_frame_normal);
            } else {
                iconShadow.setVisibility(View.VISIBLE);
                ImageLoader.with(itemView.getContext())
                        .load(frame.img)
                        .into(icon);
                // 更改选中的position字段
                if (frame.isWear == 1) {
                    selectedPosition = position;
                    // Holders are reused, so the normal background must be set again for frames
                    // that are not worn.
                    itemView.setBackgroundResource(R.drawable.ic_avatar_frame_wearing);
                } else {
                    itemView.setBackgroundResource(R.drawable.bg_avatar_frame_normal);
                }
            }
        }

        /**
         * The position argument is ignored. The clicked frame's position is read on the main
         * thread, because the list may have changed or the holder been rebound while the request
         * was running.
         */
        @Override
        public void onSuccess(int position) {
            // Nothing is posted once the hosting activity is no longer valid, so no rows or stored
            // avatar are touched after the screen is gone.
            if (!ActivityUtils.isActivityValid(itemView.getContext())) {
                return;
            }
            ThreadPool.mainThread(new Runnable() {
                @Override
                public void run() {
                    // indexOf searches the list as it is now. A result of -1 means setFrames has
                    // replaced the list and the clicked frame is gone, so nothing is applied.
                    final int position = frames.indexOf(requestedFrame);
                    if (position == -1) {
                        Log.e("AvatarFrameAdapter", "onSuccess: position == -1");
                        return;
                    }
                    applyWearPosition(position, itemView.getContext());
                }
            });
        }

        @Override
        public void onFailure(String error) {
            Context context = itemView.getContext();
            if (ActivityUtils.isActivityValid(context)) {
                // The server's error text is shown as it is, and no local state changes on
                // failure.
                ToastUtil.showToast(context, error);
            }
        }
    }

    /**
     * Moves the worn mark to position, where 0 means no frame. With selected 2 and position 5, it
     * clears item 2, marks item 5, rebinds both and stores item 5's image. With position 0, it
     * clears item 2, resets the index to 0 and stores null.
     */
    private void applyWearPosition(int position, Context context) {
        // 点击的是同一个位置
        if (position == selectedPosition) {
            return;
        }
        // The old worn row is cleared first. When selectedPosition is 0 this clears and rebinds
        // item 0, which bind draws the same way either way.
        frames.get(selectedPosition).isWear = 0;
        notifyItemChanged(selectedPosition);
        // Any position outside 1..size-1 is handled as taking the frame off.
        if (position > 0 && position < frames.size()) {
            // 更新选中item
            selectedPosition = position;
            frames.get(position).isWear = 1;
            notifyItemChanged(position);
            // 保存设置的头像框
            AvatarStore.getInstance(context)
                    .setAvatar(frames.get(position).img);
        } else {
            // 当前点击为取消装饰, anyway都记为0
            selectedPosition = 0;
            AvatarStore.getInstance(context)
                    .setAvatar((String) null);
        }
    }

    /**
     * Result of a wear-state request. In the holder, only onSuccess changes local state.
     */
    public interface WearCallback {
        /**
         * 请求成功
         * @param position 成功的position
         */
        void onSuccess(int position);

        /**
         * 请求失败
         * @param error 错误
         */
        void onFailure(String error);
    }
}
