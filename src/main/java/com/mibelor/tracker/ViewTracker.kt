/*
 * Turns view visibility and user actions into tracker events. observeVisible and
 * observeVisibleRatio attach layout, scroll and focus listeners that measure how much of the view
 * is visible and call a callback only when that crosses the threshold; the default callbacks time
 * page views and content exposures through PageViewTimer. Per-view state lives in View tags:
 * visible state, observed flag, params provider, pending job, collected params and a fallback
 * parent. Each event goes through sendEvent, which fills params from providers up the chain on a
 * background coroutine, then uploads them and passes them to TrackerHub.
 */
package com.mibelor.tracker

import android.graphics.Rect
import android.util.Log
import android.view.View
import android.view.ViewTreeObserver
import androidx.core.view.ViewCompat
import com.mibelor.tracker.pv.PageViewTimer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 可见区域矩形
 */
private val visibleRect = Rect()

// region 状态工具

/**
 * PV 可见性监听的实现
 */
private fun View.pvListener(visible: Boolean) {
    if (visible) {
        PageViewTimer.recordStart(this)
        // page_open fires only when the provider fills in defined params, but the timer starts for
        // every view that becomes visible.
        if (hasTrackedParams()) trackPageOpen()
    } else {
        // The stopped duration goes straight to trackPageView, which sends nothing for a duration
        // of zero or less.
        val duration = PageViewTimer.stopTimer(this)
        trackPageView(duration)
    }
}

/**
 * 内容曝光可见性监听的实现
 */
private fun View.ceListener(isVisible: Boolean) {
    // On show, params are collected once from the view's provider chain and parked in a tag; on
    // hide, they are sent with the elapsed time as content_exposure.
    if (isVisible) {
        PageViewTimer.recordStart(this)
        // The job is kept in a tag so a hide that comes before collection finishes can cancel it.
        setJob(
            GlobalScope.launch(Dispatchers.Main) {
                val params = withContext(Dispatchers.Default) {
                    val collected = TrackParams.create()
                    walkParents(this@ceListener, collected)
                    collected
                }
                // Set back on the Main dispatcher after the Default-dispatcher walk, so the tag is
                // written from the main thread.
                setTrackParams(params)
                setJob(null)
            }
        )
    } else {
        // If collection was cancelled before storing its params, the tag is still null from the
        // last hide, so no event is sent.
        getJob()?.cancel()
        val traceParam = getTrackParams()
        if (traceParam != null) {
            val duration = PageViewTimer.stopTimer(this)
            // Exposures shorter than 2 in PageViewTimer's units are dropped, and their params are
            // released here because no send path will release them.
            if (duration < 2) {
                traceParam.release()
                setTrackParams(null)
                return
            }
            // The target is null, so walkParents adds nothing more and the params gathered on show
            // are sent as they are.
            sendEvent(null, "content_exposure", traceParam.pageViewDuration(duration))
        }
        // Cleared on every hide so the next show starts with fresh params; sent params now belong
        // to the send path.
        setTrackParams(null)
    }
}

/**
 * ViewVisibleState 用于存储当前View是否可见
 */
private fun View.getVisibleTag(): Boolean? {
    // A view that was never checked gives null, which the listeners treat the same as not visible.
    val visibleState = getTag(TagKeys.visibleKey())
    return if (visibleState is Boolean) visibleState else null
}

/**
 * 设置一个View是否可见
 */
private fun View.setVisibleTag(value: Boolean?) {
    setTag(TagKeys.visibleKey(), value)
}

/**
 * 读取View是否已注册可见性监听，避免重复监听一个View
 */
private fun View.readExposedTag(): Boolean {
    // Defaults to false, so a view with no tag counts as not yet observed.
    return getTag(TagKeys.observedKey()) as? Boolean ?: false
}

/**
 * 标记View已注册可见性监听
 */
private fun View.setExposed(flag: Boolean) {
    setTag(TagKeys.observedKey(), flag)
}

/**
 * ParamsProvider 为View的参数提供器
 */
fun View.getParamsProvider(): Trackable? {
    val provider = getTag(TagKeys.paramsProviderKey())
    return if (provider is Trackable) provider else null
}

