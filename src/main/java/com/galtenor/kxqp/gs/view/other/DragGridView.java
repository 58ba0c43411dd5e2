/*
 * A GridView that, in position-edit mode, lets the user long-press an item and drag a floating
 * bitmap copy of it around the screen, animating the cells between the dragged slot and the
 * hovered slot into their new places. onTouchEvent records the down point and schedules
 * longPressRunnable; when it fires one second later it starts the drag, dims the item and adds an
 * ImageView window through WindowManager. Each later move repositions that window, calls
 * shiftItems and posts autoScrollRunnable, which asks a ScrollRequestListener to scroll the
 * enclosing container. When a swap animation ends, ExchangeListener receives the two positions and
 * the adapter is refreshed; ACTION_UP drops the item and removes the floating window.
 * initSystemServices must run before a drag starts, because the vibrator and window manager it
 * sets are used without null checks.
 */
package com.galtenor.kxqp.gs.view.other;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.lang.reflect.Field;

/**
 * <p>排序完成后的回调接口可以参考{@link ExchangeListener}</p>
 * <p> 排序过程中如果父容器ScrollView需要同步滚动的的回调接口可以参考: {@link ScrollRequestListener}</p>
 */

public class DragGridView extends GridView {
    /**
     * Custom drag handling in onTouchEvent applies only while this is true; otherwise touches go
     * to GridView unchanged.
     */
    private boolean inPosEditMode = false;
    private boolean dragging = false;
    private boolean dropped = false;
    /**
     * True from ACTION_DOWN until the finger first leaves the pressed item, which is when the
     * pending long press gets cancelled.
     */
    private boolean touchPending = false;
    /**
     * Set when any shift animation starts and cleared only when the target cell's animation ends;
     * while it is set, moves and auto-scrolls start no new shift.
     */
    private boolean animationRunning = false;

    private int downPosition;
    /**
     * The down* and move* values are in grid-local coordinates for hit testing; the raw* values
     * are screen coordinates used to place the floating window.
     */
    private int downX, downY, rawDownX, rawDownY;
    private int moveX, moveY, rawMoveX, rawMoveY;
    /**
     * Adapter position the dragged item occupies now; it becomes targetPosition after each
     * completed swap, so the next shift is measured from the new slot.
     */
    private int dragPosition;
    private int targetPosition;
    /**
     * Distance from the item's top-left corner to the finger, so the floating copy keeps the same
     * grip point under the finger.
     */
    private int itemOffsetX, itemOffsetY;
    private WindowManager windowManager;
    private View dragView;
    private Bitmap dragBitmap;

    private ImageView dragImageView;
    private WindowManager.LayoutParams dragLayoutParams;
    private Vibrator vibrator;
    private int itemWidth, itemHeight;

