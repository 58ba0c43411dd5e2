/*
 * Drives one card on the member purchase page, and the card's content depends on a position read
 * from its JSON. At position 0 it shows a banner or an exchange card that opens the configured
 * url. Any other position keeps a pro CDK state, and for position 1 that state is rebuilt for the
 * selected goods. When the host is a GameMallVipActivity, createView ties the card to that
 * activity's lifecycle: CDKVipGoods events are subscribed on ON_CREATE and disposed on ON_DESTROY.
 * Each event goes through updateCardState, which uses ExchangeManager to choose between the draw
 * banner, the pro CDK switch frame and the exchange entry. The switch's choice for each goods id
 * is stored as the switch's tag and posted on the EventBus as CheckProCDK.
 */
package com.galtenor.kxqp.gs.ui.pay.member.card

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.alibaba.fastjson.JSONObject
import com.bytedance.applog.tracker.Tracker
import com.mibelor.bytedancebi.bean.BiEventClick
import com.mibelor.ggspace.main.R
import com.mibelor.tracker.TrackParams
import com.galtenor.kxqp.gs.exchange.ExchangeManager
import com.galtenor.kxqp.gs.exchange.VipThemeManager
import com.galtenor.kxqp.gs.bean.CDKVipGoods
import com.galtenor.kxqp.gs.bean.CheckProCDK
import com.galtenor.kxqp.gs.bean.ProCDK
import com.galtenor.kxqp.gs.bean.ProCDKGood
import com.galtenor.kxqp.gs.bean.VipGoodsBean
import com.galtenor.kxqp.gs.ui.GameMallVipActivity
import com.galtenor.kxqp.gs.ui.question.CommonWebViewActivity
import com.galtenor.kxqp.gs.util.DensityUtil
import com.galtenor.kxqp.gs.view.other.SwitchButton
import com.galtenor.kxqp.gs.helper.BiUploadHelper
import bus.EventBus
import eventtype.HanHuaEventType
import imageloader.ImageManager
import com.mibelor.glide.callback.ResourceCallback
import com.mibelor.glide.ImageLoader
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import com.android.app.util.log.AppLogger
import tracking.ExposureHelper
import tracking.TrackParamsProvider
import vipcard.BaseCard

/**
 * Cdk相关样式卡片管理
 */
class CdkCard : BaseCard(), View.OnClickListener, TrackParamsProvider {
    private var packageName: String? = null
    /**
     * Read from the card JSON on every bind; decides in bindBanner whether the position-0 entry
     * appears at all, and is the target opened by onClick.
     */
    private var url: String? = null
    /**
     * Set only by bindProCdkState; while it is null, updateCardState keeps the pro CDK frame
     * hidden whatever goods arrive.
     */
    private var proCdk: ProCDK? = null
    private var titleView: TextView? = null
    private var couponView: TextView? = null
    private var priceView: TextView? = null
    private var switchButton: SwitchButton? = null
    private var proCdkFrame: FrameLayout? = null
    private var bannerImage: ImageView? = null
    private var exchangeCard: RelativeLayout? = null
    /**
     * Missing key or null JSON yields 0. Position 1 is the only value for which CDKVipGoods events
     * rebuild the card.
     */
    private var position = 0
    /**
     * Taken from the parent in createView; updateCardState treats null as not created and hides
     * the frame.
     */
    private var context: Context? = null
    /**
     * Holds the event subscription. After dispose, a CompositeDisposable also disposes anything
     * added later, so this card cannot subscribe again.
     */
    private val disposables = CompositeDisposable()

    override fun createView(parent: ViewGroup?, inflater: LayoutInflater?): View {
        // Registered before inflation. LifecycleRegistry replays the events up to the current
        // state, so an activity that is already created still delivers ON_CREATE and subscribes.
        observeLifecycle(parent?.context)
        this.context = parent?.context
        // attachToRoot is false, so the caller adds the view; a null inflater throws here.
        return inflater?.inflate(R.layout.vip_cdk_item_card, parent, false)!!
    }