/**
 * 设置一个提供View的参数提供器
 */
fun View.setParamsProvider(provider: Trackable?) {
    setTag(TagKeys.paramsProviderKey(), provider)
}

/**
 * 查找曝光参数的任务
 */
fun View.getJob(): Job? {
    val trackJob = getTag(TagKeys.jobKey())
    return if (trackJob is Job?) trackJob else null
}

/**
 * 设置任务
 */
fun View.setJob(job: Job?) {
    setTag(TagKeys.jobKey(), job)
}

/**
 * 进入曝光时计算的参数，离开时用于上报
 */
fun View.getTrackParams(): TrackParams? {
    val tag = getTag(TagKeys.trackParamsKey())
    return if (tag is TrackParams) tag else null
}

/**
 * 设置当前需要继续携带的参数
 */
fun View.setTrackParams(params: TrackParams?) {
    setTag(TagKeys.trackParamsKey(), params)
}

/**
 * 追踪时使用的父布局
 */
fun View.getTrackedParent(): View? {
    val tag = getTag(TagKeys.trackedParentKey())
    return if (tag is View) tag else null
}

/**
 * 设置追踪时使用的父布局
 */
fun View.setTrackedParent(view: View?) {
    setTag(TagKeys.trackedParentKey(), view)
}


/**
 * View已绑定Window、可见且存在可见区域，可见区域写入visibleRect
 */
private fun View.isViewShown(): Boolean {
    // getLocalVisibleRect writes into the shared visibleRect, which the listeners read right after
    // this call; the next check of any view overwrites it.
    return ViewCompat.isAttachedToWindow(this)
            && visibility == View.VISIBLE
            && getLocalVisibleRect(visibleRect)
}

/**
 * 参数提供器是否定义了参数
 */
private fun View.hasTrackedParams(): Boolean {
    // Probes the provider with throwaway params that are released before returning, and gives
    // false when no provider is set.
    return getParamsProvider()?.run {
        val params = TrackParams.create()
        trackParams(params)
        val hasDefined = params.isDefined()
        params.release()
        hasDefined
    } ?: false
}
// endregion


// region VisibleChange功能

/**
 * 观测View的Visible属性
 * shouldScroll表示是否需要同时观测滑动事件
 */
fun View.observeVisible(
    shouldScroll: Boolean = true,
    block: (View, Boolean) -> Unit = View::pvListener
) {
    // The observed tag allows one registration per view: a later call adds no listeners, even with
    // another block or threshold. With threshold 0 the ratio test always passes, so visible simply
    // means isViewShown.
    if (readExposedTag()) return
    val vto = viewTreeObserver
    // Returns without setting the observed tag, so a later call can still register.
    if (!vto.isAlive) {
        Log.e("Tracker", "onVisibleChange: isAlive is false.")
        return
    }
    // 监听整体布局变化
    vto.addOnGlobalLayoutListener(VisibleLayoutListener(this, 0F, block))
    // 监听滑动变化
    if (shouldScroll) vto.addOnScrollChangedListener(VisibleScrollListener(this, 0F, block))
    // 窗口焦点变化
    vto.addOnWindowFocusChangeListener(VisibleFocusListener(this, 0F, block))
    // 标记已被监听
    setExposed(true)
}

/**
 * 观测View的Visible属性
 * 以ratio为可见比例阈值
 * shouldScroll表示是否需要同时观测滑动事件
 */
fun View.observeVisibleRatio(
    ratio: Float = .3f,
    shouldScroll: Boolean = true,
    block: (View, Boolean) -> Unit = View::ceListener
) {
    // Same registration as observeVisible, but with a ratio threshold and content exposure as the
    // default callback. All three listeners share one visible tag, so whichever fires first
    // reports a change and the others then see no change.
    if (readExposedTag()) return
    val vto = viewTreeObserver
    if (!vto.isAlive) {
        Log.e("Tracker", "onVisibleChange: isAlive is false.")
        return
    }
    // 监听整体布局变化
    vto.addOnGlobalLayoutListener(VisibleLayoutListener(this, ratio, block))
    // 监听滑动变化
    if (shouldScroll) vto.addOnScrollChangedListener(VisibleScrollListener(this, ratio, block))
    // 窗口焦点变化
    vto.addOnWindowFocusChangeListener(VisibleFocusListener(this, ratio, block))
    // 标记已被监听
    setExposed(true)
}

