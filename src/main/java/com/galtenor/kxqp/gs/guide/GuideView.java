/*
 * Overlay view that turns a released touch into either a shape click or a mask click for one
 * registered MaskClickListener. Each shape from NoviceView is treated as an axis-aligned rectangle
 * from start to end, and the event is always passed on to NoviceView's own handling.
 */
package com.galtenor.kxqp.gs.guide;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.galtenor.kxqp.gs.ui.novice.NoviceView;
import com.galtenor.kxqp.gs.util.ListUtil;

public class GuideView extends NoviceView {
    private MaskClickListener maskClickListener;
    public GuideView(Context context) {
        super(context);
    }

    public GuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the finger-up event is examined, so a single tap yields one classification.
        if(event.getAction() == MotionEvent.ACTION_UP){
            //松开手的时候，再处理
            float x = event.getX();
            float y =  event.getY();
            Log.d("GuideView", String.format("onTouchEvent x:%f y:%f", x, y));
            boolean touchShape = false;
            if(!ListUtil.isEmpty(getShapeList())){
                for(NoviceView.BaseShape shape : getShapeList()){
                    // Shapes with a missing corner are ignored.
                    if (shape != null && shape.start != null && shape.end != null) {
                        // RectF.contains needs start to be the top-left corner; with start (0,100)
                        // and end (540,200), a tap at (300,150) hits and a tap at (600,150)
                        // misses.
                        if(new RectF(shape.start.x, shape.start.y, shape.end.x, shape.end.y).contains(x, y)){
                            if(maskClickListener != null){
                                maskClickListener.onShapeClick(this, x, y);
                                // Every overlapping shape that contains the point triggers its own
                                // onShapeClick, and a hit is recorded only when a listener exists.
                                touchShape = true;
                            }
                        }
                    }
                }
            }
            if(!touchShape){
                if(maskClickListener != null){
                    maskClickListener.onMaskClick(this);
                }
            }
        }
        // Returning the parent's result keeps the normal View click and enabled handling in effect
        // after the listener calls.
        return super.onTouchEvent(event);
    }

    public void setOnMaskClickListener(MaskClickListener maskClickListener) {
        this.maskClickListener = maskClickListener;
    }

    public interface MaskClickListener{
        void onShapeClick(View overv, float x, float y);
        void onMaskClick(View overv);
    }
}
