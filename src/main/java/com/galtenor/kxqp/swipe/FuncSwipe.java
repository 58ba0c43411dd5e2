/*
 * Draws a ring with two curved text labels and a pointer child that rotates around the ring's
 * centre to mark side 0 or side 1, held in the static selectedSide. loadDimensions loads resources
 * and adds the pointer once; refresh then positions it and, on its first call, derives the label
 * angles from angle and snaps the pointer to the side implied by SwipeConfig.mode. A single tap
 * inside the ring band picks a side, and the slide methods animate the pointer and report the
 * choice through callback.onSideSelected. swipeType 5 and 3 each use their own pair of angles.
 */
package com.galtenor.kxqp.swipe;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Path.Direction;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.galtenor.kxqp.swipe.util.ResourceHelper;

public class FuncSwipe extends SwipeLayout {
	public boolean pointerPlaced = false;
	public static int selectedSide;
	/**
	 * Angles in degrees; labels are centred at these angles measured anticlockwise from the right,
	 * and setLabelAngle and useLabelAngle are recomputed on the first refresh.
	 */
	public float setLabelStartAngle = 22.5f, useLabelStartAngle = 157.5f, setLabelMidAngle = 67.5f, setLabelEndAngle = 112.5f, setLabelAngle = 22.5f,
	useLabelAngle = 157.5f, useLabelMidAngle = 67.5f, useLabelEndAngle = 112.5f;

	private Bitmap pointerBitmap;
	private int textSize = 0, textRadius, textColor, pointRadius;
	private Typeface textTypeface;
	private String setLabel, useLabel;
	private RotateAnimation rotateAnim;
	private Path textPath;

	public FuncSwipe(Context context) {
		this(context, null);
	}

