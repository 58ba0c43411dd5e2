package com.galtenor.kxqp.gs.record;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The screen of the user's screen captures and recordings (opened from the mine page): it hosts
 * {@link CapFragment}, which lists them.
 */
public class RecordManagerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(View.generateViewId());
        setContentView(container);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(container.getId(), new CapFragment())
                    .commit();
        }
    }
}
