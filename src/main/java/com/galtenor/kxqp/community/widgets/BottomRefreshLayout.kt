/*
 * Lets a vertical two-child layout scroll itself past its content to reveal a footer, and fires a
 * load callback when the footer is pulled far enough. Movement comes either from nested scrolling
 * by a scrolling child or from the layout's own touch handling when no nested scroll is active.
 * Both paths go through scrollBy, and the scrollTo override maps scrollY to footer states.
 * updateFooterLayout must run after layout to set maxScrollY, triggerOffset and maxDragDistance,
 * which later steps compare against. Releases and stopped nested scrolls settle back to maxScrollY
 * through the OverScroller that computeScroll drives, and loading stays active until reset is
 * called.
 */
package com.galtenor.kxqp.community.widgets

import android.content.Context
import android.os.SystemClock
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.OverScroller
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.view.NestedScrollingParent2
import androidx.core.view.NestedScrollingParent3
import androidx.core.view.NestedScrollingParentHelper
import androidx.core.view.ViewCompat
import kotlin.math.abs
import kotlin.math.max

class BottomRefreshLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayoutCompat(context, attrs), NestedScrollingParent2, NestedScrollingParent3 {

    companion object {

        private const val TAG = "BottomRefreshLayout"

        // Footer状态：初始
        private const val STATE_IDLE = 0
        // Footer状态：未达到触发位置
        private const val STATE_PULLING = 1
        // Footer状态：已达到触发位置
        private const val STATE_RELEASE = 2
        // Footer状态：加载中
        private const val STATE_LOADING = 3

    }

    /**
     * Scratch array for the older onNestedScroll overload; the values written into it are never
     * read.
     */
    private val tempConsumed = IntArray(2)
    private val scrollingParentHelper = NestedScrollingParentHelper(this)
    /**
     * Set in onFinishInflate; stays null if neither child implements RefreshFooter.
     */
    private var footer: RefreshFooter? = null
    var onRefreshListener: OnRefreshListener? = null

    /**
     * These three values stay 0 until the block posted by updateFooterLayout runs, so before that
     * any positive scrollY counts as past both maxScrollY and triggerOffset.
     */
    private var maxScrollY = 0 // 最大允许的滚动位置
    private var triggerOffset = 0 // 触发刷新的位置
    private var maxDragDistance = 0f // 最大拖拽距离，用于阻尼计算

    private val scroller = OverScroller(context)

    /**
     * A drag starts only once the finger moves more than touchSlop from downY; halfTouchSlop is
     * used only as a fling-cancel threshold in cancelNestedScrollIfNeeded.
     */
    private var touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var downY = 0f
    private var halfTouchSlop = touchSlop / 2f
    /**
     * True once a self-handled drag has begun; onInterceptTouchEvent returns it to take over the
     * gesture.
     */
    private var dragging = false

    private var lastY = 0f
    /**
     * True from onNestedScrollAccepted until a matching onStopNestedScroll; while it is set, both
     * touch handlers return early and footer clicks are ignored.
     */
    private var nestedScrolling = false
    /**
     * -1 means no pointer is being tracked.
     */
    private var activePointerId = -1
    /**
     * Type of the latest onStartNestedScroll. If a fling's start arrives before the touch scroll's
     * stop, that touch stop is ignored and only the fling's stop settles.
     */
    private var nestedScrollType = ViewCompat.TYPE_TOUCH
    /**
     * Whether reaching triggerOffset may start loading when a nested scroll stops. A self drag
     * sets it, and so does reaching STATE_RELEASE during a touch nested scroll; each matching
     * nested stop clears it.
     */
    private var pendingRefresh = false
    private var state = STATE_IDLE

    init {
        orientation = VERTICAL
    }

