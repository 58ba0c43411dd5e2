/*
 * Binds a Community item into an icon, a name and a popularity line, opens the community detail
 * screen on tap, and supplies tracking parameters for its row. The init block registers the holder
 * as both click listener and tracking params provider, so trackParams reads whatever community the
 * last bind stored. onDetach cancels the icon load whose handle bind kept.
 */
package com.galtenor.kxqp.community.adapter.vh

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bytedance.applog.tracker.Tracker
import com.mibelor.ggspace.main.R
import com.mibelor.glide.Cancellable
import com.mibelor.glide.ImageLoader
import com.mibelor.tracker.TrackParams
import com.mibelor.tracker.Trackable
import com.mibelor.tracker.ViewTracker
import com.galtenor.kxqp.community.adapter.base.AdapterItem
import com.galtenor.kxqp.community.adapter.base.BaseMultiViewHolder
import com.galtenor.kxqp.community.track.TrackReporter
import com.galtenor.kxqp.community.helper.ClickGuard
import com.galtenor.kxqp.community.model.entity.Community
import com.galtenor.kxqp.community.ui.CommunityDetailActivity

class AllPlanetViewHolder(itemView: View) : BaseMultiViewHolder(itemView), View.OnClickListener,
  Trackable {

  private val iconView: ImageView = itemView.findViewById(R.id.iv_icon)
  private val nameView: TextView = itemView.findViewById(R.id.tv_name)
  private val descView: TextView = itemView.findViewById(R.id.tv_desc)

  private var community: Community? = null
  private var imageRequest: Cancellable? = null

  init {
    itemView.setOnClickListener(this)

    // 埋点
    ViewTracker.setParamsProvider(itemView, this)
    ViewTracker.observeVisibleRatio(itemView)
  }

  /**
   * Items that are not a Community are ignored, leaving the previous community and views in place.
   * The returned request handle is stored so onDetach can cancel it.
   */
  override fun bind(position: Int, data: AdapterItem) {
    if (data is Community) {
      community = data
      val context = itemView.context
      imageRequest = ImageLoader.with(context).load(data.icon)
        .error(R.drawable.default_banner_ic).into(iconView)
      nameView.text = data.name
      // The hot count is inserted into the community_hot format string from resources.
      descView.text = String.format(context.getString(R.string.community_hot), data.hot)
    }
  }

  override fun onClick(v: View) {
    Tracker.onClick(v)
    // The click is reported to analytics before the fast-click guard runs, so taps the guard drops
    // are still recorded.
    if (ClickGuard.isFastClick(v)) {
      return
    }
    // Nothing happens if bind has not yet received a Community.
    community?.let { data ->
      CommunityDetailActivity.start(v.context, data.id)
      ViewTracker.trackPageOpen(v)
    }
  }

  override fun onDetach() {
    imageRequest?.let {
      it.clear()
      imageRequest = null
    }
  }

  /**
   * 填充埋点参数
   */
  override fun trackParams(params: TrackParams) {
    val data = community
    // With no bound community the params are cleared. Otherwise they are filled from the community
    // and the current adapterPosition.
    if (data == null) {
      params.clear()
    } else {
      TrackReporter.fillContentParams(params, data, adapterPosition)
    }
  }
}
