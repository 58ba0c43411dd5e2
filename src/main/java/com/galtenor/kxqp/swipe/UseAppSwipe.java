/*
 * Lays the view's children out as items on a ring arc, lets the user drag round the ring to scroll
 * them, and animates a snap to whole items once the finger lifts or leaves the ring. refresh
 * builds a slot-to-child map and the angle per slot. layoutChildren places each child at its slot
 * angle plus the current drag offset, and the touch handlers feed live drag angles into it. On
 * release the leftover angle is posted to scrollHandler, which steps the layout one degree per
 * message and then stores the new first visible slot in touchCount. drawBackground paints the ring
 * band, an icon, and arrows showing whether more items lie either way.
 */
package com.galtenor.kxqp.swipe;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import com.galtenor.kxqp.swipe.util.ResourceHelper;

/**
 * 应用启动侧滑
 */
public class UseAppSwipe extends SwipeLayout {

    /**
     * Decoded once in loadDimensions; the null checks there keep later calls from loading them
     * again.
     */
    private Bitmap iconBitmap;
    private Bitmap arrowLeft;
    private Bitmap arrowUp;
    private Bitmap arrowRight;
    private float iconOffsetX;
    private int iconSize;
    /**
     * Gap in pixels between the view edge and the side arrows, also used as the up arrow's margin
     * above the bottom edge.
     */
    private int arrowSpace;

