/*
 * Shows the current folder path as a row of name labels after a leading title label, inside a
 * horizontal scroll area. It reports which ancestor label the user taps. navigateTo has
 * FileBrowser write a directory's path names into pathNames, then refreshTitles grows or shrinks
 * the labels to match and scrolls to the end. Taps are detected in dispatchTouchEvent rather than
 * by per-label listeners. A down records the point, a move past 5 px clears isTap, and an up or a
 * cancel runs the hit test in dispatchItemClick.
 */
package com.galtenor.kxqp.gs.view.folder;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.ViewFinder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 一个水平索引级别No.1,No.2,No.3....的视图
 */
public class TitleView extends LinearLayout {

    private static final String TAG = TitleView.class.getCanonicalName();
    private HorizontalScrollView bodyScrollView = null;
    /**
     * Shared buffer that FileBrowser writes into and refreshTitles reads from. Entry i supplies
     * the text of label child i.
     */
    private List<String> pathNames = new ArrayList<>();
    private TextView titleTextView = null;
    private LinearLayout bodyLayout = null;
    /**
     * 单击事件的监听
     */
    private TitleItemClickListener itemClickListener = null;
    /**
     * 跟踪点击事件的所在位置
     */
    private PointF touchDownPoint = new PointF();
    /**
     * Set to true on every down and cleared by a move past the threshold. It decides whether an up
     * or a cancel counts as a tap.
     */
    boolean isTap = true;
    public TitleView(Context context) {
        super(context);
        initViews(context, null);
    }

    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    public TitleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context, attrs);
    }

    private void initViews(Context context, AttributeSet attrs) {

        if (titleTextView == null) {
            titleTextView = (TextView) View.inflate(context, ResourceUtil2.getLayoutId(context, "item_title"), null);
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            addView(titleTextView, params);
        }

        if (bodyScrollView == null) {
            bodyScrollView = (HorizontalScrollView) View.inflate(context, ResourceUtil2.getLayoutId(context, "body_title"), null);
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            addView(bodyScrollView, params);
        }

        // The label row is found by the name "body" inside the inflated scroll view. pathNames is
        // empty during construction, so this first refresh adds no labels and only scrolls.
        if (bodyScrollView != null && bodyLayout == null) {
            ViewFinder finder = ViewFinder.getInstance(context);
            bodyLayout = (LinearLayout) finder.findViewByName("body", bodyScrollView);
            refreshTitles(context, pathNames.size());
        }
    }

    /**
     * The child count is matched to newSize, by appending names from
     * pathNames[oldSize..newSize) or removing from the end. Children already present are given
     * the text of the matching pathNames entry.
     */
    private void refreshTitles(Context context, int newSize) {

        int oldSize = bodyLayout.getChildCount();
        for (int i = 0; i < Math.min(oldSize, newSize); i++) {
            ((TextView) bodyLayout.getChildAt(i)).setText(pathNames.get(i));
        }

        if (newSize >= oldSize) {
            for (int i = oldSize; i < newSize; i++) {
                TextView pathTextView = (TextView) View.inflate(context, ResourceUtil2.getLayoutId(context, "item_title"), null);
                LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                pathTextView.setText(pathNames.get(i));
                bodyLayout.addView(pathTextView, params);
            }
        } else {
            // Removing from the end backwards keeps the remaining indices valid. With 5 labels and
            // a new size of 3, labels 0 to 2 are retitled and labels 4 and 3 are removed.
            for (int i = oldSize - 1; i >= newSize; i--) {
                bodyLayout.removeViewAt(i);
            }
        }

        // Scrolling to the right edge keeps the deepest folder name visible after every change.
        scrollToEnd();
    }

    /**
     * Watching events at dispatch time sees them even when a child label consumes them. Passing
     * every event on to super keeps normal child handling and scrolling intact.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touchDownPoint.x = ev.getRawX();
                touchDownPoint.y = ev.getRawY();
                isTap = true;
                break;
            case MotionEvent.ACTION_MOVE:
                // Past 5 raw pixels on either axis from the down point, the gesture is treated as
                // a drag and fires no click.
                if (Math.abs(touchDownPoint.x - ev.getRawX()) > 5
                        || Math.abs(touchDownPoint.y - ev.getRawY()) > 5){
                    isTap = false;
                }
                break;
            case MotionEvent.ACTION_UP:
                dispatchItemClick();
                break;
            case MotionEvent.ACTION_CANCEL:
                dispatchItemClick();
                break;
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * 导航到
     *
     * @param dir
     */
    public void navigateTo(File dir) {
        FileBrowser helper = FileBrowser.getInstance(getContext());
        // The label count is taken from pathNames only after FileBrowser has written it, so the
        // labels follow the new directory.
        helper.fillPathNames(dir, pathNames);

        int newSize = pathNames.size();
        refreshTitles(getContext(), newSize);
    }

    public void scrollToEnd() {
        if (bodyScrollView != null) {
            // FOCUS_RIGHT scrolls the row to its right end, where the last path name sits.
            bodyScrollView.fullScroll(View.FOCUS_RIGHT);
        }
    }

    private void dispatchItemClick() {
        if (!isTap || itemClickListener == null) {
            return;
        }
        // The hit test uses the down point, not the up point, so the label where the finger landed
        // is chosen.
        float rawX = touchDownPoint.x;
        float rawY = touchDownPoint.y;
        int[] location = new int[2];
        // Bounds are compared strictly, so a point exactly on a label's edge matches no label.
        int length = bodyLayout.getChildCount();
        for (int i = 0; i < length; i++) {
            View view = bodyLayout.getChildAt(i);
            view.getLocationOnScreen(location);
            //如果点击到的item位置在该item中
            if (rawX > location[0] && rawY > location[1]
                    && rawX < location[0] + view.getMeasuredWidth()
                    && rawY < location[1] + view.getMeasuredHeight()) {
                //计算的是跳转的深度
                int index = length - i - 1;
                //index=0说明点击的是当前页面，则不处理
                if (index > 0) {
                    // With four labels, tapping the second (i = 1) reports deep 2 and position 1.
                    // Tapping the last label gives deep 0 and is ignored.
                    itemClickListener.onTitleClick(index, i);
                }
                // Only the first label that contains the point is reported.
                break;
            }
        }
    }

    public void setOnItemClickListener(TitleItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * deep counts levels above the current folder, and position is the tapped label's index in the
     * row.
     */
    public interface TitleItemClickListener {
        void onTitleClick(int deep, int position);
    }
}
