/*
 * Draws a round swipe target with a single corner icon and turns taps that land in its ring band
 * into a close action. loadDimensions sets position to 1, reads the icon margins, binds the first
 * child as content and installs a gesture detector backed by the inner CloseTapListener. The close
 * bitmap is loaded the first time only. updateIcon switches between the close and add bitmaps to
 * follow SwipeConfig.showAddIcon. Every touch goes through the detector, which ends in the
 * callback and in SwipeConfig.handleCloseTap.
 */
package com.galtenor.kxqp.swipe;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.galtenor.kxqp.swipe.util.ResourceHelper;

public class CloseSwipe extends SwipeLayout {
	private Bitmap currentIcon;
	private Bitmap closeBitmap;
	private Bitmap addBitmap;
	private int iconSize;
	private int iconColor;
	int leftIconMargin;
	int bottomIconMargin;
	
	public CloseSwipe(Context context) {
		this(context, null);
	}

	public CloseSwipe(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public CloseSwipe(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	void loadDimensions(Context context) {
		super.loadDimensions(context);
		this.position = 1;
		leftIconMargin = ResourceHelper.dimToPx(context, "alSc_l_oneIcon");
		bottomIconMargin = ResourceHelper.dimToPx(context, "alSc_b_oneIcon");
		if(contentView == null) {
			contentView = this.getChildAt(0);
		}
		gestureListener = new CloseTapListener();
		gestureDetector = new GestureDetector(context, gestureListener);
		// The null check on currentIcon keeps the bitmap load and scaling to the first call, even
		// if loadDimensions runs again.
		if(currentIcon == null) {
			iconSize = ResourceHelper.dimToPx(getContext(), "size_add");
			closeBitmap = ResourceHelper.getBitmap(getContext(),"icon_dele");
			closeBitmap = ResourceHelper.scalBitmap(getContext(),closeBitmap, iconSize, iconSize);
			currentIcon = closeBitmap;
			iconColor = ResourceHelper.getcolor(getContext(),"c_one2");
		}
	}

	public void updateIcon(){
		// Only two transitions happen: close to add when the flag is on, and add back to close
		// when it is off. The add bitmap is loaded lazily and kept; any other state is left as is,
		// but the view still redraws.
		if(closeBitmap == currentIcon && SwipeConfig.showAddIcon){
			if(addBitmap == null){
				addBitmap = ResourceHelper.getBitmap(getContext(), "ic_add");
				addBitmap = ResourceHelper.scalBitmap(getContext(),addBitmap, iconSize, iconSize);
			}
			currentIcon = addBitmap;
		}else if(addBitmap == currentIcon && !SwipeConfig.showAddIcon){
			currentIcon = closeBitmap;
		}

		invalidate();
	}
	
	@Override
    public boolean drawBackground(Canvas canvas, Paint paint) {
    	// The paint is tinted only while the add icon shows; otherwise the caller's colour is used
    	// unchanged.
    	if(addBitmap == currentIcon){
    		paint.setColor(iconColor);
    	}
    	canvas.drawCircle(centerX, centerY, outerRadius, paint);
		// Type 3 pins the icon at the left margin; any other type mirrors it from the right edge,
		// e.g. width 300, margin 20, icon 40 gives 300-20-40 = 240.
		int cLeft = (swipeType == 3) ? leftIconMargin : (getWidth() - leftIconMargin - currentIcon.getWidth());
		canvas.drawBitmap(currentIcon, cLeft, getHeight() - bottomIconMargin - currentIcon.getHeight(), null);
        return true;
    }

	@Override
	public void refresh() {
	}

	@Override
	protected void onLayout(boolean changed, int left, final int top,
			final int right, final int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// For a down event the detector returns onDown's result, so a press outside the ring is
		// not consumed and the rest of that gesture is not delivered here.
		return gestureDetector.onTouchEvent(event);
	}
	
	public class CloseTapListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDown(MotionEvent event) {
			if(isInRing(event)){
				return true;
			}
			return false;
		}
		
		@Override
		public boolean onSingleTapUp(MotionEvent event) {
			float xOffset = Math.abs(event.getX() - centerX);
			float yOffset = Math.abs(event.getY() - centerY);
			// The distance is truncated to an int; offsets of 3 and 4 give 5.
			float distance = (int) Math.sqrt(Math.pow(xOffset, 2) + Math.pow(yOffset, 2));
			// Only taps inside the ring between the inner and outer radius count
			if (distance < outerRadius && distance > innerRadius) {
				if(callback != null){
					callback.onTap(null);
				}

				// The result is the inverse of handleCloseTap, so the tap counts as consumed only
				// when that call returns false.
				return !SwipeConfig.handleCloseTap(getContext());
			}
			return false;
		}
	}	
}
