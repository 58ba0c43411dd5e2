package com.galtenor.kxqp.ui.detail.strategy;

import android.content.Context;
import android.content.Intent;

import com.galtenor.kxqp.gs.ui.question.CommonWebViewActivity;

/**
 * A game strategy's detail: its article page (newsLink) with its title, opened through the web
 * page routing of CommonWebViewActivity. "from" tells the opener (1 strategy tab, 2 detail header).
 */
public class StrategyDetailActivity extends CommonWebViewActivity {

    public static void start(Context context, StrategyInfo info, int from) {
        Intent intent = new Intent(context, StrategyDetailActivity.class);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("url", info.newsLink);
        intent.putExtra("title", info.title);
        intent.putExtra("strategyInfo", info);
        intent.putExtra("from", from);
        context.startActivity(intent);
    }
}
