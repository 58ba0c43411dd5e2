/*
 * Lists the task progress entries of one medal: icon, name, a formatted progress line and, when
 * present, the time the step was reached. The list passed to the constructor is kept as is and
 * never copied, so the caller's list is the data and a null list shows no rows.
 */
package com.galtenor.kxqp.gs.ui.medal.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;

import com.mibelor.ggspace.main.R;
import com.mibelor.glide.ImageLoader;
import com.galtenor.kxqp.gs.ui.medal.model.DecorationsResult;

import java.util.List;

public class MedalProgressAdapter extends RecyclerView.Adapter<MedalProgressAdapter.MedalProgressViewHolder> {
    /**
     * There is no setter; the caller owns the list and any later change to it needs a notify call
     * from the caller.
     */
    private final List<DecorationsResult.MedalInfo.MedalTaskProgress> progressList;

    public MedalProgressAdapter(List<DecorationsResult.MedalInfo.MedalTaskProgress> progressList) {
        this.progressList = progressList;
    }

    @NonNull
    @Override
    public MedalProgressViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_medal_progress, parent, false);
        return new MedalProgressViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MedalProgressViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, so bind never runs against it.
        return progressList == null ? 0 : progressList.size();
    }

    class MedalProgressViewHolder extends RecyclerView.ViewHolder {
        private final ImageView iconView;
        private final TextView nameView;
        private final TextView progressView;
        private final TextView reachTimeView;
        private final Group reachGroup;

        public MedalProgressViewHolder(@NonNull View itemView) {
            super(itemView);
            this.iconView = itemView.findViewById(R.id.iv_icon);
            this.nameView = itemView.findViewById(R.id.tv_progress_name);
            this.progressView = itemView.findViewById(R.id.tv_progress);
            this.reachTimeView = itemView.findViewById(R.id.tv_reach_time);
            this.reachGroup = itemView.findViewById(R.id.g_reach);
        }

        public void bind(int position) {
            final DecorationsResult.MedalInfo.MedalTaskProgress medalTaskProgress = progressList.get(position);
            // A null entry returns early, leaving the recycled row's views as a previous bind set
            // them.
            if (medalTaskProgress == null) {
                return;
            }

            ImageLoader.with(itemView.getContext()).load(medalTaskProgress.img).into(iconView);

            nameView.setText(medalTaskProgress.name);
            // Null or empty reachTime hides every view in the reach group; otherwise the group is
            // shown with the formatted time.
            if(TextUtils.isEmpty(medalTaskProgress.reachTime)) {
                reachGroup.setVisibility(View.GONE);
            } else {
                reachTimeView.setText(String.format(itemView.getContext().getString(R.string.reach_time), medalTaskProgress.reachTime));
                reachTimeView.setSelected(true);
                reachGroup.setVisibility(View.VISIBLE);
            }
            // Arguments fill the format in the order desc, nowReach, reach; for example nowReach 3
            // and reach 5 fill the second and third placeholders.
            progressView.setText(String.format(itemView.getContext().getString(R.string.medal_progress_desc),
                    medalTaskProgress.desc, medalTaskProgress.nowReach, medalTaskProgress.reach));
        }
    }
}