    /**
     * Needed after loading, because scrollTo stops updating the footer while state is
     * STATE_LOADING.
     */
    fun reset() {
        setState(STATE_IDLE)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Exactly two children are required; the footer is searched for from the last child
        // backwards, and the first RefreshFooter found is used.
        if (childCount != 2) {
            throw RuntimeException("子View个数不等于2")
        }
        for (i in childCount - 1 downTo 0) {
            val child = getChildAt(i)
            if (child is RefreshFooter) {
                footer = child
                // Tapping the footer starts loading directly unless a nested scroll is in
                // progress.
                child.setOnClickListener {
                    if (!nestedScrolling) {
                        setState(STATE_LOADING)
                    }
                }
                break
            }
        }
    }

    /**
     * 更新底部Footerview的布局
     */
    fun updateFooterLayout() {
        // Posted so the children's heights are read after layout has assigned them; the limits
        // keep these values until this is called again.
        post {
            var listHeight = 0
            for (i in 0 until childCount) {
                listHeight += getChildAt(i).height
            }
            Log.e(TAG, "onLayoutCompleted: $listHeight ${height}")
            // Example: children 1200 and 80 px high in a 1000 px layout give maxScrollY 280,
            // triggerOffset 360 and maxDragDistance 1800. Content shorter than the layout gives
            // maxScrollY 0.
            maxScrollY = max(listHeight - height, 0)
            // The non-safe cast requires onFinishInflate to have found a footer that is a View.
            triggerOffset = maxScrollY + (footer as View).height
            maxDragDistance = triggerOffset * 5f
            (footer as? View)?.visibility = VISIBLE
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Tells the footer it is idle without changing state, so the footer starts from its
        // initial look.
        footer?.onStateChanged(STATE_IDLE)
    }

    /**
     * Up to maxScrollY the delta passes through unchanged. Beyond it, the delta is scaled by half
     * the remaining fraction of maxDragDistance. Example: maxDragDistance 1800 and scrollY 900
     * give a factor of 0.25, so dy 40 becomes 10. toInt truncates toward zero, so small deltas can
     * become 0.
     */
    private fun dampScroll(scrollDy: Int, currentScrollY: Int): Int {
        if (currentScrollY <= maxScrollY) {
            return scrollDy
        }
        val progress = (1f - currentScrollY / maxDragDistance) * 0.5f
        val dampScrollDy = scrollDy * progress
        return dampScrollDy.toInt()
    }

    override fun onStartNestedScroll(
        child: View,
        target: View,
        axes: Int,
        type: Int
    ): Boolean {
        Log.e(TAG, "onStartNestedScroll: $type")
        // The type is recorded for onStopNestedScroll and setState; any vertical scroll is
        // accepted, whatever its type.
        nestedScrollType = type
        return axes and SCROLL_AXIS_VERTICAL != 0
    }

    override fun onNestedScrollAccepted(
        child: View,
        target: View,
        axes: Int,
        type: Int
    ) {
        scrollingParentHelper.onNestedScrollAccepted(child, target, axes, type)
        // Stops any settle animation so it does not move the layout while the child is scrolling.
        nestedScrolling = true
        if (!scroller.isFinished) {
            scroller.forceFinished(true)
        }
    }

    override fun onStopNestedScroll(target: View, type: Int) {
        Log.e(TAG, "onStopNestedScroll: $type - $scrollY")
        scrollingParentHelper.onStopNestedScroll(target, type)
        val currentScrollY = scrollY
        if (nestedScrollType == type) {
            settleScroll(currentScrollY)
            // Loading starts only if pendingRefresh was armed; the settle animation toward
            // maxScrollY has already started by this point.
            if (pendingRefresh && currentScrollY >= triggerOffset) {
                setState(STATE_LOADING)
            }
            pendingRefresh = false
            nestedScrolling = false
        }
    }

    override fun onNestedScroll(
        target: View,
        dxConsumed: Int,
        dyConsumed: Int,
        dxUnconsumed: Int,
        dyUnconsumed: Int,
        type: Int,
        consumed: IntArray
    ) {
        // A positive unconsumed delta means the child has reached its end. A fling may be cut off
        // here; if so, the delta has already been consumed and nothing is scrolled.
        if (dyUnconsumed > 0 && cancelNestedScrollIfNeeded(target, dyUnconsumed, type, consumed)) {
            return
        }
        if (dyUnconsumed != 0) {
            // The whole unconsumed delta is reported as consumed, even though the damped scroll
            // moves less. Negative deltas, from pulling past the child's start, are clamped at
            // scrollY 0 by scrollBy.
            consumed[1] = dyUnconsumed
            val dampDeltaY = dampScroll(dyUnconsumed, scrollY)
            scrollBy(0, dampDeltaY)
        }
    }

    override fun onNestedScroll(
        target: View,
        dxConsumed: Int,
        dyConsumed: Int,
        dxUnconsumed: Int,
        dyUnconsumed: Int,
        type: Int
    ) {
        // This overload has no consumed array, so it delegates using the scratch array.
        onNestedScroll(
            target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type, tempConsumed
        )
    }

    /**
     * Runs before the child scrolls: while the layout is scrolled away from 0, a negative dy is
     * taken by the parent first, so the footer area closes before the child scrolls back.
     */
    override fun onNestedPreScroll(target: View, dx: Int, dy: Int, consumed: IntArray, type: Int) {
        val scrollY = scrollY
        // Backward flings are applied undamped; touch deltas are damped while the layout is beyond
        // maxScrollY.
        val dampDeltaY = if (type == ViewCompat.TYPE_NON_TOUCH && dy <= 0) {
            dy
        } else {
            dampScroll(dy, scrollY)
        }
        if (dy < 0 && scrollY > 0) {
            consumed[1] = dy
            scrollBy(0, dampDeltaY)
        } else {
            cancelNestedScrollIfNeeded(target, dy, type, consumed)
        }
    }

    /**
     * Acts only on flings moving further toward the footer. It stops one when scrollY exceeds
     * twice triggerOffset, when scrollY exceeds triggerOffset with no armed refresh, or when the
     * damped step is under half the touch slop while more than 50 px past maxScrollY. Example:
     * with triggerOffset 360, any fling past 720 stops, and one past 360 stops if no drag armed
     * it. Stopping consumes dy, passes the target a synthetic ACTION_CANCEL, and returns true so
     * callers skip their own scroll.
     */
    private fun cancelNestedScrollIfNeeded(
        target: View,
        dy: Int,
        type: Int,
        consumed: IntArray
    ): Boolean {
        val currentScrollY = scrollY
        if (type == ViewCompat.TYPE_NON_TOUCH && dy > 0) {
            if (
                currentScrollY > triggerOffset * 2 ||
                (!pendingRefresh && currentScrollY > triggerOffset) ||
                (dampScroll(dy, currentScrollY) < halfTouchSlop && currentScrollY > maxScrollY + 50) // 剩余一点点滚动距离，可以主动取消嵌套滚动了
            ) {
                consumed[1] = dy
                // 中断并分发一个取消事件
                val now = SystemClock.uptimeMillis()
                val e = MotionEvent.obtain(
                    now, now, MotionEvent.ACTION_CANCEL, 0f, 0f, 0
                )
                target.onTouchEvent(e)
                e.recycle()
                Log.e(TAG, "cancelNestedScrollIfNeeded: mock ACTION_CANCEL event.")
                return true
            }
        }
        return false
    }

    override fun onNestedPreFling(target: View, velocityX: Float, velocityY: Float): Boolean {
        // At the top and flinging back toward the start, the fling is left to the child.
        if (scrollY <= 0 && velocityY < 0) {
            Log.e(TAG, "onNestedPreFling: $scrollY $velocityY")
            return false
        }
        return super.onNestedPreFling(target, velocityX, velocityY)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        Log.e(TAG, "onInterceptTouchEvent: ${ev.actionMasked} - $nestedScrolling - $state")
        if (nestedScrolling) {
            return false
        }
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // Records the first pointer and the down position that startDragIfNeeded measures
                // slop from.
                activePointerId = ev.getPointerId(0)
                dragging = false
                val pointerIndex = ev.findPointerIndex(activePointerId)
                if (pointerIndex < 0) {
                    Log.e(
                        TAG,
                        "onInterceptTouchEvent: Got ACTION_DOWN event but have an invalid action pointer id."
                    )
                    return false
                }
                downY = ev.getY(pointerIndex)
            }
            MotionEvent.ACTION_MOVE -> {
                if (activePointerId == -1) {
                    Log.e(
                        TAG,
                        "onInterceptTouchEvent: Got ACTION_MOVE event but don't have an active pointer id."
                    )
                    return false
                }
                val pointerIndex = ev.findPointerIndex(activePointerId)
                if (pointerIndex < 0) {
                    return false
                }
                startDragIfNeeded(ev.getY(pointerIndex))
            }
            MotionEvent.ACTION_POINTER_UP -> {
                handlePointerUp(ev)
            }
            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                dragging = false
                activePointerId = -1
            }
        }
        // Returning true once dragging starts takes the rest of the gesture from the child.
        return dragging
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        Log.e(TAG, "onTouchEvent: ${ev.actionMasked} $nestedScrolling $state")
        if (nestedScrolling) {
            return false
        }
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                activePointerId = ev.getPointerId(0)
                dragging = false
            }
            MotionEvent.ACTION_MOVE -> {
                val pointerIndex = ev.findPointerIndex(activePointerId)
                if (pointerIndex < 0) {
                    Log.e(
                        TAG,
                        "onTouchEvent: Got ACTION_MOVE event but have an invalid action pointer id."
                    )
                    return false
                }
                val y = ev.getY(pointerIndex)
                startDragIfNeeded(y)
                if (dragging) {
                    // A finger moving up makes lastY - y positive, which scrolls toward the
                    // footer. Each step is damped by the current position, and lastY advances so
                    // each delta covers only the last move.
                    val dy = (lastY - y).toInt()
                    scrollBy(0, dampScroll(dy, scrollY))
                    lastY = y
                }
            }
            MotionEvent.ACTION_POINTER_DOWN -> {
                val pointerIndex = ev.actionIndex
                if (pointerIndex < 0) {
                    Log.e(
                        TAG,
                        "onTouchEvent: Got ACTION_POINTER_DOWN event bug have an invalid action pointer id."
                    )
                    return false
                }
                // The new finger takes over tracking, and lastY resets so its first move does not
                // jump.
                activePointerId = ev.getPointerId(pointerIndex)
                lastY = ev.getY(pointerIndex)
            }
            MotionEvent.ACTION_POINTER_UP -> {
                handlePointerUp(ev)
            }
            MotionEvent.ACTION_UP -> {
                val pointerIndex = ev.actionIndex
                if (pointerIndex < 0) {
                    Log.e(
                        TAG,
                        "onTouchEvent: Got ACTION_UP event but have an invalid action pointer id."
                    )
                    return false
                }
                // Only a real drag settles. A drag released at or past triggerOffset starts
                // loading regardless of pendingRefresh.
                if (dragging) {
                    dragging = false
                    val currentScrollY = scrollY
                    settleScroll(currentScrollY)
                    if (currentScrollY >= triggerOffset) {
                        setState(STATE_LOADING)
                    }
                }
                activePointerId = -1
            }
            MotionEvent.ACTION_CANCEL -> {
                // Cancel settles back but never starts loading.
                if (dragging) {
                    dragging = false
                    settleScroll(scrollY)
                }
                activePointerId = -1
                return false
            }
        }
        // Claims the remaining events of the gesture so they keep arriving here.
        return true
    }

    /**
     * Fires once per drag, when the finger passes touchSlop from downY. lastY starts at the
     * crossing point so the slop distance is not applied as a jump. It also stops any settle
     * animation, arms refresh and tells ancestors not to intercept.
     */
    private fun startDragIfNeeded(y: Float) {
        if (abs(y - downY) > touchSlop && !dragging) {
            if (!scroller.isFinished) {
                scroller.forceFinished(true)
            }
            lastY = y
            dragging = true
            pendingRefresh = true // 虽然是惯性滚动，但是拖动过的话，就认为是可以的
            parent.requestDisallowInterceptTouchEvent(true)
        }
    }

    /**
     * When the tracked pointer lifts, tracking moves to whichever of pointer index 0 or 1 did not
     * lift, and lastY resets to that pointer's position.
     */
    private fun handlePointerUp(event: MotionEvent) {
        val pointerIndex = event.actionIndex
        val pointerId = event.getPointerId(pointerIndex)
        if (pointerId == activePointerId) {
            // This was our active pointer going up. Choose a new
            // active pointer and adjust accordingly.
            val newPointerIndex = if (pointerIndex == 0) 1 else 0
            activePointerId = event.getPointerId(newPointerIndex)
            lastY = event.getY(newPointerIndex)
        }
    }

    /**
     * Keeps scrollY from going below 0: at scrollY 30, dy -50 becomes -30, and at 0 a backward
     * step is dropped. Forward scrolling is not limited here.
     */
    override fun scrollBy(x: Int, y: Int) {
        var dy = y
        if (dy < 0 && abs(dy) > scrollY) {
            if (scrollY == 0) {
                return
            }
            dy = -scrollY
        }
        super.scrollBy(x, dy)
    }

    /**
     * Every position change, including scrollBy steps and the settle animation, updates the
     * footer: RELEASE at or beyond triggerOffset, PULLING below it. Returning to 0 therefore gives
     * PULLING rather than IDLE. While loading, the state stays frozen until reset.
     */
    override fun scrollTo(x: Int, y: Int) {
        super.scrollTo(x, y)
        if (state != STATE_LOADING) {
            val footerState = if (scrollY >= triggerOffset) {
                STATE_RELEASE
            } else {
                STATE_PULLING
            }
            if (footerState != state) {
                setState(footerState)
            }
        }
    }

    /**
     * Advances the OverScroller animation started in settleScroll, one frame per call until it
     * finishes.
     */
    override fun computeScroll() {
        if (scroller.isFinished) {
            return
        }
        if (scroller.computeScrollOffset()) {
            scrollTo(0, scroller.currY)
            postInvalidateOnAnimation()
        }
    }

    /**
     * Repeated calls with the same state are ignored, so the footer and listener are notified once
     * per change. Reaching RELEASE during a touch nested scroll arms pendingRefresh, and entering
     * LOADING calls onRefresh.
     */
    private fun setState(status: Int) {
        if (state == status) {
            return
        }
        state = status
        if (state == STATE_RELEASE) {
            if (!pendingRefresh && nestedScrollType == ViewCompat.TYPE_TOUCH) {
                pendingRefresh = true
            }
        }
        footer?.onStateChanged(state)
        if (status == STATE_LOADING) {
            onRefreshListener?.onRefresh()
        }
    }

    /**
     * Only positions beyond maxScrollY animate back to it: from scrollY 360 with maxScrollY 280,
     * the scroller runs dy -80. Positions at or below maxScrollY stay put.
     */
    private fun settleScroll(currentScrollY: Int) {
        if (currentScrollY > maxScrollY) {
            scroller.startScroll(0, currentScrollY, 0, maxScrollY - currentScrollY)
            postInvalidateOnAnimation()
        }
    }

    interface RefreshFooter {

        /**
         * Receives the values of the STATE_ constants, 0 to 3, from setState and from
         * onAttachedToWindow.
         */
        fun onStateChanged(state: Int)

    }

    interface OnRefreshListener {

        fun onRefresh()

    }

}
