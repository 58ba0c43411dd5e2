package com.galtenor.kxqp.gs.discover.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * An ImageView that zooms with a pinch or a double tap and pans while zoomed; a single tap is a
 * click. The gestures live in the attacher.
 */
public class PhotoView extends ImageView {

    private final PhotoViewAttacher attacher;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        attacher = new PhotoViewAttacher(this);
    }

    public PhotoViewAttacher getAttacher() {
        return attacher;
    }

    /**
     * 1 when the image is not zoomed.
     */
    public float getScale() {
        return attacher.getScale();
    }

    public void setScale(float scale, boolean animate) {
        attacher.setScale(scale, animate);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return attacher.onTouch(event);
    }
}
