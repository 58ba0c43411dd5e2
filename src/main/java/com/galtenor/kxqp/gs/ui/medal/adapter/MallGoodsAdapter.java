/*
 * Lists shop goods that cost coins and drives their exchange. One adapter shows a single goods
 * type for all of its rows, and that type picks both the coupon or avatar layout and the corner
 * label. A click first checks real-name verification and then opens a confirm dialog. onConfirm
 * calls MedalSource.exchangeGoods with the holder as ExchangeActions, and the result callbacks
 * show a toast and report a BI exchange event. Success and refusal also mark the item as exchanged
 * through finishExchange on the main thread, and only success passes the price to the
 * CurrencyConsumeListener.
 */
package com.galtenor.kxqp.gs.ui.medal.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.mibelor.glide.ImageLoader;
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

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

/**
 * 商品的适配器
 */
public class MallGoodsAdapter extends RecyclerView.Adapter<MallGoodsAdapter.GoodsHolder> {

    /**
     * Filled by setGoods, and holders index into it by adapter position.
     */
    private final List<MallResult.GoodsInfo> goods = new ArrayList<>();
    /**
     * Set once at construction and returned as the view type of every row.
     */
    private final int goodsType;
    /**
     * This may be null, and it is told only about successful exchanges.
     */
    private final CurrencyConsumeListener exchangeListener;

    /**
     * 商品类型: 0 为满减优惠券, 1 为头像框
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface GoodsType{}

    @NonNull
    @Override
    public GoodsHolder onCreateViewHolder(@NonNull ViewGroup parent, @GoodsType int viewType) {
        View itemView;
        // Any type other than 0 uses the avatar layout.
        if (viewType == 0) {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_goods_coupon, parent, false);
        } else {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_goods_avatar, parent, false);
        }
        return new GoodsHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull GoodsHolder holder, int position) {
        holder.bind(goods.get(position));
    }

    @Override
    public int getItemCount() {
        return goods.size();
    }

    @GoodsType
    @Override
    public int getItemViewType(int position) {
        // Every position has the same type, so each adapter only ever creates one kind of row
        // layout.
        return goodsType;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setGoods(List<MallResult.GoodsInfo> goodsInfo) {
        // Replaces all rows. A null or empty list leaves the grid empty and still refreshes it.
        goods.clear();
        if (goodsInfo != null && !goodsInfo.isEmpty()) {
            goods.addAll(goodsInfo);
        }
        notifyDataSetChanged();
    }

    public MallGoodsAdapter(@GoodsType int goodsType, CurrencyConsumeListener listener) {
        this.goodsType = goodsType;
        exchangeListener = listener;
    }

    class GoodsHolder extends RecyclerView.ViewHolder implements ExchangeActions, TitleDialog.TitleDialogCallback {

        private final TextView topLeftInfo;
        private final ImageView icon;
        private final TextView centerInfo;
        private final TextView coinCount;
        private DialogFragment dialog;

        public GoodsHolder(@NonNull View itemView) {
            super(itemView);
            topLeftInfo = itemView.findViewById(R.id.tv_top_left_info);
            icon = itemView.findViewById(R.id.iv_icon);
            centerInfo = itemView.findViewById(R.id.tv_center_info);
            coinCount = itemView.findViewById(R.id.tv_o_coin_count);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);
                    // Unverified users are sent to login instead of the dialog. Verified users get
                    // a toast for goods already exchanged (isExchange == 1) and the confirm dialog
                    // otherwise.
                    if (UserInfoHelper.getInstance().isRealNameVerified(v.getContext())) {
                        final int position = getAdapterPosition();
                        if (position == -1) {
                            Log.e("MallGoods", "onClick: position == -1");
                            return;
                        }
                        final MallResult.GoodsInfo item = goods.get(position);
                        if (item.isExchange == 1) {
                            Context context = v.getContext();
                            ToastUtil.showToast(context, context.getString(R.string.exchanged));
                        } else {
                            showExchangeDialog(item.name);
                        }
                    } else {
                        RouterServices.accountRouter.invokeLogin(v.getContext());
                    }
                }
            });
        }

        /**
         * 展示兑换的弹框
         */
        private void showExchangeDialog(String goodsName) {
            // Keeps one dialog per holder: a visible earlier dialog is dismissed before the
            // reference is replaced.
            if (dialog != null && dialog.isVisible()) {
                dialog.dismiss();
            }
            // The cast requires the item view's context to be a FragmentActivity. The holder is
            // the dialog callback, so onConfirm or onCancel follows.
            dialog = DialogFactory.showExchangeDialog(((FragmentActivity)itemView.getContext()), "是否兑换「" + goodsName + "」？", this);
        }

        public void bind(MallResult.GoodsInfo info) {
            centerInfo.setText(info.name);
            // The selected state lets a TextView that the layout sets up for marquee scroll a long
            // name.
            centerInfo.setSelected(true);
            coinCount.setText(String.valueOf(info.value));
            Context context = itemView.getContext();
            ImageLoader.with(context)
                    .load(info.img)
                    .into(icon);
            // Coupons get the gray label once exchanged and the once-a-day label otherwise. For
            // avatar frames the owned label shows only when exchanged, and it is INVISIBLE
            // otherwise so it keeps its space.
            if (goodsType == 0) {
                if (info.isExchange == 1) {
                    topLeftInfo.setBackground(ResourcesCompat.getDrawable(context.getResources(), R.drawable.o_shop_gray_bg, null));
                    topLeftInfo.setText(context.getString(R.string.has_no_goods));
                } else {
                    topLeftInfo.setBackground(ResourcesCompat.getDrawable(context.getResources(), R.drawable.day_once_buy, null));
                    topLeftInfo.setText(context.getString(R.string.day_buy_one));
                }
            } else if (goodsType == 1){
                if (info.isExchange == 1) {
                    topLeftInfo.setBackground(ResourcesCompat.getDrawable(context.getResources(), R.drawable.o_shop_gray_bg, null));
                    topLeftInfo.setText(itemView.getContext().getString(R.string.owned));
                    topLeftInfo.setVisibility(View.VISIBLE);
                } else {
                    topLeftInfo.setVisibility(View.INVISIBLE);
                }
            }
        }

