/*
 * Shows a list of PrizeInfo entries in a single layout, chosen for the whole adapter by the view
 * type given to the constructor. Every row loads the prize image and shows its name, and the rare
 * type also shows a description when one is present. The list is read at bind time, and a null
 * list counts as empty.
 */
package com.galtenor.kxqp.community.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibelor.ggspace.main.R;
import com.mibelor.glide.ImageLoader;
import com.galtenor.kxqp.community.model.entity.PrizeInfo;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

public class PrizesAdapter extends RecyclerView.Adapter<PrizesAdapter.PrizeViewHolder> {

    /**
     * Kept only in source, so it marks viewType arguments for tooling and does not exist at
     * runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface PrizeType {
    }

    private final List<PrizeInfo> prizes;
    /**
     * Every position reports this type, so all rows share one layout.
     */
    private final int viewType;

    public PrizesAdapter(List<PrizeInfo> prizes, @PrizeType int viewType) {
        this.prizes = prizes;
        this.viewType = viewType;
    }

    @Override
    public int getItemViewType(int position) {
        return viewType;
    }

    @NonNull
    @Override
    public PrizeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View itemView;

        // 0: normal, 1: rare (with description), 2: invitation
        switch (viewType) {
            case 1:
                itemView = inflater.inflate(R.layout.item_prize_info_rare, parent, false);
                // Returns straight away because the rare layout needs its own holder with a
                // description view.
                return new PrizeRareViewHolder(itemView);
            case 2:
                itemView = inflater.inflate(R.layout.item_prize_info_invitation, parent, false);
                break;
            case 0:
                itemView = inflater.inflate(R.layout.item_prize_info, parent, false);
                // A prize is its own width in a sideways row, but fills its cell in a grid.
                if (((RecyclerView) parent).getLayoutManager() instanceof GridLayoutManager) {
                    itemView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                }
                break;
            // Any other type uses the invitation-explore layout.
            default:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_invitation_explore_prize, parent, false);
                break;
        }
        return new PrizeViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull PrizeViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return prizes == null ? 0 : prizes.size();
    }

    class PrizeRareViewHolder extends PrizeViewHolder {

        private final TextView descView;

        public PrizeRareViewHolder(@NonNull View itemView) {
            super(itemView);

            descView = itemView.findViewById(R.id.tv_prize_desc);
        }

        @Override
        void bind(int position) {
            super.bind(position);

            final PrizeInfo prize = prizes.get(position);

            // A null or empty description hides the view, so a recycled row shows no text left
            // over from another prize.
            if (!TextUtils.isEmpty(prize.desc)) {
                descView.setText(prize.desc);
                descView.setVisibility(View.VISIBLE);
            } else {
                descView.setVisibility(View.GONE);
            }
        }
    }

    class PrizeViewHolder extends RecyclerView.ViewHolder {

        private final ImageView imageView;
        private final TextView nameView;

        public PrizeViewHolder(@NonNull View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.iv_prize);
            nameView = itemView.findViewById(R.id.tv_prize_name);
        }

        void bind(int position) {
            final PrizeInfo prize = prizes.get(position);
            ImageLoader.with(itemView.getContext())
                    .load(prize.img)
                    .into(imageView);

            nameView.setText(prize.name);
            // The name is marked selected, which a TextView needs in order to scroll as a marquee
            // when its layout asks for that.
            nameView.setSelected(true);
        }
    }
}
