/*
 * Turns a list of AccountFunctionItem into RecyclerView rows that show a title and an icon, and
 * sends each row's click to a handler chosen by its actionMsg. Each handler opens a screen, dialog
 * or route, then reports an analytics event. The tracking flag, disposables and tracker given to
 * setTracking are only read when a row is bound, so rows bound before that call get the default
 * values. Most handlers do nothing when the fragment reference is null. The shared "sp_config"
 * preferences hold both the Google-account guide flag and the stored popup config read on the
 * limit action.
 */
package com.galtenor.kxqp.gs.ui.abtestap.adapter

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.mibelor.ab_builder.config.AbTestConfig
import com.mibelor.bytedancebi.bean.BiEventClick
import com.mibelor.bytedancebi.bean.BiEventContent
import com.mibelor.bytedancebi.labels.BiLabels
import com.mibelor.bytedancebi.upload.BiEventUploader
import com.mibelor.bytedancebi.viewtracker.ViewTrackerRxBus
import com.mibelor.ggspace.main.R
import com.galtenor.game.collection.base.BaseMultiListAdapter
import com.galtenor.game.collection.base.adapter.ViewHolder
import com.galtenor.kxqp.bean.WXconfig
import com.galtenor.kxqp.community.helper.CommunityHelper2
import com.galtenor.kxqp.gs.helper.BiUploadHelper
import com.galtenor.kxqp.gs.ui.abtestap.account.AccountFunctionItem
import com.galtenor.kxqp.gs.ui.feedback.questions.ActivityFeedbackQuestions
import com.galtenor.kxqp.gs.ui.gameaccount.BuyGameAccountActivity
import com.galtenor.kxqp.gs.util.DialogUtil
import com.galtenor.kxqp.gs.util.GlideUtil
import com.galtenor.kxqp.gs.util.SharedPrefsHelper
import com.galtenor.kxqp.gs.util.VipUtil
import com.galtenor.kxqp.gs.main.MainTabNavigator
import com.galtenor.kxqp.outvpn.OpRouter
import com.galtenor.kxqp.publicnumber.WeixinJumper
import com.galtenor.kxqp.util.PopupHelper
import com.google.gson.Gson
import com.zero.support.core.AppContext
import io.reactivex.disposables.CompositeDisposable

/**
 * The items list is kept as given, not copied, so changes the caller makes to it show up once the
 * adapter is notified; functionItems returns this same list object.
 */
class AccFunAdapter(private var fragment: Fragment?, private val items: MutableList<AccountFunctionItem>) : BaseMultiListAdapter<Any>() {

    val functionItems: MutableList<AccountFunctionItem> get() = items

    /**
     * The cast means every holder must come from createViewHolder2; a holder of another type
     * throws ClassCastException here.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindViewHolder(holder as ViewHolder, position)
    }

    /**
     * viewType is ignored, so every row uses the same layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createViewHolder2(parent, viewType)
    }


    /**
     * These three stay null or false until setTracking runs, and bindViewHolder passes them to the
     * exposure binder as they are at bind time.
     */
    private var disposables: CompositeDisposable? = null
    private var viewTracker: ViewTrackerRxBus? = null
    private var trackEnabled: Boolean = false
    /**
     * Call this before the list binds its first rows, or those rows get exposure binding with
     * tracking off and null tracker objects.
     */
    fun setTracking(b: Boolean, disposables: CompositeDisposable, viewTracker: ViewTrackerRxBus) {
        trackEnabled = b
        this.disposables = disposables
        this.viewTracker = viewTracker
    }

    fun createViewHolder2(parent: ViewGroup, viewType: Int): ViewHolder {
        val viewHolder = ViewHolder.inflate2(
            parent.context, parent, R.layout.ab_ap_account_function_item
        )
        return viewHolder
    }