        @Override
        public void onConfirm() {
            // The position is read again at confirm time because rows may have moved while the
            // dialog was open.
            final int position = getAdapterPosition();
            if (position == -1) {
                Log.e("MallGoods", "onClick: position == -1");
                return;
            }
            // The holder is passed as ExchangeActions, and its callbacks below handle the result.
            MedalSource.exchangeGoods(itemView.getContext(), goods.get(position).id, this);
        }

        @Override
        public void onCancel() {
            final int position = getAdapterPosition();
            if (position == -1) {
                Log.e("MallGoods", "onClick: position == -1");
                return;
            }
            MallResult.GoodsInfo info = goods.get(position);
            // Cancelling is reported as a failed exchange, with the dialog-cancel reason.
            BiEventHelper.oCoinExchangeEvent()
                    .setGoodsName(info.name)
                    .setGoodsType(getTypeTitle())
                    .setGoodsPrice(info.value)
                    .setSucceed(getResultText(false))
                    .setFailureReason("弹窗取消")
                    .sendExchange();
        }

        @Override
        public void onExchangeRefused() {
            Context context = itemView.getContext();
            if (ActivityUtils.isActivityValid(context)) {
                // A refusal is handled as goods that were already exchanged. The item is marked
                // exchanged, no coins are consumed, and the event carries the 已兑换 reason.
                finishExchange(false);
                ToastUtil.showToast(context, context.getString(R.string.exchanged));
            }
        }

        @Override
        public void onExchangeSuccess() {
            Context context = itemView.getContext();
            if (ActivityUtils.isActivityValid(context)) {
                // Passing true also sends the price to the listener.
                finishExchange(true);
                ToastUtil.showToast(context, context.getString(R.string.exchange_success));
            }
        }

        @Override
        public void onExchangeFailed(int retCode) {
            Context context = itemView.getContext();
            if (ActivityUtils.isActivityValid(context)) {
                // retCode 2 shows the insufficient-balance text and any other code shows the
                // generic failure. The item is left unmarked, so it can be tried again.
                String msg = context.getString(retCode == 2 ? R.string.no_sufficient_balance : R.string.exchange_failure);
                ToastUtil.showToast(itemView.getContext(), msg);
                final int position = getAdapterPosition();
                if (position == -1) {
                    Log.e("MallGoods", "onClick: position == -1");
                    return;
                }
                MallResult.GoodsInfo info = goods.get(position);
                // For example, retCode 2 gives 游戏币不够 and retCode 5 gives 兑换失败 code = 5.
                String reason = retCode == 2 ? "游戏币不够" : ("兑换失败 code = " + retCode);
                BiEventHelper.oCoinExchangeEvent()
                        .setGoodsName(info.name)
                        .setGoodsType(getTypeTitle())
                        .setGoodsPrice(info.value)
                        .setSucceed(getResultText(false))
                        .setFailureReason(reason)
                        .sendExchange();
            }
        }

        /**
         * Runs on the main thread because it dismisses the dialog and notifies the adapter.
         * Setting isExchange to 1 before notifyItemChanged makes bind draw the exchanged label,
         * and later clicks on the item only show a toast.
         */
        private void finishExchange(boolean exchangeSucceed) {
            ThreadPool.mainThread(new Runnable() {
                @Override
                public void run() {
                    if (dialog != null) {
                        dialog.dismiss();
                        dialog = null;
                    }
                    final int position = getAdapterPosition();
                    if (position == -1) {
                        Log.e("MallGoods", "onClick: position == -1");
                        return;
                    }
                    MallResult.GoodsInfo info = goods.get(position);
                    info.isExchange = 1;
                    notifyItemChanged(position);

                    // Only a real success consumes coins. For example, an item priced 300 passes
                    // 300 to onConsume, while a refusal passes nothing.
                    if (exchangeSucceed && exchangeListener != null) {
                        exchangeListener.onConsume(info.value);
                    }

                    // 埋点
                    BiEventHelper.oCoinExchangeEvent()
                            .setGoodsName(info.name)
                            .setGoodsType(getTypeTitle())
                            .setGoodsPrice(info.value)
                            .setSucceed(getResultText(exchangeSucceed))
                            .setFailureReason(exchangeSucceed ? "" : "已兑换")
                            .sendExchange();
                }
            });
        }
    }

    /**
     * Label sent with the BI event. Types other than 0 and 1 give an empty string.
     */
    private String getTypeTitle() {
        String typeTitle;
        if (goodsType == 0) {
            typeTitle = "满减优惠券";
        } else if (goodsType == 1) {
            typeTitle = "头像框";
        } else {
            typeTitle = "";
        }
        return typeTitle;
    }

    private String getResultText(boolean succeed) {
        return succeed ? "成功" : "失败";
    }
}