/**
 * Visible监听-整体布局发生变化
 */
internal class VisibleLayoutListener(
    private val view: View,
    private val accuracy: Float,
    private val invoke: (View, Boolean) -> Unit
) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        // A view with zero width or height, for example before its first layout, is skipped and
        // its visible state is left as it was.
        val areaOfView = view.width * view.height
        if (areaOfView <= 0) {
            Log.e("Tracker", "checkVisible w*h<=0: $areaOfView")
            return
        }
        // A 100x200 view has an area of 20000; if 100x50 of it is visible, 5000/20000 = 0.25,
        // which is below 0.3, so it counts as not visible.
        val visible = view.isViewShown() &&
                visibleRect.width().toFloat() * visibleRect.height() / areaOfView >= accuracy
        val oldVisible = view.getVisibleTag()

        // The block runs only on a change: null or false to true calls it with true, true to false
        // calls it with false, and repeated checks in the same state call nothing.
        if (oldVisible == true) {
            if (!visible) {
                invoke(view, false)
                view.setVisibleTag(false)
            }
        } else {
            if (visible) {
                invoke(view, true)
                view.setVisibleTag(true)
            }
        }
    }
}

/**
 * Visible监听-滚动事件变化
 */
internal class VisibleScrollListener(
    private val view: View,
    private val accuracy: Float,
    private val invoke: (View, Boolean) -> Unit
) : ViewTreeObserver.OnScrollChangedListener {
    override fun onScrollChanged() {
        val areaOfView = view.width * view.height
        if (areaOfView <= 0) {
            Log.e("Tracker", "checkVisible w*h<=0: $areaOfView")
            return
        }
        // Same check as the layout listener, so scrolling can end an exposure without any
        // relayout.
        val visible = view.isViewShown() &&
                visibleRect.width().toFloat() * visibleRect.height() / areaOfView >= accuracy
        val oldVisible = view.getVisibleTag()

        if (oldVisible == true) {
            if (!visible) {
                invoke(view, false)
                view.setVisibleTag(false)
            }
        } else {
            if (visible) {
                invoke(view, true)
                view.setVisibleTag(true)
            }
        }
    }
}

/**
 * Visible监听-窗口焦点变化
 */
internal class VisibleFocusListener(
    private val view: View,
    private val accuracy: Float,
    private val invoke: (View, Boolean) -> Unit
) : ViewTreeObserver.OnWindowFocusChangeListener {
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        // Regaining focus measures again; losing it ends visibility without measuring.
        if (hasFocus) {
            val areaOfView = view.width * view.height
            if (areaOfView <= 0) {
                Log.e("Tracker", "checkVisible w*h<=0: $areaOfView")
                return
            }
            val visible = view.isViewShown() &&
                    visibleRect.width().toFloat() * visibleRect.height() / areaOfView >= accuracy
            val oldVisible = view.getVisibleTag()

            if (oldVisible == true) {
                if (!visible) {
                    invoke(view, false)
                    view.setVisibleTag(false)
                }
            } else {
                if (visible) {
                    invoke(view, true)
                    view.setVisibleTag(true)
                }
            }
        } else {
            //一旦失去焦点，一定就不可见
            if (view.getVisibleTag() == true) {
                // Only a view already marked visible gets a false callback, so losing focus twice
                // reports once.
                invoke(view, false)
                view.setVisibleTag(false)
            }
        }
    }
}
// endregion

// region 追踪事件-点击事件

/**
 * 点击事件上报，参数默认新建TrackParams
 */
fun View.trackClickByName(btnName: String) {
    trackClick(btnName)
}

/**
 * 点击事件上报，参数默认新建TrackParams
 */
fun View.trackClickWithDesc(btnName: String, desc: String?) {
    trackClick(btnName, desc)
}

