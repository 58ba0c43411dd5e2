/*
 * Shows red-packet goods that can be bought with coins and runs the exchange flow from each row. A
 * row click sends unverified users to login; for verified users it either opens a confirm dialog
 * or, when no exchanges are left, goes straight to the refused path. Confirming calls
 * MedalSource.exchangeRedPacket with the holder as callback, and the outcome comes back through
 * the holder's ExchangeActions methods. performExchange updates the item's remaining count on the
 * main thread, rebinds the row, reports spent coins to the listener and sends an exchange
 * analytics event. All holders index into the one adapter-owned list, which setRedPackets replaces
 * wholesale.
 */
package com.galtenor.kxqp.gs.ui.medal.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.router.service.RouterServices;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.medal.adapter.listener.CurrencyConsumeListener;
import com.galtenor.kxqp.gs.ui.medal.adapter.mall.ExchangeActions;
import com.galtenor.kxqp.gs.ui.medal.datasource.MedalSource;
import com.galtenor.kxqp.gs.ui.medal.helper.ActivityUtils;
import com.galtenor.kxqp.gs.ui.medal.helper.BiEventHelper;
import com.galtenor.kxqp.gs.ui.medal.helper.DialogFactory;
import com.galtenor.kxqp.gs.ui.medal.model.MallResult;
import com.galtenor.kxqp.gs.ui.medal.ui.TitleDialog;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.gs.util.UserInfoHelper;

import java.util.ArrayList;
import java.util.List;

public class MallRedPacketAdapter extends RecyclerView.Adapter<MallRedPacketAdapter.RedPacketViewHolder> {
    /**
     * May be null; performExchange checks it and calls onConsume only after a successful exchange,
     * passing the item's price.
     */
    private final CurrencyConsumeListener exchangeListener;
    /**
     * Holds the same item objects the caller passed to setRedPackets, so count changes made in
     * performExchange are visible through the caller's objects too.
     */
    private final List<MallResult.RedPacketInfo> redPacketList = new ArrayList<>();

    public MallRedPacketAdapter(CurrencyConsumeListener exchangeListener) {
        this.exchangeListener = exchangeListener;
    }

