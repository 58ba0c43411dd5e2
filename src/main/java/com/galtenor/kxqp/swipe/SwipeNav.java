/*
 * Draws a navigation hint: a dimmed overlay across the whole view with one ring band cut out, plus
 * a centered icon and caption. setType picks the ring (type 1 uses ring 3, type 0 uses ring 4) and
 * the drawing size. It also loads the icon, text and paint that dispatchDraw needs, so it must run
 * before the first draw. dispatchDraw does not call super, so child views and drawBackground are
 * never drawn.
 */
package com.galtenor.kxqp.swipe;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.galtenor.kxqp.swipe.util.ResourceHelper;

public class SwipeNav extends SwipeLayout {
    private String text = null;
    private Bitmap icon = null;
    private int textColor;
    private float textSize;
    private int iconSpacing;
    private int iconWidth, iconHeight;

    private float textHeight;

    private Paint textPaint;
    private float iconX;
    private float iconY;
    /**
     * Static, so the last setType call on any instance sets it for all of them.
     */
    public static int type = 1;

    int viewWidth,viewHeight;

    public SwipeNav(Context context) {
        super(context);
    }

    public SwipeNav(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeNav(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setType(int mType){
        // Before the first layout the width is 0, so the parent's requested size is copied onto
        // this view.
        if(getWidth()<1){
            ViewGroup.LayoutParams params = ((View)getParent()).getLayoutParams();
            params  = getLayoutParams();
            params.height = ((View)getParent()).getLayoutParams().height;
            params.width = ((View)getParent()).getLayoutParams().width;
            setLayoutParams(params);

            // Only positive sizes are kept; MATCH_PARENT (-1) and WRAP_CONTENT (-2) leave
            // viewWidth at 0, and dispatchDraw then falls back to the real size.
            if(getWidth()<1&&getMeasuredWidth()<1&&params.width>0&&params.height>0){
                viewWidth = params.width;
                viewHeight = params.height;
            }
        }else{
            viewWidth = getWidth();
            viewHeight = getHeight();
        }

        applyType(getContext(),mType);
        invalidate();
    }

    /**
     * 根据类型设置圆环位置、图标与文字
     * @param mType 0对应推荐(icon_recomm)，1对应应用(icon_useapp)
     */
    private void applyType(Context context,int mType){
        type = mType;
        String bmId = null,strId = null;
        switch (type){
            case 1:
                // Same radii that onLayout gives position 3; if this runs before the first layout
                // the ring radii are still 0, and onLayout recomputes them later.
                position = 3;
                outerRadius = threeRadius;
                innerRadius = twoRadius + spacing;
                midRadius = (outerRadius+innerRadius)/2f;
                bmId = "icon_useapp";
                strId = "useapp_content";
                break;
            case 0:
                position = 4;
                outerRadius = fourRadius;
                innerRadius = threeRadius + spacing;
                midRadius = (outerRadius+innerRadius)/2f;
                bmId = "icon_recomm";
                strId = "recomm_content";
                break;
        }

        icon = ResourceHelper.getBitmap(context,bmId);
        text = ResourceHelper.getString(context,strId);
        textColor = ResourceHelper.getcolor(context,"apptext");

        textSize = ResourceHelper.dimToPx(context,"size_txtnav");
        iconWidth = ResourceHelper.dimToPx(context,"w_iconnav");
        iconHeight = ResourceHelper.dimToPx(context,"h_iconnav");
        iconSpacing = ResourceHelper.dimToPx(context,"space_nav");
        textPaint = new Paint();
        textPaint.setTypeface(ResourceHelper.getTypeface(getContext()));
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Ascent is negative, so this adds both magnitudes: an ascent of -30 and a descent of 8
        // give 38.
        textHeight = fm.descent-fm.ascent;
        icon = ResourceHelper.scalBitmap(context,icon,iconWidth,iconHeight);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if(viewWidth == 0){
            viewWidth = getWidth();
            viewHeight = getHeight();
        }
        Paint mPaint = new Paint();
        // The overlay is built off screen so that the CLEAR stroke below erases only this bitmap,
        // not what lies beneath the view.
        Bitmap bitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
        Canvas temp = new Canvas(bitmap);
        mPaint.setColor(ResourceHelper.getcolor(getContext(),"c_screen2"));
        mPaint.setAntiAlias(true);
        // 0x99 is 153 of 255, about 60% opacity.
        mPaint.setAlpha(0x99);
        temp.drawRect(0, 0, viewWidth, viewHeight, mPaint);
        mPaint.setColor(ResourceHelper.getcolor(getContext(),"transparent"));
        mPaint.setAlpha(0);
        mPaint.setStyle(Paint.Style.STROKE);
        // A stroke of width outer - inner centered on midRadius covers exactly the ring: inner 120
        // and outer 200 give a width-80 stroke at 160, spanning 120 to 200.
        mPaint.setStrokeWidth(outerRadius-innerRadius);
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        temp.drawCircle(centerX, centerY, midRadius, mPaint);
        canvas.drawBitmap(bitmap, 0,0, null);
        // Half the height left after the largest ring, icon, text, spacing and bottomOffset:
        // viewHeight 1000, fourRadius 400, iconHeight 60, textHeight 38, iconSpacing 10 and
        // bottomOffset 50 give (1000 - 400 - 60 - 38 - 10 - 50) / 2 = 221.
        float topY = (viewHeight - fourRadius - iconHeight-
                textHeight - iconSpacing - bottomOffset) / 2;
        topY = (int)topY;
        // Integer division, so an odd width rounds the left edge down.
        iconX = viewWidth / 2 - iconWidth / 2;
        iconY = topY;
        canvas.drawBitmap(icon, iconX, iconY , null);
        // The y argument is the text baseline, placed iconSpacing below the icon's bottom edge.
        canvas.drawText(text,viewWidth/2 -textPaint.measureText(text)/2 , iconY+iconHeight + iconSpacing, textPaint);
    }

    @Override
    public void refresh() {

    }
}
