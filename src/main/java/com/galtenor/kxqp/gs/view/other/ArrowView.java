package com.galtenor.kxqp.gs.view.other;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a filled triangle pointing down from the view's top-left corner. Its size is fixed in dp
 * and does not follow the view's bounds, so the view needs to be at least 16dp wide and 8dp tall.
 */
public class ArrowView extends View {

     private Paint paint;
    float density;

    public ArrowView(Context context) {
        // This constructor is used when the class is explicitly instantiated from code
        super(context);
        initView(context, null);
    }

    public ArrowView(Context context, int defStyle) {
        // This constructor is used when the class is explicitly instantiated from code
        super(context);
        initView(context, null);
    }

    public ArrowView(Context context, AttributeSet attrs) {
        // This version of the constructor is called when the class is instantiated from a layout xml file
        super(context, attrs);
        initView(context, attrs);
    }

    public ArrowView(Context context, AttributeSet attrs, int defStyleAttr) {
        // This version of the constructor is called when the class is instantiated from a layout xml file
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        density = context.getResources().getDisplayMetrics().density;
        paint = new Paint();
        paint.setColor(0xff555555);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // The corners are (0,0), (16dp,0) and (8dp,8dp). At density 2.0 that is 32px wide and 16px
        // tall.
        Path path = new Path();
        path.moveTo(0, 0);
        //底边长度16dp
        path.lineTo(16 * density, 0);
        //高度是8dp
        path.lineTo(8 * density, 8 * density);
        path.close();
        canvas.drawPath(path, paint);

    }
}
