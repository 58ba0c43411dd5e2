/*
 * Lays out and draws one ring-shaped band of a swipe menu, centered near a bottom corner of its
 * RelativeLayout parent. Each layout pass reloads sizes and the saved swipe order, then picks
 * inner and outer radii and a background color from position. It then derives midRadius and the
 * arc's start and sweep angles from swipeType before calling the subclass's refresh. The touch
 * helpers measure distance and angle from centerX and centerY. The static swipeOrder, swipeType
 * and swiping are shared by every instance.
 */
package com.galtenor.kxqp.swipe;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.galtenor.kxqp.swipe.util.ResourceHelper;

import java.util.ArrayList;

public abstract class SwipeLayout extends ViewGroup
{

    int bgColor;

    /**
     * Radii bounding the ring band in pixels; innerRadius is 0 for position 1, so that ring is a
     * full disc.
     */
    public float innerRadius = 0, outerRadius = 0;
    /**
     * Ring center in this view's coordinates, set by setAngles from the offsets and the view size.
     */
    public float centerX, centerY;
    public int oneRadius, twoRadius, threeRadius, fourRadius;
    public float angle = 0, sweepAngle = 90;
    /**
     * Ring index 1 to 4 that selects radii and color in onLayout; the initial -1 matches no case,
     * leaving the radii at 0 and bgColor unset.
     */
    public int position = -1;
    public float leftOffset;
    public int bottomOffset;
    public Animation animation;
    public View contentView;

    public float midRadius;
    public int mode;
    public float spacing = 20;
    ArrayList<Float> angleList = new ArrayList<Float>();
    int touchSlop;
    float downX;
    int downY;
    int touchCount = 0, moveCount = 0;
    /** Number of slots a ring shows at once: the smaller of mode and the child count. */
    int downL;
    boolean dragging = false;
    public GestureDetector gestureDetector;
    public GestureDetector.SimpleOnGestureListener gestureListener;
    int direction = 0;
    Paint paint;
    public Callback callback;

    /**
     * Static, so a value loaded or saved by one instance is seen by all of them.
     */
    public static int swipeOrder = 5;
    /**
     * Layout variant read by onLayout through setAngles: 3 anchors the ring at the parent's left
     * edge and 5 at its right edge; setViews overwrites it for every instance.
     */
    public static int swipeType = 3;
    SharedPreferences prefs;
    private Point center;
    RelativeLayout.LayoutParams layoutParams;

    public static boolean swiping = false;

    public interface Callback {
        void onSelected(Object item);

        /** A tap on the layout selects the tapped item. */
        default void onTap(Object item) {
            onSelected(item);
        }