/**
 * 点击事件上报，参数默认新建TrackParams
 */
fun View.trackClick(
    btnName: String,
    detail: String? = null,
    params: TrackParams? = null
) {
    // 如果没有外部参数，则新建参数
    trackEvent("click_event", (params ?: TrackParams.create()).btnName(btnName).funcName(detail))
}

/**
 * 点击事件上报，按钮名等参数由View的参数提供器（见trackParams）及其父级填充
 */
fun View.trackClick() {
    // Starts from empty params, so the button name and other fields must come from providers on
    // this view or its ancestors.
    trackEvent("click_event", TrackParams.create())
}

/**
 * 为View设置参数提供器：每次上报时由block填充该View的参数
 */
fun View.trackParams(block: (TrackParams) -> Unit) {
    // Replaces any earlier provider. The block runs during walkParents on the Default dispatcher
    // and also during the page_open probe, so it may run off the main thread and more than once
    // per view.
    setParamsProvider(object : Trackable {
        override fun trackParams(params: TrackParams) {
            block(params)
        }
    })
}

/**
 * 上报指定名称的事件
 */
fun View.trackEvent(eventName: String, params: TrackParams?) {
    // The view is the starting point, so its own provider fills params before any ancestor's.
    sendEvent(this, eventName, params)
}
// endregion

// region 追踪事件-页面启动，PV、CE

/**
 * 用于定义页面启动事件上报
 */
fun View.trackPageOpen(params: TrackParams? = null) {
    trackEvent("page_open", params)
}

/**
 * pv事件发送
 * @param stayTime view存在时间
 * @param params 将基础参数复用在pv事件中
 */
fun View.trackPageView(stayTime: Long, params: TrackParams? = null) {
    // Releases caller-supplied params when nothing is sent, since no send path will take them.
    if (stayTime <= 0) {
        params?.release()
        return
    }
    trackEvent("page_view", (params ?: TrackParams.create()).pageViewDuration(stayTime))
}
// endregion

// region 追踪事件-其他常用
/**
 * 应用内点击事件上报
 */
fun View.trackAppClick(params: TrackParams? = null) {
    trackEvent("app_click", params)
}

/**
 * 弹窗展示事件上报
 */
fun View.trackDialogShow(params: TrackParams? = null) {
    trackEvent("dialog_show", params)
}

/**
 * 发送内容事件上报
 */
fun View.trackSendContent(params: TrackParams?) {
    trackEvent("send_content", params)
}

// endregion

// region 追踪事件默认参数
/**
 * 默认曝光观察方法
 */
fun View.observeDefault() {
    // Uses a 0.3 threshold, scroll observing and content exposure callbacks.
    observeVisibleRatio()
}

/**
 * 默认页面启动事件上报
 */
fun View.trackPageOpenDefault() {
    trackPageOpen()
}

/**
 * 默认应用内点击事件上报
 */
fun View.trackAppClickDefault() {
    trackAppClick()
}

/**
 * 默认弹出框事件上报
 */
fun View.trackDialogShowDefault() {
    trackDialogShow()
}

// endregion

// region 工具方法
/**
 * 后台线程执行发送
 */
private fun sendEvent(
    target: Any?,
    eventName: String,
    params: TrackParams?
) {
    // Fire-and-forget on GlobalScope, so the send is not cancelled when the view goes away.
    GlobalScope.launch(Dispatchers.Default) {
        val data = params ?: TrackParams.create()
        // Providers nearer the target fill params before those further up the chain.
        walkParents(target, data)
        // The uploader gets params before TrackerHub's filters, so it also sees events that are
        // later dropped as skipped, over-exposed or duplicates.
        TrackerParamsUploader.upload(data)
        // TrackerHub releases params when it finishes.
        TrackerHub.trackInBackground(eventName, data)
    }
}

/**
 * 从目标开始逐级向上查找参数
 */
