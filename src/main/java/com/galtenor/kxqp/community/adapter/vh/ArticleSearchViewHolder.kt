/*
 * Renders an ArticleSearch result with an optional cover, a title, a content excerpt and a
 * combined description line, and opens the article detail screen on tap. bind stores the item in
 * search and reads every field through it. onClick uses the same stored item.
 */
package com.galtenor.kxqp.community.adapter.vh

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bytedance.applog.tracker.Tracker
import com.mibelor.ggspace.main.R
import com.mibelor.glide.ImageLoader
import com.galtenor.kxqp.community.adapter.base.AdapterItem
import com.galtenor.kxqp.community.adapter.base.BaseMultiViewHolder
import com.galtenor.kxqp.community.helper.ClickGuard
import com.galtenor.kxqp.community.model.entity.ArticleSearch
import com.galtenor.kxqp.community.ui.ArticleDetailActivity

class ArticleSearchViewHolder(itemView: View) : BaseMultiViewHolder(itemView),
  View.OnClickListener {

  private val coverView: ImageView = itemView.findViewById(R.id.iv_article)
  private val titleView: TextView = itemView.findViewById(R.id.tv_title)
  private val briefView: TextView = itemView.findViewById(R.id.tv_brief)
  private val descView: TextView = itemView.findViewById(R.id.tv_desc)

  private var search: ArticleSearch? = null

  init {
    itemView.setOnClickListener(this)
  }

  override fun bind(position: Int, item: AdapterItem?) {
    if (item is ArticleSearch) {
      search = item
      // A null or blank image URL hides the cover with GONE, which removes its space. Otherwise
      // the cover is made visible again, which matters because a recycled holder may have hidden
      // it for an earlier item.
      if (search?.imgUrl.isNullOrBlank()) {
        coverView.visibility = View.GONE
      } else {
        coverView.visibility = View.VISIBLE
        ImageLoader.with(itemView.context).load(search?.imgUrl)
          .placeholderAndError(R.drawable.default_banner_ic).into(coverView)
      }
      titleView.text = search?.title
      if ((titleView.text?.length ?: 0) > 1) {
      }
      briefView.text = search?.content
      if (briefView.text.isNullOrBlank()) {
      }
      // combineDesc is shown exactly as the entity provides it.
      descView.text = search?.combineDesc
    }
  }

  override fun onClick(v: View) {
    Tracker.onClick(v)
    if (ClickGuard.isFastClick(v)) {
      return
    }
    search?.let { data ->
      if (v === itemView) {
        // Fast repeated clicks were already filtered out above, so only one detail screen is
        // started per burst.
        ArticleDetailActivity.startWithVideoSize(v.context, data.id, data.videoHeight, data.videoWidth)
      }
    }
  }
}
