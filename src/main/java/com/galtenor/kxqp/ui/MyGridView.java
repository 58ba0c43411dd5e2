/*
 * Shows grid cells with separator lines drawn over them and holds a long-press flow for dragging a
 * cell to a new slot. onMeasure gives the grid an effectively unlimited height so that an outer
 * MainScrollView, found by resource name, does the scrolling. dispatchDraw draws the lines and,
 * with strokeHandler, steps their width up in delete mode and back down outside it. On touch,
 * dispatchTouchEvent records the pressed cell and schedules longPressRunnable. Once that shows a
 * floating image, onTouchEvent and moveDragImage move it, autoScrollRunnable scrolls near the
 * screen edges, updateDragPosition animates the shifted cells and stopDrag reports the move to
 * InitialData.
 */
package com.galtenor.kxqp.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.GridView;
import android.widget.ImageView;

import com.galtenor.kxqp.AppState;
import com.galtenor.kxqp.ui.guide.GuideListener;
import com.galtenor.kxqp.gs.util.DensityUtil;

public class MyGridView extends GridView {

    /**
     * Separator line colour. The constructor loads it from a color resource looked up by name,
     * setSpliteLineColor replaces it, and dispatchDraw copies it into linePaint on every draw.
     */
    int splitLineColor = 0;