	public FuncSwipe(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FuncSwipe(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// From API 11, where hardware layers exist, forces software rendering for this view.
		if (Build.VERSION.SDK_INT >= 11) {
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}

	@Override
	void loadDimensions(Context context) {
		// Assigned before the base call so anything it does with position already sees 2.
		position = 2;
		super.loadDimensions(context);
		gestureListener = new GestureHandler();
		gestureDetector = new GestureDetector(context, gestureListener);
		// Text and pointer resources are read only on the first call, while pointerBitmap is still
		// null.
		if (pointerBitmap == null) {
			pointerBitmap = ResourceHelper.getBitmap(getContext(), "ic_pointer");
			textSize = ResourceHelper.dimToPx(getContext(), "size_apptxt");
			textColor = ResourceHelper.getcolor(getContext(), "apptext");
			textTypeface = ResourceHelper.getTypeface(getContext());
			textRadius = ResourceHelper.dimToPx(getContext(), "txt_radius");
			pointRadius = ResourceHelper.dimToPx(getContext(), "point_radius");
			setLabel = ResourceHelper.getString(getContext(), "txt_set");
			useLabel = ResourceHelper.getString(getContext(), "txt_useapp");
		}
		// The pointer layout is added once and becomes child 0, the contentView used by all later
		// layout and animation.
		if (contentView == null) {
			addView(createPointerView(context));
			contentView = getChildAt(0);
		}
	}

	@Override
	public void refresh() {
		// Centres the pointer horizontally on centerX and vertically pointRadius above centerY;
		// e.g. centre (200, 300), pointRadius 20 and a 40x60 pointer give bounds (180, 250, 220,
		// 310).
		int halfWidth = contentView.getMeasuredWidth() / 2;
		int halfHeight = contentView.getMeasuredHeight() / 2;
		contentView.layout((int) centerX - halfWidth, (int) (centerY - pointRadius) - halfHeight, (int) centerX + halfWidth,
		(int) (centerY - pointRadius) + halfHeight);
		// Runs once: with angle 90, setLabelAngle becomes 112.5 and useLabelAngle 157.5; the
		// zero-length fill-after restart keeps the pointer at its restored rotation.
		if (!pointerPlaced) {
			setLabelAngle = angle + setLabelStartAngle;
			useLabelAngle = useLabelStartAngle - (angle - 90);
			restoreAngle();
			rotateAnim.setDuration(0);
			rotateAnim.setFillAfter(true);
			contentView.startAnimation(rotateAnim);
			pointerPlaced = true;
		}
	}

	private void restoreAngle() {
		// Mode 1 restores side 1, any other mode side 0; neither path notifies the callback.
		if (SwipeConfig.mode != 1) {
			resetToFirst();
		} else {
			slideToSecond(0, false);
		}
	}

	public class GestureHandler extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDown(MotionEvent e) {
			// The distance from the centre, truncated to int, must lie strictly between
			// innerRadius and outerRadius; returning true only there lets the detector follow the
			// gesture and deliver the tap.
			float absX = Math.abs(e.getX() - centerX);
			float absY = Math.abs(e.getY() - centerY);
			int r = (int) Math.sqrt(Math.pow(absX, 2) + Math.pow(absY, 2));
			if (r < outerRadius && r > innerRadius) {
				if (SwipeConfig.isFeatureEnabled(getContext())) {

				}
				return true;
			}
			return false;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			float absX = Math.abs(e.getX() - centerX);
			float absY = Math.abs(e.getY() - centerY);
			int r = (int) Math.sqrt(Math.pow(absX, 2) + Math.pow(absY, 2));
			// callback must be set, because the slide methods call it.
			if (r < outerRadius && r > innerRadius && callback != null) {
				// A tap more to the side of the centre selects side 1, one more above or below
				// selects side 0, e.g. offset (30, 10) gives side 1; equal offsets change nothing
				// but still consume the tap, and a tap on the selected side does not re-animate.
				if (absX > absY) {
					if (selectedSide != 1) {
						slideToSecond(300);
					}
				} else if (absY > absX) {
					if (selectedSide != 0) {
						slideToFirst(300);
					}
				}
				return true;
			}
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// All events go through the detector, so the view consumes a gesture only when onDown
		// accepted it.
		return gestureDetector.onTouchEvent(event);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
	}

	@Override
	public boolean drawBackground(Canvas canvas, Paint p) {
		// A stroke as wide as outerRadius - innerRadius, centred on midRadius, paints the ring
		// band with the paint's incoming colour.
		p.setStrokeWidth(outerRadius - innerRadius);
		p.setStyle(Style.STROKE); // 设置空心
		canvas.drawCircle(centerX, centerY, midRadius, // R是圆环的半径
		p);
		p.setStrokeWidth(0);
		// From here the paint is set up for label text; each setAlpha after setColor sets one
		// label's opacity.
		p.setColor(textColor);
		p.setTextSize(textSize);
		p.setTypeface(textTypeface);
		p.setStyle(Style.FILL_AND_STROKE);
		if (textPath == null) {
			textPath = new Path();
		} else {
			textPath.reset();
		}
		// The path starts at the circle's rightmost point and runs clockwise, so text drawn on it
		// starts at angle 0 before the canvas is rotated.
		textPath.addCircle(centerX, centerY, textRadius, Direction.CW);

		switch (swipeType) {
		case 5:
			// The set label is dimmed to 0x66 while side 0 is selected, the use label while side 1
			// is.
			if (selectedSide == 0) {
				p.setAlpha(0x66);
			} else {
				p.setAlpha(0xFF);
			}
			// Rotating the canvas by -(angle + half the text's arc) centres the label on that
			// angle; e.g. a 60 px label on a 100 px radius spans 0.6 rad, so its start moves back
			// 0.3 rad (about 17.2 degrees).
			float textMid = p.measureText(setLabel) / 2, drawRad = (float) (Math.toRadians(useLabelAngle) + (textMid / (float) textRadius));
			canvas.save();
			canvas.rotate((float) -Math.toDegrees(drawRad), centerX, centerY);
			canvas.drawTextOnPath(setLabel, textPath, 0, 0, p);
			canvas.restore();
			if (selectedSide == 1) {
				p.setAlpha(0x66);
			} else {
				p.setAlpha(0xFF);
			}
			canvas.save();
			canvas.rotate((float) -Math.toDegrees(drawRad = (float) (Math.toRadians(useLabelEndAngle) + ((p.measureText(useLabel) / 2) / (float) textRadius))), centerX, centerY);
			canvas.drawTextOnPath(useLabel, textPath, 0, 0, p);
			canvas.restore();
			break;
		case 3:
			// draw strings
			if (selectedSide == 0) {
				p.setAlpha(0x66);
			} else {
				p.setAlpha(0xFF);
			}
			canvas.save();
			canvas.rotate((float) -Math.toDegrees(drawRad = (float) (Math.toRadians(setLabelAngle) + ((p.measureText(setLabel) / 2) / (float) textRadius))), centerX, centerY);
			canvas.drawTextOnPath(setLabel, textPath, 0, 0, p);
			canvas.restore();
			if (selectedSide == 1) {
				p.setAlpha(0x66);
			} else {
				p.setAlpha(0xFF);
			}
			canvas.save();
			canvas.rotate((float) -Math.toDegrees(drawRad = (float) (Math.toRadians(useLabelMidAngle) + ((p.measureText(useLabel) / 2) / (float) textRadius))), centerX, centerY);
			canvas.drawTextOnPath(useLabel, textPath, 0, 0, p);
			canvas.restore();
			break;
		}
		return true;
	}

	private void slideToSecond(int duration) {
		slideToSecond(duration, true);
	}

	private void slideToSecond(int duration, boolean callback) {
		// selectedSide changes before the animation is built; a requested callback fires after the
		// animation starts.
		selectedSide = 1;
		switch (swipeType) {
		case 5:
			// The pivot is the ring centre in the pointer's own coordinates, and 90 minus a label
			// angle gives the pointer rotation.
			rotateAnim = new RotateAnimation(90 - useLabelEndAngle, 90 - useLabelAngle, centerX - contentView.getLeft(),
			centerY - contentView.getTop());
			break;
		case 3:
			// E.g. with angle 90 the pointer turns from 22.5 to -22.5 degrees.
			rotateAnim = new RotateAnimation(90 - useLabelMidAngle, 90 - setLabelAngle, centerX - contentView.getLeft(),
			centerY - contentView.getTop());
			break;
		}
		rotateAnim.setDuration(duration);
		rotateAnim.setFillAfter(true);
		contentView.startAnimation(rotateAnim);
		if (callback) {
			this.callback.onSideSelected(selectedSide);
		}
	}

	private void slideToFirst(int duration) {
		slideToFirst(duration, true);
	}

	private void slideToFirst(int duration, boolean callback) {
		selectedSide = 0;
		// Unlike slideToSecond, the callback runs before the animation is built.
		if (callback) {
			this.callback.onSideSelected(selectedSide);
		}
		switch (swipeType) {
		case 5:
			rotateAnim = new RotateAnimation(90 - useLabelAngle, 90 - useLabelEndAngle, centerX - contentView.getLeft(),
			centerY - contentView.getTop());
			break;
		case 3:
			rotateAnim = new RotateAnimation(90 - setLabelAngle, 90 - useLabelMidAngle, centerX - contentView.getLeft(),
			centerY - contentView.getTop());
			break;
		}
		rotateAnim.setDuration(duration);
		rotateAnim.setFillAfter(true);
		contentView.startAnimation(rotateAnim);
	}

	public void resetToFirst() {
		selectedSide = 0;
		switch (swipeType) {
		case 5:
			// Equal start and end with zero duration snap the pointer to side 0 without a
			// callback.
			rotateAnim = new RotateAnimation(90 - useLabelEndAngle, 90 - useLabelEndAngle, centerX - contentView.getLeft(), centerY - contentView.getTop());
			break;
		case 3:
			rotateAnim = new RotateAnimation(90 - useLabelMidAngle, 90 - useLabelMidAngle, centerX - contentView.getLeft(), centerY - contentView.getTop());
			break;
		}
		rotateAnim.setDuration(0);
		rotateAnim.setFillAfter(true);
		contentView.startAnimation(rotateAnim);
	}

	/**
	 * Swaps in the ic_pointer drawable when the package defines one; otherwise the layout's own
	 * image stays.
	 */
	View createPointerView(Context context) {
		View view = ResourceHelper.getLayout(context, "ly_pointer");
		ImageView imageView = (ImageView) view.findViewById(ResourceHelper.getId(context, "iv_pointer"));
		int pointerId = context.getResources().getIdentifier("ic_pointer", "drawable", context.getPackageName());
		if (pointerId != 0) {
			imageView.setImageDrawable(context.getResources().getDrawable(pointerId));
		}
		return view;
	}
}
