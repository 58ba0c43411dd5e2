/*
 * Renders the translation-package membership card and handles its clicks. bindView fills the title
 * and the introduction row from the card JSON, builds a horizontal list adapter the first time it
 * runs, and then loads the card's "items" list into it. Clicks on the introduction row open either
 * an HTML dialog or a web page, and then report a click event. Clicks on an item's root change the
 * adapter's selection through selectById and pass the chosen goods to the host fragment when that
 * fragment is a VipMemberFragment. Each view is tagged with its JSON so that the click handlers
 * can read the data bound to that view.
 */
package com.galtenor.kxqp.gs.ui.pay.member.card;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ab_builder.config.AbTestConfig;
import com.mibelor.bytedancebi.bean.BiEventClick;
import com.mibelor.ggspace.main.R;
import com.mibelor.view.dialog.ContainerDialog;
import com.galtenor.kxqp.gs.bean.GoodsBean;
import com.galtenor.kxqp.gs.bean.PageTransGoodsBean;
import com.galtenor.kxqp.gs.diamond.DiamondTextFormatter;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.ui.component.common.AssetJsonReader;
import com.galtenor.kxqp.gs.ui.container.card.BaseCardFragment;
import com.galtenor.kxqp.gs.ui.pay.member.VipMemberFragment;
import com.galtenor.kxqp.gs.ui.pay.member.card.base.BaseMemberAdapter;
import com.galtenor.kxqp.gs.ui.pay.member.card.base.ItemSpaceDecoration;
import com.galtenor.kxqp.gs.ui.question.CommonWebViewActivity;
import com.galtenor.kxqp.gs.util.DensityUtil;
import com.galtenor.kxqp.gs.util.ServerUrls;
import com.galtenor.kxqp.gs.util.StringUtils;

import java.util.List;

import kotlin.ranges.IntRange;

/**
 * <br>description: 翻译套餐
 */
public class TranslationPackageCard extends BaseCardFragment implements View.OnClickListener {

    /**
     * Stays null until the first bindView and is then reused. handleCardClick calls selectById on
     * it, so a click can only reach it after a bind has happened.
     */
    private TranslationPackageAdapter adapter;

    @Override
    public View createView(ViewGroup parent, LayoutInflater inflater) {
        return inflater.inflate(R.layout.vip_translation_package_card, parent, false);
    }

    @Override
    public String getType() {
        // The same key is passed to onGoodsSelected, so the host can tell which card a selected
        // item came from.
        return "translation-package";
    }

    @Override
    public void bindView(View itemView, JSONObject item, int index) {
        TextView tvTitle = itemView.findViewById(R.id.translate_set_content);
        String title = item.getString("title");
        // The title is replaced only when the JSON has a non-empty one; otherwise the layout's own
        // text stays.
        if (!StringUtils.isEmpty(title)) {
            tvTitle.setText(title);
        }

        View vBuyIntroduce = itemView.findViewById(R.id.vip_translation_package_buy_introduce);
        TextView tvIntroduction = vBuyIntroduce.findViewById(R.id.tv_introduction);
        String introduceText = item.getString("introduceTxt");
        if (!TextUtils.isEmpty(introduceText)) {
            tvIntroduction.setText(introduceText);
        }
        // getIntValue gives 0 when the key is missing, so 0 means keep the layout's colour. The
        // style fields below follow the same rule.
        int introduceTxtColor = item.getIntValue("introduceTxtColor");
        if (introduceTxtColor != 0) {
            tvIntroduction.setTextColor(introduceTxtColor);
        }
        // This value is a drawable resource id, not a colour.
        int introduceBg = item.getIntValue("introduceBg");
        if (introduceBg != 0) {
            vBuyIntroduce.setBackgroundResource(introduceBg);
        }
        int introduceArrow = item.getIntValue("introduceArrow");
        if (introduceArrow != 0) {
            ImageView ivArrow = vBuyIntroduce.findViewById(R.id.iv_arrow);
            ivArrow.setImageResource(introduceArrow);
        }

        RecyclerView recyclerView = itemView.findViewById(R.id.vip_translation_package_recycler_view);
        // The layout manager, decoration and adapter are set up only once. Adding the decoration
        // again on each rebind would stack the spacing.
        if (adapter == null) {
            Context context = itemView.getContext();
            adapter = new TranslationPackageAdapter();
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            layoutManager.setOrientation(RecyclerView.HORIZONTAL);
            recyclerView.setLayoutManager(layoutManager);
            // Converts 12dp to pixels; on a screen with density 2.0 this gives 24px between items.
            int pxSpacing = AssetJsonReader.dpToPx(context, 12.0F);
            recyclerView.addItemDecoration(new ItemSpaceDecoration(pxSpacing));
            recyclerView.setAdapter(adapter);
        }
        // The card JSON must carry an "items" list. setItems copies it into the adapter's own list
        // and shares the JSON objects, so selection flags are written back into this data.
        List<JSONObject> items = (List<JSONObject>) item.get("items");
        adapter.setItems(items);
        // The card JSON is tagged here so that showIntroduction can read "remark" from it.
        vBuyIntroduce.setTag(item);
        vBuyIntroduce.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        Tracker.onClick(view);
        int id = view.getId();
        // Item roots are wired to this listener in bindItem, so the view id is what tells an item
        // click apart from an introduction click.
        if (id == R.id.vip_translation_package_content_root) {
            handleCardClick(view);
        } else if (id == R.id.vip_translation_package_buy_introduce) {
            showIntroduction(view);
        }
    }

