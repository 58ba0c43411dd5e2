/*
 * Tells the user they lack lottery coupons. The layout is supplied to BaseLayoutDialog through
 * getLayoutId() and wired in onContentReady(). Its button leads to the community tab, and its tip
 * text fills the community name into a formatted string.
 */
package com.galtenor.kxqp.community.widgets.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.community.helper.CommunityHelper2;
import com.galtenor.kxqp.gs.base.BaseLayoutDialog;
import com.galtenor.kxqp.gs.main.MainActivity;
import com.galtenor.kxqp.gs.main.MainTabNavigator;

/***
 * 描述：抽奖券不足对话框
 */
public class LotteryCouponNotEnoughDialog extends BaseLayoutDialog {
    public LotteryCouponNotEnoughDialog(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_lottery_coupon_not_enough;
    }

    @Override
    protected void onContentReady(View content) {
        // The click is reported to Tracker before the dialog reacts to it.
        content.findViewById(R.id.btn_to_publish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.onClick(view);
                // The dialog closes before navigating to the community tab of the main activity.
                dismiss();
                MainActivity.launchAtIndex(context, MainTabNavigator.getCommunityTabIndex());
            }
        });

        ((TextView) content.findViewById(R.id.tv_tip))
                .setText(String.format(context.getString(R.string.publish_comment_for_lottery_coupon), CommunityHelper2.getCommunityName()));
    }
}
