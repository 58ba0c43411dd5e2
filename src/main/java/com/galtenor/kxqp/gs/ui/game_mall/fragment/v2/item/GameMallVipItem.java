/*
 * Renders the VIP benefits card in the game mall: a title and subtitle, a benefit label with an
 * icon looked up by drawable name, one row per plan in the "items" array, and two entries to the
 * VIP purchase page. bindView calls four binders, each reading its own keys from the same card
 * JSON. Each plan row's buy button carries that plan's JSON as its tag. onClick dispatches by view
 * id, reporting a BI click, then opening GameMallVipActivity either plainly or with the plan's
 * goods id.
 */
package com.galtenor.kxqp.gs.ui.game_mall.fragment.v2.item;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.ui.GameMallVipActivity;
import com.galtenor.kxqp.gs.ui.container.card.BaseCardFragment;

import java.util.List;

/**
 * @des vip特权
 */
public class GameMallVipItem extends BaseCardFragment implements View.OnClickListener {
    @Override
    public View createView(ViewGroup parentView, LayoutInflater layoutInflater) {
        return layoutInflater.inflate(R.layout.game_mall_vip_layout, parentView, false);
    }

    @Override
    public void bindView(View view, JSONObject jsonObject, int pos) {
        bindTitle(view, jsonObject);
        bindBenefit(view, jsonObject);
        bindPurchaseItems(view, jsonObject);
        bindPurchasePageEntry(view, jsonObject);
    }

    private void bindPurchaseItems(View view, JSONObject jsonObject) {
        LinearLayout linearLayout = view.findViewById(R.id.purchase_vip_layout);
        // Rows are cleared first because a recycled card view would otherwise keep the previous
        // bind's rows, and the child indexes used below would point at old views.
        linearLayout.removeAllViews();

        Context context = view.getContext();
        int layout = R.layout.game_mall_purchase_item2;
        List<JSONObject> items = (List<JSONObject>) jsonObject.get("items");
        for (int i = 0, size = items.size(); i < size; i++) {
            JSONObject item = items.get(i);

            //添加子项
            LayoutInflater.from(context).inflate(layout, linearLayout, true);

            View child = linearLayout.getChildAt(i);
            TextView title = child.findViewById(R.id.purchase_item_title);
            TextView priceDesc = child.findViewById(R.id.purchase_item_price);
            TextView priceDesc2 = child.findViewById(R.id.purchase_item_total_price);
            TextView itemDesc = child.findViewById(R.id.purchase_item_desc);
            View divider = child.findViewById(R.id.divider);

            View purchase = child.findViewById(R.id.purchase_btn);
            purchase.setTag(item);
            purchase.setOnClickListener(this);

            // 填充数据
            if (!TextUtils.isEmpty(item.getString("title"))) {
                title.setText(item.getString("title"));
            }
            if (!TextUtils.isEmpty(item.getString("priceDesc1"))) {
                priceDesc.setText(item.getString("priceDesc1"));
            }
            priceDesc2.setText(item.getString("priceDesc2"));

            // An empty or missing description hides the view with GONE, so it takes no space in
            // the row.
            String itemDescMsg = item.getString("itemDesc");
            if (TextUtils.isEmpty(itemDescMsg)) {
                itemDesc.setVisibility(View.GONE);
            } else {
                itemDesc.setVisibility(View.VISIBLE);
                itemDesc.setText(itemDescMsg);
            }

            // getBoolean yields null when the key is absent; only an explicit true hides the
            // divider, and both null and false show it.
            Boolean hideBottomLine = item.getBoolean("hideBottomLine");
            if (hideBottomLine != null && hideBottomLine) {
                divider.setVisibility(View.GONE);
            } else {
                divider.setVisibility(View.VISIBLE);
            }
        }
    }

