/*
 * Binds each GameAccountListBean to one account_list_layout section. Each section has a header
 * naming the account kind, an optional rules link, an edit link, and a horizontal list of that
 * group's accounts shown by GameAccountHorizontalAdapter. Clicks go through one listener and are
 * routed by an integer tag set during binding. Tag 0 opens GAccountActivity and reports a BI
 * click, tag 1 reports a statistic and opens ChangeAccountActivity, and tag 2 opens an account web
 * page. AccountLayoutResolver gives every item the same layout and uses that layout id as the view
 * type.
 */
package com.galtenor.kxqp.gs.ui.gameaccount;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.adapter.GameAccountHorizontalAdapter;
import com.galtenor.kxqp.gs.appstore.common.ViewHolder;
import com.galtenor.kxqp.gs.base.BaseMultiRecyclerAdapter;
import com.galtenor.kxqp.gs.bean.GameAccountBean;
import com.galtenor.kxqp.gs.callback3.ItemResolver;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.ui.gaccount.ChangeAccountActivity;
import com.galtenor.kxqp.gs.ui.gaccount.GAccountActivity;
import com.galtenor.kxqp.gs.ui.question.CommonWebViewActivity;
import com.galtenor.kxqp.gs.util.StatisticsManager2;
import com.mibelor.bytedancebi.bean.PageDes;

import java.util.List;

public class GameAccountAdapterV2 extends BaseMultiRecyclerAdapter<GameAccountListBean> implements View.OnClickListener {

    private static final String TAG = "GameAccountAdapterV2";

    /** Whether the rows may be edited; the bought-accounts page keeps them read-only. */
    private boolean editable;

    public GameAccountAdapterV2(Context context, List<GameAccountListBean> data) {
        super(context, data, new AccountLayoutResolver());
    }

    public void setPageDes(PageDes pageDes) {
        this.pageDes = pageDes;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    @Override
    public void onClick(View v) {
        // The tag is unboxed by an int cast; a view with no tag or a non-Integer tag throws, and
        // the catch below only prints the trace.
        Tracker.onClick(v);
        try {
            int tag = (int) v.getTag();
            switch (tag) {
                case 0:
                    //游戏账号界面-账号须知按钮
                    Intent intent = new Intent(context, GAccountActivity.class);
                    // Passes the same src 101 as GameAccountActivity.notifyBuySuccess, but without
                    // the purchased_success and show_dialog extras.
                    intent.putExtra("src", 101);
                    context.startActivity(intent);

                    BiUploadHelper.getInstance().reportClickWithDialog("已购买账号页",
                            "", "", "已购买账号页_账号须知按钮", "去账号须知页", "");
                    break;
                case 1:
                    // Recorded under module 124000 with action 104 before the settings screen
                    // opens.
                    reportStatistic(104, "已登录google账号点击");
                    context.startActivity(new Intent(context, ChangeAccountActivity.class));
                    break;
                case 2:
                    // Opens the account website inside CommonWebViewActivity.
                    CommonWebViewActivity.startActivity(context, "https://account.riotgames.com", 1);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void bindItem(ViewHolder holder, final int position) {
        GameAccountListBean accountListBean = getItem(position);
        Log.d(TAG, "bindView: " + accountListBean);
        holder.getItemView();
        List<GameAccountBean> accounts = accountListBean.accounts;

        TextView purchaseAccountTv = (TextView) holder.findView(R.id.purchase_account_tv);
        TextView rulesAboutAccountTv = (TextView) holder.findView(R.id.rules_about_account_tv);
        TextView accountSettingTv = (TextView) holder.findView(R.id.account_setting_tv);
        RecyclerView recyclerView = (RecyclerView) holder.findView(R.id.recycler_view);

        // A new layout manager and inner adapter are made on each bind, so a recycled section
        // never keeps the previous item's accounts.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // Types 0 and 3 get the purchased-Google header, a visible rules link with tag 0 and an
        // edit link with tag 1. Types 1 and 2 get the purchased-Riot header, a hidden rules link
        // and an edit link with tag 2.
        if (accountListBean.type == 0 || accountListBean.type == 3) {
            purchaseAccountTv.setText(R.string.purchased_google_account);
            rulesAboutAccountTv.setVisibility(View.VISIBLE);
            rulesAboutAccountTv.setTag(0);
            rulesAboutAccountTv.setOnClickListener(this);
            accountSettingTv.setText(context.getString(R.string.edit_profile) + ">");
            accountSettingTv.setTag(1);
        } else if (accountListBean.type == 1 || accountListBean.type == 2) {
            purchaseAccountTv.setText(R.string.purchased_riot_account);
            rulesAboutAccountTv.setVisibility(View.GONE);
            accountSettingTv.setText(context.getString(R.string.edit_profile) + ">");
            accountSettingTv.setTag(2);
        }
        GameAccountHorizontalAdapter horizontalAdapter = new GameAccountHorizontalAdapter(context, accounts);
        recyclerView.setAdapter(horizontalAdapter);
        // The edit link's listener is attached for every type, after its tag has been chosen
        // above.
        accountSettingTv.setOnClickListener(this);
    }

    private void reportStatistic(int actionType, String label1) {
        // Every statistic from this adapter is filed under module 124000; only the action and
        // label vary.
        StatisticsManager2.getInstance().reportEvent(context, 124000, actionType, label1);
    }

    /**
     * Returns account_list_layout for any bean or position. getViewType passes the layout id
     * through unchanged, so the layout id also serves as the view type.
     */
    public static class AccountLayoutResolver implements ItemResolver<GameAccountListBean> {
        @Override
        public int getViewTypeFor(GameAccountListBean bean, int position) {
            return R.layout.account_list_layout;
        }

        @Override
        public int getViewType(int layoutRes) {
            return layoutRes;
        }
    }
}
