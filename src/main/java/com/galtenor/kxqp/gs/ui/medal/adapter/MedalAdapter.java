/*
 * Shows the user's medals and, in edit mode, lets each one be worn or taken off, with at most
 * three worn at once. wearCount is adapter-wide state seeded by setMedals and changed only by
 * updateWearCount after a change is confirmed. A click on the operate button runs toggleWear,
 * which checks reach and the limit locally, remembers the medal and calls
 * MedalSource.changeWearState with the holder as callback. onSuccess then finds that medal again
 * by identity in the list on the main thread and applies the new state. Reaching or leaving three
 * worn rebinds every row, because every unworn button's style depends on the count.
 */
package com.galtenor.kxqp.gs.ui.medal.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.mibelor.glide.ImageLoader;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.medal.MedalProgressActivity;
import com.galtenor.kxqp.gs.ui.medal.datasource.MedalSource;
import com.galtenor.kxqp.gs.ui.medal.helper.ActivityUtils;
import com.galtenor.kxqp.gs.ui.medal.model.DecorationsResult;
import com.galtenor.kxqp.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class MedalAdapter extends RecyclerView.Adapter<MedalAdapter.MedalViewHolder> {
    private final List<DecorationsResult.MedalInfo> medals = new ArrayList<>();
    /**
     * Number of worn medals as given by the caller of setMedals; it is not recounted from the
     * list, and toggleWear, bind and updateWearCount compare it with 3.
     */
    private int wearCount;
    /**
     * When false, bind hides the operate button and onClick ignores both the button and the icon.
     */
    private boolean editMode;

    public MedalAdapter(boolean editMode) {
        this.editMode = editMode;
    }

    public void setEditMode(boolean editMode) {
        // An unchanged value returns early to avoid a needless full rebind.
        if (this.editMode == editMode) {
            return;
        }
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    /**
     * Example: wearCount 2 and a medal is worn, so the count becomes 3 and all rows rebind to show
     * disabled wear buttons; with wearCount 3 and a take-off, the old value 3 matches, the count
     * drops to 2 and all rows rebind to re-enable them. Other changes rebind only the given row.
     */
    private void updateWearCount(final int position, int isWear) {
        DecorationsResult.MedalInfo medalInfo = medals.get(position);
        medalInfo.isWear = isWear;
        if (isWear == 1) {
            if (++wearCount == 3) {
                notifyDataSetChanged();
            } else {
                notifyItemChanged(position);
            }
        } else {
            // Post-decrement, so the comparison uses the count before it drops.
            if (wearCount-- == 3) {
                notifyDataSetChanged();
            } else {
                notifyItemChanged(position);
            }
        }
    }

    @NonNull
    @Override
    public MedalViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_medal, parent, false);
        return new MedalViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MedalViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return medals.size();
    }

    /**
     * wearCount must agree with the worn medals in the list, since the limit checks rely on it
     * rather than counting isWear.
     */
    public void setMedals(List<DecorationsResult.MedalInfo> medals, int wearCount) {
        this.wearCount = wearCount;
        this.medals.clear();
        if (medals != null && !medals.isEmpty()) {
            this.medals.addAll(medals);
        }
        notifyDataSetChanged();
    }

    class MedalViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, AvatarFrameAdapter.WearCallback {
        private final ImageView iconView;
        private final TextView nameView;
        private final TextView operateView;
        /**
         * Medal of the last request from this row; onSuccess looks it up by indexOf because the
         * holder may be bound to another row by then. A second request before the first returns
         * overwrites it.
         */
        private DecorationsResult.MedalInfo requestedMedal;

        public MedalViewHolder(@NonNull View itemView) {
            super(itemView);
            this.iconView = itemView.findViewById(R.id.iv_icon);
            this.nameView = itemView.findViewById(R.id.tv_medal_name);
            this.operateView = itemView.findViewById(R.id.tv_operate);
            // Listeners are set once; clicks are ignored outside edit mode. bind sets the operate
            // button's visibility from the current editMode and restyles it.
            operateView.setOnClickListener(this);
            iconView.setOnClickListener(this);
        }

        private void toggleWear(DecorationsResult.MedalInfo medalInfo) {
            if (medalInfo.isReach == 0) {
                // 没达成
                ToastUtil.show(itemView.getContext(), itemView.getContext().getString(R.string.medal_not_reached));
                return;
            }
            if (medalInfo.isWear == 0 && wearCount == 3) {
                // 可以佩戴，且已经佩戴了3个
                ToastUtil.show(itemView.getContext(), itemView.getContext().getString(R.string.wear_count_limit));
                return;
            }
            // Requests the opposite of the current state: 1 to wear an unworn medal, 0 to take off
            // a worn one.
            int type = medalInfo.isWear == 0 ? 1 : 0;
            requestedMedal = medalInfo;
            MedalSource.changeWearState(itemView.getContext(), medalInfo.id, 1, type, this);
        }

        public void bind(int position) {
            final DecorationsResult.MedalInfo medalInfo = medals.get(position);
            nameView.setText(medalInfo.name);
            ImageLoader.with(itemView.getContext()).load(medalInfo.img).into(iconView);
            if (!editMode) {
                operateView.setVisibility(View.GONE);
                return;
            }
            operateView.setVisibility(View.VISIBLE);
            if (medalInfo.isWear == 1) {
                // 已佩戴的勋章显示取消
                operateView.setBackgroundResource(R.drawable.bg_medal_take_off);
                operateView.setText(R.string.cancel);
                operateView.setTextColor(itemView.getContext().getResources().getColor(R.color.color_CCCCCC));
                operateView.setVisibility(View.VISIBLE);
            } else {
                // 没佩戴的勋章显示佩戴按钮（达成未达成的都显示）
                if (medalInfo.isReach == 0 || wearCount == 3) {
                    // 未达成或达到佩戴上限不可点击
                    operateView.setBackgroundResource(R.drawable.bg_avatar_frame_wear_limit);
                    operateView.setTextColor(itemView.getContext().getResources().getColor(R.color.color_6610B8A1));
                } else {
                    // 达成可以点击
                    operateView.setBackgroundResource(R.drawable.bg_avatar_frame_wearing);
                    operateView.setTextColor(itemView.getContext().getResources().getColor(R.color.task_text_ob_color));
                }
                operateView.setText(R.string.wear);
            }
        }

        /**
         * Applies the confirmed state on the main thread, at the requested medal's position at that
         * moment.
         */
        @Override
        public void onSuccess(final int isWear) {
            if (ActivityUtils.isActivityValid(itemView.getContext())) {
                ThreadPool.mainThread(new Runnable() {
                    @Override
                    public void run() {
                        // Returns -1, equal to NO_POSITION, when setMedals has since removed the
                        // medal from the list.
                        final int position = medals.indexOf(requestedMedal);
                        if (position == RecyclerView.NO_POSITION) {
                            Log.e("MedalAdapter", "onSuccess: position == -1");
                            return;
                        }
                        // Applies the isWear value from the callback rather than the requested
                        // type.
                        updateWearCount(position, isWear);
                    }
                });
            }
        }

        @Override
        public void onFailure(String failureReason) {
            Context context = itemView.getContext();
            if (ActivityUtils.isActivityValid(context)) {
                ToastUtil.show(context, failureReason);
            }
        }

        @Override
        public void onClick(View v) {
            Tracker.onClick(v);
            if (!editMode) {
                return;
            }
            final int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                Log.e("MedalAdapter", "changeWearState: position == -1");
                return;
            }
            // The icon opens the progress screen only in edit mode, since clicks are ignored
            // otherwise.
            if (v == operateView) {
                toggleWear(medals.get(position));
            } else if (v == iconView) {
                MedalProgressActivity.start(itemView.getContext(), medals.get(position));
            }
        }
    }
}
