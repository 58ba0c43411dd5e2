/*
 * Shows a list of GaltenorAppInfo rows, each with an icon or animated image, an avatar frame, the
 * name, tags, play time and a download button. Each holder wires its listeners once, then bindData
 * fills the views for whichever item it is given. Download, click and tracking callbacks look the
 * item up again through adapterPosition at event time, so a recycled holder always acts on its
 * current row. A row click opens a web page or the app detail screen under the same marketing
 * condition that trackParams uses to pick the jump page it reports.
 */
package com.galtenor.kxqp.community.adapter

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bytedance.applog.tracker.Tracker
import com.mibelor.ggspace.main.R
import com.mibelor.ggspace.main.databinding.ItemPersonalGamesBinding
import com.mibelor.glide.ImageLoader
import com.mibelor.tracker.TrackParams
import com.mibelor.tracker.Trackable
import com.mibelor.tracker.ViewTracker
import com.galtenor.kxqp.bitmap.bean.RankingItem
import com.galtenor.kxqp.community.adapter.base.LoadingStateAdapter
import com.galtenor.kxqp.community.helper.ClickGuard
import com.galtenor.kxqp.community.helper.DownloadActionHelper
import com.galtenor.kxqp.community.ui.AppDetailActivity
import com.galtenor.kxqp.gs.ui.question.CommonWebViewActivity
import com.galtenor.kxqp.gs.util.StatisticsManager2
import com.galtenor.kxqp.gs.util.StringUtils
import com.galtenor.kxqp.platforms.GaltenorAppInfo
import com.galtenor.kxqp.ui.detail.DownloadProgressButton
import java.util.Locale

/**
 * Rows count as the same item when their hashCode values match, and as unchanged only when equals
 * holds, so list updates depend on how GaltenorAppInfo defines both.
 */