    private void showIntroduction(View v) {
        BiEventClick bi = new BiEventClick();
        bi.current_page = "会员购买页";
        bi.button_function = "进入汉译套餐购买说明页";
        Object tag = v.getTag();
        // When the view has no JSON tag, the method returns before reporting, so no click event is
        // sent.
        if (!(tag instanceof JSONObject)) {
            return;
        }
        // The A/B flag picks between a local dialog and a web page. Each branch sets its own
        // button_name.
        if (!AbTestConfig.useWebIntroduction()) {
            bi.button_name = "会员购买页_购买会员套餐_购买说明按钮";
            JSONObject cardData = (JSONObject) tag;
            String remark = cardData.getString("remark");
            // With an empty remark the dialog branch returns early, so nothing is shown and no
            // click is reported.
            if (TextUtils.isEmpty(remark)) {
                return;
            }
            Context context = v.getContext();
            // The dialog has an empty left button text and one right button that only closes the
            // dialog.
            ContainerDialog dialog = new ContainerDialog.Builder()
                    .setTitle(context.getString(R.string.sell_introducation))
                    .setContentTopMargin(0)
                    .setHtmlMessage(remark)
                    .setLeftText("")
                    .setBorderHidden(true)
                    .setRightText(context.getString(R.string.agree_and_continue))
                    .setRightClickListener(new ContainerDialog.OnButtonClickListener() {
                        @Override
                        public void onClick(DialogFragment dialog) {
                            // dismissAllowingStateLoss closes the dialog even if the host's state
                            // has already been saved, where a plain dismiss would throw.
                            dialog.dismissAllowingStateLoss();
                        }
                    })
                    .build();
            // The dialog is shown through the host fragment's child fragment manager, so it
            // belongs to that fragment.
            dialog.show(fragment.getChildFragmentManager(), "");
        } else {
            bi.button_name = "会员购买页_购买会员套餐_功能及购买说明按钮";
            CommonWebViewActivity.startActivityWithTitle(v.getContext(), ServerUrls.functionIntroductionUrl, "");
        }
        // This is reached only after the dialog was shown or the web page was opened.
        BiUploadHelper.getInstance().reportClick(bi);
    }

    private void handleCardClick(View v) {
        // In the old style, clicking an item that is already selected does nothing. In the new
        // style the click goes through, so selectById can toggle the item off.
        if (v.isSelected() && !AbTestConfig.isNewVipStyle()) {
            return;
        }
        Object tag = v.getTag();
        if (!(tag instanceof JSONObject)) {
            return;
        }
        JSONObject cardData = (JSONObject) tag;
        String id = cardData.getString("id");
        // selectById returns false only for an empty id, so any item with an id goes on to the
        // host update.
        boolean select = adapter.selectById(id);
        if (select && fragment instanceof VipMemberFragment) {
            Object goodsBean = cardData.get("goodsBean");
            if (!(goodsBean instanceof GoodsBean)) {
                return;
            }
            GoodsBean goods = (GoodsBean) goodsBean;
            reportCardSelection(goods, true);
            ((VipMemberFragment) fragment).onGoodsSelected("translation-package", cardData.getString("price"), goods, !v.isSelected());
        }
    }

    /**
     * Only PageTransGoodsBean goods are reported. The button flag picks between two fixed
     * is_sys_set labels, and handleCardClick always passes true.
     */
    private void reportCardSelection(GoodsBean goods, boolean button) {
        if (!(goods instanceof PageTransGoodsBean)) {
            return;
        }
        int num = ((PageTransGoodsBean) goods).getNum();
        BiEventClick bi = new BiEventClick();
        bi.current_page = "会员购买页";
        // The count is inserted into the label; for example, num 10 puts "10" before the final two
        // characters.
        bi.button_name = String.format("会员购买页_购买汉译套餐_点选%d次卡", num);
        bi.button_function = "选择汉译套餐";
        bi.is_sys_set = button ? "是" : "否";
        BiUploadHelper.getInstance().reportClick(bi);
    }


