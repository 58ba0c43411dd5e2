package com.galtenor.kxqp.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.mibelor.ggspace.main.R;

/**
 * The user center's guide to the advanced features (app lock, private space), which it opens for a user without VIP instead of the lock screen. It tells the user these features come with VIP; buying VIP is not available in this build (the old Alipay module), so it offers no purchase.
 */
public class AdvFeaturesNavActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.adv_features_nav_title);
        TextView text = new TextView(this);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        text.setText(R.string.adv_features_nav_text);
        setContentView(text);
    }
}