    override fun bindData(view: View?, jsonObject: JSONObject?, type: Int) {
        packageName = jsonObject?.getString("pkg")
        url = jsonObject?.getString("url")
        position = jsonObject?.getIntValue("position") ?: 0
        VipThemeManager.applyTheme(view)
        bannerImage = view?.findViewById(R.id.iv_cdk_banner)
        exchangeCard = view?.findViewById(R.id.vip_exchange_card)
        proCdkFrame = view?.findViewById(R.id.fl_pro_cdk)
        titleView = view?.findViewById(R.id.tv_pro_cdk_title)
        couponView = view?.findViewById(R.id.tv_pro_cdk_coupon)
        priceView = view?.findViewById(R.id.tv_pro_cdk_price)
        switchButton = view?.findViewById(R.id.swb_cdk)
        // Any nonzero position, not only 1, takes the pro CDK branch.
        if (position == 0) {
            bindBanner(view, jsonObject, type)
        } else {
            bindProCdkState(view, jsonObject, type)
        }
    }

    override fun getType(): String {
        return "cdk-card"
    }

    /**
     * 绑定抽奖活动banner
     */
    fun bindDrawCdk(vipGoods: VipGoodsBean) {
        // Nothing is shown without a pro CDK entrance. While an activity runs, only goods that
        // ExchangeManager accepts as draw goods get the banner.
        val cdkEntrance = ExchangeManager.getProCdk() ?: return
        val exchangeManager = ExchangeManager
        if (exchangeManager.hasActivity()) {
            if (!exchangeManager.isDrawGoods(vipGoods)) return
        }
        bannerImage?.visibility = View.VISIBLE
        // Attaches exposure tracking to the pro CDK frame; the banner's corners are rounded by the
        // image loader below.
        applyRoundCorners()
        // The !! throws if bindData found no banner view.
        bannerImage!!.apply {
            ImageLoader.with(context).load(cdkEntrance.drawActImage)
                .roundedCorners(DensityUtil.dip2px(context, 5f)).into(this)
            setOnClickListener { view ->
                CommonWebViewActivity.startActivity(bannerImage?.context, cdkEntrance.drawCdkUrl)
                BiUploadHelper.getInstance().reportClick(BiEventClick().also {
                    it.current_page = "会员购买页"
                    it.button_function = "去H5"
                    it.button_name = "会员页面-兑奖入口"
                })
            }
        }
    }

    /**
     * 绑定Pro CDK会员
     */
    fun bindProCdk(vipGoods: VipGoodsBean) {
        // Returns early unless the goods have a non-empty config and an entrance exists, leaving
        // the frame hidden by updateCardState.
        val proCdkConfigGoods =
            ExchangeManager.getProCdkGood(vipGoods) ?: return
        if (proCdkConfigGoods.isEmpty) return
        val cdkEntrance = ExchangeManager.getProCdk() ?: return
        proCdkFrame?.visibility = View.VISIBLE
        applyRoundCorners()
        // The title is HTML markup; an empty value keeps the text the view already had.
        if (!TextUtils.isEmpty(proCdkConfigGoods.imageContent)) {
            titleView?.text = Html.fromHtml(proCdkConfigGoods.imageContent)
        }
        couponView?.text = proCdkConfigGoods.imageFlag
        priceView?.text = proCdkConfigGoods.imageCorner
        // A null tag means the first bind since inflation: the per-goods map is seeded and the
        // switch is set without posting an event.
        if (switchButton?.tag == null) {
            val goodsMap = mutableMapOf<String, ProCDKGood>()
            goodsMap[vipGoods.id] = proCdkConfigGoods
            // isDefaultLocalSelect means the server's choice is used; otherwise the local one is.
            // Example: default true, server true, local false gives checked.
            switchButton?.setCheckedState(
                if (proCdkConfigGoods.isDefaultLocalSelect) proCdkConfigGoods.serverSelect else proCdkConfigGoods.isLocalSelect,
                false,
                false
            )
            switchButton?.tag = goodsMap
        } else {
            // Later binds reuse the map, so switching between goods restores each goods' own
            // choice; a failed cast falls back to an empty map.
            val goodsMap = switchButton?.tag as? MutableMap<String, ProCDKGood> ?: mutableMapOf<String, ProCDKGood>()
            // 当前有配置切不是默认配置时不变更isLocalSelect
            val cachedCheckedGoods = goodsMap.get(vipGoods.id)
            // A cached entry for this goods id wins over the freshly fetched config.
            if (cachedCheckedGoods != null) {
                switchButton?.setCheckedState(
                    if (cachedCheckedGoods.isDefaultLocalSelect()) cachedCheckedGoods.serverSelect else cachedCheckedGoods.isLocalSelect(),
                    false,
                    false
                )
            } else {
                goodsMap[vipGoods.id] = proCdkConfigGoods
                switchButton?.setCheckedState(
                    if (proCdkConfigGoods.isDefaultLocalSelect) proCdkConfigGoods.serverSelect else proCdkConfigGoods.isLocalSelect,
                    false,
                    false
                )
            }
            switchButton?.tag = goodsMap
            // Only re-binds post CheckProCDK, with the state just applied, so listeners learn the
            // restored choice; the first bind posts nothing.
            EventBus.getInstance().post(CheckProCDK(proCdkConfigGoods, (cachedCheckedGoods ?: proCdkConfigGoods).let { if (it.isDefaultLocalSelect) it.serverSelect else it.isLocalSelect }))
        }
        // Each bind replaces the listener, so the captured config and vipGoods are those of the
        // latest bind.
        switchButton?.setOnCheckedChangeListener { button, checked ->
            // 同步数据
            proCdkConfigGoods.isLocalSelect = checked
            val goodsMap = switchButton?.tag as? MutableMap<String, ProCDKGood> ?: mutableMapOf<String, ProCDKGood>()
            goodsMap[vipGoods.id] = proCdkConfigGoods
            switchButton?.tag = goodsMap
            BiUploadHelper.getInstance().reportClick(BiEventClick().also {
                it.button_name =
                    if (checked) "pro+会员页面买即送活动banner_勾选活动" else "pro+会员页面买即送活动banner_取消活动"
                it.button_function = if (checked) "参与活动" else "取消活动"
                it.current_page = "会员购买页"
                // Falls back to 0 when no CDK bean exists.
                it.activity_id = ExchangeManager.getCdkBean()?.id ?: 0
            })
            EventBus.getInstance().post(CheckProCDK(proCdkConfigGoods, checked))
        }
        // The background loads asynchronously with radius 12, passed as is rather than through
        // dip2px as the banners are. The frame is read through the getter when the image arrives.
        ImageManager.instance.with(context)
            .load(cdkEntrance.image)
            .roundedCorners(12)
            .into(object : ResourceCallback<Drawable>() {
                override fun onResourceReady(resource: Drawable) {
                    super.onResourceReady(resource)
                    getProCdkFrame()?.background = resource
                }
            })
    }