    /**
     * This is an inner class so that it can register the enclosing card as the click listener on
     * each item.
     */
    private class TranslationPackageAdapter extends BaseMemberAdapter {

        @Override
        public int getLayoutId() {
            return R.layout.vip_translation_package_item;
        }

        @Override
        public void bindItem(View itemView, JSONObject item, int position) {
            if (itemView == null || item == null) {
                return;
            }
            View vCardContentRoot = itemView.findViewById(R.id.vip_translation_package_content_root);
            TextView tvTitle = itemView.findViewById(R.id.vip_translation_package_title);
            TextView tvSubTitle = itemView.findViewById(R.id.vip_translation_package_subTitle);
            TextView tvOriginPrice = itemView.findViewById(R.id.vip_translation_package_origin_price);
            TextView tvVipPrice = itemView.findViewById(R.id.vip_translation_package_vip_price);
            final TextView tvDiscountMark = itemView.findViewById(R.id.vip_translation_package_discount_mark);

            String title = item.getString("title");
            String subTitle = item.getString("subTitle");
            String originPrice = item.getString("originPrice");
            String vipPrice = item.getString("vipPrice");
            String discountMark = item.getString("cornerMark");
            // This flag is kept up to date by selectById. It drives the root view's selected
            // state, which styles the card.
            boolean selected = item.getBooleanValue("selected");

            tvTitle.setText(title);
            tvSubTitle.setText(subTitle);
            // The new style restyles the price views. For example, in a price text the number span
            // from range.getFirst() to range.getLast() is drawn at 2x size and bold, while the rest keeps the
            // base size.
            if (AbTestConfig.isNewVipStyle()) {
                tvSubTitle.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.new_main_color));
                tvOriginPrice.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.new_main_color));
                IntRange range = DiamondTextFormatter.INSTANCE.findNumberRange(originPrice);
                SpannableString content = new SpannableString(originPrice);
                // When findNumberRange finds no number, the price text is shown with no span.
                if (!range.isEmpty()) {
                    content.setSpan(new RelativeSizeSpan(2.0F), range.getFirst(), range.getLast(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    content.setSpan(new StyleSpan(Typeface.BOLD), range.getFirst(), range.getLast(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                }
                tvOriginPrice.setText(content);
                // The VIP price becomes a pill: a gold corner background, 8dp horizontal and 1.5dp
                // vertical padding, and 10sp text.
                tvVipPrice.setTextColor(Color.parseColor("#ff72451D"));
                tvVipPrice.setBackground(ContextCompat.getDrawable(itemView.getContext(), R.drawable.bg_corner9_gold_solid));
                int paddingV = DensityUtil.dpToPx(itemView.getContext(), 1.5f);
                int paddingH = DensityUtil.dpToPx(itemView.getContext(), 8f);
                tvVipPrice.setPadding(paddingH, paddingV, paddingH, paddingV);
                tvVipPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            } else {
                tvOriginPrice.setText(originPrice);
            }
            tvVipPrice.setText(vipPrice);
            // Visibility is set in both branches because item views are recycled and may still
            // hold a state from an earlier item.
            if (StringUtils.isEmpty(discountMark)) {
                tvDiscountMark.setVisibility(View.GONE);
            } else {
                tvDiscountMark.setVisibility(View.VISIBLE);
                tvDiscountMark.setText(discountMark);
            }
            // The item JSON is tagged so that handleCardClick can read "id", "price" and
            // "goodsBean" from it.
            vCardContentRoot.setTag(item);
            vCardContentRoot.setSelected(selected);
            vCardContentRoot.setOnClickListener(TranslationPackageCard.this);
        }

        @Override
        public void bindPartial(View itemView, int position, String tag) {
            // Only the "selected" payload is handled; any other tag leaves the view as it is.
            // Exceptions thrown here, such as a position that is out of range, are caught by
            // bindPayloads.
            if (itemView == null || TextUtils.isEmpty(tag)) {
                return;
            }
            JSONObject jsonObject = items.get(position);
            switch (tag) {
                case "selected":
                    boolean selected = jsonObject.getBooleanValue(tag);
                    View vCardContentRoot = itemView.findViewById(R.id.vip_translation_package_content_root);
                    vCardContentRoot.setSelected(selected);
                    break;
            }
        }
    }

}
