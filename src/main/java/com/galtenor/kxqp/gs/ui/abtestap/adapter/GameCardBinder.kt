/*
 * Fills one list row with up to two game cards taken from a pair in data.serverAppList, indexed by
 * the row position minus appItemCount. For each card, bind wires exposure tracking, loads the
 * picture and icon, writes the name, description and score, and, under some A/B test flags,
 * restyles the card. Click handlers are set here, but they read the flags only when tapped. A tap
 * either reports exposure and opens AppDetailActivity, or fetches a WeChat config on the IO pool
 * and opens it on the main thread. The fragment and data fields hold whatever the latest bind
 * passed in.
 */
package com.galtenor.kxqp.gs.ui.abtestap.adapter

import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import com.bytedance.applog.tracker.Tracker
import com.mibelor.ab_builder.config.AbTestConfig
import com.mibelor.bytedancebi.bean.BiEventContent
import com.mibelor.bytedancebi.labels.BiLabels
import com.mibelor.bytedancebi.viewtracker.ViewTrackerRxBus
import com.mibelor.ggspace.main.R
import com.galtenor.game.collection.base.adapter.ViewHolder
import com.galtenor.kxqp.bean.WXconfig
import com.galtenor.kxqp.community.ui.AppDetailActivity
import com.galtenor.kxqp.gs.helper.BiUploadHelper
import com.galtenor.kxqp.gs.thpool.ThreadPool
import com.galtenor.kxqp.gs.ui.abtestap.account.MixAppBean
import com.galtenor.kxqp.gs.util.GSUtil
import com.galtenor.kxqp.gs.util.GlideUtil
import com.galtenor.kxqp.platforms.GaltenorAppInfo
import com.galtenor.kxqp.publicnumber.WeixinJumper
import com.zero.support.core.AppContext
import io.reactivex.disposables.CompositeDisposable
import java.text.DecimalFormat

class GameCardBinder : ItemBinder, View.OnClickListener {
    /**
     * Replaced on every bind. Click handlers and the config loaders read this field at tap time,
     * so they use the fragment of the most recent bind, not necessarily the one that bound their
     * row.
     */
    private var fragment: Fragment? = null
    private var data: MixAppBean? = null

