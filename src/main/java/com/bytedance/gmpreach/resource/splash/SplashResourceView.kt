/*
 * Shows the first content of a resource as a full-view splash image with a skip label, and reports
 * each outcome to a SplashResourceViewListener. requestResource shows a resource from the local
 * cache and, in parallel, starts a background load whose result goes only to the load callbacks.
 * requestResourcePreview fetches the resource instead and reports load success before it shows
 * anything. Both paths reject an empty image URL or an expired validDate before renderContent
 * loads the bitmap at the view's size. After that, a CountDownTicker or a one-second delay ends
 * the show, and window visibility changes pause or resume the countdown through the shared ticker
 * fields.
 */
package com.bytedance.gmpreach.resource.splash

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView

import com.bytedance.applog.tracker.Tracker
import com.bytedance.gmpreach.R
import com.bytedance.gmpreach.main.image.ImageCallback
import com.bytedance.gmpreach.main.image.ImageLoader
import com.bytedance.gmpreach.main.log.Logger
import com.bytedance.gmpreach.main.utils.UnsupportedTypesException
import com.bytedance.gmpreach.resource.config.ClickRouter
import com.bytedance.gmpreach.resource.impl.ResourceManager
import com.bytedance.gmpreach.resource.impl.repository.CallBack
import com.bytedance.gmpreach.resource.impl.repository.ResourceRepository
import com.bytedance.gmpreach.resource.model.Content
import com.bytedance.gmpreach.resource.model.Resource
import com.bytedance.gmpreach.resource.utils.ContentViewFactory
import com.bytedance.gmpreach.resource.utils.CountDownTicker
import com.bytedance.gmpreach.resource.utils.ErrorReporter
import com.bytedance.gmpreach.resource.utils.ImageViewContentType
import com.bytedance.gmpreach.resource.utils.postMain
import com.bytedance.gmpreach.support.MyConstraintLayout

