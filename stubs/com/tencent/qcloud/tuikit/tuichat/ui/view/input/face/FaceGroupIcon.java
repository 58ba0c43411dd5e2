/*
 * Stand-in for part of TUIKit TUIChat (com.tencent.qcloud.tuikit.tuichat), the IM chat UI kit that no
 * registry serves: a tab of the face panel, showing the group's icon.
 */
package com.tencent.qcloud.tuikit.tuichat.ui.view.input.face;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tencent.qcloud.tuicore.component.imageEngine.impl.GlideEngine;

/**
 * The selected tab gets a light background.
 */
public class FaceGroupIcon extends ImageView {

    public FaceGroupIcon(Context context) {
        super(context);
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
        int padding = size / 5;
        setLayoutParams(new LinearLayout.LayoutParams(size, size));
        setPadding(padding, padding, padding, padding);
        setScaleType(ScaleType.FIT_CENTER);
    }

    public void setFaceTabIcon(String url) {
        GlideEngine.loadImage(this, url);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        setBackgroundColor(selected ? Color.argb(40, 0, 0, 0) : Color.TRANSPARENT);
    }
}
