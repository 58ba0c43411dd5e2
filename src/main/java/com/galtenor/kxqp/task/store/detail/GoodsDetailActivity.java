package com.galtenor.kxqp.task.store.detail;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.mibelor.ggspace.main.R;

/**
 * The goods details a coin-store row opens (extra "goods_id"). Stand-in: the goods detail and
 * exchange service is not available in this build, so the screen says so; nothing is exchanged or
 * bought. Back closes it.
 */
public class GoodsDetailActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.store_goods_detail_title);
        TextView text = new TextView(this);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        text.setText(R.string.store_goods_detail_unavailable);
        setContentView(text);
    }
}