    public UseAppSwipe(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public UseAppSwipe(Context context) {
        this(context, null);
    }

    public UseAppSwipe(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    void loadDimensions(Context context) {
        // position is set before the superclass call, while mode is set after it, so any value
        // assigned there is replaced with 3.
        position = 3;
        super.loadDimensions(context);
        mode = 3;
        if (iconBitmap == null) {
            iconOffsetX = ResourceHelper.dimToPx(getContext(), "icon_useapp_x");
            iconSize = ResourceHelper.dimToPx(getContext(), "icon_useapp");
            iconBitmap = ResourceHelper.getBitmap(getContext(), "icon_useapp");
            // Replaces the decoded bitmap with a square copy iconSize pixels on each side.
            iconBitmap = ResourceHelper.scalBitmap(getContext(), iconBitmap, iconSize, iconSize);
        }
        if (arrowLeft == null) {
            arrowSpace = ResourceHelper.dimToPx(getContext(), "arrows_space");
            arrowLeft = ResourceHelper.getBitmap(getContext(), "ic_arrows_left");
            // The up and right arrows are the left arrow turned by -90 and 180 degrees, so only
            // one arrow image is loaded.
            arrowUp = ResourceHelper.rotateBitmap(getContext(), arrowLeft, -90f);
            arrowRight = ResourceHelper.rotateBitmap(getContext(), arrowLeft, 180f);
        }
    }

    public int selectedIndex = 0;
    /**
     * Maps a ring slot, the index y in layoutChildren, to the child placed there; built in refresh
     * and rebuilt when the first drag direction is detected.
     */
    int childOrder[] = null;
    /**
     * Set by ACTION_MOVE, so a finger that leaves the ring mid-drag can be finished like a
     * release.
     */
    private boolean isDragging = false;
    private float downAngle;
    private float touchAngle;
    /**
     * Angle between neighbouring items, twice downX; a sweepAngle of 90 over 3 slots gives 30.
     */
    private float anglePerItem;
    private float currentAngle;

    /**
     * True while a drag is under way; scrollHandler then drops a pending snap message and clears
     * the flag, so an old animation does not move the children under the finger.
     */
    private boolean ignoreScroll = false;
    private float downX3;
    private float downY3;
    /**
     * 0 means no direction is known yet; 5 is a rightward first drag, 3 anything else.
     */
    private int swipeOrder3 = 0;
    /**
     * -1 when swipeType is 5, otherwise 1; it multiplies item counts so touchCount moves the right
     * way on either layout.
     */
    private int direction3 = 1;

    @Override
    public boolean drawBackground(Canvas canvas, Paint paint) {
        paint.setStyle(Paint.Style.STROKE);
        // Stroking a circle at midRadius with width outer minus inner radius paints the whole ring
        // band in one call.
        paint.setStrokeWidth((outerRadius - innerRadius));
        canvas.drawCircle(centerX, centerY, midRadius, paint);

        // With swipeType 3 the icon sits iconOffsetX from the left edge, otherwise the same
        // distance from the right edge; its top is level with the ring's outer edge.
        canvas.drawBitmap(iconBitmap, swipeType == 3 ? iconOffsetX : getWidth() - iconBitmap.getWidth() - iconOffsetX, centerY - outerRadius, null);

        if (swipeType == 3) {
            // Shown only while items remain past the visible window: with 6 children, mode 3 and
            // touchCount 2, 5 < 6 shows it; at touchCount 3 it hides.
            if (touchCount + mode < getChildCount()) {
                canvas.drawBitmap(arrowLeft, swipeType == 3 ? arrowSpace : getWidth() - arrowLeft.getWidth() - arrowSpace, centerY - midRadius - arrowLeft.getHeight() / 2, null);
            }
        } else {
            if (touchCount + mode < getChildCount()) {
                canvas.drawBitmap(arrowRight, swipeType == 3 ? arrowSpace : getWidth() - arrowRight.getWidth() - arrowSpace, centerY - midRadius - arrowRight.getHeight() / 2, null);
            }
        }

        if (touchCount > 0) {
            // Shown once the ring has scrolled off the first item, centred on x = centerX plus or
            // minus midRadius (side chosen by swipeType) and arrowSpace above the bottom edge.
            canvas.drawBitmap(arrowUp, (swipeType == 3 ? centerX + midRadius : centerX - midRadius) - arrowUp.getWidth() / 2, getHeight() - arrowSpace - arrowUp.getHeight(), null);
        }

        return true;
    }

    @Override
    public void refresh() {
        int childcount = getChildCount();
        // downY is used as the number of visible slots, capped by the child count.
        downY = Math.min(mode, childcount);

        swipeOrder3 = prefs.getInt("swipe_order", 0);
        childOrder = new int[childcount];
        // The reversed layout gives slot i child count-1-i, so five children give 4,3,2,1,0.
        direction3 = swipeType == 5 ? -1 : 1;
        if (!swiping || swipeOrder != 3) {
            for (int i = 0; i < childcount - 1; i++) {
                childOrder[i] = childcount - i - 1;
            }
            childOrder[childcount - 1] = 0;// 从右向左正序排列
        } else {
            // With 5 children and downY 3 this yields 4,3,1,2,0: the slots just before the last
            // are renumbered from downY down.
            childOrder[childcount - 1] = 0;
            for (int i = childcount - 2; i >= 0; i--) {
                if (childcount - i <= downY) {
                    childOrder[i] = downY - (childcount - i - 1);
                } else {
                    childOrder[i] = childcount - i - 1;
                }
            }
        }

        // Half a slot, so items sit centred in their slots; sweepAngle 90 over 3 slots gives 15.
        downX = sweepAngle / downY / 2f;// 距离最近的child角度
        // Cleared so layoutChildren rebuilds every base angle from the new spacing.
        angleList.clear();
        anglePerItem = downX * 2f;// child相邻角度

        layoutChildren(0);// 重新排列所有children
    }

    @Override
    void setAngles(int touchCount) {
        super.setAngles(touchCount);
    }

    /**
     * Inside the ring a drag moves the children live and a release hands the leftover angle to
     * scrollHandler; events outside the ring return false.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A running drag that leaves the ring is finished as on ACTION_UP, but without the snap to
        // the nearer item, so the ring settles on the last whole item crossed or rolls back from
        // an overshoot.
        if (!isInRing(event)) {
            if(isDragging) {
                // 拖出环外效果与松手处理一致
                isDragging = false;
                ignoreScroll = false;
                Message msg = new Message();
                msg.what = 0;
                // space is the partial-item angle left over and angle the whole items crossed,
                // truncated toward zero.
                int space = (int) Math.abs((touchAngle - downAngle) % anglePerItem);
                int angle = (int) ((touchAngle - downAngle) / anglePerItem);
                // Past the first item: the extra items are added to space so the animation rolls
                // back to position 0.
                if (touchCount - angle * direction3 < 0) {
                    space += (int) (Math.abs(touchCount - angle * direction3) * anglePerItem);
                } else if (touchCount - angle * direction3 + downY > getChildCount()) {
                    // Already at the last window the whole drag is undone; otherwise only the
                    // items past the end are added.
                    if(touchCount == getChildCount() - downY) space = (int) Math.abs(touchAngle - downAngle);
                    else space += (int) (Math.abs(touchCount - angle * direction3 + downY - getChildCount()) * anglePerItem);
                }
                // obj is the angle the handler starts from and arg1 the number of one-degree
                // steps, signed by direction.
                msg.obj = (int) (touchAngle - downAngle);
                msg.arg1 = space;
                scrollHandler.sendMessage(msg);
            }
            return false;
        }

        // Consumed but ignored while swiping is disabled.
        if (SwipeConfig.isSwipeDisabled(getContext())) {
            return true;
        }
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                downX3 = event.getX();
                downY3 = event.getY();
                downAngle = getTouchAngle(event);
                // Readings below -90 are moved up a full turn, so angles either side of the
                // -180/180 seam stay adjacent and a drag across it gives a small difference.
                if (downAngle < -90f) {
                    downAngle += 360f;
                }
                // Returning true claims the gesture so the MOVE and UP events arrive here.
                return true;
            case MotionEvent.ACTION_MOVE:
                isDragging = true;
                touchAngle = getTouchAngle(event);
                if (touchAngle < -90f) {
                    touchAngle += 360f;
                }

                ignoreScroll = true;
                int order = prefs.getInt("swipe_order", 0);
                // A direction stored in preferences is adopted; only when none is stored is it
                // worked out from this move.
                if (swipeOrder3 == 0) {
                    swipeOrder3 = order;
                }
                if (swipeOrder3 == 0) {
                    moveCount = (int) (event.getX() - downX3);
                    swipeOrder3 = moveCount > 0 ? 5 : 3;
                    if (swipeOrder3 != swipeOrder) {
                        int childcount = getChildCount();
                        if (!swiping || swipeOrder3 != 3 || downY >= childcount) {
                            for (int i = 0; i < childcount - 1; i++) {
                                childOrder[i] = childcount - i - 1;
                            }
                            childOrder[childcount - 1] = 0;// 从右向左正序排列
                        } else {
                            // With 5 children and downY 3 this gives 4,3,0,1,2: the last downY
                            // slots count up from 0.
                            for (int i = 0; i < childcount; i++) {
                                if (i < childcount - downY) {
                                    childOrder[i] = childcount - 1 - i;
                                } else {
                                    childOrder[i] = i - (childcount - downY);
                                }
                            }
                        }
                    }
                    // swipeOrder3 is now nonzero and saved, so this block, including the
                    // first-slide log lines after it, runs only until a direction is known.
                    saveSwipeOrder("swipe_order", swipeOrder3);
                //首次滑动时上报方向
                if (swipeType == 3) {
                    if (swipeOrder3 == 5) Log.e("Tongjisdk", "460||null||frist_slide||1||1||2||null||null||null||");
                    else Log.e("Tongjisdk", "460||null||frist_slide||1||1||1||null||null||null||");
                } else {
                    if (swipeOrder3 == 5) Log.e("Tongjisdk", "460||null||frist_slide||1||2||1||null||null||null||");
                    else Log.e("Tongjisdk", "460||null||frist_slide||1||2||2||null||null||null||");
                }
                }
                // Offset in whole degrees; an unchanged value skips the relayout and redraw.
                int offset = (int) (touchAngle - downAngle);
                if (lastOffset == offset) {
                    return super.onTouchEvent(event);
                }
                lastOffset = offset;
                layoutChildren(offset);
                invalidate();
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Cleared before posting so the handler runs the snap instead of dropping it.
                ignoreScroll = false;
                isDragging = false;
                touchAngle = getTouchAngle(event);
                if (touchAngle < -90f) {
                    touchAngle += 360f;
                }
                Message msg = new Message();
                msg.what = 0;
                int space = (int) Math.abs((touchAngle - downAngle) % anglePerItem);
                int angle = (int) ((touchAngle - downAngle) / anglePerItem);
                if (touchCount - angle * direction3 < 0) {
                    space += (int) (Math.abs(touchCount - angle * direction3) * anglePerItem);
                } else if (touchCount - angle * direction3 + downY > getChildCount()) {
                    if(touchCount == getChildCount() - downY) space = (int) Math.abs(touchAngle - downAngle);
                    else space += (int) (Math.abs(touchCount - angle * direction3 + downY - getChildCount()) * anglePerItem);
                } else if (!((0 == touchCount - angle * direction3
                        && (touchAngle - downAngle) * direction3 > 0) || (getChildCount() == touchCount - angle * direction3 + downY
                        && (touchAngle - downAngle) * direction3 <= 0))) { // not at an edge: snap to the nearer item
                    // Past half an item space turns negative, which makes the handler go on to the
                    // next item rather than back: with anglePerItem 30 and a 20 degree drag, space
                    // 20 becomes -(30-20) = -10.
                    if (space >= Math.abs(this.anglePerItem / 2f)) {
                        // Adding 0.5 before the int cast rounds anglePerItem to the nearest
                        // degree.
                        space = (int) Math.abs(anglePerItem + 0.5f) - space;
                        space *= -1;
                    }
                }
                msg.obj = (int) (touchAngle - downAngle);
                msg.arg1 = space;
                scrollHandler.sendMessage(msg);
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Places every child at its slot angle plus distance degrees without changing touchCount;
     * distance is the live drag or animation angle.
     */
    private void layoutChildren(float distance) {
        int[] order = new int[getChildCount()];
        int count = (int) Math.abs(distance / anglePerItem); // scrolled count
        int direction = distance > 0 ? 1 : (distance == 0 ? 0 : -1);
        // Slot touchCount takes the first visible angle; earlier slots get negative i and so lie
        // before it.
        int scrbeg = touchCount;

        for (int i = 0; i < getChildCount(); i++) {
            if (direction3 * distance <= 0) {//由右向左和(由上向下来[归为反向])
                order[i] = childOrder[i];
            } else {//由左向右和(由下向上来[归为反向])
                order[i] = childOrder[i];
            }
        }

        final int cnum = getChildCount();
        // Angles are clamped so items far outside the window gather at these two limits; with
        // angle 0, anglePerItem 30, downX 15, downY 3 and direction3 1 they are 135 and -15.
        float maxangle = angle + downX + anglePerItem * (direction3 > 0 ? downY + 1 : downY);
        float minangle = angle + downX - (anglePerItem);
        // lay out each visible child on the ring, clamped to the angle range
        for (int i = 0 - scrbeg; i < downY + cnum; i++) {
            // i starts at -touchCount, so y walks 0 to childCount-1 and i is the slot's position
            // relative to the first visible one.
            int y = scrbeg + i;
            if (y >= getChildCount()) {
                break;
            }
            if (order[y] >= 0 && order[y] < getChildCount()) {
                int index;
                // With direction3 > 0 slots run toward larger angles from the first; otherwise the
                // order is mirrored and slot touchCount takes index downY-1.
                if (direction3 > 0) {
                    index = i + 0;
                } else {
                    index = downY - 1 - i + 0;
                }
                // The get just below reads back the value stored here at y.
                if (y < angleList.size()) {
                    angleList.set(y, angle + downX + anglePerItem * index);
                } else {
                    angleList.add(angle + downX + anglePerItem * index);
                }

                contentView = getChildAt(order[y]);
                // In the example above with touchCount 1, slots 0 to 4 get -15, 15, 45, 75 and 105
                // before distance is added.
                currentAngle = angleList.get(y) + distance;
                if (currentAngle > maxangle) {
                    currentAngle = maxangle;
                } else if (currentAngle < minangle) {
                    currentAngle = minangle;
                }

                double degInRad = Math.toRadians(currentAngle);
                int offsetX = contentView.getMeasuredWidth() / 2;
                int offsetY = contentView.getMeasuredHeight() / 2;
                int left = (int) (midRadius * Math.cos(degInRad) + centerX);
                // Screen y grows downward, so the sine is negated to put positive angles above
                // centerY; the child is centred on that point of the mid-radius circle.
                int top = (int) (-midRadius * Math.sin(degInRad) + centerY);
                contentView.layout(left - offsetX, top - offsetY, left + offsetX, top + offsetY);
                if (animation != null) {
                    // Integer division: position 3 from loadDimensions gives a 333 ms start
                    // offset.
                    animation.setStartOffset(1000 / position);
                    contentView.startAnimation(animation);
                }
            } else {
                break;
            }
        }
    }

    /**
     * Drives the release animation: each message moves the layout one degree and reposts itself
     * after 1 ms until space reaches 0, then stores the result in touchCount.
     */
    private Handler scrollHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                int distance = (Integer) msg.obj;
                int space = msg.arg1;
                // A drag began after this message was posted; dropping it ends the chain.
                if (ignoreScroll) {
                    ignoreScroll = false;
                    return;
                }
                if (Math.abs(distance) >= 1) {
                    // Positive space steps distance toward 0, back to the crossed item; negative
                    // space steps it away from 0, on to the next item.
                    int offset, scroll;
                    if (distance > 0) {// anticlockwise
                        offset = 1;
                        if (space < 0) {
                            offset = -1;
                        }
                        scroll = distance - offset;
                        layoutChildren(scroll);
                    } else {// clockwise
                        offset = 1;
                        if (space < 0) {
                            offset = -1;
                        }
                        scroll = distance + offset;
                        layoutChildren(scroll);
                    }
                    // space moves one unit toward 0 each step, so the chain posts one message per
                    // unit of the starting space.
                    space -= offset;
                    if (space != 0) {
                        Message msg1 = new Message();
                        msg1.obj = scroll;
                        msg1.arg1 = space;
                        msg1.what = 0;
                        scrollHandler.sendMessageDelayed(msg1, 1);
                    } else {
                        ignoreScroll = false;

                        int oldCount = touchCount;
                        // Adding one degree in the scroll's direction before truncating keeps an
                        // exact boundary from rounding down: scroll 30 with anglePerItem 30 counts
                        // 1 item, scroll 0 counts 0.
                        int angle = (int) ((scroll + (scroll < 0 ? -1 : 1)) / anglePerItem);
                        // touchCount is clamped to 0 through childCount - downY, the range of
                        // first visible slots.
                        if (touchCount - angle * direction3 < 0) {
                            touchCount = 0;
                        } else if (touchCount - angle * direction3 + downY > getChildCount()) {
                            touchCount = getChildCount() - downY;
                        } else {
                            touchCount = touchCount - angle * direction3;
                        }
                        if (oldCount != touchCount) {
                            // Redraws only when the old or new value is an end of that range,
                            // where the arrows drawn by drawBackground appear or disappear.
                            if ((0 == touchCount) || (getChildCount() - downY == touchCount)
                                    || 0 == oldCount || getChildCount() - downY == oldCount) {
                                invalidate();
                            }
                        }
                    }
                }
            }
        }

    };
    /**
     * Last whole-degree offset laid out by ACTION_MOVE.
     */
    private float lastOffset = 0;

    /**
     * Takes the gesture from the children only after a horizontal move beyond touchSlop inside the
     * ring, so taps still reach the items; the down point and angle recorded here also start
     * onTouchEvent's drag.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!isInRing(event)) {
            return false;
        }
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                downX3 = event.getX();
                downY3 = event.getY();
                downAngle = getTouchAngle(event);
                if (downAngle < -90f) {
                    downAngle += 360f;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(event.getX() - downX3) > touchSlop) {
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(event);
    }

}
