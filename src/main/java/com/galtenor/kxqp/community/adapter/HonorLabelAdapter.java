/*
 * Shows a list of user tags as text labels in a RecyclerView. The caller hands over a list through
 * setData, which keeps that reference rather than a copy and redraws every row. Each holder then
 * reads its tag from that shared list by position and shows only the tag's name.
 */
package com.galtenor.kxqp.community.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.community.model.entity.UserTag;

import java.util.List;

public class HonorLabelAdapter extends RecyclerView.Adapter<HonorLabelAdapter.HonorLabelViewHolder> {

    private List<UserTag> tags;

    public void setData(List<UserTag> tags) {
        this.tags = tags;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public HonorLabelViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_honor_label, parent, false);
        return new HonorLabelViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull HonorLabelViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        // A null list, as before the first setData call, counts as zero rows, so bind is never
        // reached while the list is null.
        return tags == null ? 0 : tags.size();
    }

    class HonorLabelViewHolder extends RecyclerView.ViewHolder {
        private final TextView nameView;

        public HonorLabelViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_prize_name);
        }

        void bind(int position) {
            UserTag tag = tags.get(position);
            nameView.setText(tag.name);
        }
    }
}