        /** A turn of the ring selects the side it stopped on. */
        default void onSideSelected(int side) {
            onSelected(side);
        }
    }

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // One anti-aliased Paint is reused for every background draw; dispatchDraw sets its color
        // each time.
        paint = new Paint();
        paint.setAntiAlias(true);
    }


    /**
     * Called on every layout pass, so resource sizes and the stored swipe_order are re-read each
     * time, and prefs is non-null only after the first layout.
     */
    void loadDimensions(Context context) {
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        prefs = getContext().getSharedPreferences("flingFirst", Context.MODE_PRIVATE);
        swipeOrder = prefs.getInt("swipe_order", 5);
        leftOffset = ResourceHelper.dimToPx(context, "alSC_l_one");
        bottomOffset = ResourceHelper.dimToPx(context, "alSC_b_one");
        oneRadius = ResourceHelper.dimToPx(context, "oneRad");
        twoRadius = ResourceHelper.dimToPx(context, "twoRad");
        threeRadius = ResourceHelper.dimToPx(context, "threeRad");
        fourRadius = ResourceHelper.dimToPx(context, "fourRad");

        spacing = ResourceHelper.dimToPx(context, "bgSpace");
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; ++i)
        {
            final View child = getChildAt(i);
            // GONE children take no space, so they are not measured.
            if (child.getVisibility() != View.GONE)
            {
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
            }
        }
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        String colorName = null;
        // Sizes are loaded first because the radius cases below copy them.
        loadDimensions(getContext());
        switch (position) {
            case 1:
                outerRadius = oneRadius;
                innerRadius = 0;
                colorName = "c_one";
                break;
            case 2:
                outerRadius = twoRadius;
                innerRadius = oneRadius;
                colorName = "c_two";
                break;
            case 3:
                outerRadius = threeRadius;
                // Outer rings start spacing pixels beyond the previous ring's outer edge, leaving
                // a gap, while rings 1 and 2 touch. With twoRadius 100, spacing 20 and threeRadius
                // 200, ring 3 spans 120 to 200.
                innerRadius = twoRadius + spacing;
                colorName = "c_three";
                break;
            case 4:
                outerRadius = fourRadius;
                innerRadius = threeRadius + spacing;
                colorName = "c_four";
                break;
            default:
                break;
        }
        if (colorName != null) {
            bgColor = ResourceHelper.getcolor(getContext(), colorName);
        }
        // midRadius must be set before setAngles, which uses it; in the example above it is (200 +
        // 120) / 2 = 160.
        midRadius = (outerRadius + innerRadius) / 2;
        setAngles(swipeType);
        refresh();
        invalidate();
    }

    public abstract void refresh();

    /**
     * For modes 3 and 5 the layout params must be RelativeLayout.LayoutParams, or the cast throws
     * ClassCastException. Any other mode changes only center.
     */
    void setAngles(int mode) {
        int min = Math.min(getWidth(), getHeight());
        if (center == null) {
            // Origin passed to getAngleByPoint as the reference point.
            center = new Point(0, 0);
        }
        switch (mode) {
            case 3:
                layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                centerX = leftOffset;
                centerX += 0;
                centerY = getHeight() - bottomOffset;
                angle = ResourceHelper.getAngleByPoint(new Point((int) (midRadius), -bottomOffset),
                        center);
                // The sweep widens by twice the offset angle on top of 90 degrees; an angle of -10
                // gives 2 * 10 + 90 = 110.
                sweepAngle = 2 * Math.abs(angle) + 90;
                // Rings 3 and 4 ignore the computed values and use fixed arcs.
                if (position == 4) {
                    sweepAngle = 90;
                    angle = 0;
                } else if (position == 3) {
                    sweepAngle = 92;
                    angle = -1;
                }
                break;
            case 5:
                layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                centerX = getWidth() - leftOffset;
                // Both coordinates use leftOffset here, placing the center the same distance in
                // from the right and bottom edges.
                centerY = getHeight() - leftOffset;
                angle = ResourceHelper.getAngleByPoint(new Point((int) (leftOffset), (int) midRadius),
                        center);
                // Sweep is 90 plus twice the angle's shortfall from 90; an angle of 60 gives (90 -
                // 60) * 2 + 90 = 150.
                sweepAngle = 90 - Math.abs(angle);
                sweepAngle *= 2;
                sweepAngle += 90;
                if (position == 4) {
                    sweepAngle = 90;
                    angle = 90;
                } else if (position == 3) {
                    sweepAngle = 92;
                    angle = 89;
                }
                break;

        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {

        paint.setColor(bgColor);

        // The background goes first so children are painted over it.
        drawBackground(canvas, paint);

        super.dispatchDraw(canvas);
    }

    /**
     * The default draws nothing; subclasses override it to paint the ring with the color already
     * set on paint.
     */
    public boolean drawBackground(Canvas canvas, Paint paint) {
        return false;
    }

    boolean isInRing(MotionEvent event) {
        float x = Math.abs(event.getX() - centerX);
        float y = Math.abs(event.getY() - centerY);
        // Distance is truncated to an int before comparing, so a touch at 199.9 pixels counts as
        // 199.
        int distance = (int) Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));
        // Both bounds are exclusive, so a touch exactly on either edge is outside the ring,
        // whereas isInCircle includes the outer edge.
        return distance < outerRadius && distance > innerRadius;
    }

    boolean isInCircle(MotionEvent event) {
        float x = Math.abs(event.getX() - centerX);
        float y = Math.abs(event.getY() - centerY);
        int distance = (int) Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));
        return distance <= outerRadius;
    }

    public void setViews(ArrayList<View> list, int type) {
        // Replaces all children, keeping list order.
        removeAllViews();
        for (int i = 0; i < list.size(); i++) {
            addView(list.get(i));
        }
        // The new type takes effect only when onLayout next calls setAngles.
        swipeType = type;
        invalidate();
    }

    /**
     * Needs prefs, so it must follow the first layout; commit writes synchronously. loadDimensions
     * reads back only swipe_order, so an order saved under another key is replaced on the next
     * layout.
     */
    void saveSwipeOrder(String sharedKey, int order) {
        prefs.edit().putInt(sharedKey, order).commit();
        swipeOrder = order;
    }

    public float getTouchAngle(MotionEvent event) {
        float x = event.getX() - centerX;
        // Y is flipped so that points above the center are positive, as in a math coordinate
        // system.
        float y = centerY - event.getY();
        return ResourceHelper.getAngleByPoint(new Point((int) x, (int) y));
    }
}
