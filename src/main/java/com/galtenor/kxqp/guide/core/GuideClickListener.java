package com.galtenor.kxqp.guide.core;

import android.view.View;

/**
 * A click on a view of a guide step, handed the guide's controller.
 */
public interface GuideClickListener<T> {
    void onClick(View view, T controller);
}
