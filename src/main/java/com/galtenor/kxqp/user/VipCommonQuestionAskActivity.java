package com.galtenor.kxqp.user;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.mibelor.ggspace.main.R;

/**
 * The old VIP page's common questions (MyVipActivity's question row): how long a year and a month of VIP last and where the expiry date shows, as MyVipActivity counts them.
 */
public class VipCommonQuestionAskActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.vip_common_question_title);
        TextView text = new TextView(this);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        text.setText(R.string.vip_common_question_text);
        setContentView(text);
    }
}
