/*
 * Renders the VIP package card: a header with voucher text, an optional coupon expiry countdown
 * and a purchase note, a horizontal list of packages, and a description of whichever package is
 * selected. bindView fills the header, builds one PackageAdapter on first use, hands it the card's
 * items and refreshes the description, which is refreshed again whenever the adapter re-binds an
 * item's "selected" state. Two clocks tick separately: a main-thread Handler redraws the coupon
 * countdown each second, and the adapter's shared Timer drives per-type price countdowns whose
 * ticks hop back to the main thread. Both are stopped when the host fragment's view is destroyed.
 */
package com.galtenor.kxqp.gs.ui.pay.member.card;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.bytedance.applog.tracker.Tracker;
import com.mibelor.bytedancebi.bean.BiEventClick;
import com.mibelor.ab_builder.config.AbTestConfig;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.bean.VipGoodsBean;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.MyVoucher.MyVoucherActivity;
import com.galtenor.kxqp.gs.ui.component.common.AssetJsonReader;
import com.galtenor.kxqp.gs.ui.container.card.BaseCardFragment;
import com.galtenor.kxqp.gs.ui.pay.member.VipMemberFragment;
import com.galtenor.kxqp.gs.ui.pay.member.card.base.BaseMemberAdapter;
import com.galtenor.kxqp.gs.ui.pay.member.card.base.ItemSpaceDecoration;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.gs.util.TimeUtil;
import com.zero.support.core.AppContext;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 会员套餐信息
 */
public class MemberPackageCard extends BaseCardFragment implements View.OnClickListener {

    /**
     * Created once on the first bindView and reused for every later bind, so its selection,
     * countdown tasks and timer survive re-binds of the card.
     */
    private PackageAdapter adapter;
    /**
     * The last bound card view; refreshDescription does nothing until bindView has set it.
     */
    private View rootView;

    /**
     * Posts the coupon countdown ticks on the thread that creates this card, and is also cleared
     * on view destruction.
     */
    private Handler handler = new Handler();

    @Override
    public View createView(ViewGroup parent, LayoutInflater inflater) {
        return inflater.inflate(R.layout.vip_member_package_card, parent, false);
    }

