/*
 * Binds the purchase footer: a buy button whose label carries the price, an optional
 * struck-through original price, an optional limited-time discount tag and a protocol checkbox
 * row. The host must call setView with the bound view so that refresh and the click handlers can
 * reach it. bindView stores its JSON as the view's tag, and refresh merges a new pay item into
 * that tag and rebinds, so refresh does nothing until a first bind has happened. Clicks are routed
 * by view id to purchase, the agreement page or a checkbox toggle. A purchase goes ahead only when
 * the box is checked.
 */
package com.galtenor.kxqp.gs.ui.pay.member.card;

import android.content.Context;
import android.graphics.Paint;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ab_builder.config.AbTestConfig;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.diamond.DiamondManager;
import com.galtenor.kxqp.gs.diamond.DiamondTextFormatter;
import com.galtenor.kxqp.gs.ui.container.card.BaseCardFragment;
import com.galtenor.kxqp.gs.ui.pay.member.VipMemberFragment;
import com.galtenor.kxqp.gs.ui.question.WebNoVideoActivity;
import com.galtenor.kxqp.gs.util.ServerUrls;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.util.ToastUtil;

public class FooterCard extends BaseCardFragment implements View.OnClickListener {

    public static final String agreementUrl = ServerUrls.h5Host + "member";

    /**
     * Null until setView is called. While it is null, refresh and onPurchase return at once.
     */
    private View view;

    public void setView(View view) {
        this.view = view;
    }

    public void refresh(JSONObject payItem, int pos) {
        if (view == null || payItem == null) return;
        Object object = view.getTag();
        if (!(object instanceof JSONObject)) return;
        JSONObject wrapped = (JSONObject) object;
        // putAll overwrites matching keys and keeps the rest. For example, a payItem with only a
        // new "price" keeps the old "originPrice", and the rebind then shows both.
        wrapped.putAll(payItem);
        bindView(view, wrapped, pos);
    }

    @Override
    public View createView(ViewGroup parent, LayoutInflater layoutInflater) {
        // The two-argument inflate with a non-null parent attaches the layout to that parent and
        // returns the parent, not the inflated root.
        return layoutInflater.inflate(R.layout.vip_member_fragment_purchase_planet, parent);
    }

    @Override
    public void bindView(View view, JSONObject json, int pos) {
        if (view == null || json == null) return;
        Context context = view.getContext();
        String price = json.getString("price");
        String originPrice = json.getString("originPrice");

        TextView openVipButton = view.findViewById(R.id.open_vip_button);
        TextView origin_price_tv = view.findViewById(R.id.origin_price_tv);
        TextView tvAqDiscount = view.findViewById(R.id.tv_aq_discount);

        boolean shouldShowOriginPrice = false;
        // An empty or missing price skips all price text and falls through to a generic confirm
        // label.
        if (!TextUtils.isEmpty(price)) {
            boolean showDiamond = DiamondManager.getInstance().isDiamondShown();

            String sValue = context.getString(AbTestConfig.isNewVipStyle() ? R.string.open_vip_v4 : R.string.open_vip_v2);
            if (showDiamond) {
                // In diamond mode the currency character is removed from the template, because the
                // diamond text takes the place of the amount.
                sValue = sValue.replace("元", "");
            }
            // The template is treated as HTML below, so the single argument is either the diamond
            // text or the price with trailing zeros trimmed.
            sValue = StringUtils.format2(sValue, new Object[]{
                    showDiamond
                            ? DiamondTextFormatter.INSTANCE.formatDiamondText(price).toString()
                            : StringUtils.trimZeros(price)});
            openVipButton.setText(Html.fromHtml(sValue));

            if (!TextUtils.isEmpty(originPrice) && !AbTestConfig.isNewVipStyle()) {
                origin_price_tv.setText(originPrice);
                // OR-ing in the strike-through flag keeps the paint flags that are already set,
                // such as anti-aliasing.
                origin_price_tv.getPaint().setFlags(origin_price_tv.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                shouldShowOriginPrice = true;
            }
            // When the discount tag is switched off, tvAqDiscount is never touched here and keeps
            // whatever visibility the layout gives it.
            if (AbTestConfig.isDiscountTagEnabled()) {
                int actType = json.getIntValue("actType");
                String aqDiscount = StringUtils.subtractDecimal(originPrice, price);
                // The tag shows only when actType is 1 and the difference between originPrice and
                // price is not the exact string "0.00".
                if (!TextUtils.equals(aqDiscount, "0.00") && actType == 1) {
                    tvAqDiscount.setVisibility(View.VISIBLE);
                    String discountOfLimit = tvAqDiscount.getContext().getResources().getString(R.string.limit_time_discount);
                    tvAqDiscount.setText(String.format(discountOfLimit, aqDiscount));
                } else {
                    tvAqDiscount.setVisibility(View.GONE);
                }
            }
        } else {
            if (AbTestConfig.isDiscountTagEnabled() && tvAqDiscount.getVisibility() == View.VISIBLE) {
                tvAqDiscount.setVisibility(View.GONE);
            }
            openVipButton.setText(R.string.sure_to_buy);
        }

        // The original price stays hidden unless a price exists, originPrice is non-empty and the
        // new style is off.
        origin_price_tv.setVisibility(shouldShowOriginPrice ? View.VISIBLE : View.GONE);

        View button = view.findViewById(R.id.open_vip_button_layout);
        View protocol = view.findViewById(R.id.vip_protocol_parent);
        View protocolLookup = view.findViewById(R.id.look_up_vip_protocol);
        View member_footer_agree = view.findViewById(R.id.vip_member_footer_agree);
        // Under the new style the protocol row is moved to index 1 of its parent. Removing it
        // first keeps repeated binds from adding it twice.
        if (AbTestConfig.isNewVipStyle()) {
            ViewGroup parent = (ViewGroup) protocol.getParent();
            parent.removeView(protocol);
            parent.addView(protocol, 1);
        }
        button.setOnClickListener(this);
        protocolLookup.setOnClickListener(this);
        member_footer_agree.setOnClickListener(this);
        // This tag is what refresh later reads and merges into.
        view.setTag(json);
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        int id = v.getId();
        if (id == R.id.open_vip_button_layout) {
            onPurchase();
        } else if (id == R.id.look_up_vip_protocol) {
            openAgreement();
        } else if (id == R.id.vip_member_footer_agree) {
            toggleAgreement();
        }
    }

    private void toggleAgreement() {
        // Unlike the methods that check the field, this uses view without a null check, so it
        // relies on setView having been called.
        CheckBox checkBox = view.findViewById(R.id.check_box);
        checkBox.toggle();
    }

    private void openAgreement() {
        WebNoVideoActivity.startActivity(fragment.getActivity(), agreementUrl);
    }

    /**
     * 点击购买
     */
    public void onPurchase() {
        if (view == null) return;
        Context activity = view.getContext();
        CheckBox checkBox = view.findViewById(R.id.check_box);
        // An unchecked box stops the purchase with a toast. Otherwise the host fragment is cast to
        // VipMemberFragment, and any other host type throws ClassCastException.
        if (!checkBox.isChecked()) {
            ToastUtil.showToast(activity, activity.getString(R.string.please_check_protocol_vip));
            return;
        }
        ((VipMemberFragment) fragment).onBuyClick();
    }

    @Override
    public String getType() {
        return "member-footer";
    }
}