    /**
     * Goods without any config pass, but goods whose config is empty are skipped. Called after
     * bindProCdk, so the frame and this entry can both be visible.
     */
    fun bindExchangeEntry(vipGoods: VipGoodsBean) {
        val cdkEntrance = ExchangeManager.getProCdk() ?: return
        val proCdkConfigGoods =
            ExchangeManager.getProCdkGood(vipGoods)
        if (proCdkConfigGoods != null && proCdkConfigGoods.isEmpty) return
        if (!TextUtils.isEmpty(cdkEntrance.proHadCdkUrl)) {
            exchangeCard?.visibility = View.VISIBLE
            exchangeCard?.setOnClickListener { view ->
                CommonWebViewActivity.startActivity(
                    bannerImage?.context,
                    cdkEntrance.proHadCdkUrl
                )
                BiUploadHelper.getInstance().reportClick(BiEventClick().also {
                    it.current_page = "会员购买页"
                    it.button_function = "去H5"
                    it.button_name = "会员页面-兑奖入口"
                    it.content_type = vipGoods.title
                    it.link_address = cdkEntrance.proHadCdkUrl
                })
            }
        }
    }

    /**
     * position为0时，根据url和banner展示入口
     */
    fun bindBanner(view: View?, jsonObject: JSONObject?, type: Int) {
        // Without a url the position-0 card shows nothing and gets no click listener.
        if (url.isNullOrEmpty()) {
            exchangeCard?.visibility = View.GONE
            bannerImage?.visibility = View.GONE
            return
        }
        val banner = jsonObject?.getString("banner")
        // A banner image takes the place of the exchange card; without one the exchange card is
        // shown. Either way a tap on the whole view goes to onClick.
        if (!banner.isNullOrEmpty()) {
            ImageLoader.with(view!!.context).load(banner)
                .roundedCorners(DensityUtil.dip2px(view!!.context, 5f)).into(bannerImage)
            bannerImage?.visibility = View.VISIBLE
            exchangeCard?.visibility = View.GONE
        } else {
            bannerImage?.visibility = View.GONE
            exchangeCard?.visibility = View.VISIBLE
        }
        view?.setOnClickListener(this)
    }

    fun bindProCdkState(view: View?, jsonObject: JSONObject?, type: Int) {
        // Re-read on every bind, so JSON without proCdk clears an earlier value.
        proCdk = jsonObject?.getObject("proCdk", ProCDK::class.java)
        if (proCdk == null) {
            proCdkFrame?.visibility = View.GONE
            return
        }
        // The ARGB color literal is parsed for the switch's checked color.
        switchButton?.setCheckedColor(Color.parseColor("#FFE7B583"))
    }

