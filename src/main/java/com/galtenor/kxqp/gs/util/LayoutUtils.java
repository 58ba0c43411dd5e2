/*
 * Helpers for RecyclerView scroll position and screen coordinates. findLastVisiblePosition handles
 * linear and staggered-grid layout managers; for staggered grids it uses maxValue to pick the
 * furthest span. The location helpers wrap View.getLocationOnScreen.
 */
package com.galtenor.kxqp.gs.util;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class LayoutUtils {

    /**
     * Returns -1 for null or for any other kind of layout manager; GridLayoutManager extends
     * LinearLayoutManager, so it takes the first branch.
     */
    public static int findLastVisiblePosition(RecyclerView.LayoutManager layoutManager) {
        int lastVisiblePosition = -1;
        if (layoutManager instanceof LinearLayoutManager) {
          lastVisiblePosition = ((LinearLayoutManager)layoutManager).findLastVisibleItemPosition();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager)layoutManager;
            // Gives one position per span; for example, spans ending at {7, 9, 8} yield 9.
            int[] lastPositions = staggeredGridLayoutManager.findLastVisibleItemPositions(null);
            lastVisiblePosition = maxValue(lastPositions);
        }
        return lastVisiblePosition;
    }

    /**
     * arr must hold at least one element, since arr[0] seeds the maximum.
     */
    public static int maxValue(int[] arr) {
        int maxValue = arr[0];
        for (int elem : arr) {
            if (elem > maxValue) {
                maxValue = elem;
            }
        }
        return maxValue;
    }

    public static int[] getLocationOnScreen(View view) {
        int[] locationOnScreen = new int[2];
        view.getLocationOnScreen(locationOnScreen);
        return locationOnScreen;
    }

    public static  int getViewX(View view) {
        return getLocationOnScreen(view)[0];
    }
}