    override fun bind(
        fragment: Fragment?,
        data: MixAppBean?,
        holder: ViewHolder,
        position: Int,
        viewType: Int,
        isVisible: Boolean,
        tracker: ViewTrackerRxBus?,
        disposable: CompositeDisposable?
    ) {
        this.fragment = fragment
        this.data = data

        // Index into serverAppList; appItemCount rows come before it. Example: appItemCount 3 and
        // position 5 give realCount 2, so the cards get tracking orders "5" and "6" and exposure
        // indexes 4 and 5.
        val realCount = position - (data?.appItemCount?.let { it } ?: 0)
        // Requires data and serverAppList to be non-null, since the !! throws otherwise. A
        // realCount at or past the list size leaves both cards null, and no view in the row is
        // touched.
        val inRange = data?.serverAppList?.size!! > realCount
        val first =
            if (inRange) data?.serverAppList?.get(realCount)?.first else null
        val second =
            if (inRange) data?.serverAppList?.get(realCount)?.second else null

        if (first != null) {
            //第一个游戏卡片
            val page = if (first.virtual_DisPlay_Icon_Type == 18) {
                if (AbTestConfig.isImageTextVip()) {
                    "图文VIP"
                } else if (AbTestConfig.isImageTextGroup()) {
                    "图文加群"
                } else if (AbTestConfig.isImageTextGuide()) {
                    "图文攻略"
                } else {
                    //小程序
                    "小程序抽奖"
                }
            } else {
                ""
            }
            // The tracking order counts from 1 across both columns: at index 0 the first card is
            // "1" and the second is "2".
            BiUploadHelper.getInstance().bindTrackerViewGameOrder(
                holder.findView(R.id.card_first_game),
                true,
                isVisible,
                tracker,
                disposable,
                page,
                first.getAppPackageName(),
                first.datafinder_game_id,
                (realCount * 2 + 1).toString()
            )
            val itemIvFirstPic: ImageView =
                holder.findView(R.id.iv_first_pic) as ImageView
            val itemIvFirstGameIcon: ImageView =
                holder.findView(R.id.iv_first_game_icon) as ImageView
            val context = fragment?.context
            // Images load only when the fragment and its context are non-null; otherwise the image
            // views keep what they showed before.
            if (fragment != null && context != null) {
                GlideUtil.loadIconWithDefaultHolder(context, first.picture, itemIvFirstPic)
                GlideUtil.loadIconWithDefaultHolder(
                    context,
                    first.getIconPath(),
                    itemIvFirstGameIcon
                )
            }
            holder.setText2(R.id.tv_game_name, first.appName)
            holder.setText2(R.id.tv_first_des, first.getDesc())

            holder.setText2(
                R.id.tv_first_score,
                formatScore(first.getStar())
            )
            // The style changes only when one of these six flags is on. With all of them off,
            // applyFirstCardStyle is not called and a recycled row keeps the style from its
            // previous bind.
            if (AbTestConfig.isImageTextVip() || AbTestConfig.isImageTextGroup() || AbTestConfig.isImageTextGuide() || AbTestConfig.isWxVipEntry() || AbTestConfig.isWxGroupEntry() || AbTestConfig.isMiniProgramLottery()) {
                if (AbTestConfig.isMiniProgramLottery()) {
                    //去除阴影
                    (holder.findView(R.id.card_first_game) as CardView).cardElevation = 0f
                }
                // Because && binds tighter than ||, this reads as: type 18, or a "private" item
                // while the lottery flag is on. So a type 18 item gets the reduced style under any
                // of the six flags.
                if (first.virtual_DisPlay_Icon_Type == 18 || TextUtils.equals(
                        first.itemType,
                        "private"
                    ) && AbTestConfig.isMiniProgramLottery()
                ) {
                    applyFirstCardStyle(holder, first, true)
                } else {
                    applyFirstCardStyle(holder, first, false)
                }
            }
            (holder.findView(R.id.card_first_game) as CardView).setOnClickListener {
                // Flags are read when the card is tapped, not when it was bound. Type 18 items go
                // to the WeChat config flow; other items report exposure at index realCount * 2
                // and open the detail page for their package name.
                if (AbTestConfig.isImageTextVip() || AbTestConfig.isImageTextGroup() || AbTestConfig.isImageTextGuide() || AbTestConfig.isWxGroupEntry() || AbTestConfig.isWxVipEntry()) {
                    if (first.virtual_DisPlay_Icon_Type == 18) {
                        jumpWithConfig(first)
                    } else {
                        BiUploadHelper.getInstance().reportContentExpose(
                            first,
                            "启动页",
                            BiLabels.StorePageLabels.launchRecommendArea,
                            realCount * 2
                        )
                        AppDetailActivity.start(
                            this.fragment!!.context,
                            first.appPackageName,
                            ""
                        )
                    }
                } else if (AbTestConfig.isMiniProgramLottery()) {
                    // In lottery mode, a "private" item opens the config named by its privateKey
                    // instead of the detail page. loadConfig does nothing for an empty key.
                    if (TextUtils.equals(first.itemType, "private")) {
                        loadConfig(first.privateKey)
                    } else {
                        BiUploadHelper.getInstance().reportContentExpose(
                            first,
                            "启动页",
                            BiLabels.StorePageLabels.launchRecommendArea,
                            realCount * 2
                        )
                        AppDetailActivity.start(
                            this.fragment!!.context,
                            first.appPackageName,
                            ""
                        )
                    }
                } else {
                    BiUploadHelper.getInstance().reportContentExpose(
                        first,
                        "启动页",
                        BiLabels.StorePageLabels.launchRecommendArea,
                        realCount * 2
                    )
                    AppDetailActivity.start(
                        this.fragment!!.context,
                        first.appPackageName,
                        ""
                    )
                }
            }
        }

        // The second card uses the same pair index. Its order string is one higher than the first
        // card's, and its page label is always empty.
        if (second != null) {
            //第二个游戏卡片
            BiUploadHelper.getInstance().bindTrackerViewGameOrder(
                holder.findView(R.id.card_second_game),
                true,
                isVisible,
                tracker,
                disposable,
                "",
                second.getAppPackageName(),
                second.datafinder_game_id,
                (realCount * 2 + 2).toString()
            )
            val vivSecondPic: ImageView =
                holder.findView(R.id.iv_second_pic) as ImageView
            val ivSecondGameIcon: ImageView =
                holder.findView(R.id.iv_second_game_icon) as ImageView

            val context = fragment?.context
            if (fragment != null && context != null) {
                GlideUtil.loadIconWithDefaultHolder(context, second.picture, vivSecondPic)
                GlideUtil.loadIconWithDefaultHolder(
                    context,
                    second.getIconPath(),
                    ivSecondGameIcon
                )
            }

            holder.setText2(R.id.tv_second_game_name, second.appName)
            holder.setText2(R.id.tv_second_des, second.getDesc())
            holder.setText2(
                R.id.tv_second_score,
                formatScore(second.getStar())
            )
            // The second card is restyled only in lottery mode, and only its "private" type
            // decides the style; unlike the first card, icon type 18 is not checked.
            if (AbTestConfig.isMiniProgramLottery()) {
                //去除阴影
                (holder.findView(R.id.card_second_game) as CardView).cardElevation = 0f
                if (TextUtils.equals(second.itemType, "private")) {
                    applySecondCardStyle(holder, second, true)
                } else {
                    applySecondCardStyle(holder, second, false)
                }
            }
            (holder.findView(R.id.card_second_game) as CardView).setOnClickListener {
                // There is no type 18 check here. Outside lottery mode, every tap opens the detail
                // page and reports exposure at index realCount * 2 + 1.
                if (AbTestConfig.isMiniProgramLottery()) {
                    if (TextUtils.equals(second.itemType, "private")) {
                        loadConfig(second.privateKey)
                    } else {
                        BiUploadHelper.getInstance().reportContentExpose(
                            second,
                            "启动页",
                            BiLabels.StorePageLabels.launchRecommendArea,
                            realCount * 2 + 1
                        )
                        AppDetailActivity.start(
                            this.fragment!!.context,
                            second.appPackageName,
                            ""
                        )
                    }
                } else {
                    AppDetailActivity.start(
                        this.fragment!!.context,
                        second.appPackageName,
                        ""
                    )
                    BiUploadHelper.getInstance().reportContentExpose(
                        second,
                        "启动页",
                        BiLabels.StorePageLabels.launchRecommendArea,
                        realCount * 2 + 1
                    )
                }
            }
        }
    }