    override fun onClick(v: View?) {
        Tracker.onClick(v)
        AppLogger.d("CdkCard", "onClick url : $url")
        // Only urls starting with http open a page; other urls are only logged.
        if (url?.startsWith("http") == true) {
            CommonWebViewActivity.startActivity(v?.context, url)
            BiUploadHelper.getInstance().reportClick(BiEventClick().also {
                it.current_page = "会员购买页"
                it.button_function = "去H5"
                it.button_name = "会员页面-兑奖入口"
            })
        }
    }

    fun updateCardState(vipGoods: VipGoodsBean?) {
        // A missing prerequisite hides only the frame; the banner and exchange card keep their
        // state.
        if (proCdk == null || context == null || vipGoods == null) {
            proCdkFrame?.visibility = View.GONE
        } else {
            // Goods that are not mobile pro, or a position other than 1, leave every view as it
            // was.
            if (vipGoods.isMobilePro && position == 1) {
                // All three areas are hidden first, so each bind method below only makes its own
                // area visible.
                proCdkFrame?.visibility = View.GONE
                bannerImage?.visibility = View.GONE
                exchangeCard?.visibility = View.GONE
                val exchangeManager = ExchangeManager
                // With an activity, draw takes precedence over pro CDK, and an activity of neither
                // kind shows nothing. With no activity only the exchange entry can appear.
                if (exchangeManager.hasActivity()) {
                    if (exchangeManager.isDrawActivity()) {
                        bindDrawCdk(vipGoods)
                    } else if (exchangeManager.isProCdkActivity()) {
                        bindProCdk(vipGoods)
                        bindExchangeEntry(vipGoods)
                    }
                } else {
                    bindExchangeEntry(vipGoods)
                }
            }
        }
    }

    fun getProCdkFrame(): FrameLayout? = proCdkFrame

    override fun trackParams(params: TrackParams) {
        params.pageName("会员购买页")
        params.area(HanHuaEventType.MEMBER_PAGE_AREA)
        params.notJointPageData()
    }

    /**
     * 观察GameMallVipActivity声明周期
     * @param context BaseCard绑定的Activity
     */
    fun observeLifecycle(context: Context?) {
        // Other hosts get no observer, so CDKVipGoods events never reach this card.
        if (context is GameMallVipActivity) {
            context.lifecycle.addObserver(object : LifecycleEventObserver {
                override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                    when (event) {
                        Lifecycle.Event.ON_CREATE -> {
                            subscribeCdkEvents()
                        }

                        Lifecycle.Event.ON_DESTROY -> {
                            unsubscribeEvents()
                        }

                        else -> {
                            // do nothing
                        }
                    }
                }
            })
        }
    }

    /**
     * Unlike the card's own trackParams, adds activity_id unless it is already present, defaulting
     * to 0.
     */
    class CardTrackParams : TrackParamsProvider {
        override fun trackParams(params: TrackParams) {
            params.pageName("会员购买页")
            params.area(HanHuaEventType.MEMBER_PAGE_AREA)
            params.putIfAbsent("activity_id", ExchangeManager.getCdkBean()?.id ?: 0)
            params.notJointPageData()
        }
    }

    fun applyRoundCorners() {
        // Sets the params first, then requests exposure tracking for the same frame.
        proCdkFrame?.let { ExposureHelper.setTrackParams(it, CardTrackParams()) }
        proCdkFrame?.let { ExposureHelper.trackExposure(it) }
    }

    /** 订阅会员CDK相关事件 */
    fun subscribeCdkEvents() {
        // Observed on the main thread because the handler touches views. Only a position-1 card
        // reacts and removes the sticky event; a position-0 card leaves it for others.
        val subscription = EventBus.getInstance().toObservable(CDKVipGoods::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { goods ->
                if (position == 1) {
                    updateCardState(goods.vipGoods)
                    EventBus.getInstance().removeSticky(CDKVipGoods::class.java)
                }
            }
        disposables.add(subscription)
    }

    /** 取消订阅事件 */
    fun unsubscribeEvents() {
        // Also clears ExchangeManager, which affects every caller of that shared object once the
        // page is destroyed.
        if (!disposables.isDisposed) disposables.dispose()
        ExchangeManager.clear()
    }

    companion object
}