    @Override
    public void setFragment(Fragment host) {
        // host.getViewLifecycleOwner() throws unless the fragment already has a view, so this must
        // be called after the host view exists.
        super.setFragment(host);
        host.getViewLifecycleOwner().getLifecycle().addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source,
                                       Lifecycle.Event event) {
                // Teardown ties both countdown clocks to the view lifecycle: pending coupon ticks
                // are dropped, the shared Timer is cancelled and nulled so a later bind makes a
                // new one, and the task map is emptied so types start fresh.
                if (event == Lifecycle.Event.ON_DESTROY) {
                    if (handler != null) {
                        handler.removeCallbacksAndMessages(null);
                    }
                    if (adapter != null) {
                        if (adapter.timer != null) {
                            adapter.timer.cancel();
                            adapter.timer = null;
                        }
                        adapter.countdownTasks.clear();
                    }
                    // The observer removes itself so a reused fragment does not accumulate
                    // observers across view recreations.
                    host.getViewLifecycleOwner().getLifecycle().removeObserver(this);
                }
            }
        });
    }

    @Override
    public void bindView(View econtainer, JSONObject card, int position) {
        rootView = econtainer;

        // The header is filled from the card object itself, not from an item, so this runs before
        // the list is bound.
        bindVoucherAndCountdown(econtainer, card, position);

        TextView vipSetContentTv = econtainer.findViewById(R.id.vip_set_content);
        String title = card.getString("title");
        if (!StringUtils.isEmpty(title)) {
            vipSetContentTv.setText(title);
        }

        RecyclerView recyclerView = econtainer.findViewById(R.id.vip_member_package_recycler_view);
        // Layout manager and the 12dp spacing decoration are set only with the first adapter;
        // re-binding would otherwise stack a new decoration on each call.
        if (adapter == null) {
            adapter = new PackageAdapter();
            Context context = econtainer.getContext();
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            layoutManager.setOrientation(RecyclerView.HORIZONTAL);
            recyclerView.setLayoutManager(layoutManager);
            int dimension = AssetJsonReader.dpToPx(context, 12.0F);
            ItemSpaceDecoration itemSpaceDecoration = new ItemSpaceDecoration(dimension);
            recyclerView.addItemDecoration(itemSpaceDecoration);
            recyclerView.setAdapter(adapter);
        }

        // Unchecked cast: "items" is expected to hold a list of JSON objects, one per package.
        List<JSONObject> items = (List<JSONObject>) card.get("items");
        adapter.setItems(items);

        // Runs after setItems so the description reflects the selection in the new item list.
        refreshDescription();
    }

    private void refreshDescription() {
        View ec = rootView;
        if (ec == null) {
            return;
        }
        // With no selected item, or an empty "goodsDesc", the description view is hidden rather
        // than left with stale text.
        JSONObject selectedItem = adapter.getSelectedItem();
        String goodsDesc = "";
        if (selectedItem != null) {
            goodsDesc = selectedItem.getString("goodsDesc");
        }
        TextView descContent = ec.findViewById(R.id.vip_member_package_desc);
        if (!StringUtils.isEmpty(goodsDesc)) {
            descContent.setText(goodsDesc);
            descContent.setVisibility(View.VISIBLE);
        } else {
            descContent.setVisibility(View.GONE);
        }
    }

    /**
     * Re-entrant: each countdown tick writes the decremented value back into the card JSON and
     * calls this method again, which redraws every header view from that JSON.
     */
    private void bindVoucherAndCountdown(View econtainer, JSONObject item, int position) {
        String voucherInfo = item.getString("voucherInfo");
        String buyVipDes = item.getString("buyVipDes");

        int couponExpiredCountDown = item.getIntValue("couponExpiredCountDown");
        // The discount image shows only when the flag is set, there is no voucher text, and the
        // optimized page variant is off.
        boolean showDiscountImage = item.getBooleanValue("showDiscountImage") && StringUtils.isEmpty(voucherInfo) && !AbTestConfig.isVipPageOptimized();

        TextView voucherInfoTv = econtainer.findViewById(R.id.vip_member_package_voucher_info);
        TextView voucherCountDownCount = econtainer.findViewById(R.id.vip_coupon_count_down);
        ImageView discountImage = econtainer.findViewById(R.id.vip_member_package_discount_image);
        TextView buyVipDesTv = econtainer.findViewById(R.id.tv_buy_des);

        if (!StringUtils.isEmpty(buyVipDes)) {
            buyVipDesTv.setText(buyVipDes);
            buyVipDesTv.setVisibility(View.VISIBLE);
        } else {
            buyVipDesTv.setVisibility(View.GONE);
        }

        discountImage.setVisibility(showDiscountImage ? View.VISIBLE : View.GONE);
        if (StringUtils.isEmpty(voucherInfo)) {
            voucherInfoTv.setVisibility(View.GONE);
        } else {
            voucherInfoTv.setText(voucherInfo);
            voucherInfoTv.setVisibility(View.VISIBLE);
            voucherInfoTv.setOnClickListener(this);

            // Drops any tick still pending from the previous call so only one countdown runnable
            // is queued at a time.
            handler.removeCallbacksAndMessages(null);

            // Example: with 3 left, the text shows 3 and a tick is posted; after a second it
            // stores 2 and re-binds, and so on, until the bind that reads 0 hides the countdown
            // and posts nothing further.
            if (couponExpiredCountDown > 0) {
                voucherCountDownCount.setVisibility(View.VISIBLE);
                String countDown = TimeUtil.formatCountdown(couponExpiredCountDown);
                voucherCountDownCount.setText(
                        String.format(AppContext.getApplication().getString(R.string.coupon_limit_time),
                                countDown));
                Runnable countDownRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // Uses the value captured for this bind, so each runnable advances the
                        // count by exactly one.
                        int nextDown = couponExpiredCountDown - 1;
                        item.put("couponExpiredCountDown", nextDown);
                        bindVoucherAndCountdown(econtainer, item, position);
                        if (couponExpiredCountDown == 1) {
                            handler.removeCallbacks(this);
                        }
                    }
                };
                handler.postDelayed(countDownRunnable, 1000);
            } else {
                voucherCountDownCount.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Tracker.onClick records the click for analytics before the view id decides between
        // package selection and the voucher page.
        Tracker.onClick(v);
        int id = v.getId();
        if (id == R.id.vip_member_package_content_root) {
            onPackageClick(v);
        } else if (id == R.id.vip_member_package_voucher_info) {
            openVoucherPage(v);
        }
    }

    private void openVoucherPage(View v) {
        FragmentActivity activity = fragment.getActivity();
        Intent intent = new Intent(activity, MyVoucherActivity.class);
        // Started through the fragment with request code 100 so the result is delivered to the
        // fragment, not the activity.
        fragment.startActivityForResult(intent, 100);

        BiEventClick click = new BiEventClick();
        click.current_page = "VIP购买页";
        click.button_name = "会员购买页面优惠券按钮";
        BiUploadHelper.getInstance().reportClick(click);
    }

    private void onPackageClick(View v) {
        // In the non-optimized variant a tap on the already selected package is ignored; the
        // optimized variant lets it through so the host can react to a repeat tap.
        if (v.isSelected() && !AbTestConfig.isVipPageOptimized()) {
            return;
        }
        // The tag is the item JSON that bindItem stores on the content root.
        Object tag = v.getTag();
        if (!(tag instanceof JSONObject)) {
            return;
        }
        JSONObject json = (JSONObject) tag;
        String id = json.getString("id");
        // The host is notified only when selectById reports a change, the host is a
        // VipMemberFragment, and the item carries a VipGoodsBean.
        if (adapter.selectById(id)) {
            if (fragment instanceof VipMemberFragment) {
                Object goodsBean = json.get("vipGoodsBean");
                if (!(goodsBean instanceof VipGoodsBean)) {
                    return;
                }
                VipGoodsBean vipGoodsBean = (VipGoodsBean) goodsBean;
                // The only call in this card passes true, so is_sys_set is reported as "是".
                trackPurchaseClick(true, vipGoodsBean);
                ((VipMemberFragment) fragment).onGoodsSelected("member-package",
                        json.getString("price"),
                        vipGoodsBean, !v.isSelected());
            }
        }
    }

    /**
     * Reports the chosen package to BI; vip_type 10, 40, 60, 80 and 100 map to day, month,
     * quarter, half-year and year card names, and any other value leaves button_name unset.
     */
    private void trackPurchaseClick(boolean isSys, VipGoodsBean vipGoodsBean) {
        if (vipGoodsBean == null) {
            return;
        }
        BiEventClick click = new BiEventClick();
        click.current_page = "会员购买页";
        click.is_sys_set = isSys ? "是" : "否";
        switch (vipGoodsBean.vip_type) {
            case 10:
                click.button_name = "会员购买页_购买会员套餐_点选单日卡";
                break;
            case 40:
                click.button_name = "会员购买页_购买会员套餐_点选月卡";
                break;
            case 60:
                click.button_name = "会员购买页_购买会员套餐_点选季卡";
                break;
            case 80:
                click.button_name = "会员购买页_购买会员套餐_点选半年卡";
                break;
            case 100:
                click.button_name = "会员购买页_购买会员套餐_点选年卡";
                break;
        }
        click.button_function = "选择会员套餐";
        BiUploadHelper.getInstance().reportClick(click);
    }

    /**
     * Called from the adapter's "selected" partial bind, so every selection change redraws the
     * description.
     */
    private void onSelectionChanged() {
        refreshDescription();
    }

    @Override
    public String getType() {
        // The same string is passed as the source to onGoodsSelected.
        return "member-package";
    }

    /**
     * Inner class so its bind callbacks can reach the card's click listener and description
     * refresh.
     */
    private class PackageAdapter extends BaseMemberAdapter {

        /**
         * One Timer thread shared by all countdown tasks; created lazily and cancelled when the
         * last task is removed or the view is destroyed.
         */
        Timer timer;
        /**
         * Keyed by the item's "type", so each package type has at most one running countdown, and
         * re-binding the same type reuses it instead of scheduling another.
         */
        Map<Integer, TimerTask> countdownTasks = new HashMap<>();

        @Override
        public int getLayoutId() {
            return R.layout.vip_member_package_item;
        }

        @Override
        public void bindPartial(View itemView, final int position, String partialType) {
            if (itemView == null) {
                return;
            }
            // Only the "selected" partial type is handled; any other type leaves the item
            // unchanged.
            if (partialType == null) {
                return;
            }

            JSONObject item = items.get(position);
            switch (partialType) {
                case "selected":
                    // Both the content root and the countdown badge follow the selection so their
                    // selected-state drawables stay in step.
                    boolean selected = item.getBooleanValue(partialType);
                    View contentRoot = itemView.findViewById(R.id.vip_member_package_content_root);
                    contentRoot.setSelected(selected);

                    View sysSetting = itemView.findViewById(R.id.vip_countdown);
                    sysSetting.setSelected(selected);

                    onSelectionChanged();
                    break;
            }
        }

        @Override
        public void bindItem(View itemView, JSONObject item, int position) {
            View contentRoot = itemView.findViewById(R.id.vip_member_package_content_root);

            TextView title = itemView.findViewById(R.id.vip_member_package_title);
            TextView priceUnit = itemView.findViewById(R.id.vip_member_package_price_unit);
            TextView price = itemView.findViewById(R.id.vip_member_package_price);
            TextView dateComment = itemView.findViewById(R.id.vip_member_package_date_unit);
            TextView priceDesc = itemView.findViewById(R.id.vip_member_package_price_desc);
            TextView totalPrice = itemView.findViewById(R.id.vip_member_package_total_price);
            TextView originPrice = itemView.findViewById(R.id.vip_member_package_origin_price);
            TextView discountMark = itemView.findViewById(
                    R.id.vip_member_package_discount_mark);
            View countdown = itemView.findViewById(R.id.vip_countdown);
            TextView counDownTxt = itemView.findViewById(R.id.countdown_txt);

            int vipType = item.getIntValue("type");
            String titleTxt = item.getString("title");
            String unitPriceTxt = item.getString("unitPrice");
            String priceUnitTxt = item.getString("priceUnit");
            String dateUnitTxt = item.getString("dateUnit");
            String priceDescTxt = item.getString("priceDesc");

            String totalPriceTxt = item.getString("totalPrice");
            String totalPriceAsOnceTxt = item.getString("totalPriceAs1");
            String originPriceTxt = item.getString("originPrice");
            String cornerMark = item.getString("cornerMark");
            // Seconds left on the price countdown; only read in the optimized variant, where a
            // value above zero replaces the struck-out origin price with the countdown badge.
            final int countDownTime = item.getIntValue("countdownTime");

            boolean selected = item.getBooleanValue("selected");
            title.setText(titleTxt);
            price.setText(unitPriceTxt);
            priceUnit.setText(priceUnitTxt);
            dateComment.setText(dateUnitTxt);
            totalPrice.setText(totalPriceTxt);
            if (AbTestConfig.isVipPageOptimized()) {
                priceDesc.setVisibility(View.GONE);
                // The bottom margin is zeroed because priceDesc is hidden in this variant.
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) totalPrice.getLayoutParams();
                layoutParams.bottomMargin = 0;
                totalPrice.setLayoutParams(layoutParams);
                totalPrice.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.new_main_color));

                if (countDownTime > 0) {
                    originPrice.setVisibility(View.GONE);
                    countdown.setVisibility(View.VISIBLE);
                    countdown.setSelected(selected);
                    // While counting down, the total shows the "totalPriceAs1" text instead of
                    // "totalPrice".
                    totalPrice.setText(totalPriceAsOnceTxt);

                    TimerTask countDownTask = countdownTasks.get(vipType);

                    if (countDownTask == null) {
                        countDownTask = new TimerTask() {
                            // A private copy of the remaining seconds, since the captured local is
                            // final and must be decremented per tick.
                            int countDownTime12;

                            {
                                countDownTime12 = countDownTime;
                            }

                            @Override
                            public void run() {
                                // Timer runs on its own thread, so view updates and the JSON write
                                // are posted to the main thread.
                                ThreadPool.mainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        countDownTime12--;
                                        // Writing the count back means a later bindItem sees the
                                        // current value instead of restarting from the original.
                                        item.put("countdownTime", countDownTime12);
                                        // Example: with 90 seconds the first tick fires at once
                                        // (delay 0) and yields 89, shown as "01:29"; 89 / 60 = 1
                                        // minute, 89 % 60 = 29 seconds.
                                        String formatMinute = TimeUtil.padTwoDigits(countDownTime12 / 60);
                                        String formatSecond = TimeUtil.padTwoDigits(countDownTime12 % 60);
                                        String countDownTm = formatMinute + ":" + formatSecond;
                                        counDownTxt.setText(itemView.getContext().getString(R.string.limite_time, countDownTm));

                                        //倒计时结束后，重新绑定该项
                                        if (countDownTime12 == -1) {
                                            // At -1 the stored countdownTime is no longer above
                                            // zero, so the re-bind takes the else branch, which
                                            // shows the origin price, cancels this task and drops
                                            // its map entry.
                                            bindItem(itemView, item, position);
                                        }
                                    }
                                });
                            }
                        };

                        if (timer == null) {
                            timer = new Timer();
                        }
                        // Delay 0 and period 1000ms: the first decrement happens immediately, then
                        // once a second.
                        timer.schedule(countDownTask, 0, 1000);
                        countdownTasks.put(vipType, countDownTask);
                    }
                } else {
                    countdown.setVisibility(View.GONE);
                    originPrice.setVisibility(View.VISIBLE);
                    originPrice.setTextColor(Color.parseColor("#ff999999"));
                    originPrice.setPaintFlags(originPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    originPrice.setText(originPriceTxt);
                    totalPrice.setText(totalPriceTxt);

                    // An item that has stopped counting down cancels its type's task so it no
                    // longer writes to this view.
                    TimerTask countDownTask = countdownTasks.get(vipType);
                    if (countDownTask != null) {
                        countDownTask.cancel();
                        countdownTasks.remove(vipType);
                    }
                    // The shared Timer thread is stopped once no countdown remains; the next
                    // countdown creates a new one.
                    if (countdownTasks.isEmpty() && timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                }
            } else {
                // The non-optimized variant shows the price description and never starts a
                // countdown.
                priceDesc.setVisibility(View.VISIBLE);
                originPrice.setVisibility(View.GONE);
                priceDesc.setText(priceDescTxt);
            }

            if (!StringUtils.isEmpty(cornerMark)) {
                discountMark.setVisibility(View.VISIBLE);
                discountMark.setText(cornerMark);
            } else {
                discountMark.setVisibility(View.GONE);
            }

            // A price without a unit text is drawn at 14sp; otherwise the layout's size is kept.
            if (price.getTag(R.id.vip_member_package_price) == null) {
                // Caches the layout's original size in pixels once per view, so a recycled view
                // shrunk to 14sp can be restored to it.
                price.setTag(R.id.vip_member_package_price, price.getTextSize());
            }
            if (StringUtils.isEmpty(priceUnitTxt)) {
                price.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0F);
            } else {
                price.setTextSize(TypedValue.COMPLEX_UNIT_PX, (Float) price.getTag(R.id.vip_member_package_price));
            }

            contentRoot.setSelected(selected);
            // The item JSON rides on the view tag so onPackageClick can recover it without a
            // position lookup.
            contentRoot.setTag(item);
            contentRoot.setOnClickListener(MemberPackageCard.this);
        }
    }
}
