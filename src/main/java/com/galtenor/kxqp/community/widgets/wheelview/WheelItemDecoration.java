/*
 * Draws each visible real item of a LinearLayoutManager-backed RecyclerView as if it sat on a
 * rotating drum. onDraw walks the visible positions and skips the offset padding slots at both
 * ends. For each real item it turns the item's distance from the parent's center into an angle,
 * fades the item by that angle, and projects it with a Camera rotation before the subclass's
 * drawItem paints it. The first item found within centerRange of the center is recorded in
 * centerIndex during the pass. drawItems runs last, so it sees that result. camera and matrix are
 * scratch objects reused for every item.
 */
package com.galtenor.kxqp.community.widgets.wheelview;

import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

abstract class WheelItemDecoration extends RecyclerView.ItemDecoration {

    final Camera camera;
    final Matrix matrix;
    final int mode;
    final float radius; // 半径
    final float anglePerItem; // 每个item之间的角度
    final int offset;
    final int wheelSize;
    float centerRange; // 判定为中心item的距离范围
    boolean centerFound; // 是否已找到中心item
    int centerIndex = RecyclerView.NO_POSITION; // 中心点item的位置

    WheelItemDecoration(int offset, int wheelSize, int mode) {
        this.offset = offset;
        this.wheelSize = wheelSize;
        // An item counts as centered when its center is within half an item size of the wheel's
        // center.
        centerRange = wheelSize / 2f;
        // visible items = offset * 2 + 1
        anglePerItem = 180f / (offset * 2 + 1);
        this.mode = mode;
        // This is wheelSize divided by anglePerItem in radians, so an arc of one angle step spans
        // one item. For example, wheelSize 100 and 36 degrees give about 159.2.
        radius = (float) WheelUtils.toDegrees(wheelSize, anglePerItem);
        camera = new Camera();
        matrix = new Matrix();
    }

    @Override
    public final void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Reset first, so a pass that returns early or finds no centered item leaves NO_POSITION.
        centerIndex = RecyclerView.NO_POSITION;
        if (!(parent.getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }

        LinearLayoutManager manager = (LinearLayoutManager) parent.getLayoutManager();

        boolean isVertical = manager.getOrientation() == RecyclerView.VERTICAL;

        Rect parentRect = new Rect(parent.getLeft(), parent.getTop(), parent.getRight(), parent.getBottom());

        int firstVisibleItem = manager.findFirstVisibleItemPosition();
        // A negative position means nothing is laid out, so nothing is drawn and drawItems is not
        // called.
        if (firstVisibleItem < 0) {
            return;
        }
        int lastVisibleItem = manager.findLastVisibleItemPosition();

        centerFound = false;
        for (int index = firstVisibleItem; index <= lastVisibleItem; index++) {
            // The first offset positions and the last offset positions are the blank padding
            // items, and they are never drawn.
            if (index < offset) {
                continue;
            } else if (index >= manager.getItemCount() - offset) {
                break;
            }

            View item = manager.findViewByPosition(index);
            Rect itemRect = new Rect(item.getLeft(), item.getTop(), item.getRight(), item.getBottom());

            if (isVertical) {
                // Vertical wheels rotate about a mode-dependent x pivot. Horizontal wheels use the
                // parent's center on both axes.
                drawVertical(c, itemRect, index, computeCenterX(parentRect), parentRect.exactCenterY());
            } else {
                drawHorizontal(c, itemRect, index, parentRect.exactCenterX(), parentRect.exactCenterY());
            }
        }

        // Called after the per-item loop, so centerIndex already reflects this frame.
        drawItems(c, parentRect, isVertical);
    }

    // mode 为 1 或 3 时，旋转中心在水平方向上偏移
    private float computeCenterX(Rect viewRect) {
        float centerX = viewRect.exactCenterX();
        // Mode 1 moves the pivot out to 1.75 times the center x, and mode 3 moves it in to 0.25
        // times; for example, a center x of 200 gives 350 or 50.
        if (mode == 1) {
            return centerX * 1.75f;
        } else if (mode == 3) {
            return centerX * .25f;
        }
        return centerX;
    }

