/*
 * Two helpers: layout params that fill the cross axis and take a fixed size along the scroll axis,
 * and the drum radius for a given item size and angle step.
 */
package com.galtenor.kxqp.community.widgets.wheelview;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

final class WheelUtils {
    static ViewGroup.LayoutParams createLayoutParams(int orientation, int size) {
        if (orientation == RecyclerView.VERTICAL) {
            return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size);
        } else {
            return new ViewGroup.LayoutParams(size, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    static double toDegrees(int wheelSize, float anglePerItem) {
        // This equals wheelSize divided by anglePerItem in radians.
        return 180.0d * wheelSize / (anglePerItem * Math.PI);
    }
}
