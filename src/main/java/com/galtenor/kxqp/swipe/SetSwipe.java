/*
 * Shows up to mode (five) children on the ring's mid radius, starting at child touchCount, at
 * evenly spaced fixed angles with no dragging. loadDimensions sets the slot count and the default
 * position and loads the icon and arrow bitmaps once. refresh computes each slot angle and lays
 * the matching child there, and drawBackground paints only the ring band.
 */
package com.galtenor.kxqp.swipe;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.galtenor.kxqp.swipe.util.ResourceHelper;

public class SetSwipe extends SwipeLayout {
    private float currentAngle = 0;
    private Bitmap recommBitmap;
    int iconSize;
    private int iconMargin;
    private Bitmap arrowDown;
    private Bitmap arrowLeft;
    private int arrowSpace;
    private Bitmap arrowRight;
    public SetSwipe(Context context) {
        this(context, null);
    }

    public SetSwipe(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SetSwipe(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    void loadDimensions(Context context){
        super.loadDimensions(context);
        // position falls back to 4 only when the superclass left it at -1, giving the 1000 /
        // position animation delay in refresh a default of 250 ms.
        if(position == -1)
        position = 4;
        mode = 5;// 排列项数目
        if (recommBitmap == null) {
            iconMargin = ResourceHelper.dimToPx(getContext(),"icon_useapp_x");
            iconSize = ResourceHelper.dimToPx(getContext(), "icon_useapp");
            recommBitmap = ResourceHelper.getBitmap(getContext(), "icon_recomm");
            recommBitmap = ResourceHelper.scalBitmap(getContext(), recommBitmap, iconSize,iconSize);
        }
        if (arrowLeft == null) {
            arrowSpace = ResourceHelper.dimToPx(getContext(), "arrows_space");
            arrowLeft = ResourceHelper.getBitmap(getContext(), "ic_arrows_left");
            arrowDown = ResourceHelper.rotateBitmap(getContext(), arrowLeft, -90);
            arrowRight = ResourceHelper.rotateBitmap(getContext(), arrowLeft, -180);
        }
    }

    @Override
    public void refresh(){

        // 获取有多少项
        int count = getChildCount();
        // 排列个数(限制可排列的个数)
        downL = Math.min(mode, count);
        // 半个滑动步长
        downX = (sweepAngle / downL) / 2f;
        // 可滑动的角度集合
        angleList.clear();
        // 滑动步长
        float step = downX * 2f;
        // 设置默认的角度
        for (int k = 0; k < downL; k++) {
            // Slot k sits at the centre of the k-th equal share of sweepAngle: sweepAngle 90 with
            // five slots gives steps of 18, the first 9 past angle.
            angleList.add(k, angle + downX + (k * step));
            // 获取pos中的每个条目
            contentView = getChildAt(touchCount + k);
            // Math.cos 需要弧度，先把角度转换成弧度
            currentAngle = angleList.get(k);
            double rad = Math.toRadians(currentAngle);
            // 计算控件的一半的宽度
            int halfMeasureWidth = contentView.getMeasuredWidth() / 2;
            // 计算控件的一半的长度
            int halfMeasureHeight = contentView.getMeasuredHeight() / 2;
            // 相当于画直角坐标系，然后把控件放进去
            int l = (int) (centerX + midRadius * Math.cos(rad));
            // y subtracts the sine because screen y grows downward.
            int t = (int) (centerY + (-midRadius) * Math.sin(rad));
            // 重新布局
            contentView.layout(l - halfMeasureWidth, t - halfMeasureHeight, l + halfMeasureWidth, t + halfMeasureHeight);
                      /* 动画 */
            if (animation != null) {
                animation.setStartOffset(1000 / position);
                contentView.startAnimation(animation);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches in the inner circle are consumed; all others go to the superclass.
        if (isInCircle(event)) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean drawBackground(Canvas canvas, Paint paint) {
        /*center*/
        paint.setStrokeWidth(outerRadius - innerRadius);
        paint.setStyle(Paint.Style.STROKE);
        // A stroke of width outerRadius - innerRadius centred on midRadius paints the whole band
        // between the two radii.
        canvas.drawCircle(centerX, centerY, midRadius, paint);
        return true;
    }

}
