/*
 * A RecyclerView of app cells that the user reorders by dragging. startDrag, called from outside
 * on a cell, snapshots it into a floating ImageView added through WindowManager, and from then on
 * onTouchEvent consumes every event: each move repositions the snapshot, queues a reorder 100 ms
 * later and may queue an outer scroll near the screen edges. A reorder moves the item in the
 * adapter at once, animates the shifted cells and rebinds the list when the last animation ends.
 * Up or cancel ends the drag, writes the dragged app at its final position and tells the
 * CellListener and the adapter's package report.
 */
package com.galtenor.kxqp.gs.ui.component.launcher;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galtenor.kxqp.gs.ui.component.common.AssetJsonReader;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;

/**
 * 可拖动排序的应用列表
 */
public class CellLayout extends RecyclerView {

    private static final String TAG = "CellLayout";

    //外部滚动的距离
    private int topThreshold;
    //启动器手机屏幕底部纵坐标
    private int bottomBound;
    //每个应用的高度
    private int cellHeight;
    //cellHeight 的一半
    private int halfCellHeight;

    /**
     * Layout of the floating snapshot in window coordinates; created in createDragImage and moved
     * by updateDragPosition.
     */
    private WindowManager.LayoutParams dragParams;
    /**
     * Fetched with the vibrator in initServices at each drag start, not in the constructor.
     */
    private WindowManager windowManager;
    /**
     * The snapshot view and its bitmap exist only during a drag; removeDragImage detaches the view
     * and recycles the bitmap.
     */
    private ImageView dragImage;
    private Bitmap dragBitmap;
    //状态栏高度
    private int statusHeight;

    //手指移动位置
    private int touchX, touchY;
    //手指原始位置
    private int rawX, rawY;
    //正在被拖动的应用的位置
    private int dragPosition;
    //正在被拖动的应用的信息
    private GaltenorAppInfo dragInfo;

    //是否正在拖动
    private boolean dragging = false;
    //判断是否处在重排序动画中。有的地方需要等重排序动画结束。
    private boolean animating = false;

    private Vibrator vibrator;
    /**
     * Reused by checkAutoScroll to receive the list's visible area in screen coordinates.
     */
    private Rect visibleRect = new Rect();
    /**
     * Main-thread handler that runs the delayed reorder, auto-scroll and add-button refresh.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Half the dragged cell's width and height, subtracted from the finger position so the finger
     * stays at the snapshot's centre.
     */
    private int[] touchOffset = new int[2];

    /**
     * True from queuing an auto-scroll until it runs or the drag ends; while set, no further
     * scroll or reorder is queued.
     */
    private boolean scrollPending = false;
    private ScrollRunnable scrollRunnable = new ScrollRunnable();

    /**
     * Typed copy of the adapter kept by setAdapter; every drag step calls its list operations.
     */
    private CellLayoutAdapter adapter;
    private LauncherListener launcherListener;
    /**
     * Package-visible; told the final position and app once a drag ends.
     */
    CellListener cellListener;

