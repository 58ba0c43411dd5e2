package com.galtenor.kxqp.pay.share;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.mibelor.ggspace.main.R;

/**
 * The user center's "share code" screen (its row shows only when pay is offered). Stand-in: the share-code reward belongs to the old Alipay pay module, which is not available in this build, so the screen says so; back closes it.
 */
public class ShareForRegister extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.share_for_register_title);
        TextView text = new TextView(this);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        text.setText(R.string.share_for_register_unavailable);
        setContentView(text);
    }
}
