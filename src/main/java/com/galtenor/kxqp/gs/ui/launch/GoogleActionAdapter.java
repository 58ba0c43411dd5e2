/*
 * Binds IconBean entries as rows of action buttons, each with an icon, a title, a red point and a
 * coupon label. The icon drawable name is first mapped through the static iconNameMap, which the
 * constructor fills, and the bean's own name is used when no mapping exists. The red point appears
 * only for MY_ACCOUNTS, when no cached Google account exists and a preference flag is set. The
 * coupon label appears only for BUY_ACCOUNT, when the coupon helper allows it and supplies a text
 * config.
 */
package com.galtenor.kxqp.gs.ui.launch;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.abhelper.AbTestCouponHelper;
import com.galtenor.kxqp.gs.appstore.common.ViewHolder;
import com.galtenor.kxqp.gs.base.BaseRecyclerAdapter;
import com.galtenor.kxqp.gs.bean.IconBean;
import com.galtenor.kxqp.gs.bean.TextConfig;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.ui.util.TextViewUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoogleActionAdapter extends BaseRecyclerAdapter<IconBean> {
    /**
     * Static and shared by all instances. Each constructor call puts the same six pairs again,
     * which leaves the contents unchanged.
     */
    public static final Map<String, String> iconNameMap = new HashMap<>();

    public GoogleActionAdapter(Context context, List<IconBean> list) {
        super(context, list);
        // The map is filled after super returns; bindItem reads it only when rows are bound.
        fillIconNameMap(context);
    }

    private boolean clickable = true;

    /**
     * With false the action buttons let taps through to their row, whose item listener handles them.
     */
    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    @Override
    protected void bindItem(ViewHolder holder, int position) {
        IconBean item = getItem(position);
        Button tvTitle = (Button) holder.findView(R.id.btn_action);
        final ImageView ivPoint = (ImageView) holder.findView(R.id.iv_red_point);
        final TextView couponView = (TextView) holder.findView(R.id.coupon_view);
        // For example, icon_google_login_icon becomes icon_google_login_icon_new_store, while a
        // name with no entry is passed to the drawable lookup unchanged.
        String iconName = iconNameMap.get(item.iconName);
        if (iconName == null) {
            iconName = item.iconName;
        }
        //红点只适用于我的谷歌账号
        if (hasRedPoint(item)) {
            ivPoint.setVisibility(View.VISIBLE);
        } else {
            ivPoint.setVisibility(View.GONE);
        }

        // The label config is fetched on every bind, including rows that can never show a coupon.
        TextConfig textConfig = AbTestCouponHelper.INSTANCE.getCouponLabel(context);
        // The coupon needs both conditions: the row must be BUY_ACCOUNT with the helper's
        // approval, and the config must be non-null.
        if (isCouponVisible(item) && textConfig != null) {
            couponView.setVisibility(View.VISIBLE);
            couponView.setText(textConfig.getText());
            couponView.setTextColor(textConfig.getColor());
        } else {
            // INVISIBLE rather than GONE keeps the space the label takes in the layout.
            couponView.setVisibility(View.INVISIBLE);
        }

        // Applied on every bind, so a change to clickable reaches rows once they are rebound.
        tvTitle.setClickable(clickable);
        tvTitle.setText(item.titleName);
        TextViewUtils.setCompoundDrawablesWithBounds(tvTitle, ResourceUtil2.getDrawable(context, iconName), null, null, null);
    }

    @Override
    protected int getLayoutType(int viewType, ViewGroup parent) {
        return ResourceUtil2.getLayoutId(context, "item_google_action");
    }

    public boolean hasRedPoint(IconBean iconBean) {
        // keyName must not be null, because equals is called on it; the same holds in
        // isCouponVisible.
        if (!iconBean.keyName.equals("MY_ACCOUNTS")) {
            return false;
        }
        // No accounts means the cache is null or has zero entries. The point also needs the
        // buy-account red-point flag, which defaults to false.
        boolean accountEmpty = GSUtil.getGoogleAccountsCache(context) == null || GSUtil.getGoogleAccountsCache(context).size() == 0;
        boolean showRedPoint = SharedPrefsHelper.open(context, "sp_permission_guide").getBoolean("sp_key_buy_google_account_red_point", false);
        return accountEmpty && showRedPoint;
    }

    public boolean isCouponVisible(IconBean iconBean) {
        if (!iconBean.keyName.equals("BUY_ACCOUNT")) {
            return false;
        }
        // For BUY_ACCOUNT, the result is decided entirely by the coupon helper.
        return AbTestCouponHelper.INSTANCE.shouldShowCouponView(context);
    }

    private static void fillIconNameMap(Context context) {
        iconNameMap.put("icon_google_login_icon", "icon_google_login_icon_new_store");
        iconNameMap.put("icon_purchase_google_icon", "icon_purchase_google_new_store");
        iconNameMap.put("icon_register_google_icon", "icon_google_register_new_store");
        iconNameMap.put("icon_google_edit_icon", "icon_google_data_new_store");
        iconNameMap.put("icon_google_appeal_icon", "icon_google_appeal_new_store");
        iconNameMap.put("icon_google_payment_icon", "icon_google_payment_new_store");
    }
}
