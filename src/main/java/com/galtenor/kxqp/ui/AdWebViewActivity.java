/*
 * Subclass of AliWebViewActivity that keeps all its behaviour and only adds a debug log on create.
 */
package com.galtenor.kxqp.ui;

import android.os.Bundle;
import android.util.Log;

public class AdWebViewActivity extends AliWebViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("AdWebViewActivity", "onCreate: ");
    }
}
