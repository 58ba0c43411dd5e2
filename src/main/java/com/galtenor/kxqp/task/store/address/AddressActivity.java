package com.galtenor.kxqp.task.store.address;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.mibelor.ggspace.main.R;

/**
 * The delivery address screen the real-goods tips of the coin store open. Stand-in: the store's
 * real-goods delivery is not available in this build, so the screen says so; back closes it.
 */
public class AddressActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.store_address_title);
        TextView text = new TextView(this);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        text.setText(R.string.store_address_unavailable);
        setContentView(text);
    }
}
