/*
 * Binds AccelerateInfo and boost state into the acceleration card's child views. bindInfo stores
 * the info, posts it on RxBus, and redraws the route text and account area. The boost methods
 * redraw the boost label, its notify badge and the coupon red point from user VIP state,
 * preferences and test-group flags. The stored info is what getInfo returns to the card for later
 * partial redraws. The buy-VIP tip is re-evaluated on construction and after every route or boost
 * icon update.
 */
package com.galtenor.kxqp.gs.ui.component.accelerate;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.mibelor.ab_builder.config.AbTestConfig;
import com.mibelor.bytedancebi.bean.BiEventFeatureDisplay;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.bitmap.ui.RxBus;
import com.galtenor.kxqp.community.helper.UserPreferenceHelper;
import com.galtenor.kxqp.gs.abhelper.AbTestAgHelper;
import com.galtenor.kxqp.gs.abhelper.AbTestCouponHelper;
import com.galtenor.kxqp.gs.bean.TextConfig;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.newappstore.theme.ThemeColors;
import com.galtenor.kxqp.gs.ui.component.accelerate.info.AccelerateInfo;
import com.galtenor.kxqp.gs.util.DensityUtil;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.TimeUtil;
import com.galtenor.kxqp.gs.util.UserInfoHelper;

public class AccelerateCardViews {

    /**
     * The card view whose descendants are looked up by id on every update.
     */
    private ViewGroup root;
    private AccelerateInfo info;

    public AccelerateCardViews(ViewGroup root, View.OnClickListener presenter) {
        this.root = root;
        // Every id here must exist in the layout, since the findViewById result is used without a
        // null check. All five clicks go to the same presenter.
        int[] installListeners = new int[]{
                R.id.boost_notify, R.id.op_accelerate_route_select, R.id.google_action_area,
                R.id.op_accelerate_help_and_feedback, R.id.customer_service_area
        };
        for (int id : installListeners) {
            root.findViewById(id).setOnClickListener(presenter);
        }
        updateBuyVipTip();
    }

    private void updateBuyVipTip() {
        //特定策略组下，未买过一天会员且非会员时显示购买提示
        if (AbTestConfig.isBuyOneDayVipGroup() || AbTestConfig.isBuyOneDayVipTipGroup()) {
            // A missing key reads as 0, so a user who never bought the one-day VIP and is not VIP
            // sees the tip. Outside the two groups the tip's visibility is left unchanged.
            long buyOneDayVipTime = SharedPrefsHelper.open(root.getContext(), "sp_config").getLong("sp_key_buy_one_day_vip", 0L);
            boolean vip = UserInfoHelper.getInstance().isVip(root.getContext());
            if (buyOneDayVipTime == 0 && !vip) {
                root.findViewById(R.id.tv_info_buy_vip).setVisibility(View.VISIBLE);
            } else {
                root.findViewById(R.id.tv_info_buy_vip).setVisibility(View.GONE);
            }
        }
    }

    public void hideBuyVipTip() {
        if (this.root != null) {
            this.root.findViewById(R.id.tv_info_buy_vip).setVisibility(View.GONE);
        }
    }

    public void bindInfo(Context context, AccelerateInfo info) {
        // Replaces the stored info, so later refreshInfo and getInfo calls use this object.
        this.info = info;
        RxBus.getInstance().post(info);
        updateRouteText(context, info);
        updateAccountArea(context, info);
    }

    public void refreshInfo(Context context) {
        if (info != null) {
            updateRouteText(context, info);
        }
    }

