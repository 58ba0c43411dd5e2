/*
 * Shows a looping banner of content views in a BannerViewPager, with an indicator, rounded
 * clipping and timed auto scrolling. requestResource first shows a placeholder, then
 * ResourceRequestCallback builds one view per content, padded at each end with a copy of the
 * far-end content, and hands them to setViewList, which resets the adapter, the indicator and the
 * page to 1. Adapter positions include the two padding pages; toRealPosition turns them into
 * content indexes for the indicator and the outside listener, and onPageScrollStateChanged jumps
 * from a padding page to its real twin. Auto play is one self-reposting Runnable guarded by
 * scheduled, paused on touch down or when hidden and resumed on touch up or when visible.
 */
package com.bytedance.gmpreach.resource.banner

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.bytedance.gmpreach.R
import com.galtenor.game.collection.util.DensityUtils
import com.bytedance.gmpreach.main.utils.UnsupportedTypesException
import com.bytedance.gmpreach.resource.config.ResourceContentView
import com.bytedance.gmpreach.resource.config.ResourceViewListener
import com.bytedance.gmpreach.resource.impl.ResourceManager
import com.bytedance.gmpreach.resource.impl.repository.ResourceRepository
import com.bytedance.gmpreach.resource.model.Resource
import com.bytedance.gmpreach.resource.utils.ContentViewFactory
import com.bytedance.gmpreach.resource.utils.ErrorReporter
import com.bytedance.gmpreach.resource.utils.ImageViewContentType
import com.bytedance.gmpreach.resource.utils.IndicatorSettings
import com.bytedance.gmpreach.resource.utils.VisibilityListener
import com.bytedance.gmpreach.support.MyConstraintLayout
import kotlin.math.roundToLong

