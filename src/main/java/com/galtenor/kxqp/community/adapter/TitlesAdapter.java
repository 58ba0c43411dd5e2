/*
 * Lists medal titles and, when editable, lets the user wear or take off one title through
 * MedalSource.changeWearState. Tapping a row opens TitleProgressActivity. wearingPosition points
 * at the worn row: setMedals seeds it from the first worn item, and bind sets it again whenever it
 * draws a worn item. A successful wear request returns to the holder's onSuccess, which calls
 * updateWearState on the main thread. updateWearState changes the isWear flags and notifies rows,
 * and the rebind that follows moves wearingPosition. Read-only mode shows icons only and hides the
 * operate button.
 */
package com.galtenor.kxqp.community.adapter;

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
import com.galtenor.kxqp.community.ui.TitleProgressActivity;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.medal.adapter.AvatarFrameAdapter;
import com.galtenor.kxqp.gs.ui.medal.datasource.MedalSource;
import com.galtenor.kxqp.gs.ui.medal.helper.ActivityUtils;
import com.galtenor.kxqp.gs.ui.medal.model.DecorationsResult.MedalInfo;
import com.galtenor.kxqp.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class TitlesAdapter extends RecyclerView.Adapter<TitlesAdapter.TitleViewHolder2> {
    /**
     * Adapter-owned list; its MedalInfo objects are changed in place when the wear state changes.
     */
    private final List<MedalInfo> medals = new ArrayList<>();
    private boolean editable;

    /**
     * 穿戴上的勋章位置
     */
    private int wearingPosition = -1;

    public TitlesAdapter(boolean editable) {
        this.editable = editable;
    }


    /**
     * Does nothing when the value is unchanged. Otherwise it rebinds every row, so bind can show
     * or hide the button and attach listeners for the new mode.
     */
    public void setEditable(boolean editable) {
        if (this.editable == editable) {
            return;
        }
        this.editable = editable;
        notifyDataSetChanged();
    }

    /**
     * Example: wearingPosition is 2 and row 5 returns isWear 1. Row 5 is set to 1, row 2 is
     * cleared to 0, and both rows are notified. Rebinding row 5 then sets wearingPosition to 5.
     * When the changed row is already the worn one, it is notified only if its flag really
     * changed.
     */
    private void updateWearState(int position, int isWear) {
        if (this.wearingPosition == position) {
            // 修改的勋章就是已经穿戴上的
            MedalInfo old = medals.get(position);
            if (old.isWear != isWear) {
                old.isWear = isWear;
                notifyItemChanged(position);
            }
        } else {
            // 其他位置
            medals.get(position).isWear = isWear;
            if (wearingPosition != -1) {
                // 之前有穿戴的勋章，需要去掉
                medals.get(wearingPosition).isWear = 0;
                notifyItemChanged(wearingPosition);
            }
            notifyItemChanged(position);
        }
    }

    @NonNull
    @Override
    public TitleViewHolder2 onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_titles, parent, false);
        return new TitleViewHolder2(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TitleViewHolder2 holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return medals.size();
    }

    public void setMedals(List<MedalInfo> medals) {
        // Reset before the data is replaced, then set from the worn item, if any.
        this.wearingPosition = -1;
        this.medals.clear();
        if (medals != null && !medals.isEmpty()) {
            this.medals.addAll(medals);
            // The first worn medal wins; the break stops later worn items from replacing it.
            for (int i = 0; i < this.medals.size(); i++) {
                if (this.medals.get(i).isWear()) {
                    this.wearingPosition = i;
                    break;
                }
            }
        }
        notifyDataSetChanged();
    }

    class TitleViewHolder2 extends RecyclerView.ViewHolder implements View.OnClickListener, AvatarFrameAdapter.WearCallback {
        private final ImageView iconView;
        private final TextView operateView;

        public TitleViewHolder2(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.iv_icon);
            operateView = itemView.findViewById(R.id.tv_operate);
            // Listeners and button visibility are set here from the editable value at creation,
            // and refreshed in bind.
            if (editable) {
                operateView.setOnClickListener(this);
                itemView.setOnClickListener(this);
                operateView.setVisibility(View.VISIBLE);
            } else {
                operateView.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * An unreached medal only shows a toast and sends no request. Otherwise the target state
         * is 0 to take off a worn title and 1 to wear one, and this holder receives the result.
         */
        private void changeWear(MedalInfo info) {
            if (!info.isReach()) {
                ToastUtil.show(itemView.getContext(), itemView.getContext().getString(R.string.title_not_reached));
                return;
            }
            // 已穿戴则取下，否则穿上
            MedalSource.changeWearState(itemView.getContext(), info.id, 2, info.isWear() ? 0 : 1, this);
        }

        public void bind(int position) {
            // Rows are drawn from the adapter list at bind time, so the wear flags set by
            // updateWearState show up here after a notify.
            MedalInfo info = medals.get(position);
            ImageLoader.with(itemView.getContext()).load(info.img).into(iconView);
            // Read-only mode binds only the icon and hides the operate button.
            operateView.setVisibility(editable ? View.VISIBLE : View.INVISIBLE);
            if (!editable) {
                return;
            }
            // Listeners are attached again on every bind, because a holder created in read-only
            // mode has none and may later be bound after setEditable(true).
            operateView.setOnClickListener(this);
            itemView.setOnClickListener(this);
            if (info.isWear()) {
                // 已经穿戴上
                wearingPosition = position;
                operateView.setBackgroundResource(R.drawable.bg_blue_stroke_radius32);
                operateView.setText(R.string.take_off);
                operateView.setTextColor(itemView.getContext().getResources().getColor(R.color.color_10B8A1));
            } else {
                // Unreached medals still say "wear" but get a faded background; tapping them goes
                // to the toast in changeWear.
                if (info.isReach()) {
                    operateView.setBackgroundResource(R.drawable.bg_blue_solid_radius32);
                    operateView.setTextColor(itemView.getContext().getResources().getColor(R.color.white));
                } else {
                    operateView.setBackgroundResource(R.drawable.bg_blue_alpha_solid_radius32);
                    operateView.setTextColor(itemView.getContext().getResources().getColor(R.color.white));
                }
                operateView.setText(R.string.wear);
            }
        }

        @Override
        public void onSuccess(int isWear) {
            // Skips the update when the hosting activity is no longer valid.
            if (!ActivityUtils.isActivityValid(itemView.getContext())) {
                return;
            }
            // Adapter notifications belong on the main thread, so the update is handed to
            // ThreadPool.mainThread.
            ThreadPool.mainThread(new Runnable() {
                @Override
                public void run() {
                    // The position is read when the runnable runs, not when the request was sent,
                    // so it follows any row moves in between.
                    int pos = getAdapterPosition();
                    if (pos == -1) {
                        Log.e("TitlesAdapter", "onSuccess: position == -1");
                        return;
                    }
                    updateWearState(pos, isWear);
                }
            });
        }

        @Override
        public void onFailure(String msg) {
            Context context = itemView.getContext();
            if (!ActivityUtils.isActivityValid(context)) {
                return;
            }
            ToastUtil.show(context, msg);
        }

        @Override
        public void onClick(View view) {
            Tracker.onClick(view);
            // Checked again because a holder created while editable keeps its listeners after
            // setEditable(false).
            if (!editable) {
                return;
            }
            int pos = getAdapterPosition();
            if (pos == -1) {
                Log.e("TitlesAdapter", "changeWearState: position == -1");
                return;
            }
            // The button changes the wear state; any other tap on the row opens the progress
            // screen for that medal.
            if (view == operateView) {
                // 点击的是按钮
                changeWear(medals.get(pos));
            } else if (view == itemView) {
                TitleProgressActivity.start(view.getContext(), medals.get(pos));
            }
        }
    }
}