    public void updateAccountArea(Context context, AccelerateInfo info) {
        TextView nameTextView = root.findViewById(R.id.tv_name);
        TextView detailTextView = root.findViewById(R.id.tv_login_google_account_tips);
        View redPointView = root.findViewById(R.id.iv_red_point);
        // vipVisible chooses between the account-check string and the login string.
        int resId = info.vipVisible ? R.string.check_my_account : R.string.login_account_dr;
        nameTextView.setText(resId);
        detailTextView.setText(info.titleText);
        // contentText must be a color string that Color.parseColor accepts, such as #RRGGBB, or it
        // throws IllegalArgumentException.
        detailTextView.setTextColor(Color.parseColor(info.contentText));

        TextView couponTextView = root.findViewById(R.id.coupon_tips);
        TextConfig label = AbTestCouponHelper.getCouponLabel(context);
        boolean couponCondition = AbTestCouponHelper.shouldShowCouponView(root.getContext());
        // When the label is shown, it is reported as a feature display on every call, so each
        // redraw sends another event.
        if (couponCondition && label != null) {
            couponTextView.setVisibility(View.VISIBLE);
            couponTextView.setText(label.getText());
            couponTextView.setTextColor(label.getColor());
            //bi
            BiEventFeatureDisplay biEventFeatureDisplay = new BiEventFeatureDisplay();
            biEventFeatureDisplay.current_page = "启动页";
            biEventFeatureDisplay.setFunction_name("优惠券提示");
            biEventFeatureDisplay.setSub_feature(label.getText());
            BiUploadHelper.getInstance().reportFeatureDisplay(biEventFeatureDisplay);
        } else {
            // INVISIBLE keeps the coupon's space in the layout. The account red point is updated
            // only on this branch, following info.visible.
            couponTextView.setVisibility(View.INVISIBLE);
            redPointView.setVisibility(info.visible ? View.VISIBLE : View.GONE);
        }
    }


    public AccelerateInfo getInfo() {
        return info;
    }

    private void updateRouteText(Context context, AccelerateInfo info) {
        TextView route = root.findViewById(R.id.op_accelerate_route_select_mode);
        String auto = context.getString(R.string.noconnection);
        // A null city gives an empty name, which counts as connected because it differs from the
        // no-connection string.
        String nodeName = info.city != null ? info.city.getName() : "";
        boolean connected = !TextUtils.equals(nodeName, auto);
        int noConnectColor = Color.RED;
        route.setTextColor(connected ? ThemeColors.textColor : noConnectColor);
        String path = nodeName;
        // For example, the optimal-node name becomes the fixed automatic-route text, and any other
        // name N becomes N followed by the 加速中 suffix. The no-connection string is shown
        // unchanged.
        if (context.getString(R.string.optimal_node).equals(nodeName)) {
            path = "自动线路加速中";
        } else if (!auto.equals(nodeName)) {
            path += "加速中";
        }
        TextConfig tipsConfig = AbTestAgHelper.buildTipsConfig(context, info.leadVip, info.city, path);
        // A non-zero color from the tips config overrides the connected or red color chosen above.
        // Its text always replaces path.
        if (tipsConfig.getColor() != 0) {
            route.setTextColor(tipsConfig.getColor());
        }
        route.setText(tipsConfig.getText());
        updateBuyVipTip();
    }

    public void updateBoostText(Context context, String boostText) {
        // A null context or empty text leaves every view unchanged.
        if (context == null || TextUtils.isEmpty(boostText)) {
            return;
        }
        if (root != null) {
            updateBoostIcon(context, boostText);//更新加速模块文字和图标等
            // The notify is updated before the red point because updateRedPoint reads the notify's
            // visibility.
            updateBoostNotify(context, boostText);//更新加速模块提示
            if (AbTestConfig.isOpenVipRedPointGroup()) {
                updateRedPoint();//是否显示红点
            }
        }
    }

    private void updateBoostIcon(Context context, String boostText) {
        int resId;
        TextView boostTV = root.findViewById(R.id.boost);
        boolean isVip = UserInfoHelper.getInstance().isVip(context);
        boolean isBoosting = TextUtils.equals(boostText, context.getString(R.string.boost_regin));
        // Only a VIP whose text equals boost_regin gets the VIP label and icon. All other cases
        // keep the given text with the booster icon.
        if (!isVip || !isBoosting) {
            resId = R.drawable.icon_booster;
        } else {
            boostText = context.getString(R.string.vip_speed_up);
            resId = R.drawable.vip_speed_up_icon_dr;
        }
        boostTV.setText(boostText);
        boostTV.setVisibility(View.VISIBLE);
        boostTV.setCompoundDrawablesWithIntrinsicBounds(
                context.getResources().getDrawable(resId), null, null, null
        );
        updateBuyVipTip();
    }