class ResourceView @JvmOverloads constructor(
        context: Context,
        attributeSet: AttributeSet? = null,
        defStyleRes: Int = 0,
) : MyConstraintLayout(context, attributeSet, defStyleRes), ViewPager.OnPageChangeListener {
    private val viewPager: BannerViewPager
    private val indicator: BannerIndicator

    /**
     * Shared with ResourcePagerAdapter, which reads pages straight from it, so it is only replaced
     * through setViewList, which then refreshes the adapter.
     */
    private val viewList: ArrayList<View> = arrayListOf()
    private var pagerAdapter: ResourcePagerAdapter? = null
    /**
     * Number of real pages, the list size minus the two padding pages; auto scroll and swiping act
     * only when it is above 1.
     */
    private var mCount = 0
    /**
     * Adapter index of the shown page, counting the leading padding page as 0; set on each page
     * selection and advanced by the auto scroll task.
     */
    private var currentPosition = 0

    private var pageChangeListener: ViewPager.OnPageChangeListener? = null
    /**
     * Corner radius in pixels for the clip in dispatchDraw; 0 or less draws without clipping.
     */
    private var bannerRadius = 0

    private val autoScrollTask: Runnable
    /**
     * True while a run of autoScrollTask is pending, so repeated start calls don't queue a second
     * chain of posts.
     */
    private var scheduled = false
    /**
     * Set between touch down and up; the auto scroll task skips its step while it is true but
     * still reposts itself.
     */
    private var mIsUserTouch = false
    /**
     * Filled from XML attributes in init, changed by the public setters, and passed to
     * ContentViewFactory for every created page.
     */
    internal val config = BannerSettings()

    /**
     * Placeholder built once on first use and reused for the loading state and for a resource with
     * no contents; its scale type is read from config at that first use.
     */
    private val mDefaultView: View by lazy {
        ImageView(context).apply {
            ContentViewFactory.applyContentType(this, config.imageSettings.contentType)
            setImageResource(R.drawable.gmp_resource_placeholder_image)
        }
    }

    private fun startAutoPlay() {
        if (scheduled) return
        config.run {
            // Nothing is posted when auto scroll is off or there are fewer than two real pages.
            if (!autoScroll || mCount <= 1) return
            scheduled = true
            postDelayed(autoScrollTask, autoScrollInterval)
        }
    }

    private fun stopAutoPlay() {
        if (!scheduled) return
        scheduled = false
        // Removing the callback ends the chain, since the task reposts itself on every run.
        removeCallbacks(autoScrollTask)
    }


//  ---------------override methods------------------

    override fun dispatchDraw(canvas: Canvas?) {
        if (canvas == null) return
        if (bannerRadius > 0) {
            val region = RectF()
            val path = Path()
            region.right = width.toFloat()
            region.bottom = height.toFloat()
            val outerR = bannerRadius.toFloat()
            // The eight values are x and y radii for the four corners, so every corner gets the
            // same radius.
            val outer = floatArrayOf(outerR, outerR, outerR, outerR,
                    outerR, outerR, outerR, outerR)
            path.addRoundRect(region, outer, Path.Direction.CW)
            canvas.clipPath(path)
        }
        super.dispatchDraw(canvas)
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // With auto scroll on, a touch down pauses auto play and an up, cancel or outside event
        // resumes it; the event is passed on to the children in every case.
        config.run {
            if (autoScroll && ev != null) {
                when (ev.action) {
                    MotionEvent.ACTION_UP,
                    MotionEvent.ACTION_CANCEL,
                    MotionEvent.ACTION_OUTSIDE -> {
                        mIsUserTouch = false
                        startAutoPlay()
                    }
                    MotionEvent.ACTION_DOWN -> {
                        mIsUserTouch = true
                        stopAutoPlay()
                    }
                }
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onPageScrollStateChanged(state: Int) {
        pageChangeListener?.onPageScrollStateChanged(state)
        // With three real pages (adapter size 5), settling on page 0, a copy of the last content,
        // jumps without animation to page 3, and settling on page 4, a copy of the first content,
        // jumps to page 1, so the loop looks endless.
        if (state == ViewPager.SCROLL_STATE_IDLE || state == ViewPager.SCROLL_STATE_DRAGGING) {
            when (currentPosition) {
                0 -> {
                    viewPager.setCurrentItem(mCount, false)
                }
                mCount + 1 -> {
                    viewPager.setCurrentItem(1, false)
                }
            }
        }
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        // Outside listeners get content indexes, not adapter positions that include the padding
        // pages.
        pageChangeListener?.onPageScrolled(toRealPosition(position), positionOffset, positionOffsetPixels)
    }

    override fun onPageSelected(position: Int) {
        currentPosition = position
        indicator.onPageSelected(toRealPosition(position))
        pageChangeListener?.onPageSelected(toRealPosition(position))
    }

    inner class ResourcePagerAdapter : PagerAdapter() {
        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View)
        }

        override fun getCount(): Int = viewList.size

        /**
         * POSITION_NONE makes notifyDataSetChanged drop and recreate every page, which setViewList
         * relies on when it swaps the list.
         */
        override fun getItemPosition(`object`: Any): Int {
            return POSITION_NONE
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val view = viewList[position]
            if (view is ResourceContentView) {
                // The container size is passed so a content view can load its image for the space
                // it will fill.
                view.checkLoadImage(container.width, container.height)
            }
            container.addView(view)
            return view
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view == `object`
        }
    }

//  ----------------public method-------------------

    fun requestResource(
            resourceId: String,
            callback: ResourceViewListener,
    ) {
        // The placeholder stays on screen while the request runs, and stays if it fails, since
        // onFailed doesn't touch the pages.
        setViewList(listOf(mDefaultView))
        ResourceRepository.requestResources(listOf(resourceId), ResourceRequestCallback(callback, resourceId))
    }

    fun setAutoPlay(autoPlay: Boolean) {
        // A chain already posted keeps running; the task checks this flag on each step, and a new
        // chain starts on the next startAutoPlay.
        config.autoScroll = autoPlay
    }

    fun setInterval(secondInterval: Float) {
        config.run {
            // Seconds are converted to milliseconds before rounding, so 2.4 gives 2400 ms. The
            // 1000 ms minimum from the XML attributes is not applied here.
            autoScrollInterval = (secondInterval * 1000).roundToLong()
        }
    }

    fun setIndicatorIsShow(isShow: Boolean) {
        config.run {
            indicatorSettings.showPageControl = isShow
            // Indicator settings are applied again right away so the change shows without
            // reloading pages.
            indicator.initIndicator(indicatorSettings)
        }
    }

    fun setBannerRadius(radius: Int) {
        // Read in dispatchDraw, so the new radius appears on the next draw.
        bannerRadius = radius
    }

    fun setOnPageChangeListener(pageChangeListener: ViewPager.OnPageChangeListener) {
        this.pageChangeListener = pageChangeListener
    }

    inner class ResourceRequestCallback constructor(
            private val listener: ResourceViewListener,
            private val resourceId: String,
    ) : com.bytedance.gmpreach.resource.impl.repository.CallBack {

        override fun onSucceed(resources: List<Resource>) {
            // Only the first resource is used; the list is expected to hold at least one.
            val resource = resources[0]
            try {
                val viewList = mutableListOf<View>()
                // A single content gets one page with no padding pages.
                if (resource.contents.size == 1) {
                    val view = ContentViewFactory.createView(resource.contents[0], config)
                    if (view is ResourceContentView) {
                        view.setContentClickListener { listener.onResourceClick(it) }
                        view.registerVisibilityObserver()
                    }
                    viewList.add(view)
                } else if (resource.contents.isEmpty()) {
                    viewList.add(mDefaultView)
                } else {
                    // Pad both ends with the last and the first content so the banner can loop
                    for (k in 0..resource.contents.size + 1) {
                        // With contents A, B, C this loop builds C, A, B, C, A for k = 0 to 4, so
                        // setViewList counts three real pages.
                        val view = ContentViewFactory.createView(
                                when (k) {
                                    0 -> {
                                        resource.contents[resource.contents.size - 1]
                                    }
                                    resource.contents.size + 1 -> {
                                        resource.contents[0]
                                    }
                                    else -> {
                                        resource.contents[k - 1]
                                    }
                                }, config
                        )
                        if (view is ResourceContentView) {
                            view.setContentClickListener { listener.onResourceClick(it) }
                            // Only the real pages, k = 1 to size, register a visibility observer;
                            // the two padding copies get click handling but no observer.
                            if (k != 0 && k != resource.contents.size + 1) {
                                view.registerVisibilityObserver()
                            }
                        }
                        viewList.add(view)
                    }
                }
                setViewList(viewList)
                // The success listener is called through IndicatorSettings.post, after the new
                // pages are in place.
                IndicatorSettings.post {
                    listener.onResourceLoadSuccess(resource)
                }
            } catch (e: UnsupportedTypesException) {
                IndicatorSettings.post {
                    listener.onResourceLoadFailed("100005", e.message
                            ?: "不支持的渲染类型")
                }
            }
        }

        override fun onFailed(errCode: String, errMsg: String) {
            // The error is reported with the resource id before the listener hears of it, both
            // inside the posted block.
            IndicatorSettings.post {
                ErrorReporter.report(resourceId, errMsg)
                listener.onResourceLoadFailed(errCode, errMsg)
            }
        }
    }

    private fun toRealPosition(position: Int): Int {
        // Maps an adapter position to a content index: with three real pages 0 → 2, 1 → 0, 3 → 2
        // and 4 → 0; no real pages gives 0.
        return if (mCount == 0) 0 else (position + mCount - 1).rem(mCount)
    }

    internal fun setViewList(list: List<View>) {
        viewList.clear()
        // Old page views are taken out of the pager before the list is replaced.
        viewPager.removeAllViews()
        // The list carries one padding page at each end
        mCount = list.size - 2

        for (view in list) {
            viewList.add(view)
        }

        indicator.setIndicatorCount(mCount)
        indicator.initIndicator(config.indicatorSettings)
        // Page 1 is the first real content, right after the leading padding page.
        currentPosition = 1

        // The adapter and the page listener are set up on the first call only; later calls refresh
        // the existing adapter, so the listener isn't added twice.
        if (pagerAdapter == null) {
            pagerAdapter = ResourcePagerAdapter()
            viewPager.adapter = pagerAdapter
            viewPager.addOnPageChangeListener(this)
        } else {
            pagerAdapter?.notifyDataSetChanged()
        }
        viewPager.setCurrentItem(currentPosition, false)

        // Swiping is off unless there are at least two real pages.
        viewPager.setScrollAble(mCount > 1)

        if (config.autoScroll) {
            startAutoPlay()
        }
        startAutoPlay()
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_gmp_banner_view, this)
        viewPager = findViewById(R.id.gmp_resource_banner_viewPager)
        indicator = findViewById(R.id.gmp_resource_banner_indicator)

        // Attributes are read only when the view comes from XML; a view built in code keeps the
        // BannerSettings defaults.
        attributeSet?.let {
            val typedArray = context.obtainStyledAttributes(it, R.styleable.ResourceView)

            config.run {
                autoScroll = typedArray.getBoolean(R.styleable.ResourceView_autoScroll, autoScroll)
                // Seconds are rounded before scaling, so 2.4 becomes 2000 ms and 0.4 becomes 0,
                // which the next line raises to the 1000 ms minimum.
                autoScrollInterval = typedArray.getFloat(R.styleable.ResourceView_autoScrollTimeInterval, 5f).roundToLong() * 1000L
                if (autoScrollInterval < 1000) autoScrollInterval = 1000L

                indicatorSettings.run {
                    currentImage = typedArray.getResourceId(
                            R.styleable.ResourceView_currentPageIndicatorImage,
                            currentImage
                    )

                    normalImage = typedArray.getResourceId(R.styleable.ResourceView_normalPageIndicatorImage,
                            normalImage
                    )

                    currentColor = typedArray.getColor(R.styleable.ResourceView_currentPageIndicatorColor,
                            currentColor
                    )

                    normalColor = typedArray.getColor(R.styleable.ResourceView_normalPageIndicatorColor,
                            normalColor
                    )

                    currentWidth = typedArray.getDimensionPixelSize(
                            R.styleable.ResourceView_currentIndicatorWidth, currentWidth
                    )

                    currentHeight = typedArray.getDimensionPixelSize(
                            R.styleable.ResourceView_currentIndicatorHeight, currentHeight
                    )

                    normalWidth = typedArray.getDimensionPixelSize(
                            R.styleable.ResourceView_normalIndicatorWidth, normalWidth
                    )

                    normalHeight = typedArray.getDimensionPixelSize(
                            R.styleable.ResourceView_normalIndicatorHeight, normalHeight
                    )

                    spacing = typedArray.getDimensionPixelSize(
                            R.styleable.ResourceView_pageIndicatorSpacing, spacing
                    )

                    showPageControl = typedArray.getBoolean(R.styleable.ResourceView_isShowPageControl,
                            showPageControl
                    )
                }

                imageSettings.run {
                    placeHolderImage = typedArray.getResourceId(R.styleable.ResourceView_placeHolderImage, placeHolderImage)

                    // The attribute is an index into the values of ImageViewContentType, with 3
                    // when it is not set.
                    contentType = ImageViewContentType.values()[typedArray.getInt(R.styleable.ResourceView_imageViewContentMode, 3)]
                }

                fontSettings.run {
                    fontSize = typedArray.getDimension(R.styleable.ResourceView_fontSize, fontSize)
                    fontColor = typedArray.getColor(R.styleable.ResourceView_fontColor, fontColor)
                }
            }
            // The TypedArray is recycled only after every attribute has been read.
            typedArray.recycle()
        }

        autoScrollTask = object : Runnable {
            override fun run() {
                config.run {
                    if (autoScroll && !mIsUserTouch) {
                        if (mCount > 1) {
                            // Advances as (p % (mCount + 1)) + 1, so with three real pages 1 → 2 →
                            // 3 → 4 scroll with animation, and a step from 4 gives (4 % 4) + 1 =
                            // 1, which is set without animation so the wrap isn't seen.
                            currentPosition = (currentPosition % (mCount + 1)) + 1
                            if (currentPosition == 1) {
                                viewPager.setCurrentItem(currentPosition, false)
                            } else {
                                viewPager.setCurrentItem(currentPosition)
                            }
                        }
                    }
                }
                // The task reposts itself whether or not it moved the page, so only stopAutoPlay
                // ends the chain.
                postDelayed(this, config.autoScrollInterval)
            }

        }

        // On visible, auto play starts, and on hidden it stops, each after the base handling runs.
        object : VisibilityListener(this) {
            override fun onVisible() {
                super.onVisible()
                startAutoPlay()
            }

            override fun onHidden() {
                super.onHidden()
                stopAutoPlay()
            }
        }

        // Swap the ViewPager's internal scroller for a custom one
        try {
            // If the field lookup or assignment throws, the exception is ignored and the pager
            // keeps its own scroller.
            val mScroller = ViewPager::class.java.getDeclaredField("mScroller")
            mScroller.isAccessible = true
            mScroller[viewPager] = FixedSpeedScroller(viewPager.context)
        } catch (ignore: Exception) {
        }
    }

    companion object {
        /**
         * Six dp in pixels, computed once from the context of ResourceManager when the companion
         * is first used.
         */
        private val spac = DensityUtils.dpToPx(ResourceManager.getContext(), 6)
    }
}
