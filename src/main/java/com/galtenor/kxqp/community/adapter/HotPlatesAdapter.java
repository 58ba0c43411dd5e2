/*
 * Displays hot plates, each as a name and one of four icons chosen by its row position. It builds
 * on LoadingStateAdapter: the constructor passes a diff callback that matches plates by id and
 * compares contents with equals. Data holders come from onCreateDataViewHolder, and
 * view_load_error_small is handed to the base class through getErrorLayoutRes.
 */
package com.galtenor.kxqp.community.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.community.adapter.base.LoadingStateAdapter;
import com.galtenor.kxqp.community.model.entity.Plate;

public class HotPlatesAdapter extends LoadingStateAdapter<Plate> {

    public HotPlatesAdapter() {
        super(new PayloadItemCallback<Plate>() {
            @Override
            public boolean areItemsTheSame(@NonNull Plate oldItem, @NonNull Plate newItem) {
                return oldItem.id == newItem.id;
            }

            @Override
            public boolean areContentsTheSame(@NonNull Plate oldItem, @NonNull Plate newItem) {
                return oldItem.equals(newItem);
            }
        });
        noLoadMore();
    }

    @NonNull
    @Override
    protected LoadingStateViewHolder onCreateDataViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_plate_hot, parent, false);
        return new HotPlateViewHolder(itemView);
    }

    @Override
    protected int getErrorLayoutRes() {
        return R.layout.view_load_error_small;
    }

    protected class HotPlateViewHolder extends LoadingStateViewHolder {

        private final ImageView iconView;
        private final TextView nameView;

        public HotPlateViewHolder(@NonNull View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.v_icon);
            nameView = itemView.findViewById(R.id.tv_name);
        }

        @Override
        protected void bindData(int position) {
            Plate plate = getItem(position);
            // getItem may return null here; the name is then left as an earlier binding set it,
            // while the icon is still set.
            if (plate != null) {
                nameView.setText(plate.name);
            }
            int resId = iconFor(position);
            iconView.setImageResource(resId);
        }

        /**
         * Cycles the four plate icons by position modulo four: positions 0, 4 and 8 get plate_one,
         * position 5 gives 5 % 4 = 1 and gets plate_two, and position 7 gives 3 and gets
         * plate_four.
         */
        private int iconFor(int position) {
            int mod = position % 4;
            switch (mod) {
                case 1:
                    return R.drawable.ic_community_plate_two;
                case 2:
                    return R.drawable.ic_community_plate_three;
                case 3:
                    return R.drawable.ic_community_plate_four;
                default:
                    return R.drawable.ic_community_plate_one;
            }
        }
    }
}