    /**
     * Animation for the dragged item's own cell; it is started at the moment the target cell's
     * animation starts.
     */
    private Animation swapAnimation;
    /**
     * toString of the target cell's animation, used by the shared listener to tell that animation
     * apart from the others.
     */
    private String lastAnimationTag;
    /**
     * Bound to the main looper, so the long-press and auto-scroll runnables run on the UI thread
     * where view and window calls are allowed.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * 1 when the finger is below its down point, -1 otherwise; autoScrollRunnable scrolls only in
     * this direction.
     */
    private int scrollDirection;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The visible display frame is meaningful only once attached, so the status bar height is
        // cached here ahead of the first drag.
        getStatusHeight();
    }

    public DragGridView(Context context) {
        this(context, null);
    }

    public DragGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        resetDragState();
    }

    public void initSystemServices(Context context) {
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    private int statusBarHeight;

    /**
     * Returns the cached height, first from the top of the window's visible display frame and, if
     * that is 0, from the platform's internal status_bar_height dimen read by reflection; on
     * failure it stays 0 and is retried on the next call. It converts raw screen Y into window
     * layout Y.
     */
    private int getStatusHeight() {
        if (statusBarHeight == 0) {
            Rect rect = new Rect();
            getWindowVisibleDisplayFrame(rect);
            statusBarHeight = rect.top;
            if (statusBarHeight == 0) {
                try {
                    Class<?> c = Class.forName("com.android.internal.R$dimen");
                    Object o = c.newInstance();
                    Field field = c.getField("status_bar_height");
                    int x = Integer.parseInt(field.get(o).toString());
                    statusBarHeight = getContext().getResources().getDimensionPixelSize(x);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return statusBarHeight;
    }

    /**
     * Clears only the flags; dragView, the floating window and the stored positions are left
     * untouched.
     */
    private void resetDragState() {
        inPosEditMode = false;
        dragging = false;
        dropped = false;
        touchPending = false;
        animationRunning = false;
    }

    public void setInPosEditMode(boolean isEditMode) {
        this.inPosEditMode = isEditMode;
        if (!isEditMode) {
            resetDragState();
        }
    }

    /**
     * The window is not focusable and not touchable, so touches keep reaching the grid while the
     * copy follows the finger. Example: raw down (300, 800), offset (40, 30), status bar 60 gives
     * a window at (260, 710).
     */
    private void showDragImage(Bitmap bitmap, int x, int y) {
        dragLayoutParams = new WindowManager.LayoutParams();
        dragLayoutParams.format = PixelFormat.TRANSLUCENT;
        dragLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        dragLayoutParams.x = x - itemOffsetX;
        dragLayoutParams.y = y - itemOffsetY - getStatusHeight();
        dragLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        dragLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dragLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;

        dragImageView = new ImageView(getContext());
        dragImageView.setImageBitmap(bitmap);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.gravity = Gravity.CENTER;
        dragImageView.setLayoutParams(layoutParams);
        windowManager.addView(dragImageView, dragLayoutParams);
    }

    /**
     * Top and bottom of the floating copy, in window layout coordinates (screen Y minus the status
     * bar height).
     */
    private int getDragImageTop() {
        return dragLayoutParams.y;
    }

    private int getDragImageBottom() {
        return dragLayoutParams.y + dragImageView.getHeight();
    }

    /**
     * True when the first attached child's on-screen rectangle starts below bounds.top and is not
     * clipped, which stops upward auto-scroll.
     */
    protected boolean isFirstChildScrolledIn(Rect bounds) {
        View first = getChildAt(0);
        Rect firstRect = new Rect();
        first.getGlobalVisibleRect(firstRect);
        if (firstRect.top > bounds.top && firstRect.height() == first.getHeight()) {
            return true;
        }
        return false;
    }

    /**
     * True when the last attached child's visible bottom lies exactly on bounds.bottom and the
     * child is not clipped, which stops downward auto-scroll.
     */
    protected boolean isLastChildScrolledIn(Rect bounds) {
        View last = getChildAt(getChildCount() - 1);
        Rect lastRect = new Rect();
        last.getGlobalVisibleRect(lastRect);
        if (lastRect.bottom == bounds.bottom && lastRect.height() == last.getHeight()) {
            return true;
        }
        return false;
    }

    /**
     * Requests a 50 px scroll and reposts itself every 50 ms while the floating copy straddles the
     * grid's top edge with the finger moving up, or its bottom edge with the finger moving down,
     * and the end child is not yet fully in view; in any other case it stops reposting.
     * removeCallbacks before postDelayed keeps only one pending run.
     */
    private Runnable autoScrollRunnable = new Runnable() {
        @Override
        public void run() {
            Rect gridRect = new Rect();
            DragGridView.this.getGlobalVisibleRect(gridRect);
            //放下的图层
            int dragImgTop = getDragImageTop();
            //放下图层底部
            int dragImgBottom = getDragImageBottom();
            int autoScroll = 0;
            if (dragImgBottom >= gridRect.top && dragImgTop <= gridRect.bottom) {
                if (!isFirstChildScrolledIn(gridRect) && scrollDirection == -1
                        && dragImgTop <= gridRect.top && dragImgBottom >= gridRect.top) {
                    autoScroll = -50;
                    handler.removeCallbacks(DragGridView.this.autoScrollRunnable);
                    handler.postDelayed(DragGridView.this.autoScrollRunnable, 50);
                } else if (!isLastChildScrolledIn(gridRect) && scrollDirection == 1
                        && dragImgBottom >= gridRect.bottom
                        && dragImgTop <= gridRect.bottom) {
                    autoScroll = 50;
                    handler.removeCallbacks(DragGridView.this.autoScrollRunnable);
                    handler.postDelayed(DragGridView.this.autoScrollRunnable, 50);
                } else {
                    handler.removeCallbacks(DragGridView.this.autoScrollRunnable);
                }
            } else {
                handler.removeCallbacks(DragGridView.this.autoScrollRunnable);
            }
            // The listener is called even when autoScroll is 0; re-shifting with the last move
            // point matters because scrolling changes which cell lies under the finger, and it
            // happens only when a listener is set.
            if (scrollListener != null) {
                scrollListener.onScrollRequested(0, autoScroll);
                if (!animationRunning) {
                    shiftItems(moveX, moveY);
                }
            }
        }
    };

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 让高度足够大，使所有item都能展开显示
        int expandSpace = View.MeasureSpec.makeMeasureSpec(0x1fffffff, View.MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpace);
    }

    /**
     * In edit mode every event is consumed (true), so normal item clicks and GridView scrolling do
     * not happen.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!inPosEditMode) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    // Stops an enclosing scroll container from stealing the gesture once the
                    // finger moves.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                touchPending = true;
                downX = (int) ev.getX();
                downY = (int) ev.getY();
                rawDownX = (int) ev.getRawX();
                rawDownY = (int) ev.getRawY();
                downPosition = pointToPosition(downX, downY);
                // Touches on empty space or on positions the subclass refuses are consumed but
                // schedule no long press.
                if (downPosition == INVALID_POSITION
                        || !canDragPosition(downPosition)) {
                    return true;
                }
                // getChildAt takes an index among attached children, so the adapter position is
                // offset by the first visible position.
                dragView = getChildAt(downPosition - getFirstVisiblePosition());
                if (dragView == null) {
                    return true;
                }
                //长按时执行
                handler.removeCallbacks(longPressRunnable);
                // A drag begins only after the finger rests on the item for 1000 ms.
                handler.postDelayed(longPressRunnable, 1000);
                itemWidth = dragView.getRight() - dragView.getLeft();
                itemHeight = dragView.getBottom() - dragView.getTop();
                itemOffsetY = downY - dragView.getTop();
                itemOffsetX = downX - dragView.getLeft();
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragView == null) {
                    return true;
                }
                moveX = (int) ev.getX();
                moveY = (int) ev.getY();
                rawMoveX = (int) ev.getRawX();
                rawMoveY = (int) ev.getRawY();
                // Leaving the pressed item before the delay ends cancels the long press; once
                // dragging, this check no longer matters.
                if (!isPointInView(dragView, moveX, moveY) && touchPending) {
                    handler.removeCallbacks(longPressRunnable);
                    touchPending = false;
                }
                if (!dragging || dragImageView == null) {
                    return true;
                }
                if (dragView == null) {
                    return true;
                }
                // Moves of 2 px or less from the down point are ignored as jitter. Example: raw
                // down Y 800, raw move Y 820 gives scrollDirection 1.
                if (Math.abs(moveX - downX) > 2 || Math.abs(moveY - downY) > 2) {
                    /**
                     * 手指向上移动时，rawMoveY - rawDownY <0
                     * 向下移动时，相反
                     */
                    scrollDirection = rawMoveY - rawDownY > 0 ? 1 : -1;
                    updateDragImagePosition();
                }
                break;
            case MotionEvent.ACTION_UP:
                // Both runnables are cancelled first so neither a late long press nor a queued
                // auto-scroll runs after the finger lifts.
                handler.removeCallbacks(longPressRunnable);
                handler.removeCallbacks(DragGridView.this.autoScrollRunnable);
                if (dragView == null) {
                    return true;
                }
                if (dragging && dragImageView != null) {
                    // targetPosition may differ from dragPosition if a swap animation has not
                    // finished yet; subclasses receive both.
                    onItemDropped(dragPosition, targetPosition);
                    dragging = false;
                }
                break;
        }
        return true;
    }

    /**
     * Starts the drag: both positions begin at the pressed position, the original cell stays in
     * place at 30% opacity and the floating copy is drawn from it at the raw down point.
     */
    Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            dragging = true;
            dropped = false;
            dragPosition = downPosition;
            targetPosition = dragPosition;
            vibrator.vibrate(50);
            if (dragView != null) {
                dragView.setVisibility(View.VISIBLE);
                dragView.setAlpha(0.3f);
                dragBitmap = createItemBitmap(downPosition);
                showDragImage(dragBitmap, rawDownX, rawDownY);
            }
        }
    };

    /**
     * 创建View的Bitmap图，拖动时会展示
     *
     * @param position item position
     * @return Bitmap { @link Bitmap}
     */
    protected Bitmap createItemBitmap(int position) {
        // The item must be attached, or getChildAt returns null; the bitmap is ARGB_8888 and
        // exactly the child's size.
        View itemView = getChildAt(position - getFirstVisiblePosition());
        Bitmap resultBitmap = Bitmap.createBitmap(itemView.getWidth(),
                itemView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resultBitmap);
        itemView.draw(canvas);
        return resultBitmap;
    }

    /**
     * Compares grid-local coordinates with the child's bounds in the grid; edges count as inside.
     */
    private boolean isPointInView(View view, int x, int y) {
        int left = view.getLeft();
        int top = view.getTop();
        return x >= left && x <= left + view.getWidth() && y >= top
                && y <= top + view.getHeight();
    }

    /**
     * 更新被拖动的view的x,y坐标
     */
    private void updateDragImagePosition() {
        // Same placement formula as showDragImage, using the current raw point.
        dragLayoutParams.x = rawMoveX - itemOffsetX;
        dragLayoutParams.y = rawMoveY - itemOffsetY - getStatusHeight();
        windowManager.updateViewLayout(dragImageView, dragLayoutParams);
        if (!animationRunning) {
            shiftItems(moveX, moveY);
        }
        handler.post(autoScrollRunnable);
    }

    /**
     * Finds the cell under (x, y); if it is another draggable position, each cell from the dragged
     * slot to that cell is animated one slot toward the dragged slot and the dragged cell toward
     * the target. The data change is deferred to the target animation's end.
     */
    private void shiftItems(int x, int y) {
        int numColumns = getNumColumns();
        int targetPosition = pointToPosition(x, y);
        if (targetPosition == dragPosition
                || targetPosition == INVALID_POSITION
                || !canDragPosition(targetPosition)) {
            return;
        }
        final int sourcePosition = dragPosition;
        this.targetPosition = targetPosition;
        final View targetView = getChildAt(targetPosition - getFirstVisiblePosition());
        final View originView = getChildAt(sourcePosition - getFirstVisiblePosition());
        //移动方向及移动的格数
        int moveCount = Math.abs(targetPosition - sourcePosition);
        if (moveCount == 0) {
            return;
        }
        final boolean forward = (targetPosition - sourcePosition > 0);
        PointF targetPoint;
        // Both deltas equal 1 for any non-zero item size; with RELATIVE_TO_SELF that means one
        // cell width or height.
        float deltaX = (float) itemWidth / itemWidth;
        float deltaY = (float) itemHeight / itemHeight;
        //源view移到目标位置的动画
        PointF dragImgTagAnimPoint = new PointF(0, 0);
        // itemId walks from the cell next to the source up to the target, one step per iteration
        // in the drag direction.
        for (int i = 1; i <= moveCount; i++) {
            int step = forward ? i : -i;
            int itemId = sourcePosition + step;
            final View itemView = getChildAt(itemId - getFirstVisiblePosition());

            // Cells in the source's row slide one cell sideways; the dragged cell gets a sideways
            // move only if no vertical move was chosen already.
            if ((itemId / numColumns) == (sourcePosition / numColumns)) {
                /* item in the same row as the source */
                targetPoint = new PointF(forward ? -deltaX : deltaX, 0);
                if (dragImgTagAnimPoint.y == 0) {
                    dragImgTagAnimPoint.set(forward ? deltaX : -deltaX, 0);
                }
            } else {
                /* item in another row */
                if (forward && itemId % numColumns == 0 || !forward && (itemId + 1) % numColumns == 0) {
                    targetPoint = new PointF(forward ? (numColumns - 1) * deltaX : (1 - numColumns) * deltaX, forward ? -deltaY : deltaY);

                    dragImgTagAnimPoint.set(0, forward ? deltaY : -deltaY);
                } else {
                    targetPoint = new PointF(forward ? -deltaX : deltaX, 0);
                    if (dragImgTagAnimPoint.y == 0) {
                        dragImgTagAnimPoint.set(forward ? deltaX : -deltaX, 0);
                    }
                }
            }
            // Because step is negative when moving backward, this case arises only forward.
            // Example: 4 columns, source 1, target 4 moves the dragged cell one left and one row
            // down.
            if (step == numColumns - 1 && targetPosition - sourcePosition == step) {
                dragImgTagAnimPoint.set(forward ? -1 : 1, forward ? deltaY : -deltaY);
            }
            final Animation animation = createShiftAnimation(targetPoint.x, targetPoint.y);
            itemView.startAnimation(animation);
            if (itemId == targetPosition) {
                // Object.toString identifies this animation instance, so the listener can later
                // recognise the target cell's animation.
                lastAnimationTag = itemView.getAnimation().toString();
                swapAnimation = createShiftAnimation(dragImgTagAnimPoint.x, dragImgTagAnimPoint.y);
            }
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // Every starting animation sets the flag; when the target's starts, the
                    // dragged cell's animation is launched with this same listener.
                    animationRunning = true;
                    Log.i("nbox_start", "isAnimationRunning:" + animationRunning);
                    String startTag = animation.toString();
                    if ((startTag.equalsIgnoreCase(lastAnimationTag))
                            && swapAnimation != null) {
                        swapAnimation.setAnimationListener(this);
                        originView.startAnimation(swapAnimation);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Each cell drops its own animation, but only the target cell's end does the
                    // bookkeeping below; the others return.
                    itemView.clearAnimation();
                    String endTag = animation.toString();
                    if (!endTag.equalsIgnoreCase(lastAnimationTag)) {
                        return;
                    }
                    originView.clearAnimation();
                    if (exchangeListener != null) {
                        // The view never reorders adapter data itself; what is shown after
                        // notifyDataSetChanged comes from what the listener changes.
                        exchangeListener.onItemExchanged(sourcePosition, DragGridView.this.targetPosition);
                    }
                    dragPosition = DragGridView.this.targetPosition;
                    animationRunning = false;
                    Log.i("nbox_end", "isAnimationRunning:" + animationRunning);
                    originView.setVisibility(View.VISIBLE);
                    originView.setAlpha(1f);
                    // The target cell is dimmed because it now shows the dragged item; after a
                    // drop it stays fully opaque.
                    if (dropped == false) {
                        targetView.setAlpha(0.3f);
                    }
                    for (int i = 0; i < getChildCount(); i++) {
                        View itemView = getChildAt(i);
                        if (itemView != null) {
                            itemView.clearAnimation();
                        }
                    }
                    // The adapter must be a BaseAdapter, as the cast requires.
                    BaseAdapter adapter = (BaseAdapter) getAdapter();
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * 创建拖动时的屏幕动画
     *
     * @param toXDelta x方向移动的距离（相对自身宽度的比例）
     * @param toYDelta y方向移动的距离（相对自身高度的比例）
     */
    public Animation createShiftAnimation(float toXDelta, float toYDelta) {
        // RELATIVE_TO_SELF makes the deltas multiples of the view's own size; with fill-after off,
        // the view returns to its laid-out place after 300 ms and the adapter refresh makes the
        // move permanent.
        Animation anim = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF,
                toXDelta, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF,
                toYDelta
        );
        anim.setFillAfter(false);
        anim.setDuration(300);
        return anim;
    }

    /**
     * 是否可以拖动，子类实现
     *
     * @param position 第position个item
     * @return { @link true} 拖动; { @link false} 不拖动
     */
    protected boolean canDragPosition(int position) {
        // Checked for both the pressed cell and every hovered target, so a refused position can
        // neither be dragged nor swapped into.
        return true;
    }

    /**
     * item被放下时调用
     */
    protected void onItemDropped(int dragPosition, int targetPosition) {
        // Restores the target cell's opacity and sets dropped so a pending swap end does not dim
        // it again; the caller clears dragging afterwards.
        View itemView = getChildAt(targetPosition - getFirstVisiblePosition());
        if (itemView != null) {
            itemView.setVisibility(View.VISIBLE);
            itemView.setAlpha(1f);
            dropped = true;
        }
        recycleDragImage();
        dragView = null;
        BaseAdapter adapter = (BaseAdapter) getAdapter();
        adapter.notifyDataSetChanged();
    }

    /**
     * 回收拖动时图片空间占用
     */
    private void recycleDragImage() {
        if (dragImageView != null) {
            // The bitmap is recycled only after its window is removed, and only when a window
            // exists.
            windowManager.removeView(dragImageView);
            dragImageView = null;
            if(dragBitmap != null && !dragBitmap.isRecycled()){
                dragBitmap.recycle();
                dragBitmap = null;
            }
        }
    }

    /**
     * 调用父容器scrollView的滚动方法
     */
    public interface ScrollRequestListener {
        /**
         * 请求父容器滚动
         */
        public void onScrollRequested(int x, int y);
    }

    /**
     * Receives (0, -50), (0, 50) or (0, 0) each time autoScrollRunnable runs; when null, no scroll
     * is requested and no re-shift follows.
     */
    ScrollRequestListener scrollListener;

    public void setRequestScrollListener(ScrollRequestListener listener) {
        this.scrollListener = listener;
    }

    /**
     * 交换数据接口
     */
    public interface ExchangeListener {

        /**
         * item被交换时
         */
        public void onItemExchanged(int positionA, int positionB);
    }

    /**
     * Called once per completed swap with the original and new positions of the dragged item.
     */
    private ExchangeListener exchangeListener;

    public void setExchangeDataListener(ExchangeListener listener) {
        this.exchangeListener = listener;
    }
}
