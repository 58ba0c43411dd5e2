/*
 * Shows a medal's task progress rows: each row has a name, a formatted progress line and, only
 * when a reach time is present, a reach-time group.
 */
package com.galtenor.kxqp.community.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.ui.medal.model.DecorationsResult.MedalInfo;

import java.util.List;

public class TitlesProgressAdapter extends RecyclerView.Adapter<TitlesProgressAdapter.ProgressViewHolder> {

    /**
     * Held by reference, not copied, so later changes by the caller need a notify from the caller.
     * A null list gives zero rows.
     */
    private final List<MedalInfo.MedalTaskProgress> progresses;

    public TitlesProgressAdapter(List<MedalInfo.MedalTaskProgress> progresses) {
        this.progresses = progresses;
    }


    @NonNull
    @Override
    public ProgressViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_titles_progress, parent, false);
        return new ProgressViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ProgressViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return progresses == null ? 0 : progresses.size();
    }

    class ProgressViewHolder extends RecyclerView.ViewHolder {
        private final TextView nameView;
        private final TextView progressView;
        private final TextView reachTimeView;
        private final Group reachGroup;

        public ProgressViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_progress_name);
            progressView = itemView.findViewById(R.id.tv_progress);
            reachTimeView = itemView.findViewById(R.id.tv_reach_time);
            reachGroup = itemView.findViewById(R.id.g_reach);
        }

        public void bind(int position) {
            MedalInfo.MedalTaskProgress progress = progresses.get(position);
            nameView.setText(progress.name);
            // An empty or null reach time hides the whole group instead of showing a blank time.
            if (TextUtils.isEmpty(progress.reachTime)) {
                reachGroup.setVisibility(View.GONE);
            } else {
                // The reach-time string resource is a format template, and reachTime fills its
                // first argument.
                reachTimeView.setText(String.format(itemView.getContext().getString(R.string.reach_time), progress.reachTime));
                reachTimeView.setSelected(true);
                reachGroup.setVisibility(View.VISIBLE);
            }
            // Fills the progress template in this order: desc, then nowReach, then reach.
            progressView.setText(String.format(itemView.getContext().getString(R.string.medal_progress_desc), progress.desc, progress.nowReach, progress.reach));
        }
    }
}