    /* 分割线画笔 */
    private Paint linePaint;
    private Context context;
    /** 开启调试 **/
    private boolean debugLog = true;
    /** 震动 **/
    private android.os.Vibrator vibrator;
    /** 屏幕高度 **/
    private int screenHeight = 0;
    /** 屏幕宽度 **/
    private int screenWidth = 0;
    /** 纵向主滚动条 **/
    private MainScrollView scrollView;
    /** 第一次滚动到顶部. **/
    private boolean scrolledToStart = false;
    /** 每行的列数 **/
    private int columnCount;
    //线宽每次变化的步长
    private float strokeStep = 2f;
    /** 最大的线宽 **/
    private float maxStrokeWidth = 8f;
    /** 默认的线宽 **/
    private float baseStrokeWidth = 2;
    /** 绘制的线宽 **/
    private float strokeWidth = baseStrokeWidth;
    // 用于渐变改变 strokeWidth 消息通知: 0: 增加strokeWidth  1: 减少strokeWidth
    Handler strokeHandler = new Handler() {
        // Each message moves strokeWidth by one strokeStep and redraws. dispatchDraw then decides
        // whether to post the next message, so the width walks in steps 10 ms apart. With the
        // unscaled values 2, 2 and 8, growing goes 2, 4, 6, 8 in three messages, and shrinking
        // walks back 8, 6, 4, 2.
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                /** 增加线条的宽度 **/
                case 0:
                    strokeWidth += strokeStep;
                    linePaint.setStrokeWidth((float) strokeWidth);
                    invalidate();
                    break;
                /** 宽度减少到默认线宽 **/
                case 1:
                    strokeWidth -= strokeStep;
                    linePaint.setStrokeWidth(strokeWidth);
                    invalidate();
                    break;
            }
        };
    };
    /** 进入拖动事件的时间阈值. **/
    private long longPressTimeout = 1000;
    /** 是否可以拖拽. **/
    private boolean isDragging = false;
    /**
     * 记录是否删除操作
     */
    private boolean deleteMode;

    /**
     * Subtracted from the raw screen Y in showDragImage and moveDragImage when placing the
     * floating drag image.
     */
    private int statusBarHeight;

    /**
     * Set on ACTION_DOWN to the child under the finger and cleared by stopDrag. ACTION_MOVE is
     * swallowed while it is null, so moves after a finished drag do nothing until the next press.
     */
    private View dragItemView = null; // 正在被拖拽的view
    private Handler handler = new Handler();

    /**
     * True from ACTION_DOWN until the finger leaves the pressed cell or lifts; the first exit
     * cancels the pending long press.
     */
    private boolean touchActive = false;
    private WindowManager windowManager;

    /*****************************************************************************
     * 拖拽部分
     *****************************************************************************/
    /** touch 接触 X **/
    private int downX;
    /** touch 接触 Y **/
    private int downY;
    /** touch 移动 X **/
    private int moveX;
    /** touch 移动 Y **/
    private int moveY;
    /** 接触屏幕的 X. **/
    private int downRawX;
    /** 接触屏幕的 Y. **/
    private int downRawY;
    /** 拖拽开始时候的Y **/
    private int startRawY;
    /** 移动屏幕的X **/
    private int moveRawX;
    /** 移动屏幕的Y **/
    private int moveRawY;
    /** 按压项的位置. **/
    private int pressedPosition;
    /** 正在拖动的项目位置 **/
    private int dragPosition;
    /** 在拖动期间,项目会相应的改变. **/
    private int tempPosition;
    /** 拖动开始时的位置. **/
    private int firstVisiblePosition;
    /** 拖动图片. **/
    private ImageView dragImageView;
    /** 宽度和 拖拽View的高度. **/
    private int itemWidth;
    /**
     * Cell size taken on ACTION_DOWN. updateDragPosition divides each by itself, which gives 1 for
     * any nonzero size, so its animation offsets are in whole cells.
     */
    private int itemHeight;
    /** 拖拽项的位置副感应高度 (Y方向) **/
    private int dragOffsetY;
    /** 拖拽项的位置副感应长度 (X方向) **/
    private int dragOffsetX;
    /**drag layout params **/
    private WindowManager.LayoutParams dragParams;
    /** 拖拽Bitmap **/
    private Bitmap dragBitmap;
    /** 向下自动滚动的边界. **/
    private int downScrollBorder;
    /** 向上自动滚动的边界. **/
    private int upScrollBorder;
    /** 拖拽是否已结束. **/
    private boolean dragFinished = false;
    /**
     * 1 when the finger is below where the press started, -1 when level or above.
     * autoScrollRunnable scrolls only when the finger is past the border on that same side.
     */
    private int scrollDirection = 0;

    /** move切换时候是否正在动画 **/
    private boolean isAnimating = false;

    /**
     * Posted with the longPressTimeout delay on ACTION_DOWN and removed if the finger leaves the
     * cell or lifts first. When it runs, the pressed position becomes the start, current and
     * target slot of the drag; firstVisiblePosition here holds the drag's start slot, which
     * stopDrag later compares against.
     */
    private Runnable longPressRunnable = new Runnable() {

        @Override
        public void run() {
            isDragging = true;
            dragFinished = false;
            dragPosition = firstVisiblePosition = tempPosition = pressedPosition;
            vibrator.vibrate(50);
            if (dragItemView != null && dragBitmap != null) {
                dragItemView.setVisibility(View.VISIBLE);
                // The original cell stays in place, dimmed, while the floating bitmap follows the
                // finger.
                dragItemView.setAlpha(0.3f);
                showDragImage(dragBitmap, downRawX, downRawY);
            }
        }
    };

    /**
     * Posted once per move by moveDragImage, it reposts itself every 50 ms while the finger stays
     * past a border in the drag direction, so holding near an edge keeps scrolling. Example:
     * screenHeight 1920 gives borders 480 and 1440; a finger at raw Y 1500 moving down gives value
     * 50 on each run until it leaves the lower quarter or reverses.
     */
    private Runnable autoScrollRunnable = new Runnable() {
        @Override
        public void run() {
            int value = 0;

            log("moveRawY " + moveRawY + "  mUpScrollBorder " + upScrollBorder + "  mDownScrollBorder " + downScrollBorder
                + "  orientation  " + scrollDirection);

            if (moveRawY < upScrollBorder && scrollDirection == -1) {
                value = -50;
                // Removing before reposting keeps at most one pending copy, since moveDragImage
                // posts another on every move.
                handler.removeCallbacks(autoScrollRunnable);
                handler.postDelayed(autoScrollRunnable, 50);
            } else if (moveRawY > downScrollBorder && scrollDirection == 1) {
                value = 50;
                handler.removeCallbacks(autoScrollRunnable);
                handler.postDelayed(autoScrollRunnable, 50);
            } else {
                value = 0;
                // The finger is back in the middle band or moving the other way, so the loop ends
                // here.
                handler.removeCallbacks(autoScrollRunnable);
            }

            if (scrollView != null) {
                scrollView.scrollBy(moveRawX, value);
                // Scrolling moves cells under a finger that is not moving, so the target slot is
                // checked again unless a swap animation is still running.
                if (!isAnimating) {
                    updateDragPosition(moveX, moveY);
                }
            }
        }
    };
    private String animationTag;
    private Animation reverseAnimation;
    private GuideListener guideListener;

    public MyGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        // step, base and max are converted once here by DensityUtil.scale so they all share one
        // unit. strokeWidth takes the converted base on the first dispatchDraw outside delete
        // mode.
        strokeStep = DensityUtil.scale(context, strokeStep);
        baseStrokeWidth = DensityUtil.scale(context, baseStrokeWidth);
        maxStrokeWidth = DensityUtil.scale(context, maxStrokeWidth);
        linePaint = new Paint();
        linePaint.setStyle(Paint.Style.STROKE);
        vibrator = (android.os.Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // If the screen size lookup or parsing throws, the error is logged and both dimensions
        // stay 0, which puts both scroll borders at 0.
        try {
            statusBarHeight = DensityUtil.getStatusBarHeight(context);

            // 获取屏幕高度
            screenHeight = Integer.parseInt(DensityUtil.getScreenSize(context).split(",")[1]);
            // 获取屏幕宽度
            screenWidth = Integer.parseInt(DensityUtil.getScreenSize(context).split(",")[0]);
        } catch (Exception e) {
            log("e" + e);
        }

        // getIdentifier returns 0 when no color of that name exists, and getColor then throws
        // Resources.NotFoundException, so construction depends on this resource being present.
        int resId = context.getResources().getIdentifier("priv_main_color_bg", "color", context.getPackageName());
        splitLineColor = getContext().getResources().getColor(resId);
    }

    public MyGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyGridView(Context context) {
        this(context, null);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MeasureSpec keeps the mode in the top two bits, so Integer.MAX_VALUE >> 2 is the largest
        // size it can carry. With AT_MOST the grid measures tall enough for every row and leaves
        // scrolling to the outer view.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
        // Looked up after measuring, when the activity's views exist, and repeated on each measure
        // until found.
        findScrollView();

    }
    
    public void setSpliteLineColor(int color){
    	splitLineColor = color;
    }

    /**
     * Needs an Activity as context for the cast and a view with the id name main_scroller. When
     * the id is missing, scrollView stays null and auto-scroll and scroll locking are skipped.
     */
    private void findScrollView() {
        if(scrollView == null) {
            int id = context.getResources().getIdentifier("main_scroller", "id", context.getPackageName());
            if(id > 0) {
                scrollView = (MainScrollView) ((Activity) context).findViewById(id);
            }
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Each layout before the first onDraw resets the outer scroller to the top. onDraw does it
        // once more and sets the flag that stops both.
        if(scrollView != null && !scrolledToStart) {
            scrollView.scrollTo(0, 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        //首次绘制时滚动到顶部
        if(scrollView != null && !scrolledToStart) {
            scrolledToStart = true;
            scrollView.scrollTo(0, 0);
        }
        if(guideListener != null) {
            // Called on every draw, not just the first.
            guideListener.onGuide();
        }
        super.onDraw(canvas);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first, so the lines sit on top of the cells.
        super.dispatchDraw(canvas);

        int count = getChildCount();
        if (count<=0) {
            return;
        }
        View firstChild = getChildAt(0);
        if (firstChild==null) {
            return;
        }
        // Integer division: a 1080 px wide grid with 270 px cells gives 4 columns. A result of
        // zero returns before the modulo arithmetic below.
        columnCount = getWidth() / firstChild.getWidth();
        if (columnCount==0) {
            return;
        }
        linePaint.setColor(splitLineColor);

        //增加线条
        if (deleteMode) {
            if(strokeWidth<maxStrokeWidth && !strokeHandler.hasMessages(0)){
                strokeHandler.sendEmptyMessageDelayed(0,10);
            }
        } else {
            if(strokeWidth>baseStrokeWidth){
                strokeHandler.sendEmptyMessageDelayed(1,10);
            }else{
                // At or below the base, the width snaps to it, which also sets the first width
                // after construction.
                strokeWidth=baseStrokeWidth;
                linePaint.setStrokeWidth(strokeWidth);
            }
        }

        //绘制分割线
        for (int j = 0; j < count; j++) {
            View childAt = getChildAt(j);
            if (childAt==null) {
                continue;
            }
            if ((j+1) % columnCount == 0) {
                canvas.drawLine(childAt.getLeft(), childAt.getBottom(), childAt.getRight(), childAt.getBottom(), linePaint);
            } else if ((j + 1) > (count - (count % columnCount))) {
                canvas.drawLine(childAt.getRight(), childAt.getTop(), childAt.getRight(), childAt.getBottom(), linePaint);
            } else {
                canvas.drawLine(childAt.getRight(), childAt.getTop(), childAt.getRight(), childAt.getBottom(), linePaint);
                canvas.drawLine(childAt.getLeft(), childAt.getBottom(), childAt.getRight(), childAt.getBottom(), linePaint);
            }
        }
        // Draws vertical lines through the empty slots of an incomplete last row, one cell width
        // apart, starting at the last cell's right edge. Example: 10 cells in 4 columns leave 2
        // empty slots, giving lines at lastRight and lastRight + width.
        if (count % columnCount != 0) {
            for (int i = 0; i < (columnCount - (count % columnCount)); i++) {
                View lastChild = getChildAt(count-1);
                if (lastChild == null) {
                    return;
                }
                canvas.drawLine(lastChild.getRight()+(lastChild.getWidth()*(i)),
                        lastChild.getTop(),
                        lastChild.getRight()+(lastChild.getWidth()*(i)),
                        lastChild.getBottom(),
                        linePaint);
            }
        }
    }

    /**
     * Only stores the flag; the line width starts changing on the next dispatchDraw.
     */
    public void setDeleState(boolean deleteMode) {
        this.deleteMode = deleteMode;
    }

    /**
     * 复写GridView的dispatchTouchEvent
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While AppState.dragState is nonzero, every touch goes to plain GridView handling.
        if (AppState.dragState != 0) {
            return super.dispatchTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (scrollView != null) {
                    // Set for the length of the touch and cleared on ACTION_UP, but only when the
                    // outer scroller was found.
                    AppState.scrollLocked=true;
                }
                touchActive =true;


                downX = (int) ev.getX();
                downY = (int) ev.getY();

                downRawX  = (int) ev.getRawX();
                downRawY = startRawY = (int) ev.getRawY();

                // 这里的pressedPosition,要根据滚动而得
                pressedPosition = pointToPosition(downX, downY);
                log("create bitmap "+isDraggable(pressedPosition));
                if (pressedPosition != INVALID_POSITION && isDraggable(pressedPosition)) {
                    dragItemView = getChildAt(pressedPosition - getFirstVisiblePosition());
                    if (dragItemView ==null) {
                        // There is no child for that position, so the press is consumed without
                        // reaching GridView.
                        return true;
                    }
                    handler.removeCallbacks(longPressRunnable);
                    handler.postDelayed(longPressRunnable, longPressTimeout);
                    // 总宽度和高度获取
                    itemWidth = dragItemView.getRight() - dragItemView.getLeft();
                    itemHeight = dragItemView.getBottom() - dragItemView.getTop();
                    // 别忘记设置拖拽View的模拟位置
                    dragOffsetY = downY - dragItemView.getTop();
                    dragOffsetX = downX - dragItemView.getLeft();

                    if(scrollView!=null){
                        // 屏幕高度的3/4设置为向下滚动边界
                        downScrollBorder = (screenHeight * 3)/4;
                        // 屏幕高度的1/4设置为向上滚动边界
                        upScrollBorder = screenHeight / 4;
                    }

                    // 获取拖拽图片的bitmap
                    ViewGroup itemLayout = (ViewGroup) dragItemView;
                    // The snapshot comes from the cell's child with the id name root_relative. The
                    // cache is destroyed first so it is rebuilt from the current look, and the
                    // bitmap is taken before caching is turned off again.
                    int rootId = context.getResources().getIdentifier("root_relative","id",context.getPackageName());
                    if(rootId>0){
                        View relativeLayout = itemLayout.findViewById(rootId);
                        // 当销毁Cache的时候,会将其设置为null
                        relativeLayout.destroyDrawingCache();
                        // 开启Bitmap缓存
                        relativeLayout.setDrawingCacheEnabled(true);
                        // 构建一个新的Bitmap缓存
                        relativeLayout.buildDrawingCache();
                        dragBitmap = Bitmap.createBitmap(relativeLayout.getDrawingCache());
                        relativeLayout.setDrawingCacheEnabled(false);

                    }
                }
                // ACTION_DOWN is passed on to super.dispatchTouchEvent, so GridView's own
                // press handling receives it.
                return super.dispatchTouchEvent(ev);
            case MotionEvent.ACTION_MOVE:
                //手指离开又move的间隙 不能执行后面的push控制
                if(dragItemView == null){
                    return true;
                }
                int tmpX = (int) ev.getX();
                int tmpY = (int) ev.getY();
                // touchActive makes this cancel run once per press; after it, the long press can
                // no longer start.
                if (!isPointInView(dragItemView,tmpX,tmpY)
                        &&touchActive){
                    handler.removeCallbacks(longPressRunnable);
                    touchActive =false;
                }
                // MOVE and UP go straight to this class's onTouchEvent, which handles them itself
                // while dragging and otherwise passes them to GridView's onTouchEvent.
                return onTouchEvent(ev);
            case MotionEvent.ACTION_UP:
                if (scrollView != null) {
                    AppState.scrollLocked=false;
                }
                touchActive =false;
                // After lifting, no drag may start and edge scrolling stops.
                handler.removeCallbacks(longPressRunnable);
                handler.removeCallbacks(autoScrollRunnable);
                return onTouchEvent(ev);
            default:
                return super.dispatchTouchEvent(ev);
        }
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Drag handling applies only after longPressRunnable has set isDragging and a floating
        // image exists.
        if (isDragging&&dragImageView!=null) {

            switch (ev.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    // Setting dragState to -1 elsewhere aborts a drag, which ends at the next
                    // move.
                    if (AppState.dragState == -1) {
                        handler.removeCallbacks(longPressRunnable);
                        handler.removeCallbacks(autoScrollRunnable);
                        stopDrag();
                        return true;
                    }

                    if (dragItemView==null) {
                        return true;
                    }
                    moveX = (int) ev.getX();
                    moveY = (int) ev.getY();

                    moveRawX  = (int) ev.getRawX();
                    moveRawY = (int) ev.getRawY();

                    // Moves of 2 px or less from the press point are ignored as jitter. Direction
                    // comes from the raw Y compared with startRawY, the press point.
                    if (Math.abs(moveX - downX) > 2 || Math.abs(moveY - downY) > 2) {
                        if(moveRawY - startRawY > 0){
                            scrollDirection  = 1;
                        } else {
                            scrollDirection  = -1;
                        }

                        moveDragImage();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    log("ACTION_UP........"+dragItemView);
                    if (dragItemView==null) {
                        return true;
                    }
                    // Ends the drag and reports the move; clearing isDragging sends later events
                    // back to GridView.
                    stopDrag();
                    isDragging = false;
                    break;
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }

    /*****************************************************************************
     * 拖拽部分
     *****************************************************************************/

    /**
     * 显示拖拽的图片
     */
    private void showDragImage(Bitmap bitmap, int x, int y) {
        // The image is added as its own window. FLAG_NOT_TOUCHABLE and FLAG_NOT_FOCUSABLE keep
        // touches going to the grid, and LEFT|TOP gravity makes x and y offsets from the screen's
        // top-left corner.
        log("bitmap "+bitmap);
        dragParams = new WindowManager.LayoutParams();
        dragParams.format = PixelFormat.TRANSLUCENT;
        dragParams.gravity = Gravity.LEFT | Gravity.TOP;
        //适当调整display位置，解决手指与图标不一致问题
        dragParams.x = x - dragOffsetX;
        dragParams.y = y - dragOffsetY  - statusBarHeight;
        dragParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        dragParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        dragParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        dragImageView = new ImageView(getContext());
        dragImageView.setImageBitmap(bitmap);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.gravity = Gravity.CENTER;
        dragImageView.setLayoutParams(layoutParams);
        windowManager.addView(dragImageView, dragParams);
    }

    /**
     * 从界面上面移动拖动图片
     */
    private void removeDragImage() {
        log("removeDragImage  mDragImageView : "+dragImageView);
        // The guard lets stopDrag call this even when no image was shown.
        if (dragImageView != null) {
            windowManager.removeView(dragImageView);
            dragImageView = null;
        }
    }

    /**
     * 拖动Item
     */
    private void moveDragImage() {
        // 这个是相对于屏幕的坐标
        dragParams.x = moveRawX - dragOffsetX;
        dragParams.y = moveRawY - dragOffsetY - statusBarHeight;

        // 更新Bitmap的位置
        windowManager.updateViewLayout(dragImageView, dragParams);

        // The image uses the same placement formula as showDragImage. The target slot is checked
        // again only when no swap animation is running, so swaps happen one at a time, while edge
        // scrolling is started on every move.
        if (!isAnimating) {
            updateDragPosition(moveX, moveY);
        }
        handler.post(autoScrollRunnable);
    }

    /**
     * 更新拖拽位置
     */
    private void updateDragPosition(int x, int y) {
        // 手指当前所在的位置
        int newPostion = pointToPosition(x, y);
        // 如果当前位置等于拖动的位置或者不合法,则返回
        if (newPostion == dragPosition || newPostion == INVALID_POSITION || !isDraggable(newPostion)) {
            return;
        }
        // 获取到返回位置,用于动画效果,交换效果
        int oldPosition = dragPosition;
        /** 将临时位置设置为新值 **/
        tempPosition = newPostion;

        // 获取到新动画开始的View
        View moveView = getChildAt(tempPosition - getFirstVisiblePosition());
        // 获取到原本的View
        View dragView = getChildAt(oldPosition - getFirstVisiblePosition());
        //要移动的个数
        int effectCount = tempPosition - oldPosition;
        // Positive when dragging forward: each cell between the old and new slot shifts one slot
        // toward the vacated one. Negative mirrors this.
        log("effectCount:" + effectCount);
        if (effectCount == 0) {
            return;
        }

        // 动画效果
        float tempX = 1.0f * itemWidth / itemWidth, tempY = 1.0f * itemHeight / itemHeight;
        //被拖动项反向动画的目标坐标
        float toX = 1.0f, toY = 0f;
        // Each pass animates the cell at oldPosition + offset, with offsets as fractions of the
        // cell's own size. fromX and fromY hold that cell's end offset, while toX and toY build up
        // the dragged cell's end offset. Example: with 4 columns, dragging from slot 1 to slot 2
        // slides cell 2 one width left and the dragged cell one width right.
        for (int i = 1; i <= Math.abs(effectCount); i++) {
            //移动项的目标坐标
            float fromX, fromY;
            int offset;
            if (effectCount>0) {
                offset = i;
                // In the same row the cell slides one cell back. toX is set only while no row
                // change has set toY.
                if ((oldPosition + i) / columnCount == oldPosition / columnCount) {//同一行
                    fromX = 0 - tempX;
                    fromY = 0;
                    if (toY == 0) {
                        toX = tempX;
                    }
                } else if ((oldPosition + i) % columnCount == 0) {//换行
                    fromX = tempX * 2;
                    fromY = 0 - tempY;
                    toX = 0;
                    toY = tempY;
                } else {
                    fromX = 0 - tempX;
                    fromY = 0;
                    if (toY == 0) {
                        toX = tempX;
                    }
                }

                if (i == 2 && effectCount == i) {
                    toX = -1.0f;
                    toY = tempY;
                }
            } else {
                offset = -i;
                // The backward mirror: in the same row a cell slides right, and a cell at the end
                // of its row goes down one row and two widths left, sending the dragged cell up
                // one row.
                if ((oldPosition) / columnCount == (oldPosition + offset) / columnCount) {//同一行
                    fromX = tempX;
                    fromY = 0;
                    if (toY == 0) {
                        toX = 0 - tempX;
                    }
                } else if ((oldPosition + 1 + offset) % columnCount == 0) {//换行
                    fromX = 0-tempX * 2;
                    fromY = tempY;
                    toX = 0;
                    toY = 0 - tempY;
                } else {
                    fromX = tempX;
                    fromY = 0;
                    if (toY == 0) {
                        toX = 0 - tempX;
                    }
                }

                if (offset == -2 && effectCount == offset) {
                    toY =  0 - tempY;
                    toX = 1.0f;
                }
            }

            // tempView is the cell being shifted; oldView is the dragged cell at its current slot.
            ViewGroup tempView = (ViewGroup) getChildAt(oldPosition + offset - getFirstVisiblePosition());
            final ViewGroup oldView = (ViewGroup) getChildAt(oldPosition - getFirstVisiblePosition());

            Animation translateAnimation = createTranslateAnimation(fromX, fromY);

            tempView.startAnimation(translateAnimation);


            // Only the animation of the cell at the target slot is tagged. Its listener compares
            // against the tag with toString() to start the dragged cell's move and to commit the
            // new slot when it ends.
            if(oldPosition + offset == tempPosition){
                animationTag = tempView.getAnimation().toString();
                reverseAnimation = createTranslateAnimation(toX, toY);
            }


            //使用临时变量传值给内部类
            final View finalMoveView = moveView;
            final View finalDragView = dragView;

            translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    //设置全局动画标志
                    isAnimating = true;
                    if(animation.toString().equalsIgnoreCase(animationTag)){
                        if(reverseAnimation!=null){
                            reverseAnimation.setAnimationListener(this);
                            oldView.startAnimation(reverseAnimation);
                        }
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    //清除动画
                    tempView.clearAnimation();
                    if(animation.toString().equalsIgnoreCase(animationTag)){
                        oldView.clearAnimation();
                        log("tempPosition  "+tempPosition+"  mDragPosition  "+oldPosition);
                        // 交换动画是:拖拽到插入的位置的是  位置开始
                        dragPosition = tempPosition;

                        isAnimating = false;

                        finalDragView.setVisibility(View.VISIBLE);
                        finalDragView.setAlpha(1.0f);

                        // Unless stopDrag has already run, the cell now at the target slot is
                        // dimmed as the drop placeholder.
                        if(!dragFinished){
                            finalMoveView.setAlpha(0.3f);
                        }

                        //清除所有item的动画
                        for(int j = 0; j<getChildCount(); j++){
                            View itemView = getChildAt(j);
                            if(itemView == null){
                                continue;
                            }
                            itemView.clearAnimation();
                        }
                    }

                }
            });
        }
    }

    /**
     * Arguments are end offsets in multiples of the view's own width and height, starting from 0.
     * Each animation lasts 300 ms and holds its end position.
     */
    public Animation createTranslateAnimation(float fromX, float fromY) {
        TranslateAnimation translateAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, fromX,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, fromY
        );
        translateAnimation.setFillAfter(true);
        translateAnimation.setDuration(300);
        return translateAnimation;
    }
    

    /**
     * 终止拖动
     */
    private void stopDrag() {
        // The cell at the last target slot is restored to full opacity, and dragFinished stops a
        // pending animation end from dimming it again.
        View dragView = getChildAt(tempPosition - getFirstVisiblePosition());
        if (dragView != null) {
            dragView.setVisibility(View.VISIBLE);
            dragView.setAlpha(1.0f);

            dragFinished = true;
        }
        removeDragImage();

        log("tempPosition " + tempPosition + " mDragPosition " + dragPosition + "  mFirstPosition " + firstVisiblePosition);
        //拖动有效时才更新数据
        if (tempPosition != firstVisiblePosition && tempPosition != -1 && isDraggable(tempPosition)) {
            // Reported only when the slot differs from the start slot and is valid and draggable.
            final int from = firstVisiblePosition;
            final int to = tempPosition;

            InitialData.getInstance(context).moveItem(from, to,0);
        }
        // Clearing this makes later MOVE events return early until the next press.
        dragItemView = null;
    }

    /**
     * 判断点击位置是否在指定控件内
     */
    private boolean  isPointInView(View view, int x, int y) {
        // Uses the child's bounds in grid coordinates with inclusive edges, so x and y must be
        // view-local, as from ev.getX() and ev.getY().
        int left = view.getLeft();
        int top = view.getTop();
        boolean flag = x >= left
                && x <= left+view.getWidth()
                &&y >= top
                &&y  <= top+view.getHeight();
        return flag;
    }

    /**
     *
     * @description 日志打印
     */
    private void log(String msg){
        if (debugLog) {
            Log.d("MyGridView", " MSG:  " + msg);
        }
    }

    public void setGuideListener(GuideListener guideListener) {
        // The listener is invoked from onDraw on every draw.
        this.guideListener = guideListener;
    }

    /**
     * 判断当前的view是否可以拖拽
     */
    private boolean isDraggable(int position) {
        return false;
    }
}
