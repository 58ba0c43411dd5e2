/*
 * Shows PrizeRecord entries, each in a PrizeRecordView that is the row's root view and gets the
 * shared click callback when its holder is created. setRecords replaces the whole list and redraws
 * every row. Until setRecords is called, or when it is given null, the list is empty.
 */
package com.galtenor.kxqp.community.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.community.model.entity.PrizeRecord;
import com.galtenor.kxqp.community.widgets.PrizeRecordView;

import java.util.List;

public class PrizesRecordAdapter extends RecyclerView.Adapter<PrizesRecordAdapter.PrizeRecordViewHolder> {

    private final PrizeRecordView.PrizeRecordClickCallback clickCallback;
    /**
     * Replaced only through setRecords; the adapter holds the list it is given.
     */
    private List<PrizeRecord> records;

    public PrizesRecordAdapter(PrizeRecordView.PrizeRecordClickCallback clickCallback) {
        this.clickCallback = clickCallback;
    }

    public void setRecords(List<PrizeRecord> records) {
        this.records = records;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public PrizeRecordViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View itemView = inflater.inflate(R.layout.item_prize_record, parent, false);
        return new PrizeRecordViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull PrizeRecordViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return records == null ? 0 : records.size();
    }

    class PrizeRecordViewHolder extends RecyclerView.ViewHolder {

        private final PrizeRecordView recordView;

        public PrizeRecordViewHolder(@NonNull View itemView) {
            super(itemView);

            // The layout's root must be a PrizeRecordView, or this cast throws ClassCastException.
            recordView = (PrizeRecordView) itemView;
            recordView.setClickCallback(clickCallback);
        }

        void bind(int position) {
            recordView.setData(records.get(position));
        }
    }
}
