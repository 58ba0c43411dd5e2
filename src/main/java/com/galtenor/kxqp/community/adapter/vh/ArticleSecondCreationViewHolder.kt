/*
 * Renders a user-created Article card with a cover, title, author avatar and name, a play marker
 * and a like control, and opens the article detail screen on tap. The cover source is tried in
 * order: the cover URL, then the video URL, then the first screenshot, and finally a default
 * image. For screenshots, coverView may be sized only after the image arrives, through
 * coverListener, which relies on coverUrl having been set first. The current cover load is kept in
 * imageRequest so showDefaultCover and onDetach can cancel it. Like taps go to LikeStateManager
 * with the row position.
 */
package com.galtenor.kxqp.community.adapter.vh

import android.graphics.Matrix
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bytedance.applog.tracker.Tracker
import com.mibelor.ggspace.main.R
import com.mibelor.glide.Cancellable
import com.mibelor.glide.ImageCallback
import com.mibelor.glide.ImageLoader
import com.galtenor.kxqp.community.adapter.base.AdapterItem
import com.galtenor.kxqp.community.adapter.base.BaseMultiViewHolder
import com.galtenor.kxqp.community.helper.ClickGuard
import com.galtenor.kxqp.community.helper.DisplayUtils
import com.galtenor.kxqp.community.helper.LikeStateManager
import com.galtenor.kxqp.community.helper.ScreenshotViewHelper
import com.galtenor.kxqp.community.model.entity.AppScreenshot
import com.galtenor.kxqp.community.model.entity.Article
import com.galtenor.kxqp.community.model.entity.ILikeState
import com.galtenor.kxqp.community.ui.ArticleDetailActivity
import com.galtenor.kxqp.community.widgets.ZmLikeStateView
import com.galtenor.kxqp.gs.ui.medal.helper.AvatarManager

class ArticleSecondCreationViewHolder(itemView: View) : BaseMultiViewHolder(itemView),
  View.OnClickListener {

  private val coverView: ImageView = itemView.findViewById(R.id.iv_article)
  private val titleView: TextView = itemView.findViewById(R.id.tv_title)
  private val avatarView: ImageView = itemView.findViewById(R.id.iv_avatar)
  private val usernameView: TextView = itemView.findViewById(R.id.tv_username)

  /** 点赞状态 */
  private val likeStateView: ZmLikeStateView = itemView.findViewById(R.id.v_like_state)
  private val playView: View = itemView.findViewById(R.id.v_play)
  private var coverUrl: String? = null
  private var article: Article? = null
  private var imageRequest: Cancellable? = null

  init {
    itemView.setOnClickListener(this)
    // adapterPosition is read when the tap happens, not at bind time, so the position reflects the
    // row's current place in the list.
    likeStateView.setOnClickCallback { data, state ->
      val adapterPosition = adapterPosition
      LikeStateManager.getInstance(itemView.context).like(data, state, adapterPosition)
    }
  }

  override fun bind(position: Int, item: AdapterItem?) {
    if (item is Article) {
      article = item
      // For example, an article with an empty cover but a video URL loads that video URL as the
      // cover, using the video's width and height.
      if (!item.cover.isNullOrEmpty()) {
        loadCover(item.cover!!, item.videoWidth, item.videoHeight)
      } else if (!item.video.isNullOrEmpty()) {
        loadCover(item.video!!, item.videoWidth, item.videoHeight)
      } else {
        val screenshots = item.imgList
        if (screenshots.isNullOrEmpty()) {
          showDefaultCover()
        } else {
          loadScreenshot(screenshots[0])
        }
      }
      playView.visibility = if (item.video.isNullOrEmpty()) View.INVISIBLE else View.VISIBLE
      titleView.text = item.title
      ImageLoader.with(itemView.context).load(item.avatar)
        .placeholderAndError(AvatarManager.getDefaultAvatarRes()).circleCrop().into(avatarView)
      usernameView.text = item.nickname
      likeStateView.setData(item as ILikeState)
    }
  }

  override fun onClick(v: View) {
    Tracker.onClick(v)
    if (ClickGuard.isFastClick(v)) {
      return
    }
    article?.let { data ->
      if (v === itemView) {
        ArticleDetailActivity.startWithVideoSize(v.context, data.id, data.videoHeight, data.videoWidth)
      }
    }
  }

  private fun loadCover(url: String, width: Int, height: Int) {
    // Both dimensions must be positive to size the view from them. A zero or negative value falls
    // back to a fixed height of 120 dp with center crop.
    if (width > 0 && height > 0) {
      ScreenshotViewHelper.fitImageViewToScreen(coverView, url, width, height)
    } else {
      val layoutParams = coverView.layoutParams
      layoutParams.height = DisplayUtils.dpToPx(120f)
      coverView.layoutParams = layoutParams
      coverView.scaleType = ImageView.ScaleType.CENTER_CROP
    }
    imageRequest = ImageLoader.with(itemView.context).load(url)
      .error(R.drawable.default_banner_ic).into(coverView)
  }

  private fun loadScreenshot(screenshot: AppScreenshot) {
    coverUrl = screenshot.thumbnail
    val imageChain = ImageLoader.with(itemView.context).load(coverUrl)
    // coverListener is attached only when fitScreenshotCard returns false, so in that case the
    // card is sized from the loaded drawable's own dimensions.
    if (!ScreenshotViewHelper.fitScreenshotCard(coverView, screenshot)) {
      imageChain.listener(coverListener)
    }
    imageRequest = imageChain.into(coverView)
  }

  /**
   * This property is initialised during construction, before any bind can call loadScreenshot, so
   * it is ready when first used.
   */
  private val coverListener: ImageCallback<Drawable> = object : ImageCallback<Drawable>() {
    override fun onResourceReady(resource: Drawable): Boolean {
      return fitDrawable(resource)
    }

    private fun fitDrawable(drawable: Drawable?): Boolean {
      if (drawable != null) {
        val originalWidth = drawable.intrinsicWidth
        val originalHeight = drawable.intrinsicHeight
        // The intrinsic size is cached under coverUrl and then used to size the view. A positive
        // returned scale is applied evenly through an image matrix; for example, a scale of 0.5
        // draws a 1080-pixel-wide image at 540 pixels.
        if (originalWidth > 0 && originalHeight > 0) {
          ScreenshotViewHelper.cacheImageSize(coverUrl, originalWidth, originalHeight)
          val baseScale: Float = ScreenshotViewHelper.fitImageViewToScreen(coverView, coverUrl, originalWidth, originalHeight)
          if (baseScale > 0) {
            val matrix = Matrix()
            matrix.setScale(baseScale, baseScale)
            coverView.imageMatrix = matrix
          }
        }
      }
      return false
    }
  }

  /**
   * Any earlier load is cancelled before the default drawable is set, so a late result from a
   * previous bind cannot replace it. The height here is 110 dp, not the 120 dp used in loadCover.
   */
  private fun showDefaultCover() {
    val layoutParams = coverView.layoutParams
    layoutParams.height = DisplayUtils.dpToPx(110f)
    coverView.layoutParams = layoutParams
    coverView.scaleType = ImageView.ScaleType.CENTER_CROP
    imageRequest?.clear()
    imageRequest = null
    coverView.setImageResource(R.drawable.default_banner_ic)
  }

  /**
   * Only the cover request is cancelled; the avatar load is not kept in imageRequest.
   */
  override fun onDetach() {
    imageRequest?.clear()
    imageRequest = null
  }
}
