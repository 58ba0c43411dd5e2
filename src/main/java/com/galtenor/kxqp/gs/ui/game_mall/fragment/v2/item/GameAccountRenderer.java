/*
 * Handles clicks on the "game-account" card, reusing the rest of GameMallVipItem. The detail
 * entries open the account purchase page. The purchase button reads the card JSON from the view
 * tag and branches on its id: "1" takes the Google account path, "2" the Riot account path, and
 * other ids do nothing. Both paths report a goods click before acting.
 */
package com.galtenor.kxqp.gs.ui.game_mall.fragment.v2.item;

import android.content.Context;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.data.PayParamExtraData;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.ui.game_mall.fragment.v2.GameMallFragment2;
import com.galtenor.kxqp.gs.ui.gameaccount.BuyGameAccountActivity;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.util.ToastUtil;

/**
 * 游戏商城账号购买组件
 */
public class GameAccountRenderer extends GameMallVipItem {

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Two view ids lead to the same purchase page.
        if (id == R.id.to_purchase_vip_page
                || id == R.id.to_purchase_vip_page_area) {
            openPurchasePage(v);
        } else if (id == R.id.purchase_btn) {
            buyAccount(v);
        }
    }

    private void openPurchasePage(View v) {
        // 拉起账号购买页面
        BuyGameAccountActivity.startPage(v.getContext());
        BiUploadHelper.getInstance().reportClickSimple("游戏商城页", null,
                "主页", "游戏商城页_查看账号购买详情", "进入帐号购买页面");

    }

    private void buyAccount(View v) {
        // A null tag returns quietly; a tag of any other type throws ClassCastException on this
        // cast.
        JSONObject json = (JSONObject) v.getTag();
        if (json == null) {
            return;
        }
        Context context = v.getContext();
        String id = json.getString("id");
        String title = json.getString("title");
        String price = json.getString("price");
        if ("1".equals(id)) {
            // 谷歌账号入口
            BiUploadHelper instance = BiUploadHelper.getInstance();
            instance.reportGoodsClick("游戏商城页", null,
                    "主页", "游戏商城页_谷歌账号购买按钮", "进入帐号购买页面",
                    "谷歌帐号", title, price, "1", price);
            // The Google path is gated by a preference flag that defaults to false. The click is
            // reported before the check, so blocked clicks are still counted, and a toast explains
            // the block.
            boolean visible = SharedPrefsHelper.open(context, "sp_total_info").getBoolean("SP_GOOGLE_ACCOUNT_ENTRANCE", false);
            if (!visible) {
                ToastUtil.showToast(v.getContext(), v.getContext().getResources().getString(R.string.gacc_threshold_toast));
                return;
            } else {
                BuyGameAccountActivity.startPage(context);
            }
        } else if ("2".equals(id)) {
            // 拳头账号入口
            BiUploadHelper instance = BiUploadHelper.getInstance();
            new PayParamExtraData("游戏商城页_拳头账号购买按钮");
            instance.reportGoodsClick("游戏商城页", null,
                    "主页", "游戏商城页_拳头账号购买按钮", "购买账号",
                    "拳头帐号", title, price, "1", price);
            GameMallFragment2 fr = null;
            if (fragment instanceof GameMallFragment2) {
                fr = (GameMallFragment2) fragment;
            }
            // The Riot page opens only when the host is a GameMallFragment2 with a presenter;
            // otherwise the click is reported but nothing opens.
            if (fr != null && fr.getMallPresenter() != null) {
                BuyGameAccountActivity.startPageWithSource(fr.getContext(), 1);
            }
        }
    }

    @Override
    public String getType() {
        return "game-account";
    }
}