    @NonNull
    @Override
    public RedPacketViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RedPacketViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.item_goods_red_packet, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RedPacketViewHolder holder, int position) {
        holder.bind(redPacketList.get(position));
    }

    @Override
    public int getItemCount() {
        return redPacketList.size();
    }

    /**
     * The holder is both the confirm dialog's callback and the exchange result callback, so every
     * result is mapped back to a row by reading getAdapterPosition when the result arrives.
     */
    class RedPacketViewHolder extends RecyclerView.ViewHolder implements ExchangeActions, TitleDialog.TitleDialogCallback {
        private final TextView topLeftInfo;
        private final TextView centerInfo;
        private final TextView coinCount;
        /**
         * Last dialog opened from this row; kept so a repeat click can close a visible one and so
         * results can dismiss it, after which it is set to null.
         */
        private DialogFragment dialog;

        public RedPacketViewHolder(@NonNull View itemView) {
            super(itemView);
            this.topLeftInfo = itemView.findViewById(R.id.tv_top_left_info);
            this.centerInfo = itemView.findViewById(R.id.tv_center_info);
            this.coinCount = itemView.findViewById(R.id.tv_o_coin_count);

            itemView.setOnClickListener(v -> {
                Tracker.onClick(v);
                boolean isRealNameVerified = UserInfoHelper.getInstance().isRealNameVerified(v.getContext());
                if (isRealNameVerified) {
                    // NO_POSITION happens while the adapter is between a data change and the next
                    // layout; the click is dropped then.
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        Log.e("MallRedPacketAdapter", "onClick: position == -1");
                        return;
                    }
                    final MallResult.RedPacketInfo redPacketInfo = redPacketList.get(position);
                    // A remaining count of 0 or less never reaches the server: onExchangeRefused
                    // zeroes the count and shows the exchanged-max toast.
                    if (redPacketInfo.getLeftExchangeCount() > 0) {
                        showExchangeDialog(redPacketInfo.getName());
                    } else {
                        onExchangeRefused();
                    }
                } else {
                    RouterServices.accountRouter.invokeLogin(v.getContext());
                }
            });
        }

        private void showExchangeDialog(String redPacketName) {
            // Only a visible dialog is dismissed; the field is overwritten with the new dialog
            // either way.
            if(dialog != null && dialog.isVisible()) {
                dialog.dismiss();
            }
            // The cast requires the row to be inflated with a FragmentActivity context, otherwise
            // it throws ClassCastException.
            dialog = DialogFactory.showExchangeDialog((FragmentActivity) itemView.getContext(), "是否兑换「" + redPacketName + "」？", this);
        }


        /**
         * Both label strings are formatted with the remaining count; only the string differs for
         * master-only items.
         */
        public void bind(final MallResult.RedPacketInfo redPacketInfo) {
            centerInfo.setText(redPacketInfo.getName());
            centerInfo.setSelected(true);
            coinCount.setText(String.valueOf(redPacketInfo.getPrice()));
            Context context = itemView.getContext();
            if(redPacketInfo.isMasterOnly()) {
                topLeftInfo.setText(context.getString(R.string.mall_red_packet_master_only, redPacketInfo.getLeftExchangeCount()));
            } else {
                topLeftInfo.setText(context.getString(R.string.mall_red_packet_left_count, redPacketInfo.getLeftExchangeCount()));
            }
            // Only exactly 0 selects the gray background; any other count, including a negative
            // one, gets the normal background.
            if(redPacketInfo.getLeftExchangeCount() == 0) {
                topLeftInfo.setBackground(ResourcesCompat.getDrawable(context.getResources(), R.drawable.o_shop_gray_bg, null));
            } else {
                topLeftInfo.setBackground(ResourcesCompat.getDrawable(context.getResources(), R.drawable.day_once_buy, null));
            }
        }

        @Override
        public void onConfirm() {
            // The id is taken from the item at this position now, not at click time, so a list
            // replaced in between changes which item is exchanged.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                Log.e("MallRedPacketAdapter", "onClick: position == -1");
                return;
            }
            MedalSource.exchangeRedPacket(itemView.getContext(), redPacketList.get(position).getId(), this);
        }

        @Override
        public void onCancel() {
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                Log.e("MallRedPacketAdapter", "onClick: position == -1");
                return;
            }
            final MallResult.RedPacketInfo redPacketInfo = redPacketList.get(position);
            // A cancelled dialog only sends a failed-exchange event with the dialog-cancel reason;
            // no count or view changes.
            BiEventHelper.oCoinExchangeEvent()
                    .setGoodsName(redPacketInfo.getName())
                    .setGoodsType("红包")
                    .setGoodsPrice(redPacketInfo.getPrice())
                    .setSucceed("失败")
                    .setFailureReason("弹窗取消")
                    .sendExchange();
        }

        @Override
        public void onExchangeRefused() {
            Context context = itemView.getContext();
            if (ActivityUtils.isActivityValid(context)) {
                // performExchange posts its work, so the toast is shown before the count is zeroed
                // and the row rebound.
                performExchange(false);
                ToastUtil.show(context, context.getString(R.string.exchanged_max));
            }
        }

        @Override
        public void onExchangeSuccess() {
            Context context = itemView.getContext();
            if (ActivityUtils.isActivityValid(context)) {
                performExchange(true);
            }
        }

        @Override
        public void onExchangeFailed(int code) {
            Context context = itemView.getContext();
            if (ActivityUtils.isActivityValid(context)) {
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                String message = context.getString(R.string.exchange_failure);
                if (code == 2) {
                    message = context.getString(R.string.no_sufficient_balance);
                } else if(code == 3) {
                    message = context.getString(R.string.mall_withdraw_red_packet_master_only);
                }
                ToastUtil.show(itemView.getContext(), message);
            }

            // The analytics event is still sent when the activity is no longer valid, as long as
            // the row has a position.
            final int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                Log.e("MallRedPacketAdapter", "onClick: position == -1");
                return;
            }
            // Example: code 2 shows no_sufficient_balance and logs its matching reason; code 5
            // falls through to the generic message and reason.
            String msg = "兑换失败";
            if(code == 2) {
                msg = "O币不够";
            } else if(code == 3) {
                msg = "仅大神可兑换";
            }
            final MallResult.RedPacketInfo redPacketInfo = redPacketList.get(position);
            BiEventHelper.oCoinExchangeEvent()
                    .setGoodsName(redPacketInfo.getName())
                    .setGoodsType("红包")
                    .setGoodsPrice(redPacketInfo.getPrice())
                    .setSucceed("失败")
                    .setFailureReason(msg)
                    .sendExchange();
        }

        /**
         * Everything runs on the main thread because it touches the dialog and calls
         * notifyItemChanged. Example: count 3 with success calls reduceLeftExchangeCount; count 3
         * with failure becomes 0, and the rebind turns the label gray.
         */
        private void performExchange(boolean success) {
            ThreadPool.mainThread(new Runnable() {
                @Override
                public void run() {
                    if (dialog != null) {
                        dialog.dismiss();
                        dialog = null;
                    }
                    // Read when the runnable runs, not when it was posted, so it reflects any
                    // layout change in between.
                    final int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        Log.e("MallRedPacketAdapter", "onClick: position == -1");
                        return;
                    }
                    final MallResult.RedPacketInfo redPacketInfo = redPacketList.get(position);
                    if (success) {
                        redPacketInfo.reduceLeftExchangeCount();
                    } else {
                        redPacketInfo.setLeftExchangeCount(0);
                    }
                    Log.d("MallRedPacketAdapter", "bindData: getLeftExchangeCount=" + redPacketInfo.getLeftExchangeCount());
                    // Rebinding redraws the label text and background from the updated count.
                    notifyItemChanged(position);
                    Log.d("MallRedPacketAdapter", "bindData: getLeftExchangeCount/getPrice=" + redPacketInfo.getPrice());
                    if (success && exchangeListener != null) {
                        exchangeListener.onConsume(redPacketInfo.getPrice());
                    }
                    BiEventHelper.oCoinExchangeEvent()
                            .setGoodsName(redPacketInfo.getName())
                            .setGoodsType("红包")
                            .setGoodsPrice(redPacketInfo.getPrice())
                            .setSucceed(success ? "成功" : "失败")
                            .setFailureReason(success ? "" : "已售罄")
                            .sendExchange();
                }
            });
        }
    }

    /**
     * Null or empty input leaves the adapter empty; the full refresh is needed because every
     * position may now refer to a different item.
     */
    public void setRedPackets(List<MallResult.RedPacketInfo> redPackets) {
        redPacketList.clear();
        if (redPackets != null && !redPackets.isEmpty()) {
            redPacketList.addAll(redPackets);
        }
        notifyDataSetChanged();
    }
}