    private void bindTitle(View view, JSONObject jsonObject) {
        TextView vipText = view.findViewById(R.id.vip_text);
        TextView vipTextSupplement = view.findViewById(R.id.vip_text_supplement);
        String title = jsonObject.getString("title");
        String subTitle = jsonObject.getString("subTitle");
        vipText.setText(title);
        vipTextSupplement.setText(subTitle);
    }

    private void bindBenefit(View view, JSONObject jsonObject) {
        TextView privilegeText = view.findViewById(R.id.vip_privilege_text);
        privilegeText.setText(jsonObject.getString("benefitTitle"));

        Context context = view.getContext();
        String packageName = context.getPackageName();
        String iconName = jsonObject.getString("benefitIcon");
        // The icon is found by name; e.g. a benefitIcon of "x" resolves to the drawable named x in
        // this app's package. setBounds is needed because setCompoundDrawables, unlike the
        // WithIntrinsicBounds variant, draws nothing without bounds.
        int resourceId = context.getResources().getIdentifier(iconName, "drawable", packageName);
        Drawable drawable = context.getDrawable(resourceId);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        // The icon goes in the top slot, above the benefit title.
        privilegeText.setCompoundDrawables(null, drawable, null, null);
    }

    protected void bindPurchasePageEntry(View view, JSONObject jsonObject) {
        // The link and its surrounding area share one listener, so a tap on either opens the same
        // purchase page.
        int[] ids = new int[]{R.id.to_purchase_vip_page, R.id.to_purchase_vip_page_area};
        for (int id : ids) {
            View purchase = view.findViewById(id);
            purchase.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        int id = v.getId();
        // purchase_btn is the same id in every inflated plan row, so this one branch serves all
        // rows, and the tag tells them apart.
        if (id == R.id.to_purchase_vip_page || id == R.id.to_purchase_vip_page_area) {
            onVipPageClick(v);
        } else if (id == R.id.purchase_btn) {
            onPurchaseClick(v);
        }
    }

    private void onVipPageClick(View v) {
        GameMallVipActivity.start(v.getContext(), 0);
        BiUploadHelper.getInstance().reportClickSimple("游戏商城页", null, "主页", "游戏商城页_查看VIP详情" ,"进入会员购买页");
    }

    private void onPurchaseClick(View v) {
        // The tag is the plan JSON set in bindPurchaseItems; a view without one does nothing.
        JSONObject jsonObject = (JSONObject) v.getTag();
        if (jsonObject == null) {
            return;
        }

        String title = jsonObject.getString("title");
        String price = jsonObject.getString("price");
        String length = jsonObject.getString("length");
        String year = jsonObject.getString("year");
        Context context = v.getContext();
        String buttonName = getButtonName(length, year);
        // The click is reported before the purchase page starts, with the button name from
        // getButtonName and the plan's title and price.
        BiUploadHelper.getInstance().reportClickSimple("游戏商城页", null, "主页",
                buttonName, "进入会员购买页", "会员",
                title, price, "1", price);
        String id = jsonObject.getString("id");
        // The plan's id is handed on as the goods id for the purchase page.
        GameMallVipActivity.startWithGoodsId(context, 0, id);
    }

    /**
     * Maps a plan to its BI button name. Length "1" with year "month" gives the monthly-card name,
     * and length "1" with year "year" gives the yearly-card name. Anything else gives "购买". A null
     * or non-numeric length throws inside the try and stays 0, so it also falls to the default;
     * e.g. length "3", year "month" gives "购买".
     */
    private String getButtonName(String length, String year) {
        int len = 0;
        try {
            len = Integer.parseInt(length);
        } catch (Exception ignored) {}
        if (len == 1 && TextUtils.equals(year, "month")) {
            return "游戏商城页_购买月卡会员按钮";
        }
        if (len == 1 && TextUtils.equals(year, "year")) {
            return "游戏商城页_购买年卡会员按钮";
        }
        return "购买";
    }

    @Override
    public String getType() {
        // Card type string that BaseCardFragment uses for this card; it must match exactly.
        return "benefit-purchase";
    }
}