    public void updateRedPoint() {
        // A missing key reads as -1.
        int sp_acc_card_open_vip_red_point = SharedPrefsHelper.open(root.getContext(), "sp_config").getInt("sp_acc_card_open_vip_red_point", -1);
        TextView boostNotify = root.findViewById(R.id.boost_notify);
        ImageView couponRedPoint = root.findViewById(R.id.iv_coupon_red_point);
        Boolean orange = boostNotify.getVisibility() == View.VISIBLE;
        boolean blue = sp_acc_card_open_vip_red_point == 2;
        // The coupon red point shows only when the boost notify is visible and the stored value is
        // 2. Visibility is set only when it would change.
        if (orange && blue) {
            if (couponRedPoint.getVisibility() != View.VISIBLE) {
                couponRedPoint.setVisibility(View.VISIBLE);
            }
        } else if (couponRedPoint.getVisibility() == View.VISIBLE) {
            couponRedPoint.setVisibility(View.GONE);
        }
    }

    private void updateBoostNotify(Context context, String boostText) {
        TextView mBoostNotify = root.findViewById(R.id.boost_notify);
        long setTime = UserPreferenceHelper.getPreferences(context, "hello").getLong("key_first_action_time", 0);
        long second_setTime = TimeUtil.toSeconds(setTime);
        long ss = System.currentTimeMillis() / 1000;
        // Once the current second passes the stored time, the notify is hidden in the red-point
        // group and otherwise left as it was.
        if (ss > second_setTime) {
            if (AbTestConfig.isOpenVipRedPointGroup()) {
                mBoostNotify.setVisibility(View.GONE);
            }
            return;
        }
        // The notify applies only while the boost text is the boost_regin string.
        boolean eligible = context.getString(R.string.boost_regin).equals(boostText);
        if (!eligible) {
            mBoostNotify.setVisibility(View.GONE);
            return;
        }

        ViewGroup.LayoutParams params = mBoostNotify.getLayoutParams();
        int colorId;
        String text;
        Drawable background;
        boolean vipUser = UserInfoHelper.getInstance().isVip(context);
        if (vipUser) {
            String expire = UserInfoHelper.getInstance().getEndTimeStamp(context);
            // The end timestamp is in seconds and must parse as a long, or Long.parseLong throws
            // NumberFormatException. Multiplying by 1000 gives milliseconds to compare with server
            // time.
            long expirePeriod = Long.parseLong(expire) * 1000;
            long serverTime = TimeUtil.getServerTimeMillis(context);
            // Three days is 259,200,000 ms. An expiry 2 days away shows the bracketed renewal text
            // at wrapped size, while one 4 days away hides the notify.
            if (expirePeriod - serverTime < 1000 * 60 * 60 * 24 * 3L) {
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                colorId = R.color.vip_exposure_color;
                text = String.format("[%s]", context.getString(R.string.vip_renewal));
                background = null;
            } else {
                mBoostNotify.setVisibility(View.GONE);
                return;
            }
        } else {
            // Non-VIP users get a centered 72 by 20 dp pill with a background and the fast-start
            // text.
            params.height = DensityUtil.dpToPx(context, 20f);
            params.width = DensityUtil.dpToPx(context, 72f);
            mBoostNotify.setGravity(Gravity.CENTER);
            colorId = R.color.dracula_preview_bottom_toolbar_back_text;
            background = context.getDrawable(R.drawable.conner_10_new_theme_bg);
            text = context.getString(R.string.open_start_fast_function);
        }
        ThemeColors.applyBackground(mBoostNotify, background);
        mBoostNotify.setTextColor(ContextCompat.getColor(context, colorId));
        mBoostNotify.setVisibility(View.VISIBLE);
        mBoostNotify.setText(text);
        mBoostNotify.setLayoutParams(params);
    }

    public void setFeedbackDotVisibility(int visibility) {
        root.findViewById(R.id.feed_back_red_dot).setVisibility(visibility);
    }

    public String getBoostText() {
        if (root == null) return null;
        // Reads the label back from the view, so it reflects the VIP substitution done in
        // updateBoostIcon.
        CharSequence text = ((TextView) root.findViewById(R.id.boost)).getText();
        return text == null ? null : text.toString();
    }
}
