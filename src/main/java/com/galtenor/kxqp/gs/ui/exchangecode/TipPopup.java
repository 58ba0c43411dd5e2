package com.galtenor.kxqp.gs.ui.exchangecode;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galtenor.kxqp.gs.exchange.ExchangeTip;
import com.mibelor.ggspace.main.R;
import com.mibelor.glide.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * The game picker of the exchange-code page: a drop-down list of the games that have codes, the
 * selected one marked. Picking a row tells the listener and closes the popup.
 */
public class TipPopup extends PopupWindow {

    public interface OnTipSelectListener {
        void onTipSelected(ExchangeTip tip, int position);
    }

    private final Context context;
    private final List<ExchangeTip> tips = new ArrayList<>();
    private int selectedIndex;
    private OnTipSelectListener listener;
    private final TipAdapter adapter = new TipAdapter();

    public TipPopup(Context context) {
        super(context);
        this.context = context;
        View content = LayoutInflater.from(context).inflate(R.layout.popup_exchange_tips, null, false);
        RecyclerView list = content.findViewById(R.id.rv_tips);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(adapter);
        setContentView(content);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
        setFocusable(true);
    }

    public void setOnTipSelectListener(OnTipSelectListener listener) {
        this.listener = listener;
    }

    public void setTips(List<ExchangeTip> data, int selectedIndex) {
        tips.clear();
        if (data != null) {
            tips.addAll(data);
        }
        this.selectedIndex = selectedIndex;
        adapter.notifyDataSetChanged();
    }

    public void show(View anchor) {
        showAsDropDown(anchor);
    }

    private class TipAdapter extends RecyclerView.Adapter<TipHolder> {
        @NonNull
        @Override
        public TipHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new TipHolder(LayoutInflater.from(context).inflate(R.layout.item_exchange_tip, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull TipHolder holder, int position) {
            ExchangeTip tip = tips.get(position);
            holder.name.setText(tip.getName());
            holder.itemView.setSelected(position == selectedIndex);
            ImageLoader.with(context).load(tip.getIcon()).roundedCorners(12).into(holder.icon);
            holder.itemView.setOnClickListener(v -> {
                int pos = holder.getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) {
                    return;
                }
                selectedIndex = pos;
                if (listener != null) {
                    listener.onTipSelected(tips.get(pos), pos);
                }
                dismiss();
            });
        }

        @Override
        public int getItemCount() {
            return tips.size();
        }
    }

    private static class TipHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;

        TipHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_tip_icon);
            name = itemView.findViewById(R.id.tv_tip_name);
        }
    }
}
