/*
 * Stand-in for part of TUIKit TUICore (com.tencent.qcloud.tuicore), the IM UI kit that no registry
 * serves: the title bar contract of the chat and contact pages, with the members the app uses.
 */
package com.tencent.qcloud.tuicore.component.interfaces;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public interface ITitleBarLayout {

    /** Where a title goes on the bar. */
    enum Position {
        LEFT,
        MIDDLE,
        RIGHT
    }

    void setOnLeftClickListener(View.OnClickListener listener);

    void setOnRightClickListener(View.OnClickListener listener);

    void setTitle(String title, Position position);

    LinearLayout getLeftGroup();

    LinearLayout getRightGroup();

    ImageView getLeftIcon();

    void setLeftIcon(int resId);

    ImageView getRightIcon();

    void setRightIcon(Drawable drawable);

    TextView getLeftTitle();

    TextView getMiddleTitle();

    TextView getRightTitle();
}
