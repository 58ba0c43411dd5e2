/*
 * Lays out the child views along an arc of a ring and lets the user drag them around it, showing
 * at most mode (five) of them at a time out of a longer list. refresh builds the slot angles and
 * the child order, and moveItems places every child at its slot angle plus the current drag
 * offset, held within the ends of the arc. The touch handlers turn the finger's angle into an
 * offset during a drag. On release they work out how far to snap and hand that to scrollHandler,
 * which steps the offset one degree per message and finally shifts touchCount, the index of the
 * first shown child. drawBackground reads touchCount to choose which arrows to paint.
 */
package com.galtenor.kxqp.swipe;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import com.galtenor.kxqp.swipe.util.ResourceHelper;

public class RecommSwipe extends SwipeLayout {
    /**初始四个按钮的排列次序*/
    int[] childOrder = null;
    /**
     * Angular width of one slot, 2 * downX, set in refresh; drag offsets are turned into slot
     * counts by dividing by it.
     */
    private float angleStep;
    /**
     * Finger angle at the last move or release; minus downAngle (the angle at the press) it gives
     * the drag offset in degrees used by moveItems and scrollHandler.
     */
    private float currentAngle;
    private float downAngle;
    private float downX2;
    private float downY2;
    int iconSize;
    /**
     * Scratch angle of the child being placed in the current pass of moveItems.
     */
    private float itemAngle = 0.0f;
    /**
     * Set by ACTION_MOVE so that a finger leaving the ring mid-drag still triggers a snap; cleared
     * once that snap is sent.
     */
    private boolean dragging2 = false;
    /**
     * Set on every ACTION_MOVE; scrollHandler then drops one pending step without reposting, so a
     * running snap stops as soon as the user drags again.
     */
    private boolean ignoreNextScroll = false;
    /**
     * First-swipe direction: 0 until known, then 5 for a rightward first drag or 3 otherwise; read
     * from and saved to the swipe_order preference.
     */
    private int swipeOrder2 = 0;
    /**
     * -1 when swipeType is 5, otherwise 1; it flips the sign of every touchCount update.
     */
    private int direction2 = 1;
    /**
     * Last whole-degree offset applied, so moves that don't change it skip relayout.
     */
    private float lastOffset = 0.0f;
    private int iconMargin;
    private Bitmap recommBitmap;
    private Bitmap arrowDown;
    private Bitmap arrowLeft;
    private int arrowSpace;
    private Bitmap arrowRight;
    // 逐步滚动，每次移动一步，剩余步数为0时更新起始位置
    private Handler scrollHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message message) {
            int x;
            if (message.what == 0) {
                // obj carries the current offset and arg1 the steps left; a positive arg1 walks
                // the offset toward zero (back to the slot it left), a negative one walks it away
                // from zero (on to the next slot).
                int distance = (Integer) message.obj;
                int duration = message.arg1;
                int d;
                if (ignoreNextScroll) {
                    ignoreNextScroll = false;
                    return;
                }
                if (Math.abs(distance) >= 1) {

                    if (distance > 0) {
                        if (duration < 0) {
                            d = -1;
                        } else {
                            d = 1;
                        }
                        // Each message moves the offset one degree; e.g. offset 25 with 5 steps
                        // lays out at 24, 23, 22, 21 and 20, then stops.
                        x = distance - d;

                        moveItems(distance - d);
                    } else {
                        if (duration < 0) {
                            d = -1;
                        } else {
                            d = 1;
                        }
                        x = distance + d;

                        moveItems(distance + d);
                    }

                    // Counts the remaining steps one toward zero, whatever the sign of arg1.
                    d = duration - d;
                    if (d == 0) {
                        ignoreNextScroll = false;
                        int previous = touchCount;
                        // Converts the final offset into whole slots after adding one degree to
                        // its size and truncating: with angleStep 18, an offset of 36 gives 37 /
                        // 18 = 2 slots and 17 gives 18 / 18 = 1.
                        int x2 = (((int) (((x + (x < 0 ? -1 : 1)) / angleStep))));
                        // touchCount moves against the offset times direction2 and is held in 0 ..
                        // childCount - downL, so the shown window never runs past either end of
                        // the list.
                        if (((touchCount - (direction2 * x2)) < 0)) {
                            touchCount = 0;
                        } else if (((touchCount - (direction2 * (x2))) + downL) > getChildCount()) {
                            touchCount = getChildCount() - downL;
                        } else {
                            touchCount -= (x2) * direction2;
                        }
                        // Redraws only when touchCount reaches or leaves an end, since the arrows
                        // in drawBackground depend on that.
                        if (previous != touchCount) {
                            if (touchCount == 0 || touchCount == getChildCount() - downL || previous == 0
                                    || previous == getChildCount() - downL)
                                invalidate();
                        }
                    } else {
                        android.os.Message msg = new android.os.Message();
                        msg.obj = x;
                        msg.arg1 = d;
                        msg.what = 0;
                        // The next step follows after a 1 ms delay, so the snap plays as a short
                        // animation.
                        scrollHandler.sendMessageDelayed(msg, 1);
                    }
                }
            }
        };
    };


    public RecommSwipe(Context context) {
        this(context, null);
    }

    public RecommSwipe(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecommSwipe(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    void loadDimensions(Context context) {
        position = 4;
        super.loadDimensions(context);
        mode = 5;// 排列项数目
        if (recommBitmap == null) {
            iconMargin = ResourceHelper.dimToPx(getContext(), "icon_useapp_x");
            iconSize = ResourceHelper.dimToPx(getContext(), "icon_useapp");
            recommBitmap = ResourceHelper.getBitmap(getContext(), "icon_recomm");
            recommBitmap = ResourceHelper.scalBitmap(getContext(), recommBitmap, iconSize, iconSize);
        }

        if (arrowLeft == null) {
            arrowSpace = ResourceHelper.dimToPx(getContext(), "arrows_space");
            arrowLeft = ResourceHelper.getBitmap(getContext(), "ic_arrows_left");
            arrowDown = ResourceHelper.rotateBitmap(getContext(), arrowLeft, -90);
            arrowRight = ResourceHelper.rotateBitmap(getContext(), arrowLeft, -180);
        }

    }

    @Override
    public void refresh() {

        // 获取有多少项
        int count = getChildCount();
        // 排列个数(限制可排列的个数)
        downL = Math.min(mode, count);
        SharedPreferences prefs = this.prefs;
        // Re-reads the saved first-swipe direction so a direction chosen earlier is kept.
        swipeOrder2 = prefs.getInt("swipe_order", 0);
        /**初始四个按钮的排列次序*/
        childOrder = new int[count];
        /**滑动手势方向*/
        direction2 = swipeType == 5 ? -1 : 1;
        // With 7 children and downL 5 the loop below yields childOrder [6, 5, 1, 2, 3, 4, 0]: the
        // last child takes 0, the four before it 1 to 4, and the first two 6 and 5.
        if (swiping && swipeOrder == 3) {

            /**初始四个按钮的排列次序,逆时针*/
            childOrder[count - 1] = 0;
            for (int i = count - 2; i >= 0; i--) {
                //第N个号码应放在的排列位置
                int order = count - i;
                if (order <= downL) {
                    //排列次序不大于排列个数,正序排列
                    childOrder[i] = downL - (order - 1);
                } else {
                    //大于排列个数从零开始
                    childOrder[i] = order - 1;
                }
            }
        } else {
            // Otherwise child i simply takes position i.
            for (int i = 0; i < count; i++) {
                childOrder[i] = i;
            }
        }
        /**半个滑动步长*/
        downX = (sweepAngle / downL) / 2f;

        /**滑动步长*/
        angleStep = downX * 2f;
        /**可滑动的角度集合*/
        angleList.clear();
        // Seeds downL + 2 slot angles, one extra before the first slot and one after the last:
        // with angle 90, sweepAngle 90 and downL 5 (downX 9, angleStep 18) they run 81, 99, 117 up
        // to 189.
        for (int i = 0; i <= (downL + 1); i++) {
            angleList.add(i, angle + downX + angleStep * (i - 1));
        }

        //位移初始化为0,为了还原位置
        moveItems(0);
    }

    /**
     * Child startId goes to slot startId - touchCount (mirrored to downL - 1 - slot when
     * direction2 is negative), at angle + downX + angleStep * slot plus distance. With the numbers
     * above, touchCount 2 and no drag, child 2 lands at 99 and child 6 at 171, while child 0 would
     * be at 63 but is held at minMoveAngle 81.
     */
    private void moveItems(float distance) {

        //四个childAt依次在轮次排列中的次序
        int[] ids = new int[getChildCount()];
        float angleNums = Math.abs(distance / angleStep);
        /**为了确定childat stack变化的关键因子，心点和所有条目相反方向*/
        int v = distance > 0 ? 1 : (distance == 0 ? 0 : -1);
        /**起始位置确定，每次起始都需偏移一个角度，使四个条目始终在一个确定的环形内*/
        int starCount = touchCount;
        /*
          * 内部条目层次变化
          */
        for (int id = 0; id < getChildCount(); id++) {
            if (direction2 * distance <= 0) {// 旋转方向和次序变化角度限制
                // stack次序不变
                ids[id] = childOrder[id];
            } else {
                // stack次序不变
                ids[id] = childOrder[id];
            }
        }
        int childCount = getChildCount();
        /**第一个条目的角度默认为angle + downX ；自定义方向时条目需要从最后一个条目开始排列；*/
        float maxMoveAngle = direction2 < 0 ? angle + downX + 1 * angleStep * downL
                : angle + downX + angleStep * (downL + 1);
        // The limits are one slot before the first (angle - downX) and one slot past the last,
        // which is downL + 1 steps after the first in the normal direction and downL steps when
        // reversed; children outside the window stack up at these ends.
        float minMoveAngle = angle + downX + angleStep * (-1);

        // starter begins at -touchCount so that startId begins at 0; the break ends the loop once
        // startId reaches the child count, placing each child once in index order.
        for (int starter = 0 - starCount; starter < downL + childCount; starter++) {
            int startId = (starter + touchCount);
            if (startId >= getChildCount() || ids[startId] < 0 || ids[startId] >= getChildCount()) {
                break;
            }
            //条目的初始排列次序
            int ret = starter + 0;
            if (direction2 < 0) {
                //自定义旋转方向时，初始次序从尾巴开始编号
                ret = (downL - 1 - starter) + 0;
            }

            /**起始点即第一个条目的角度始终保持为儿最大或最小值*/
            if (startId < getChildCount() && ids[startId] >= 0 && ids[startId] < getChildCount()) {
                // 初始化当前childAt的处于整个排列的第几项（默认从青到值正向递增）
                if (startId < angleList.size()) {
                    // angleList is keyed by child index; since startId grows by one each pass, add
                    // appends exactly at startId when the list is shorter than the child count.
                    angleList.set(startId, angle + downX + angleStep * (ret));
                } else {
                    angleList.add(angle + downX + angleStep * (ret));
                }
            }
            contentView = getChildAt(ids[startId]);
            // 第一个条目始终托管手势移动设置角度，这个角度会呈次序差循环递增递减改变
            itemAngle = angleList.get(startId);
            itemAngle += distance;
            if (itemAngle > maxMoveAngle) {   //第一个条目到了左极限
                //角度设置为最大角并维持住
                itemAngle = maxMoveAngle;
            } else if (itemAngle < minMoveAngle) { //第一个对象到了右极限
                //角度设置为最小角并维持住
                itemAngle = minMoveAngle;
            }
            double rad = Math.toRadians(itemAngle);
            int halfMeasureWidth = contentView.getMeasuredWidth() / 2;
            int halfMeasureHeight = contentView.getMeasuredHeight() / 2;
            // Polar to screen coordinates on the ring's mid radius; y subtracts the sine because
            // screen y grows downward, so larger angles turn counterclockwise.
            int l = (int) (centerX + midRadius * Math.cos(rad));
            int t = (int) (centerY + (-midRadius) * Math.sin(rad));
            //四个条目的旋转
            contentView.layout(l - halfMeasureWidth, t - halfMeasureHeight, l + halfMeasureWidth, t + halfMeasureHeight);
            // 动画
            if (animation != null) {
                // Start delay is 1000 / position milliseconds, e.g. 250 when position is 4.
                animation.setStartOffset(1000 / position);
                contentView.startAnimation(animation);
            }
        }
    }

    /**
     * Paints the ring band and the icon, then arrows: a side arrow while touchCount + mode is
     * below the child count, and a down arrow near the bottom while touchCount is above 0.
     */
    @Override
    public boolean drawBackground(Canvas canvas, Paint paint) {
        /*center*/
        paint.setStrokeWidth(outerRadius - innerRadius);
        paint.setStyle(Paint.Style.STROKE);
        // A stroke as wide as outerRadius - innerRadius centred on midRadius fills exactly the
        // band between the two radii.
        canvas.drawCircle(centerX, centerY, midRadius, paint);
        // The icon sits at the top of the ring's outer edge, inset by iconMargin from the left
        // when swipeType is 3 and from the right otherwise.
        canvas.drawBitmap(recommBitmap, swipeType == 3 ? iconMargin
                        : getWidth() - recommBitmap.getWidth() - iconMargin,
                centerY - outerRadius, null);

        if(swipeType == 3){
            if(touchCount + mode<getChildCount()){
                canvas.drawBitmap(arrowLeft, swipeType == 3 ? arrowSpace
                                : getWidth() - arrowLeft.getWidth() - arrowSpace,
                        centerY - midRadius - arrowLeft.getHeight() / 2, null);
            }
        }else{
            if(touchCount + mode < getChildCount()){
                canvas.drawBitmap(arrowRight, swipeType == 3 ? arrowSpace
                                : getWidth() - arrowRight.getWidth() - arrowSpace,
                        centerY - midRadius - arrowRight.getHeight() / 2, null);
            }
        }
        if(touchCount > 0){
            // The down arrow is centred on the ring's right end when swipeType is 3 and on its
            // left end otherwise.
            canvas.drawBitmap(arrowDown, swipeType == 3 ? centerX
                            + midRadius - arrowDown.getWidth() / 2
                            : centerX - midRadius - arrowDown.getWidth() / 2,
                    getHeight() - arrowSpace - arrowDown.getHeight(), null);
        }
        return true;
    }

    // 指定事件的触发区域
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Touches outside the ring are left to the children.
        if (!isInRing(event)) {
            return false;
        }

        int action = event.getAction() & MotionEvent.ACTION_MASK;

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                downX2 = event.getX();
                downY2 = event.getY();
                downAngle = getTouchAngle(event);
                // Readings below -90 are moved up a full turn so that the press and later angles
                // share one range with its cut at -90.
                if (downAngle < -90) {
                    downAngle += 360;
                }
                break;
            }
            case MotionEvent.ACTION_MOVE:
                // A horizontal move beyond touchSlop takes the gesture from the children so
                // onTouchEvent gets the drag; smaller moves still reach them.
                if (Math.abs(event.getX() - downX2) > touchSlop) {
                    return true;
                }
        }

        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isInRing(event)) {
            // Finger left the ring mid-drag: snap as on release but without the half-slot
            // rounding, so the offset settles back to the last whole slot unless an end is
            // crossed.
            if (dragging2) {
                dragging2 = false;
                ignoreNextScroll = false;
                android.os.Message msg = new android.os.Message();
                msg.what = 0;
                // b is the part of the offset beyond whole slots and a the whole slots dragged,
                // both truncated toward zero.
                int b = (int) Math.abs(((currentAngle - downAngle) % angleStep));
                int a = (int) ((currentAngle - downAngle) / angleStep);
                // If touchCount would drop below 0, the surplus slots are added to b so the snap
                // rolls the offset back to the first allowed window.
                if ((touchCount - (a * direction2)) < 0) {
                    b += (int) Math.abs((a * direction2) - touchCount) * angleStep;
                } else if ((touchCount - (a * direction2) + downL) > getChildCount()) {

                    // Already on the last window: roll the whole offset back.
                    if (touchCount == getChildCount() - downL) {
                        //与左边靠近时
                        b = (int) Math.abs(currentAngle - downAngle);
                    } else {
                        b += (int) ((touchCount - (a * direction2) + downL - getChildCount()))
                                * angleStep;
                    }
                }
                msg.obj = (int) (currentAngle - downAngle);
                msg.arg1 = b;
                scrollHandler.sendMessage(msg);
            }

            // Touches in the inner circle are still consumed.
            if (isInCircle(event))
                return true;
            return false;
        }

        // While swiping is disabled (delete mode or a running animation), the event is consumed
        // without moving anything.
        if (SwipeConfig.isSwipeDisabled(getContext()))
            return true;

        int action = event.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                downX2 = event.getX();
                downY2 = event.getY();
                downAngle = getTouchAngle(event);
                if (downAngle < -90) {
                    downAngle += 360;
                }
                return true;
            }

            case MotionEvent.ACTION_MOVE: {
                // 移动
                dragging2 = true;
                currentAngle = getTouchAngle(event);
                //慌点判断
                if (currentAngle < -90) {
                    currentAngle += 360;
                }

                // Marks the drag as live so scrollHandler abandons any snap still running.
                ignoreNextScroll = true;
                SharedPreferences prefs = this.prefs;
                int order = prefs.getInt("swipe_order", 0);
                // The stored direction is taken from the preference only while the field is still
                // 0.
                if (swipeOrder2 == 0) {
                    swipeOrder2 = order;
                }
                if (swipeOrder2 == 0) {
                    //分离水平方向滑动，方向判定正负值
                    moveCount = (int) (event.getX() - downX2);
                    // A rightward first drag records 5, anything else 3.
                    swipeOrder2 = moveCount > 0 ? 5 : 3;
                    //该话首次滑动方向改变
                    if (swipeOrder2 != swipeOrder) {
                        int count = getChildCount();
                        if (swiping && swipeOrder2 == 3 && downL < count) {
                            //更新排列次序， 从左至右
                            for (int i = 0; i < count; i++) {
                                if (i < count - downL) {
                                    //index :0， 1， 2， 3
                                    //childat : 7，6，5，4
                                    childOrder[i] = count - 1 - i;
                                } else {
                                    //index :4， 5， 6， 7
                                    //childat : 0，1，2，3
                                    childOrder[i] = i - (count - downL);
                                }
                            }
                        } else {
                            //次序恢复
                            for (int i = 0; i < count; i++) {
                                childOrder[i] = i;
                            }
                        }
                    }
                    //存储设置, 首次滑动方向
                    saveSwipeOrder("swipe_order", swipeOrder2);
                    // Logs one of four fixed lines, chosen by swipeType and the first-swipe
                    // direction.
                    if (swipeType == 3) {
                        if (swipeOrder2 == 5) {
                            Log.e("Tongjisdk", "460||null||frist_slide||1||1||2||null||null||null||");
                        } else {
                            Log.e("Tongjisdk", "460||null||frist_slide||1||1||1||null||null||null||");
                        }
                    } else {
                        if (swipeOrder2 == 5) {
                            Log.e("Tongjisdk", "460||null||frist_slide||1||2||1||null||null||null||");
                        } else {
                            Log.e("Tongjisdk", "460||null||frist_slide||1||2||2||null||null||null||");
                        }
                    }
                }

                // Truncated to whole degrees so that lastOffset can tell when the layout needs to
                // change.
                int recentMoveCount = (int) (currentAngle - downAngle);

                // 当前的偏移量不等于上一次的偏移量时才做处理
                if (lastOffset != recentMoveCount) {
                    lastOffset = recentMoveCount;
                    // 条目跟随手势移动
                    moveItems(recentMoveCount);
                    // 重绘
                    invalidate();
                }

                return super.onTouchEvent(event);
            }

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                int b;
                ignoreNextScroll = false;
                dragging2 = false;
                currentAngle = getTouchAngle(event);
                if (currentAngle < -90) {
                    currentAngle += 360;
                }
                android.os.Message msg = new android.os.Message();
                msg.what = 0;
                // Same split as for a drag that leaves the ring: b is the leftover beyond whole
                // slots, a the whole slots.
                b = (int) Math.abs(((currentAngle - downAngle) % angleStep));
                int a = (int) ((currentAngle - downAngle) / angleStep);
                if ((touchCount - (a * direction2)) < 0) {
                    b += (int) Math.abs((a * direction2) - touchCount) * angleStep;
                } else if ((touchCount - (a * direction2) + downL) > getChildCount()) {
                    if (touchCount == getChildCount() - downL) {
                        //与左边靠近时
                        b = (int) Math.abs(currentAngle - downAngle);
                    } else {
                        b += (int) ((touchCount - (a * direction2) + downL - getChildCount()))
                                * angleStep;
                    }
                } else {
                    //condition : touch
                    boolean direction = ((currentAngle - downAngle) * direction2
                            > 0);
                    // condition holds when the drag ends exactly at an end while heading toward
                    // it; rounding on would then pass that end, so it is skipped.
                    boolean condition = ((touchCount - (a * direction2) == 0 && direction)
                            || (touchCount - (a * direction2) + downL == getChildCount()
                            && !direction));
                    if (!condition) {
                        //not touch border
                        if (b >= Math.abs(angleStep / 2)) {
                            // With angleStep 18 and a 30-degree drag, a is 1 and b is 12; 12 >= 9,
                            // so b becomes -(18 - 12) = -6 and scrollHandler pushes the offset
                            // from 30 out to 36, ending two whole slots on (37 / 18 = 2).
                            b = -1 * ((int) Math.abs(angleStep + 0.5f) - b);
                        }
                    }
                }

                msg.obj = (int) (currentAngle - downAngle);
                msg.arg1 = b;
                scrollHandler.sendMessage(msg);
                break;
            }

        }

        return super.onTouchEvent(event);
    }


}