    /**
     * Both branches set the name size and color and the visibility of all three views, so a
     * recycled row is fully reset whichever style it had. The reduced style is a 9sp gray name
     * with icon, star and score hidden; the normal style is 12sp text_color_333 with all three
     * shown.
     */
    fun applyFirstCardStyle(
        holder: ViewHolder,
        app: GaltenorAppInfo,
        isPrivacy: Boolean
    ) {
        if (isPrivacy) {
            //去除icon
            (holder.findView(R.id.tv_game_name) as TextView).setTextSize(
                TypedValue.COMPLEX_UNIT_SP,
                9f
            )
            holder.setVisibility(R.id.iv_first_game_icon, View.GONE)
            holder.setVisibility(R.id.iv_start_icon, View.GONE)
            holder.setVisibility(R.id.tv_first_score, View.GONE)
            holder.setTextColor2(
                R.id.tv_game_name,
                AppContext.getApplication().resources.getColor(R.color.gray)
            )
        } else {
            (holder.findView(R.id.tv_game_name) as TextView).setTextSize(
                TypedValue.COMPLEX_UNIT_SP,
                12f
            )
            holder.setTextColor2(
                R.id.tv_game_name,
                AppContext.getApplication().resources.getColor(R.color.text_color_333)
            )
            holder.setVisibility(R.id.iv_first_game_icon, View.VISIBLE)
            holder.setVisibility(R.id.iv_start_icon, View.VISIBLE)
            holder.setVisibility(R.id.tv_first_score, View.VISIBLE)
        }
    }

