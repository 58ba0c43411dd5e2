package com.galtenor.kxqp.gs.ui.gameaccount;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.ui.gaccount.GAccountActivity;
import com.galtenor.kxqp.gs.ui.make_money.DeepBaseActivity;

/**
 * @des 游戏帐号界面
 *
 */
public class GameAccountActivity extends DeepBaseActivity {
    @Override
    public void initCurrentPageDes() {
        // Page name used by the base activity's reporting.
        mPageDes.firstPage = "游戏帐号页面";
    }

    @Override
    public String getLayoutName() {
        return "activity_game_account";
    }

    @Override
    protected void initId() {
        View backView = findViewById(R.id.back);
        // Tag 0 is what onClick(int) matches to close the page.
        backView.setTag(0);
        backView.setOnClickListener(this);
    }

    @Override
    public void onClick(int tag) {
        switch (tag) {
            case 0:
                finish();
                break;
            default:
                break;
        }
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, GameAccountActivity.class);
        context.startActivity(intent);
    }

    /**
     * A Google account bought from the game-account purchase page: opens the bought accounts
     * (GAccountActivity, src 101) with the change-password reminder when showDialog is set;
     * closing that page comes back here (its purchased_success flag).
     */
    public static void notifyBuySuccess(Context context, boolean showDialog) {
        Intent intent = new Intent(context, GAccountActivity.class);
        intent.putExtra("src", 101);
        intent.putExtra("purchased_success", true);
        intent.putExtra("show_dialog", showDialog);
        context.startActivity(intent);
    }
}