    /**
     * A position at or past items.size leaves the holder untouched, so it keeps whatever a
     * previous bind put in it. Exposure tracking is bound only for the row whose title matches the
     * community name or the tool mall string, and for the limit row when its content type is
     * non-empty.
     */
    fun bindViewHolder(holder: ViewHolder, position: Int) {
        val item = if (position < items.size) items[position] else null
        if (item != null) {
            // 社区、使用率的，要上报
            if (item.title == CommunityHelper2.getCommunityName()) {
                BiUploadHelper.getInstance().bindTrackerViewContentType(holder.itemView, true, trackEnabled, viewTracker, disposables, "")
            } else if (item.title == AppContext.get().getString(R.string.game_tool_mall)) {
                BiUploadHelper.getInstance().bindTrackerViewContentType(holder.itemView, true, trackEnabled, viewTracker, disposables, "")
            } else if (item.actionMsg == "account_item_limit") {
                val biContentType = when {
                    AbTestConfig.isPlanA() -> ""
                    AbTestConfig.isPlanB() -> ""
                    AbTestConfig.isPlanC() -> ""
                    else -> ""
                }
                if (!TextUtils.isEmpty(biContentType)) {
                    BiUploadHelper.getInstance().bindTrackerViewContentType(holder.itemView, true, trackEnabled, viewTracker, disposables, biContentType)
                }
            }
            holder.setText2(R.id.tv_acc_fun, item.title)
            // An empty or null imageUrl falls back to the item's local drawable; otherwise the
            // icon is loaded from the URL with the fragment's context.
            if (TextUtils.isEmpty(item.imageUrl)) {
                holder.setImageResource2(R.id.iv_acc_fun, item.getImageId(holder.itemView.context))
            } else {
                GlideUtil.loadIcon(fragment?.context, item.imageUrl, holder.findView<View>(R.id.iv_acc_fun) as ImageView)
            }
            // The listener is set again on every bind, so a recycled row always sends its click
            // for the item it now shows.
            holder.itemView.setOnClickListener { handleItemClick(holder, item) }
            //谷歌账号的小红点提示
            if (item.shouldShowBuyGoogleGuide()) {
                holder.setVisibility(R.id.iv_account_ga_discounts, View.VISIBLE)
            }
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * An actionMsg that matches none of these strings makes the click do nothing.
     */
    fun handleItemClick(holder: ViewHolder, item: AccountFunctionItem) {
        when (item.actionMsg) {
            "account_item_limit" -> {
                onPrivacyPackageClick(item)
            }
            "account_item_plant" -> {
                onStarGameClick(item)
            }
            "account_item_feed_back" -> {
                // 帮助反馈
                onHelpFeedbackClick(item)
            }
            "account_item_ga" -> {
                // 谷歌账号购买
                onGaDiscountClick(holder, item)
            }
            "account_item_tool_mall" -> {
                // 道具商城
                onToolMallClick(item)
            }
            "account_item_vip"->{
                //VIP
                onVipClick(item)
            }
        }
    }

    /**
     * Opens the purchase page, reports the button, then writes false under
     * sp_key_buy_google_guide. INVISIBLE hides the marker on this row at once and keeps its layout
     * space, so the row does not shift.
     */
    private fun onGaDiscountClick(holder: ViewHolder, item: AccountFunctionItem) {
        fragment?.apply {
            BuyGameAccountActivity.startPage(requireContext())
            val contentInfo = BiEventContent()
            contentInfo.current_page = ""
            contentInfo.page_type = ""
            contentInfo.button_name = "\u542f\u52a8\u9875_\u529f\u80fd\u533a_\u8c37\u6b4c\u8d26\u53f7\u8d2d\u4e70\u6309\u94ae"
            contentInfo.function_name = ""
            contentInfo.expose_banner_area = BiLabels.StorePageLabels.launchFunctionArea
            BiUploadHelper.getInstance().reportContent(contentInfo)
            SharedPrefsHelper.open(AppContext.get(), "sp_config").putBoolean2("sp_key_buy_google_guide", false)
            holder.setVisibility(R.id.iv_account_ga_discounts, View.INVISIBLE)
        }
    }

    /**
     * Opens the VIP mall from the fragment's activity, then reports a content event for the
     * button.
     */
    private fun onVipClick(item: AccountFunctionItem) {
        fragment?.apply {
            VipUtil.openGameMallVip(this.activity)
            val contentInfo = BiEventContent()
            contentInfo.current_page = ""
            contentInfo.page_type = ""
            contentInfo.button_name = "\u542f\u52a8\u9875_\u529f\u80fd\u533a_\u5f00\u901a\u9ad8\u901f\u6309\u94ae"
            contentInfo.function_name = "\u8fdb\u5165\u4f1a\u5458\u8d2d\u4e70\u9875"
            contentInfo.expose_banner_area = BiLabels.StorePageLabels.launchFunctionArea
            BiUploadHelper.getInstance().reportContent(contentInfo)
        }
    }

    /**
     * Routes to the game mall page through OpRouter, then reports the content event.
     */
    private fun onToolMallClick(item: AccountFunctionItem) {
        fragment?.apply {
            OpRouter.create(activity).navigate("ourplay://page.op/gameMall?pageId=gameMall")
            val contentInfo = BiEventContent()
            contentInfo.current_page = ""
            contentInfo.page_type = ""
            contentInfo.button_name = "\u542f\u52a8\u9875_\u529f\u80fd\u533a_\u9053\u5177\u5546\u57ce\u6309\u94ae"
            contentInfo.function_name = "\u8fdb\u5165\u9053\u5177\u5546\u57ce\u9875"
            contentInfo.expose_banner_area = BiLabels.StorePageLabels.launchFunctionArea
            BiUploadHelper.getInstance().reportContent(contentInfo)
        }
    }

    /**
     * Sends two events, a click through BiUploadHelper and a content click through
     * BiEventUploader, after opening the community page.
     */
    private fun onStarGameClick(item: AccountFunctionItem) {
        fragment?.apply {
            MainTabNavigator.openCommunityPage(activity)
            val clickInfo = BiEventClick()
            clickInfo.current_page = ""
            clickInfo.page_type = ""
            clickInfo.button_name = "\u542f\u52a8\u9875_\u529f\u80fd\u533a_\u661f\u7403\u6309\u94ae"
            clickInfo.button_function = ""
            clickInfo.expose_banner_area = BiLabels.StorePageLabels.launchFunctionArea
            BiUploadHelper.getInstance().reportClick(clickInfo)
            val contentInfo = BiEventContent()
            contentInfo.current_page = ""
            contentInfo.content_type = ""
            contentInfo.expose_banner_area = BiLabels.StorePageLabels.launchFunctionArea
            contentInfo.function_name = ""
            BiEventUploader.getInstance().uploadContentClickEvent(contentInfo)
        }
    }

    /**
     * Returns early if there is no fragment or activity. Otherwise it reads the popup config
     * stored as JSON; an empty stored string keeps the default WXconfig. A JSON parse failure
     * lands in the catch, which skips both the dialog and every report.
     */
    private fun onPrivacyPackageClick(item: AccountFunctionItem) {
        if (fragment == null || fragment!!.activity == null) {
            return
        }
        val popupInfo = PopupHelper.PopupInfo()
        popupInfo.currentPage = ""
        popupInfo.dialogName = "\u542f\u52a8\u680f\u79c1\u57df\u5f39\u7a97"
        val helper = SharedPrefsHelper.open(fragment!!.requireContext(), "sp_config")
        val saveWxInfo = helper.getString("sp_key_activity_icon_info", "")
        var config = WXconfig()
        try {
            if (!TextUtils.isEmpty(saveWxInfo)) {
                config = Gson().fromJson(saveWxInfo, WXconfig::class.java)
            }
            val popTitle = config.popTitle
            val popContent = config.popContent
            val popCancelText = config.popCancelText
            val popConfirmText = config.popConfirmText
            // The content-click event is sent only when the plan-based type is non-empty.
            val biContentType = when {
                AbTestConfig.isPlanA() -> ""
                AbTestConfig.isPlanB() -> ""
                AbTestConfig.isPlanC() -> ""
                else -> ""
            }
            if (!TextUtils.isEmpty(biContentType)) {
                val contentInfo = BiEventContent()
                contentInfo.current_page = ""
                contentInfo.content_type = biContentType
                contentInfo.expose_banner_area = BiLabels.StorePageLabels.launchFunctionArea
                BiEventUploader.getInstance().uploadContentClickEvent(contentInfo)
            }
            val jumpType = config.jumpType
            // jumpType picks the flow. 0 shows a confirm dialog and then the popup; 1 shows a
            // confirm dialog and then the jump. Any other value, say 2, shows nothing, but the
            // button event below is still reported.
            when (jumpType) {
                //先弹窗，再显示微信弹窗
                0 -> {
                    // The fragment is read again inside the callback when it runs, not when the
                    // dialog is built.
                    DialogUtil.showConfirmDialog(fragment!!.activity, popContent, popTitle, popCancelText, popConfirmText) { dialog ->
                        dialog.dismiss()
                        PopupHelper.showWxPopup(fragment!!.requireContext(), config, popupInfo, false, "")
                    }
                }
                //先弹窗，再用微信跳转
                1 -> {
                    DialogUtil.showConfirmDialog(fragment!!.activity, popContent, popTitle, popCancelText, popConfirmText) { dialog ->
                        dialog.dismiss()
                        // config.jumpType is passed through as is, so the jumper gets 1 on this
                        // path.
                        WeixinJumper.jumpByType(fragment?.context, config.appid, config.deeplink, config.jumpType, config.jumpH5)
                    }
                }
                else -> {}
            }
            // This report runs for every jumpType once parsing has succeeded, whether or not a
            // dialog was shown.
            val contentInfo = BiEventContent()
            contentInfo.current_page = ""
            contentInfo.page_type = ""
            contentInfo.button_name = "\u542f\u52a8\u9875_\u529f\u80fd\u533a_\u79c1\u57df\u793c\u5305\u6309\u94ae"
            contentInfo.expose_banner_area = BiLabels.StorePageLabels.launchFunctionArea
            BiUploadHelper.getInstance().reportContent(contentInfo)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The button event is reported before the feedback activity starts.
     */
    private fun onHelpFeedbackClick(item: AccountFunctionItem) {
        val contentInfo: BiEventContent = BiEventContent()
        contentInfo.current_page = ""
        contentInfo.page_type = ""
        contentInfo.button_name = "\u542f\u52a8\u9875_\u529f\u80fd\u533a_\u5e2e\u52a9\u53cd\u9988\u6309\u94ae"
        contentInfo.function_name = ""
        contentInfo.expose_banner_area = BiLabels.StorePageLabels.launchFunctionArea
        BiUploadHelper.getInstance().reportContent(contentInfo)
        ActivityFeedbackQuestions.start(fragment!!.activity)
    }
}