    /**
     * Mirrors applyFirstCardStyle for the second card's views, with the same 9sp and 12sp sizes.
     */
    fun applySecondCardStyle(
        holder: ViewHolder,
        app: GaltenorAppInfo,
        isPrivacy: Boolean
    ) {
        if (isPrivacy) {
            (holder.findView(R.id.tv_second_game_name) as TextView).setTextSize(
                TypedValue.COMPLEX_UNIT_SP,
                9f
            )
            holder.setVisibility(R.id.iv_second_game_icon, View.GONE)
            holder.setVisibility(R.id.iv_second_star, View.GONE)
            holder.setVisibility(R.id.tv_second_score, View.GONE)
            holder.setTextColor2(
                R.id.tv_second_game_name,
                AppContext.getApplication().resources.getColor(R.color.gray)
            )
        } else {
            (holder.findView(R.id.tv_second_game_name) as TextView).setTextSize(
                TypedValue.COMPLEX_UNIT_SP,
                12f
            )
            holder.setTextColor2(
                R.id.tv_second_game_name,
                AppContext.getApplication().resources.getColor(R.color.text_color_333)
            )
            holder.setVisibility(R.id.iv_second_game_icon, View.VISIBLE)
            holder.setVisibility(R.id.iv_second_star, View.VISIBLE)
            holder.setVisibility(R.id.tv_second_score, View.VISIBLE)
        }
    }

    /**
     * The pattern "#.0" keeps one decimal and drops a leading zero: 4.56 gives "4.6" and 0.5 gives
     * ".5". If an exception is thrown, the result stays "0.0".
     */
    fun formatScore(d: Double): String {
        var score = "0.0"
        try {
            score = DecimalFormat("#.0").format(d)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return score
    }

    //按实验类型拉取微信配置并跳转
    fun jumpWithConfig(app: GaltenorAppInfo) {
        ThreadPool.io {
            loadStartbarConfig()
        }
    }

    /**
     * Picks the config type and report label from the flags, checked in order: WX VIP entry or
     * image-text VIP first, then group, then guide, otherwise the lottery label. The opener is
     * posted to the main thread only when a config came back and a fragment is set; the content
     * report is sent either way.
     */
    private fun loadStartbarConfig() {
        val configType: String
        val pageName: String
        if (AbTestConfig.isWxVipEntry() || AbTestConfig.isImageTextVip()) {
            configType = "startbar1"
            pageName = "图文VIP"
        } else if (AbTestConfig.isWxGroupEntry() || AbTestConfig.isImageTextGroup()) {
            configType = "startbar2"
            pageName = "图文加群"
        } else if (AbTestConfig.isImageTextGuide()) {
            configType = "startbar3"
            pageName = "图文攻略"
        } else {
            configType = ""
            pageName = "小程序抽奖"
        }
        val config = GSUtil.fetchWxConfig(configType)
        if (config != null && fragment != null) {
            ThreadPool.mainThread {
                openWxConfig(config)
            }
        }
        BiUploadHelper.getInstance().reportContent(BiEventContent().apply {
            current_page = "启动页"
            content_type = pageName
        })
    }

    /**
     * Passes the config's app id, deeplink, jump type and H5 fields to WeixinJumper, together with
     * the current fragment's context, which may be null.
     */
    private fun openWxConfig(config: WXconfig) {
        WeixinJumper.jumpByType(
            fragment?.context,
            config.appid,
            config.deeplink,
            config.jumpType,
            config.jumpH5
        )
    }

    /**
     * An empty key returns at once, with no fetch and no report. Otherwise it works like
     * loadStartbarConfig, using the key as the config type and a fixed lottery label.
     */
    fun loadConfig(key: String) {
        if (TextUtils.isEmpty(key)) return
        ThreadPool.io {
            //按key拉取微信配置并跳转
            val config = GSUtil.fetchWxConfig(key)
            if (config != null && fragment != null) {
                ThreadPool.mainThread {
                    openWxConfig(config)
                }
            }
            BiUploadHelper.getInstance().reportContent(BiEventContent().apply {
                current_page = "启动页"
                content_type = "小程序抽奖"
            })
        }
    }

    /**
     * Only forwards the view to Tracker.onClick; the card taps wired in bind use their own lambdas
     * instead.
     */
    override fun onClick(v: View?) {
        Tracker.onClick(v)
    }
}
