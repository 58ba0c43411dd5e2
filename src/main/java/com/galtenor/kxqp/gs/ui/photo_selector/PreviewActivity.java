package com.galtenor.kxqp.gs.ui.photo_selector;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.mibelor.ggspace.main.R;

/**
 * Full-screen preview of one picked image ("imagePath", "index"). Delete hands both back as the
 * result, so the caller removes that image; back returns no data and keeps it.
 */
public class PreviewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_preview);
        final String imagePath = getIntent().getStringExtra("imagePath");
        final int index = getIntent().getIntExtra("index", -1);
        ImageView imageView = findViewById(R.id.iv_preview);
        if (imagePath != null) {
            imageView.setImageBitmap(BitmapFactory.decodeFile(imagePath));
        }
        findViewById(R.id.tv_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra("imagePath", imagePath);
                data.putExtra("index", index);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