private suspend fun walkParents(target: Any?, params: TrackParams) {
    withContext(Dispatchers.Default) {
        var current: Any? = target
        while (current != null) {
            when (current) {
                is View -> {
                    // The next step is the provider's own parent if it names one. Otherwise it is
                    // the view's parent, and the tracked parent only when the view has no parent.
                    // A non-View ViewParent at the root ends the walk in the else branch unless it
                    // implements one of the interfaces.
                    val provider = current.getParamsProvider()
                    // 当前View的提供器先填充参数
                    provider?.trackParams(params)
                    // 提供器指定了父级时沿其继续，否则遍历Parent
                    current = (provider as? ParentProvider)?.provideParent()
                        ?: (current.parent ?: current.getTrackedParent())
                }
                is ParentProvider -> {
                    // ParentProvider is matched before Trackable, so an object of both types keeps
                    // the walk going instead of ending it.
                    current.trackParams(params)
                    current = current.provideParent()
                }
                is Trackable -> {
                    // A plain Trackable has no parent to follow, so the walk stops after it fills
                    // params.
                    current.trackParams(params)
                    current = null
                }
                else -> {
                    current = null
                }
            }
        }
    }
}
// endregion

/**
 * Static entry of the tracker for Java callers and for Kotlin code that names the class.
 */
object ViewTracker {
    @JvmStatic
    fun setParamsProvider(view: View, provider: Trackable?) = view.setParamsProvider(provider)

    @JvmStatic
    fun getParamsProvider(view: View): Trackable? = view.getParamsProvider()

    @JvmStatic
    fun setTrackedParent(view: View, parent: View?) = view.setTrackedParent(parent)

    @JvmStatic
    fun getTrackedParent(view: View): View? = view.getTrackedParent()

    /**
     * Java callers cannot pass a block here, so they always get the page-view callback.
     */
    @JvmStatic
    @JvmOverloads
    fun observeVisible(view: View, shouldScroll: Boolean = true) = view.observeVisible(shouldScroll)

    /**
     * Always uses the content-exposure callback; the overloads let Java callers leave out the
     * ratio and the scroll flag.
     */
    @JvmStatic
    @JvmOverloads
    fun observeVisibleRatio(view: View, ratio: Float = .3f, shouldScroll: Boolean = true) =
        view.observeVisibleRatio(ratio, shouldScroll)

    @JvmStatic
    fun observeDefault(view: View) = view.observeDefault()

    @JvmStatic
    fun trackClickByName(view: View, btnName: String) = view.trackClickByName(btnName)

    @JvmStatic
    fun trackClickWithDesc(view: View, btnName: String, desc: String?) = view.trackClickWithDesc(btnName, desc)

    @JvmStatic
    @JvmOverloads
    fun trackClick(view: View, btnName: String, detail: String? = null, params: TrackParams? = null) =
        view.trackClick(btnName, detail, params)

    @JvmStatic
    fun trackClick(view: View) = view.trackClick()

    /**
     * Java sees the block as a one-argument function object that returns Unit.
     */
    @JvmStatic
    fun trackParams(view: View, block: (TrackParams) -> Unit) = view.trackParams(block)

    @JvmStatic
    fun trackEvent(view: View, eventName: String, params: TrackParams?) = view.trackEvent(eventName, params)

    @JvmStatic
    @JvmOverloads
    fun trackPageOpen(view: View, params: TrackParams? = null) = view.trackPageOpen(params)

    @JvmStatic
    @JvmOverloads
    fun trackAppClick(view: View, params: TrackParams? = null) = view.trackAppClick(params)

    @JvmStatic
    @JvmOverloads
    fun trackDialogShow(view: View, params: TrackParams? = null) = view.trackDialogShow(params)

    @JvmStatic
    fun trackSendContent(view: View, params: TrackParams?) = view.trackSendContent(params)

    @JvmStatic
    fun trackPageOpenDefault(view: View) = view.trackPageOpenDefault()

    @JvmStatic
    fun trackAppClickDefault(view: View) = view.trackAppClickDefault()

    @JvmStatic
    fun trackDialogShowDefault(view: View) = view.trackDialogShowDefault()

    /**
     * Stores the view's current shown state as its visible tag, so the visibility listeners
     * compare later changes against it.
     */
    @JvmStatic
    fun writeVisibleTag(view: View) = view.setVisibleTag(view.isViewShown())
}