    void drawVertical(Canvas c, Rect itemRect, int position, float centerX, float centerY) {
        int pos = position - offset;
        float itemCenterY = itemRect.exactCenterY();
        float delta = itemCenterY - centerY;
        // One item size of distance maps to one angle step. For example, wheelSize 100,
        // anglePerItem 36 and delta 150 give 54 degrees.
        float angle = (anglePerItem * delta / wheelSize);
        int alpha = computeAlpha(angle);
        // Items at 90 degrees or more are neither drawn nor considered for the center.
        if (alpha <= 0) {
            return;
        }
        float s = (float) Math.sin(Math.toRadians(angle));
        // Shifting by minus this value leaves the item at radius times sin(angle) from the center.
        // At 54 degrees with radius 159.2 that is about 128.8, so translateY is about 21.2.
        float translateY = delta - radius * s;

        boolean isCenterItem = false;
        // Only the first item in range is marked centered, even when two items sit exactly half an
        // item size away.
        if (!centerFound) {
            isCenterItem = Math.abs(delta) <= centerRange;
            if (isCenterItem) {
                centerIndex = pos;
                centerFound = true;
            }
        }

        c.save();
        c.translate(0, -translateY);
        camera.save();
        // Pushes the item back in depth by radius times (1 - |cos|). This is zero at the center
        // and about 65.6 at 54 degrees with radius 159.2.
        float translateZ = (float) (radius * (1 - Math.abs(Math.cos(Math.toRadians(angle)))));
        camera.translate(0, 0, translateZ);
        camera.rotateX(-angle);
        camera.getMatrix(matrix);
        // Restoring the camera right after reading its matrix keeps rotations from accumulating
        // across items.
        camera.restore();
        // The pre and post translations make the rotation pivot on (centerX, itemCenterY) rather
        // than on the canvas origin.
        matrix.preTranslate(-centerX, -itemCenterY);
        matrix.postTranslate(centerX, itemCenterY);
        c.concat(matrix);
        drawItem(c, itemRect, pos, alpha, isCenterItem, true);
        c.restore();
    }

    void drawHorizontal(Canvas canvas, Rect itemRect, int position, float centerX, float centerY) {
        int pos = position - offset;
        float itemCenterX = itemRect.exactCenterX();
        float delta = itemCenterX - centerX;
        float angle = (anglePerItem * delta / wheelSize);
        int alpha = computeAlpha(angle);
        if (alpha <= 0) {
            return;
        }

        float s = (float) Math.sin(Math.toRadians(angle));
        // Same projection as the vertical case, applied along x.
        float translateX = delta - radius * s;

        boolean isCenterItem = false;
        if (!centerFound) {
            isCenterItem = Math.abs(delta) <= centerRange;
            if (isCenterItem) {
                centerIndex = pos;
                centerFound = true;
            }
        }

        canvas.save();
        canvas.translate(-translateX, 0);
        camera.save();
        float translateZ = (float) (radius * (1 - Math.abs(Math.cos(Math.toRadians(angle)))));
        camera.translate(0, 0, translateZ);
        camera.rotateY(angle);
        camera.getMatrix(matrix);
        camera.restore();
        // Pivots the rotation on the item's center x and the parent's center y.
        matrix.preTranslate(-itemCenterX, -centerY);
        matrix.postTranslate(itemCenterX, centerY);
        canvas.concat(matrix);
        drawItem(canvas, itemRect, pos, alpha, isCenterItem, false);
        canvas.restore();
    }

    // 当滑动角度超过90度时，alpha为0
    int computeAlpha(float angle) {
        float degree = Math.abs(angle);
        // The result scales linearly from 255 at 0 degrees to 0 at 90; for example, 54 degrees
        // gives 102.
        if (degree >= 90) {
            return 0;
        }

        float alpha = 90 - degree;

        return (int) (alpha / 90 * 255);
    }

    abstract void drawItem(Canvas c, Rect itemRect, int position, int alpha, boolean isCenterItem, boolean isVertical);

    abstract void drawItems(Canvas c, Rect parentRect, boolean isVertical);
}
