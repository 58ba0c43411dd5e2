/*
 * Shows an Article as a news row with a cover, title, description, comment count and play marker.
 * Tapping the row opens the article detail screen and passes along the video height and width. In
 * init, only the whole row is registered for clicks.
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
import com.galtenor.kxqp.community.model.entity.Article
import com.galtenor.kxqp.community.ui.ArticleDetailActivity

class ArticleNewsViewHolder(itemView: View) : BaseMultiViewHolder(itemView),
  View.OnClickListener {

  private val coverView: ImageView = itemView.findViewById(R.id.iv_article)
  private val titleView: TextView = itemView.findViewById(R.id.tv_title)
  private val descView: TextView = itemView.findViewById(R.id.tv_desc)
  private val replyCountView: TextView = itemView.findViewById(R.id.tv_reply_count)
  private val playIcon: View = itemView.findViewById(R.id.v_play)

  private var article: Article? = null

  init {
    itemView.setOnClickListener(this)
  }

  override fun bind(position: Int, item: AdapterItem?) {
    if (item is Article) {
      article = item
      ImageLoader.with(itemView.context).load(item.image)
        .placeholderAndError(R.drawable.default_banner_ic).into(coverView)
      // INVISIBLE rather than GONE keeps the play marker's space, so the layout does not shift
      // between video and non-video articles.
      playIcon.visibility = if (item.video.isNullOrEmpty()) View.INVISIBLE else View.VISIBLE
      titleView.text = item.title
      // A comment count of zero or less shows a prompt inviting the first comment instead of the
      // number.
      replyCountView.text = if (item.commentNum <= 0) {
        "抢首评"
      } else {
        "${item.commentNum}"
      }
      descView.text = item.desc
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
}