class PersonalGamesAdapter: LoadingStateAdapter<GaltenorAppInfo>(object : LoadingStateAdapter.PayloadItemCallback<GaltenorAppInfo>(){
    override fun areItemsTheSame(oldItem: GaltenorAppInfo, newItem: GaltenorAppInfo): Boolean {
        return oldItem.hashCode() == newItem.hashCode()
    }

    override fun areContentsTheSame(oldItem: GaltenorAppInfo, newItem: GaltenorAppInfo): Boolean {
        return oldItem == newItem
    }
}) {

    /** Page names reported with each row's events when a screen sets them (the collection page does). */
    @JvmField
    var pageName: String? = null
    @JvmField
    var mainPageName: String? = null

    // attachToRoot is false because RecyclerView adds the item view to the parent itself.
    override fun onCreateDataViewHolder(parent: ViewGroup, viewType: Int): LoadingStateViewHolder {
        val binding = ItemPersonalGamesBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return PersonalGamesViewHolder(binding)
    }

    inner class PersonalGamesViewHolder(private val binding: ItemPersonalGamesBinding):
            LoadingStateViewHolder(binding.rootLayout), View.OnClickListener, Trackable, DownloadProgressButton.DownloadClickListener {
        /**
         * The listeners are set up once per holder rather than on every bind; they read the row
         * through adapterPosition when an event arrives.
         */
        init {
            binding.downloadButton.apply {
                setEnablePause(true)
                setOnDownLoadClickListener(this@PersonalGamesViewHolder)
            }
            binding.rootLayout.apply {
                setOnClickListener(this@PersonalGamesViewHolder)
                // Registers this holder as the parameter source, so the tracker asks trackParams
                // for a row's details instead of receiving them at bind time.
                ViewTracker.setParamsProvider(this,this@PersonalGamesViewHolder)
                ViewTracker.observeVisibleRatio(this)
            }
        }
        override fun bindData(position: Int) {
            // With no item, binding stops and every view keeps what this recycled holder showed
            // last.
            val info = getItem(position)?:return

            // The animated image is used only when gif_image_url is non-empty, market_strategy is
            // 1 and market_show is 1 or 3; for example, market_show 2 falls to the else branch,
            // where it shows the friendship badge instead.
            if(!StringUtils.isEmpty(info.gif_image_url) && info.market_strategy == 1 && (info.market_show == 1 || info.market_show == 3)) {
                //动图
                if (info.gif_image_url.lowercase(Locale.getDefault()).startsWith("http")) {
                    // A gif URL that does not start with http (checked case-insensitively, so
                    // HTTPS also passes) loads nothing, and the icon keeps its previous image.
                    ImageLoader.with(itemView.context).load(info.gif_image_url)
                        .into(binding.iconImage)
                }

                // In this branch the badge shows only for market_show 3; the else branch shows it
                // only for market_strategy 1 with market_show 2.
                binding.friendShipImage.visibility = if(info.market_show == 3) View.VISIBLE else View.GONE
            } else {
                binding.friendShipImage.visibility = if(info.market_strategy == 1 && info.market_show == 2) View.VISIBLE else View.GONE

                // A null iconPath makes the chain null, and null == true is false, so nothing is
                // loaded.
                val iconMatch = info.iconPath?.lowercase(Locale.getDefault())?.startsWith("http") == true
                if (iconMatch) {
                    // The rounded corners and placeholder apply only to the static icon, not to
                    // the animated image.
                    ImageLoader.with(itemView.context).load(info.iconPath).roundedCorners(12)
                        .placeholder(R.drawable.default_icon_v1).into(binding.iconImage)
                }
            }

            // The avatar frame is loaded with no URL check, unlike the two icon paths.
            ImageLoader.with(itemView.context).load(info.avatarFrame).into(binding.frameImage)
            binding.nameText.text = info.getAppName()
            binding.tagLabels.run {
                if (info.tag.isNullOrEmpty()){
                    visibility = View.GONE
                } else {
                    setTags(info.tag)
                    visibility = View.VISIBLE
                }
            }

            binding.playTimeText.run {
                if (TextUtils.isEmpty(info.playGameTime)) {
                    visibility = View.GONE
                } else {
                    text = String.format(itemView.context.getString(R.string.play_game_time), info.playGameTime)
                    visibility = View.VISIBLE
                }
            }
            // This overwrites the text set just above: a non-null playGameTime gives the same
            // formatted string, and a null one gives null text. The visibility chosen above is
            // left as it is.
            binding.playTimeText.text = info.playGameTime?.let { String.format(itemView.context.getString(R.string.play_game_time), it) }

            val downloadButton = binding.downloadButton
            // Only the value 0 shows the button; any other value hides it.
            downloadButton.visibility = if(info.downloadButtonVisible == 0) View.VISIBLE else View.GONE
            // The same state name is passed both as the label and to updateProgress, so the two
            // stay consistent.
            val stateName = RankingItem.getStateNameForCommunity(itemView.context,info)
            downloadButton.setCurrentText(stateName)
            downloadButton.updateProgress(info.downloadProgress.toFloat(), stateName, info.downloadStatus, info.isBuy)
        }

        /**
         * All four button callbacks pass the same button and the current row item to
         * DownloadActionHelper.handleDownloadClick; pause, resume and finish are not told apart
         * here.
         */
        override fun clickDownload() {
            val info = getItem(adapterPosition)
            DownloadActionHelper.handleDownloadClick(binding.downloadButton,info)
        }

        override fun clickPause() {
            val info = getItem(adapterPosition)
            DownloadActionHelper.handleDownloadClick(binding.downloadButton,info)
        }

        override fun clickResume() {
            val info = getItem(adapterPosition)
            DownloadActionHelper.handleDownloadClick(binding.downloadButton,info)
        }

        override fun clickFinish() {
            val info = getItem(adapterPosition)
            DownloadActionHelper.handleDownloadClick(binding.downloadButton,info)
        }

        /**
         * When the row has no item, for example while it is being removed, the params are cleared
         * rather than filled with stale values.
         */
        override fun trackParams(params: TrackParams) {
            val position = adapterPosition
            val info = getItem(position)
            if (info == null){
                params.clear()
                return
            }
            pageName?.let { params.pageName(it) }
            mainPageName?.let { params.mainPage(it) }
            params.setAppPackageName(info.appPackageName)
            //APP更新时间 update_time
            params.setUpdateTime(info.appUpdateTime)
            //版本号
            params.setVersionCode(info.serverVc.toString())
            //APP位置
            params.setPosition(position + 1)
            // Reported positions are 1-based, so adapter position 0 is sent as 1.
            params.setGamePackage(info.appPackageName)
            // This is the same condition openItemDetail uses, so the reported jump page matches
            // where a tap actually goes.
            if (!StringUtils.isEmpty(info.market_jumplink) && info.market_strategy == 1 && info.market_isjump == 1) {
                params.setJumpLink(info.market_jumplink)
                params.setJumpPage("网页链接")
            }else{
                params.setJumpPage("详情页")
            }
        }

        override fun onClick(v: View) {
            // The tap is reported to Tracker before the fast-click check, so even taps that
            // ClickGuard drops are recorded there.
            Tracker.onClick(v)
            if (ClickGuard.isFastClick(v)) return
            when(v){
                binding.rootLayout -> {
                    ViewTracker.trackAppClick(v)
                    openItemDetail()
                }
            }
        }

        private fun openItemDetail() {
            // The position is read once and used both to fetch the item and as the position handed
            // to AppDetailActivity.
            val adapterPosition = adapterPosition
            val info = getItem(adapterPosition)?: return
            //推广应用
            if (!StringUtils.isEmpty(info.market_jumplink) && info.market_strategy == 1 && info.market_isjump == 1) {
                CommonWebViewActivity.startActivityWithTitle(itemView.context, info.market_jumplink, info.appName)
            } else {
                AppDetailActivity.start(
                    itemView.context,
                    info.getAppPackageName(),
                    "from_ranking_activity_then_enter_detail_activity",
                    "ranking_list",
                    getSourceType(info),
                    adapterPosition
                )
            }
            //推广应用点击数
            if (info.market_strategy == 1){
                // Every market_strategy 1 tap is counted, whether it opened the web page or fell
                // back to the detail screen because the link was empty or market_isjump was not 1.
                StatisticsManager2.getInstance().recordEvent(itemView.context, 69000,"市场推广应用点击量",info.getAppPackageName(),2)
            }
        }
        /**
         * Returns 2 for market_strategy 1 and 0 for any other value; for example, strategy 2 gives
         * 0.
         */
        private fun getSourceType(appInfo: GaltenorAppInfo): Int {
            return if(appInfo.market_strategy == 1) 2 else 0
        }
    }
}