    public CellLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Each item gets a 16 dp top gap; 95 dp is the offset passed to the outer scroll, and 74
        // dp is the cell height used by the edge checks.
        int spacing = AssetJsonReader.dpToPx(context, 16f);
        SpacesItemDecoration itemDecoration = new SpacesItemDecoration(spacing);
        addItemDecoration(itemDecoration);
        topThreshold = AssetJsonReader.dpToPx(context, 95f);
        cellHeight = AssetJsonReader.dpToPx(context, 74f);
        halfCellHeight = cellHeight / 2;
        // Without an item animator, only this class's own translate animations move cells during a
        // reorder.
        setItemAnimator(null);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // An adapter of any other type makes this cast throw ClassCastException.
        this.adapter = (CellLayoutAdapter) adapter;
        super.setAdapter(adapter);
    }

    /**
     * Runs at each drag start; the bottom bound comes from the listener and stays 0 without one,
     * which keeps checkAutoScroll from ever scrolling.
     */
    private void initServices(Context context) {
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        statusHeight = getStatusHeight();
        if (launcherListener != null) {
            bottomBound = launcherListener.getScreenBottom();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        RecycledViewPool viewPool = getRecycledViewPool();
        // View type 0 may keep as many recycled views as there are children currently laid out.
        viewPool.setMaxRecycledViews(0, getChildCount());
    }

    public void setLauncherListener(LauncherListener launcherListener) {
        this.launcherListener = launcherListener;
    }

    private void refreshAdapter() {
        adapter.setAddButtonVisible(true);
    }

    public void refreshAdapterDelayed() {
        // Called by endDrag before finishDrag, but it runs 100 ms later, after finishDrag's data
        // refresh.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                adapter.setAddButtonVisible(true);
            }
        }, 100L);
    }

    public void setCellListener(CellListener cellListener) {
        this.cellListener = cellListener;
    }

    public void startDrag(Context context, View dragView, int position) {
        GaltenorAppInfo info = adapter.getAppInfo(position);
        // Special and placeholder entries cannot be dragged; for them the call does nothing and
        // dragging stays false.
        if (!adapter.isSpecialType(info) && !adapter.isPlaceholderType(info)) {
            initServices(context);
            dragging = true;
            dragInfo = info;
            adapter.replaceApp(position, info);
            // Example: a 200 by 150 px cell gives offsets of 100 and 75.
            touchOffset[0] = dragView.getWidth() / 2;
            touchOffset[1] = dragView.getHeight() / 2;
            dragPosition = position;
            // A 50 ms vibration marks the start of the drag.
            vibrator.vibrate(50);
            //创建拖动ImageView
            createDragImage(context, dragView);
            //刷新Adapter;
            refreshAdapter();
        }
    }

    private void endDrag() {
        refreshAdapterDelayed();
        finishDrag();
        //结束拖动
        dragging = false;
        scrollPending = false;
        animating = false;
        // Queued reorder and scroll callbacks are dropped so nothing runs against the list after
        // the drop.
        handler.removeCallbacks(reorderRunnable);
        handler.removeCallbacks(scrollRunnable);
    }

    private void updateDragPosition() {
        //窗口坐标
        int x = rawX - touchOffset[0];
        // Raw screen position minus the centre offset and the status bar. Example: raw (500, 900),
        // offset (100, 75), status bar 60 gives x 400, y 765.
        int y = rawY - touchOffset[1] - statusHeight;
        //优化减少系统调用
        if (x != dragParams.x || y != dragParams.y) {
            dragParams.x = x;
            dragParams.y = y;
            windowManager.updateViewLayout(dragImage, dragParams);
        }
        // At most one reorder is queued at a time: animating stays true until reorderItems finds
        // no move or the reorder animation ends, and none is queued while a scroll is pending.
        if (!animating && !scrollPending) {
            animating = true;
            handler.postDelayed(reorderRunnable, 100);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Outside a drag the list scrolls and clicks as usual; during a drag every event is
        // consumed here.
        if (!dragging) {
            return super.onTouchEvent(e);
        }
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                // Local coordinates feed the reorder hit test; raw screen coordinates move the
                // snapshot and drive the edge checks.
                touchX = (int) e.getX();
                touchY = (int) e.getY();
                rawX = (int) e.getRawX();
                rawY = (int) e.getRawY();
                updateDragPosition();
                onDragMove(rawX, rawY);
                break;
            case MotionEvent.ACTION_CANCEL:
            // Cancel and up end the drag the same way.
            case MotionEvent.ACTION_UP:
                endDrag();
                break;
        }
        return true;
    }

    private Runnable reorderRunnable = new Runnable() {
        @Override
        public void run() {
            reorderItems(touchX, touchY);
        }
    };

    //判断是否需要自动滑动，dx dy 坐标系为屏幕坐标系
    private boolean checkAutoScroll(int dx, int dy) {
        // getGlobalVisibleRect returns false when no part of the list is on screen; nothing is
        // queued then, nor when a scroll is already pending or no bottom bound is known.
        boolean invisible = getGlobalVisibleRect(visibleRect);
        if (!invisible || scrollPending || bottomBound <= 0) {
            return false;
        }
        int direction = -1;
        // Up when the finger is within one cell height of the screen top and the list's visible
        // top is that high too; down when the finger is within half a cell of the bottom bound and
        // the list reaches it. Example: cell 222 px and bound 2000 px trigger down at y 1889 or
        // more.
        if (dy <= cellHeight && visibleRect.top <= cellHeight) {
            //向上移动
            direction = ScrollRunnable.DIRECTION_UP;
        } else if (dy >= bottomBound - halfCellHeight && visibleRect.bottom >= bottomBound) {
            //向下移动
            direction = ScrollRunnable.DIRECTION_DOWN;
        }
        if (direction == -1) {
            return false;
        }
        // The scroll runs 500 ms later; until then scrollPending blocks further scrolls and
        // reorders.
        scrollPending = true;
        scrollRunnable.direction = direction;
        handler.postDelayed(scrollRunnable, 500L);
        return true;
    }

    //dx dy 坐标系为屏幕坐标系
    private void onDragMove(int dx, int dy) {
        //处理自动移动
        checkAutoScroll(dx, dy);
    }

    //根据手指位置重排序列表
    private void reorderItems(int dx, int dy) {
        // Drops any other queued copy of this reorder.
        handler.removeCallbacks(reorderRunnable);
        int firstPosition = getFirstVisiblePosition();
        // Example: first visible position 4 and the finger over child 5 give target 9.
        int targetPosition = findTargetPosition(dx, dy, firstPosition);
        //位置为-1，不交换
        if (targetPosition == dragPosition || targetPosition == -1) {
            animating = false;
            return;
        }
        //更新数据列表
        int startIndex = dragPosition;
        dragPosition = targetPosition;
        Log.d(TAG, "reorderItems from : " + startIndex + "" + dragPosition);
        // The data moves at once, but the cells are only rebound when the last animation ends.
        adapter.moveItem(startIndex, dragPosition);
        //position转换为child索引
        int fromPosition = startIndex - firstPosition;
        int toPosition = dragPosition - firstPosition;
        if (toPosition > fromPosition) {
            //当前从左向右
            animateForward(fromPosition, toPosition);
        } else {
            //当前从右向左
            animateBackward(fromPosition, toPosition);
        }
    }

    void animateForward(int fromPosition, int toPosition) {
        // Each cell after the source slides into its left neighbour's place; only the final cell's
        // animation gets the listener, so rebinding waits for it.
        for (int i = fromPosition + 1; i <= toPosition; i++) {
            View prevView = getChildAt(i - 1);
            View currentView = getChildAt(i);
            int l1 = prevView.getLeft();
            int t1 = prevView.getTop();
            int l2 = currentView.getLeft();
            int t2 = currentView.getTop();
            Animation animation = createTranslateAnimation(l1 - l2, t1 - t2);
            if (i == toPosition) {
                //动画结束后刷新列表
                Animation.AnimationListener animationListener = createReorderListener(fromPosition, toPosition);
                animation.setAnimationListener(animationListener);
            }
            currentView.startAnimation(animation);
        }
    }

    void animateBackward(int fromPosition, int toPosition) {
        // Mirror of animateForward: each cell before the source slides to the place of the cell
        // after it, and the listener receives the range in ascending order.
        for (int i = fromPosition - 1; i >= toPosition; i--) {
            View prevView = getChildAt(i + 1);
            View currentView = getChildAt(i);
            int l1 = currentView.getLeft();
            int t1 = currentView.getTop();
            int l2 = prevView.getLeft();
            int t2 = prevView.getTop();
            Animation animation = createTranslateAnimation(l2 - l1, t2 - t1);
            if (i == toPosition) {
                //动画结束后刷新列表
                Animation.AnimationListener animationListener = createReorderListener(toPosition, fromPosition);
                animation.setAnimationListener(animationListener);
            }
            currentView.startAnimation(animation);
        }
    }

    private void finishDrag() {
        removeDragImage();
        // The dragged app is written back at its final position by removing the entry there and
        // inserting the saved info.
        adapter.removeAt(dragPosition);
        adapter.insertApp(dragPosition, dragInfo);
        adapter.notifyDataSetChanged();
        if (cellListener != null) {
            cellListener.afterDrag(dragPosition, dragInfo);
        }
        adapter.reportInstalledPackages();
    }

    private void removeDragImage() {
        // With no snapshot shown there is nothing to remove, so a repeated call does nothing.
        if (dragImage == null) {
            return;
        }
        windowManager.removeView(dragImage);
        dragImage = null;
        if (dragBitmap != null) {
            // The bitmap is recycled only after its view has left the window.
            dragBitmap.recycle();
            dragBitmap = null;
        }
    }

    private int getFirstVisiblePosition() {
        LayoutManager manager = getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            return ((GridLayoutManager) manager).findFirstVisibleItemPosition();
        } else if (manager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) manager).findFirstVisibleItemPosition();
        }
        // Other layout managers are treated as starting at position 0.
        return 0;
    }

    //dx dy 为相对坐标点
    private int findTargetPosition(int dx, int dy, int first) {
        // Coordinates are relative to this list; a point over no child gives -1.
        View child = findChildViewUnder(dx, dy);
        int childIndex = child == null ? -1 : indexOfChild(child);
        if (childIndex == -1) {
            return childIndex;
        }
        int pos = childIndex + first;
        int targetPosition = -1;
        // Moving forward, the trailing add-button slot (when shown) and placeholder entries are
        // not valid targets; moving back, special entries are not. Landing on the dragged position
        // itself returns that position, which reorderItems treats as no move.
        if (pos >= dragPosition) {
            if (!adapter.isAddButtonShown() || pos != adapter.getItemCount() - 1) {
                if (!adapter.isPlaceholderType(adapter.getAppInfo(pos))) {
                    targetPosition = pos;
                }
            }
        } else {
            if (!adapter.isSpecialType(adapter.getAppInfo(pos))) {
                targetPosition = pos;
            }
        }
        return targetPosition;
    }

    private Animation createTranslateAnimation(int fromX, int fromY) {
        // Moves from the view's place by the given offset over 200 ms and snaps back at the end
        // because fillAfter is false; the data refresh then shows the new order.
        TranslateAnimation animation = new TranslateAnimation(0, fromX, 0, fromY);
        animation.setFillAfter(false);
        animation.setDuration(200);
        return animation;
    }

    private Animation.AnimationListener createReorderListener(int fromPosition, int toPosition) {
        return new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Clearing animating here lets the next move queue a reorder.
                animating = false;
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        };
    }

    private Bitmap createDragBitmap(View dragView, float factor) {
        //移除背景
        Drawable background = dragView.getBackground();
        // The background is taken off for the snapshot and put back afterwards, so the bitmap
        // shows only the content.
        if (background != null) {
            dragView.setBackground(null);
        }
        // Example: factor 1.1 turns a 200 by 150 px cell into a 220 by 165 px bitmap.
        Bitmap bitmap = Bitmap.createBitmap((int) (dragView.getWidth() * factor), (int) (dragView.getHeight() * factor), Bitmap.Config.ARGB_8888);
        Canvas cas = new Canvas(bitmap);
        cas.save();
        cas.scale(factor, factor);
        dragView.draw(cas);
        cas.restore();
        if (background != null) {
            dragView.setBackground(background);
        }
        return bitmap;
    }

    private int getStatusHeight() {
        Resources resources = getResources();
        // Reads the platform's status bar height resource; 0 when it is missing.
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (id > 0) {
            return resources.getDimensionPixelSize(id);
        }
        return 0;
    }

    private void createDragImage(Context context, View dragView) {
        dragBitmap = createDragBitmap(dragView, 1.1f);
        //获取在窗口中的位置 用作dragbitmap "纵坐标"
        int[] location = new int[2];
        // The snapshot starts over the cell's window position, with the same status bar offset
        // that updateDragPosition applies.
        dragView.getLocationInWindow(location);
        //设置相关参数
        dragParams = new WindowManager.LayoutParams();
        dragParams.format = PixelFormat.TRANSLUCENT;
        dragParams.gravity = Gravity.TOP | Gravity.LEFT;
        dragParams.x = location[0];
        dragParams.y = location[1] - statusHeight;
        dragParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        dragParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Not focusable and not touchable, so touches pass through the snapshot and keep reaching
        // this list.
        dragParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        dragImage = new ImageView(context);
        dragImage.setImageBitmap(dragBitmap);
        windowManager.addView(dragImage, dragParams);
    }

    private int getDragImageTop() {
        // Window coordinates; meaningful only while a snapshot is shown, since dragParams and
        // dragImage are set in createDragImage.
        return dragParams.y;
    }

    private int getDragImageBottom() {
        return dragParams.y + dragImage.getHeight();
    }

    public boolean isDragging() {
        return dragging;
    }

    public static class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int spacing;

        public SpacesItemDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
            // Only the top edge gets spacing; the other offsets stay 0.
            outRect.top = spacing;
        }
    }

    class ScrollRunnable implements Runnable {

        public static final int DIRECTION_UP = 0;
        public static final int DIRECTION_DOWN = 1;

        public int direction;

        @Override
        public void run() {
            // Returns early when the drag has ended and the pending flag was cleared.
            handler.removeCallbacks(scrollRunnable);
            if (!scrollPending) {
                return;
            }
            scrollPending = false;
            String result = "inner scroll : ";
            result += direction > 0 ? "DOWN" : "";
            if (direction == DIRECTION_UP || direction == DIRECTION_DOWN) {
                if (launcherListener != null) {
                    // The listener receives a vertical offset of minus topThreshold for up and
                    // plus topThreshold for down.
                    int dy = direction == DIRECTION_UP ? -topThreshold : topThreshold;
                    launcherListener.onLayoutMeasured(0, dy);
                }
                result = "outer scroll";
            } else {
                smoothScrollBy(0, direction);
            }
            Log.d(TAG, "ScrollRunnable : " + result);
        }
    }

    public interface CellListener {
        /**
         * Receives the position the app was dropped at and its info.
         */
        void afterDrag(int pos, GaltenorAppInfo appInfo);
    }
}
