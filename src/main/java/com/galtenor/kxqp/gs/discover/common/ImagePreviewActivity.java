package com.galtenor.kxqp.gs.discover.common;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.galtenor.kxqp.community.widgets.photo.ImagesPreviewActivity;
import com.galtenor.kxqp.community.widgets.photo.ImgInfo;

import java.util.ArrayList;

/**
 * Full-screen preview of the one image URL in the "image" extra, shown by the community gallery
 * preview with no start view to animate from.
 */
public class ImagePreviewActivity extends ImagesPreviewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        String image = intent == null ? null : intent.getStringExtra("image");
        if (!TextUtils.isEmpty(image) && !intent.hasExtra("data")) {
            ArrayList<ImgInfo> list = new ArrayList<>();
            list.add(new ImgInfo(image, null));
            intent.putParcelableArrayListExtra("data", list);
        }
        super.onCreate(savedInstanceState);
    }
}