class SplashResourceView @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null, defStyleRes: Int = 0
) : MyConstraintLayout(context, attributeSet, defStyleRes) {
    /**
     * Cleared at the start of each request and set from the first resource that a fetch returns.
     * It is passed back in onResourceShowFinished and onResourceShowSuccess, so renderContent
     * relies on it being set before it is called.
     */
    private var splashResource: Resource? = null
    /**
     * Most callbacks read this field rather than the listener they captured, so a request made
     * later redirects callbacks still pending from an earlier one.
     */
    private var splashResourceViewListener: SplashResourceViewListener? = null
    /**
     * Stays FIT_CENTER when no attribute set is given; when attributes exist but the mode is
     * missing, the read in init falls back to CENTER_CROP instead.
     */
    private var contentType: ImageViewContentType = ImageViewContentType.FIT_CENTER

    /**
     * Non-null from continueCountDown until the final tick or a skip click. cancelCountDown leaves
     * it set, which is what lets a later VISIBLE event resume a paused countdown.
     */
    var mCountdownTicker: CountDownTicker? = null

    /**
     * Holds the latest value given to onTick, and -1 before the first tick. The same number is
     * shown on the skip label and used as the restart value in continueCountDown.
     */
    var mSecondUntilFinished: Long = -1

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_gmp_splash_view, this)
        attributeSet?.let {
            context.obtainStyledAttributes(it, R.styleable.SplashResourceView).run {
                val contentTypeIndex = getInt(
                    R.styleable.SplashResourceView_imageContentMode,
                    ImageViewContentType.CENTER_CROP.ordinal
                )
                // The styled integer is used directly as an enum ordinal, so the attribute's
                // values must follow ImageViewContentType's declaration order.
                contentType = ImageViewContentType.values()[contentTypeIndex]
                recycle()
            }
        }
        val splashImageView = findViewById<ImageView>(R.id.gmp_resource_splash_iv)
        ContentViewFactory.applyContentType(splashImageView, contentType)

        // The first content's navigateUrl is routed through ClickRouter. The lambda lets the
        // listener handle the click and returns false when no listener is set. The countdown is
        // cancelled but the ticker is kept.
        findViewById<ImageView>(R.id.gmp_resource_splash_iv).setOnClickListener {
            Tracker.onClick(it)
            val content = splashResource?.contents?.get(0)
            if (content != null) {
                ClickRouter.route({ _ ->
                    splashResourceViewListener?.onResourceClick(content.navigateUrl) ?: false
                }, content, content.navigateUrl)
            }
            cancelCountDown()
        }

        // Ends the show at once. Nulling the ticker after cancelling stops
        // onWindowVisibilityChanged from restarting it.
        findViewById<TextView>(R.id.gmp_resource_splash_skip_tv).setOnClickListener {
            Tracker.onClick(it)
            splashResourceViewListener?.onResourceShowFinished(splashResource)
            cancelCountDown()
            mCountdownTicker = null
        }
        System.currentTimeMillis()

    }

    /**
     * Cancels any running ticker before replacing it, so only one countdown drives the label. For
     * example, a resume with mSecondUntilFinished at 3 starts a new ticker from 3.
     */
    private fun continueCountDown(second: Int) {
        mCountdownTicker?.cancel();
        mCountdownTicker = CountDownTicker(second, object : CountDownTicker.TickListener {

            override fun onTick(millisUntilFinished: Long) {
                // Stored before the label update so that the text and any later resume use the
                // same value.
                mSecondUntilFinished = millisUntilFinished

                Logger.info("Resource", "tick = ${millisUntilFinished}  ")
                findViewById<TextView>(R.id.gmp_resource_splash_skip_tv)?.let {
                    it.text = String.format(
                        resources.getString(R.string.text_splash_skip),
                        mSecondUntilFinished
                    )
                }
                // The ticker is cleared before onResourceShowFinished, so a visibility change
                // after the last tick does not start the countdown again.
                if (millisUntilFinished <= 0) {
                    mCountdownTicker = null
                    splashResourceViewListener?.onResourceShowFinished(splashResource)
                }
            }
        })
        mCountdownTicker?.start()
    }

    fun cancelCountDown() {
        mCountdownTicker?.cancel()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        if (splashResource == null) {
            return
        }
        // Pause and resume apply only while a countdown started for rendered content has not
        // ended. Content without a valid countDown never creates a ticker, and skip or the final
        // tick clears it.
        if (mCountdownTicker == null) {
            return
        }
        // VISIBLE restarts from the saved value, while GONE and INVISIBLE only cancel, keeping the
        // ticker so the next VISIBLE can resume it. Visibility values other than these three are
        // ignored.
        when (visibility) {
            VISIBLE -> {
                continueCountDown(mSecondUntilFinished.toInt())
            }
            GONE, INVISIBLE -> {
                cancelCountDown()
            }
        }

    }

    /**
     * 获取资源
     *
     * @param resourceId 资源的 resourceId
     * @param listener 回调
     */
    fun requestResource(resourceId: String, listener: SplashResourceViewListener) {
        // Cleared so that a click or finish callback arriving before the new resource is set does
        // not report the previous one.
        splashResource = null
        splashResourceViewListener = listener
        Logger.debug("Resource", "SplashView 获取本地缓存 resourceId = $resourceId")

        //@1 读取本地缓存并展示
        fetchLocalResources(resourceId, listener)

        //@2 进入闪屏后，继续拉取下一次的数据进来
        fetchNextResources(resourceId, listener)

    }

    /**
     * Same display checks as the local path, but the resource comes from ResourceRepository.fetch
     * with its flag set to true. Failures are reported as both a show failure and a load failure,
     * and the failure is sent to ErrorReporter.
     */
    fun requestResourcePreview(
        resourceId: String, listener: SplashResourceViewListener
    ) {
        splashResource = null
        splashResourceViewListener = listener
        val resourceIds = listOf(resourceId)

        ResourceRepository.fetch(resourceIds, object : CallBack {
            override fun onFailed(errCode: String, errMsg: String) {
                listener.onResourceShowFailed(errCode, errMsg)
                listener.onResourceLoadFailed(errCode, errMsg)
                ErrorReporter.report(resourceId = resourceId, errorMsg = errMsg)
            }

            override fun onSucceed(resources: List<Resource>) {
                try {
                    // Load success is reported before any display check, so a preview can report a
                    // successful load and then a show failure. An empty resources or contents list
                    // throws here and ends in the generic catch as code 100005.
                    listener.onResourceLoadSuccess(resources[0])

                    splashResource = resources[0]

                    val content: Content = resources[0].contents[0]


                    if (content.imageUrl.isEmpty()) {
                        postMain {
                            splashResourceViewListener?.onResourceShowFailed(
                                "100004", "资源位素材为空"
                            )
                        }
                        return
                    }

                    Logger.info("Resource", "SplashView 检查素材是否在有效期 validDate = ${content.validDate}")

                    // validDate is compared with System.currentTimeMillis(), so it is treated as
                    // epoch milliseconds. A validDate equal to the current time still passes.
                    if (System.currentTimeMillis() > content.validDate) {
                        splashResourceViewListener?.onResourceShowFailed(
                            "200001", "资源位过期"
                        )
                        return
                    }

                    renderContent(content)
                } catch (e: UnsupportedTypesException) {
                    postMain {
                        listener.onResourceShowFailed(
                            "100005",
                            e.message?:"不支持的渲染类型"
                        )
                    }
                } catch (e: Exception) {
                    postMain {
                        listener.onResourceShowFailed(
                            "100005",
                            e.message?:"渲染异常"
                        )
                    }
                }
            }
        }, true)
    }

    /**
     * Overrides the mode read from XML and applies it to the image view straight away.
     */
    fun setImageViewContentType(type: ImageViewContentType) {
        this.contentType = type
        val imageView = findViewById<ImageView>(R.id.gmp_resource_splash_iv)
        ContentViewFactory.applyContentType(imageView, contentType)

    }

    /**
     * Width and height are read inside the posted runnable and passed to ImageLoader as the target
     * size. The returned Boolean is only whether the runnable was queued.
     */
    private fun renderContent(content: Content): Boolean {

        return post {
            val width = width
            val height = height
            Logger.info("Resource", "闪屏view宽高 ${width} ${height}")
            Logger.debug(
                "Resource", "开始加载图片 contentId=${content.contentId} url=${content.imageUrl}"
            )
            ImageLoader.instance.load(content.imageUrl, width, height, object : ImageCallback {
                override fun onSuccess(bitmap: Bitmap) {
                    // The image view and the skip label are changed on the main thread, because
                    // the image callback's thread is not known here.
                    postMain {
                        findViewById<ImageView>(R.id.gmp_resource_splash_iv).setImageBitmap(
                            bitmap
                        )
                        val countDown = content.countDown
                        // A countDown accepted by isCountDownValid starts the ticker and shows the
                        // skip label. Otherwise the label is hidden and the show finishes 1000 ms
                        // later. onResourceShowSuccess fires in both cases after this choice.
                        if (content.isCountDownValid(countDown)) {
                            continueCountDown(countDown)
                            findViewById<TextView>(R.id.gmp_resource_splash_skip_tv).apply {
                                visibility = VISIBLE
                            }
                        } else {
                            findViewById<TextView>(R.id.gmp_resource_splash_skip_tv).apply {
                                visibility = GONE
                            }
                            postDelayed({
                                splashResourceViewListener?.onResourceShowFinished(splashResource)
                            }, 1000)
                        }
                        splashResourceViewListener?.onResourceShowSuccess(content, splashResource!!)
                    }
                    // Reports the content when its image has loaded; this call is made on the
                    // callback's thread rather than through postMain.
                    ErrorReporter.report(content)

                }

                // Uses code 200002, the same code the local path uses when the image is not
                // cached.
                override fun onFailure(message: String?) {
                    Logger.error("Resource", "图片加载失败:$message")
                    ErrorReporter.report(content = content, errorMsg = "图片加载失败:$message")
                    postMain {
                        splashResourceViewListener?.onResourceShowFailed(
                            "200002", "资源位本地缓存素材未下载成功"
                        )
                    }
                }
            })
        }
    }

    /**
     * Unlike the preview path, this does not call the load callbacks. It also shows only an image
     * that a previous load already put in memory or on disk.
     */
    private fun fetchLocalResources(
        resourceId: String, listener: SplashResourceViewListener
    ) {

        val resourceIds = listOf(resourceId)

        ResourceRepository.requestLocalCache(resourceIds, object : CallBack {
            override fun onFailed(errCode: String, errMsg: String) {
                postMain {
                    Logger.error(
                        "Resource",
                        "SplashView 本地缓存获取失败 errCode = ${errCode}  errMsg = $errMsg"
                    )
                    ErrorReporter.report(resourceId = resourceId, errorMsg = errMsg)
                    listener.onResourceShowFailed(errCode, errMsg)
                }

            }

            override fun onSucceed(resources: List<Resource>) {
                try {
                    Logger.debug(
                        "Resource",
                        "SplashView 本地缓存获取成功 resourceId = $resourceId"
                    )
                    // Set before the checks, so a resource rejected below is still the one the
                    // skip button reports.
                    splashResource = resources[0]

                    val content: Content = resources[0].contents[0]
                    val imageUrl = content.imageUrl
                    if (imageUrl.isEmpty()) {
                        postMain {
                            splashResourceViewListener?.onResourceShowFailed(
                                "100004", "资源位素材为空"
                            )
                        }
                        return
                    }
                    Logger.info("Resource", "SplashView 检查素材是否在有效期 validDate = ${content.validDate}")


                    if (System.currentTimeMillis() > content.validDate) {
                        splashResourceViewListener?.onResourceShowFailed(
                            "200001", "资源位过期"
                        )
                        return
                    }

                    //检查是否下载成功
                    val inMemoryOrDiskCache =
                        ImageLoader.instance.getFromMemory(imageUrl) != null || ImageLoader.instance.hasDiskCache(
                            imageUrl
                        )
                    Logger.info(
                        "Resource",
                        "SplashView 检查素材是否下载成功 inMemoryOrDiskCache = $inMemoryOrDiskCache"
                    )
                    if (!inMemoryOrDiskCache) {
                        splashResourceViewListener?.onResourceShowFailed(
                            "200002", "资源位本地缓存素材未下载成功"
                        )
                        return
                    }
                    renderContent(content)

                } catch (e: UnsupportedTypesException) {
                    postMain {
                        listener.onResourceShowFailed(
                            "100005",
                            e.message?:"不支持的渲染类型"
                        )
                    }
                } catch (e: Exception) {
                    postMain {
                        listener.onResourceShowFailed(
                            "100005",
                            e.message?:"渲染异常"
                        )
                    }
                }
            }
        })

    }

    /**
     * Runs without changing what is shown: splashResource is not touched, and the result reaches
     * only onResourceLoadSuccess or onResourceLoadFailed.
     */
    private fun fetchNextResources(
        resourceId: String, resourceViewListener: SplashResourceViewListener
    ) {
        Logger.debug("Resource", "SplashView 默默拉取下一次数据 resourceId = $resourceId")
        val ids = listOf(resourceId)

        ResourceManager.loadResources(ids, object : CallBack {

            override fun onFailed(errCode: String, errMsg: String) {
                resourceViewListener.onResourceLoadFailed(errCode, errMsg)
            }

            override fun onSucceed(resources: List<Resource>) {
                // Only the first returned resource is passed on to the listener.
                resourceViewListener.onResourceLoadSuccess(resources[0])
            }
        })
    }

}
