/*
 * Renders a game card's acceleration control as three clickable parts: a city/line selector, a
 * state button and a separate text shown when the game is not accelerated. Clicks on these parts
 * become analytics reports and RxBus events. bind() reads the package's status from AppRepository,
 * AccNodeStore, A/B settings and shared preferences, derives one label for both text views, and
 * caches the app and its accelerate flag. The click handlers read only that cached state, so they
 * carry app data only after a non-null bind(). Appearance is set twice: once from the bg_style
 * attribute at construction, and again each time the VIP flag is assigned.
 */
package com.galtenor.kxqp.gs.view

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bytedance.applog.tracker.Tracker
import com.mibelor.ab_builder.config.AbTestConfig
import com.mibelor.bytedancebi.bean.BiEventClick
import com.mibelor.ggspace.main.R
import com.galtenor.kxqp.bitmap.ui.RxBus
import com.galtenor.kxqp.gs.acc.AccNodeStore
import com.galtenor.kxqp.gs.helper.BiUploadHelper
import com.galtenor.kxqp.gs.ui.abtestap.AbTestState
import com.galtenor.kxqp.gs.ui.abtestap.AppRemovedEvent
import com.galtenor.kxqp.gs.ui.abtestap.SwitchIpGame
import com.galtenor.kxqp.gs.ui.abtestap.ui.AbTestLauncher
import com.galtenor.kxqp.gs.util.DensityUtil
import com.galtenor.kxqp.gs.util.GSUtil
import com.galtenor.kxqp.gs.util.SharedPrefsHelper
import com.galtenor.kxqp.platforms.GaltenorAppInfo
import com.galtenor.kxqp.repository.AppRepository
import com.zero.support.core.AppContext

/**
 * Acts as its own OnClickListener; initView registers this instance on all three clickable
 * children, and onClick tells them apart by view id.
 */
class AccButton : FrameLayout, View.OnClickListener {

    private var llCity: LinearLayout? = null
    private var tvCityName: TextView? = null
    private var ivCityIcon: ImageView? = null
    private var flCityMask: FrameLayout? = null

    private var llGameState: LinearLayout? = null
    private var tvHwGameState: TextView? = null
    private var ivGameStateIcon: ImageView? = null

    private var tvDisAcc: TextView? = null
    private var ivBgMask: ImageView? = null

    /**
     * Holds the last non-null app passed to bind(); bind(null) never clears it, so clicks after
     * that still report the previous app.
     */
    private var appInfo: GaltenorAppInfo? = null
    /**
     * Holds the accelerate flag computed in the last non-null bind(); it stays false until then
     * and is the value switchLine() posts.
     */
    private var accelerate = false

    //背景样式
    private var bgStyle = 0

    //背景样式V2
    private var bgStyleV2 = 1;

    /** A VIP (V001) user sees the button in the VIP style. */
    var isV001User = false
        set(value) {
            // The setter runs on every assignment, even of the same value, and restyles at once;
            // initView never calls setSelectedStyle, so the views keep their inflated look until
            // this is first assigned.
            field = value
            setSelectedStyle(value)
        }

    /**
     * Same as assigning isV001User, for callers that use a setter-style call.
     */
    fun setVipStatus(vip: Boolean) {
        isV001User = vip
    }

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initView(context, attrs, defStyleAttr);
    }

    fun initView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        context.also {
            // Reads bg_style with a default of 0 and recycles the typed array before inflating;
            // only the value 1 (bgStyleV2) switches to the V2 look, and any other value keeps the
            // layout's own drawables.
            val typeArray = it.obtainStyledAttributes(
                attrs, R.styleable.AccButtonBg, defStyleAttr,
                0
            )
            bgStyle = typeArray.getInt(R.styleable.AccButtonBg_bg_style, 0)
            typeArray.recycle()
            // Inflating with this as the root attaches the layout's children directly to this
            // FrameLayout, so the lookups below search those new children.
            val view = LayoutInflater.from(context).inflate(R.layout.acc_game_btn, this)

            tvCityName = view.findViewById(R.id.tv_city_name)
            ivCityIcon = view.findViewById(R.id.iv_city_icon)
            llCity = view.findViewById(R.id.ll_city)
            flCityMask = view.findViewById(R.id.fl_city_mask)

            tvHwGameState = view.findViewById(R.id.tv_hw_game_state)
            ivGameStateIcon = view.findViewById(R.id.iv_game_state_icon)
            llGameState = view.findViewById(R.id.ll_game_state)

            tvDisAcc = view.findViewById(R.id.tv_dis_acc)
            tvDisAcc = view.findViewById(R.id.tv_dis_acc)

            ivBgMask = view.findViewById(R.id.iv_bg_mask)
            //新样式调整
            if (bgStyle == bgStyleV2) {
                llCity?.background = context.getDrawable(R.drawable.acc_city_v2)
                llGameState?.background = context.getDrawable(R.drawable.bg_hw_selector_game_state_v2)
                tvDisAcc?.background = context.getDrawable(R.drawable.bg_hw_selector_game_state_no_acc_v2)

                val paramCity = tvCityName?.layoutParams as LinearLayout.LayoutParams
                val paramState = tvHwGameState?.layoutParams as LinearLayout.LayoutParams
                paramCity.rightMargin = DensityUtil.dip2px(context, 2f)
                paramState.leftMargin = DensityUtil.dip2px(context, 2f)
            }

            tvDisAcc?.setOnClickListener(this)
            llGameState?.setOnClickListener(this)
            llCity?.setOnClickListener(this)

            // Returns at once, so a fresh button shows only the inflated layout's text and
            // visibility until a real app is bound.
            bind(null)
        }
    }

    /**
     * A null argument is ignored and leaves everything as it was. Otherwise the label goes into
     * both the state button and the not-accelerated text. When the app is accelerated, the
     * not-accelerated text is hidden and the city text is refreshed; when it is not, that text is
     * shown and the city text is left unchanged. Example: a repository app with downloadStatus 4
     * gets the continue label either way, while visibility still follows isAccelerate.
     */
    fun bind(appInfo: GaltenorAppInfo?) {
        if (appInfo == null) return

        this.appInfo = appInfo
        val buttonText = getButtonText(appInfo)
        accelerate = isAccelerate(appInfo)

        tvHwGameState?.text = buttonText
        tvDisAcc?.text = buttonText
        if (accelerate) {
            if (tvDisAcc?.visibility == View.VISIBLE) {
                tvDisAcc?.visibility = View.GONE
            }
            updateCityName(accelerate)
        } else {
            if (tvDisAcc?.visibility != View.VISIBLE) {
                tvDisAcc?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * With AccNodeStore enabled, the per-package selected city decides: no selected city leaves
     * the text alone, a no-connection city shows the noconnection string, and any other city shows
     * its name_mark. Otherwise a non-empty AbTestState value is preferred over the current city
     * bean's name_mark.
     */
    private fun updateCityName(accelerate: Boolean) {
        if (AbTestConfig.isAccNodeStoreEnabled()){
            val selectedCity = AccNodeStore.getSelectedCity(appInfo?.getAppPackageName())
            selectedCity?.let{city ->
                if (city.isNoConnection){
                    tvCityName?.text = AppContext.getApplication().resources.getString(R.string.noconnection)
                }else{
                    tvCityName?.text = city.name_mark
                }
            }
        }else{
            if (!accelerate) {
                setCityShortName(AppContext.getApplication().resources.getString(R.string.noconnection))
            } else {
                if (!TextUtils.isEmpty(AbTestState.getValue())) {
                    setCityShortName(AbTestState.getValue())
                } else {
                    val currentCityBean = GSUtil.getCurrentCityBean(
                        AppContext.getApplication()
                    )
                    // If neither source yields a name, the previous city text stays.
                    if (currentCityBean != null && currentCityBean.getName_mark() != null) {
                        setCityShortName(currentCityBean.getName_mark())
                    }
                }
            }
        }
    }

    /**
     * The VIP style marks the three clickable views as selected so their state-dependent
     * backgrounds can change, paints the mask a fixed color, applies the VIP text colors and
     * icons, and removes the city mask background. The normal style reverses each of these and
     * restores the city mask, picking the V2 white background when bgStyle is V2.
     */
    fun setSelectedStyle(selected: Boolean) {
        if (selected) {
            llCity?.setSelected(true)
            llGameState?.setSelected(true)
            tvDisAcc?.setSelected(true)
            ivBgMask?.setBackgroundColor(Color.parseColor("#F8D3AD"))

            tvHwGameState?.setTextColor(AppContext.getApplication().resources.getColor(R.color.vip_acc_button_text))
            tvDisAcc?.setTextColor(AppContext.getApplication().resources.getColor(R.color.vip_acc_button_text))
            tvCityName?.setTextColor(AppContext.getApplication().resources.getColor(R.color.vip_acc_city_text))
            val drawableGameStateIcon =
                AppContext.getApplication().getDrawable(R.drawable.light_vip)
            val drawableCityIcon =
                AppContext.getApplication().getDrawable(R.drawable.proxy_change_up_down_vip)
            ivCityIcon?.background = drawableCityIcon
            ivGameStateIcon?.background = drawableGameStateIcon
            flCityMask?.background = null

        } else {
            llCity?.setSelected(false)
            llGameState?.setSelected(false)
            tvDisAcc?.setSelected(false)
            ivBgMask?.setBackgroundColor(AppContext.getApplication().resources.getColor(R.color.new_main_color))

            tvHwGameState?.setTextColor(AppContext.getApplication().resources.getColor(R.color.white))
            val drawableGameStateIcon =
                AppContext.getApplication().getDrawable(R.drawable.lightning)
            val drawableCityIcon =
                AppContext.getApplication().getDrawable(R.drawable.proxy_change_up_down)
            ivCityIcon?.background = drawableCityIcon
            ivGameStateIcon?.background = drawableGameStateIcon

            tvCityName?.setTextColor(AppContext.getApplication().resources.getColor(R.color.white))
            tvDisAcc?.setTextColor(AppContext.getApplication().resources.getColor(R.color.white))
            val drawable =
                if (bgStyle == bgStyleV2) AppContext.getApplication().getDrawable(R.drawable.bg_hw_game_state_solid_bg_white_v2) else AppContext.getApplication().getDrawable(
                    R.drawable.bg_hw_game_state_solid_bg_white
                )
            flCityMask?.background = drawable
        }

    }

    /**
     * Null or empty names are dropped, so the previous city text stays instead of being blanked.
     */
    private fun setCityShortName(cityShortName: String?) {
        if (TextUtils.isEmpty(cityShortName)) {
            return
        }
        tvCityName?.text = cityShortName
    }


    private fun getButtonText(appInfo: GaltenorAppInfo?): String {
        var btnStr = ""
        if (appInfo == null) return btnStr

        // An app being imported (its package matches the launcher's app-list card name, or its
        // downloadStatus is 5) returns the importing label early, which also skips the disconnect
        // substitution at the end.
        if (TextUtils.equals(appInfo.appPackageName, getInstallGame())
            || appInfo.downloadStatus == 5
        ) {
            btnStr = AppContext.getApplication().getString(R.string.state_importing)
            return btnStr
        }

        // Apps known to AppRepository get a download-state label: status 2 shows install at
        // processProgress 100 and pause below it, status 4 shows continue, and any other status
        // shows accelerate or start depending on isAccelerate.
        if (AppRepository.getInstance(AppContext.getApplication())
                .getAppByPackage(appInfo.appPackageName) != null
        ) {
            val appExtraBean = isAccelerate(appInfo)
            btnStr = when (appInfo.downloadStatus) {
                2 -> {
                    if (appInfo.processProgress == 100) {
                        AppContext.getApplication().getString(R.string.state_install)
                    } else {
                        AppContext.getApplication().getString(R.string.state_pause)
                    }
                }
                4 -> AppContext.getApplication().getString(R.string.state_continue)
                else -> {
                    if (appExtraBean) {
                        AppContext.getApplication().getString(R.string.accelerate)
                    } else {
                        AppContext.getApplication().getString(R.string.start)
                    }
                }
            }
        } else {
            // Apps not in the repository get the import label unless their icon type is 17 or 2.
            // In that case their own buttonText is used, or an empty string when buttonText is
            // null.
            if (appInfo.virtual_DisPlay_Icon_Type != 17
                && appInfo.virtual_DisPlay_Icon_Type != 2
            ) {
                btnStr = AppContext.getApplication().getString(R.string.import_games_acc)
                if (TextUtils.equals(appInfo.appPackageName, getInstallGame())) {
                    btnStr = AppContext.getApplication().getString(R.string.state_importing)
                }
            } else {
                if (appInfo.buttonText != null) {
                    btnStr = appInfo.buttonText
                }
            }
        }
        // The disconnect flag comes from AccNodeStore per package when that store is enabled;
        // otherwise it comes from one app-wide shared-preference boolean, read on every call.
        val disconnection = SharedPrefsHelper.open(AppContext.getApplication(), "sp_total_info")
            .getBoolean("sp_disconnectioin", false)
        val disconnect = if (AbTestConfig.isAccNodeStoreEnabled()){
             AccNodeStore.isDisAccGame(appInfo.getAppPackageName())
        }else{
             disconnection
        }
        // Only the exact accelerate label is replaced, so other labels pass through even when
        // disconnected. Example: a repository app with status 0 that is accelerating and
        // disconnected shows the dia_new_btn_item1 text.
        if (disconnect) {
            if (TextUtils.equals(btnStr, AppContext.getApplication().getString(R.string.accelerate))) {
                btnStr = AppContext.getApplication().getString(R.string.dia_new_btn_item1)
            }
        }

        return btnStr
    }

    private fun getInstallGame(): String? {
        return AbTestLauncher.getAppListCardName()
    }

    /**
     * Returns false for null input or when the repository has no extra record for the package;
     * otherwise returns that record's isAccelerate.
     */
    private fun isAccelerate(appInfo: GaltenorAppInfo?): Boolean {
        if (appInfo == null) return false
        val appExtra = AppRepository.getInstance(AppContext.getApplication())
            .getAppExtra(appInfo.appPackageName)
        return if (appExtra == null) false else appExtra.isAccelerate
    }

    /**
     * Tracker.onClick runs first for every click, then the id picks the action: the state button
     * and the not-accelerated text both call startGame, and any other id is ignored.
     */
    override fun onClick(v: View?) {
        Tracker.onClick(v)
        when (v?.id) {
            R.id.ll_city -> {
                switchLine()
            }

            R.id.ll_game_state -> startGame()
            R.id.tv_dis_acc -> startGame()
        }
    }


    /**
     * Reports the line-switch click with the cached app's name and package, which are null before
     * the first bind, then posts SwitchIpGame carrying the cached accelerate flag.
     */
    fun switchLine() {
        val clickLine = BiEventClick()
        clickLine.current_page = "启动页"
        clickLine.page_type = "主页"
        clickLine.game_name = appInfo?.appName
        clickLine.game_packagename = appInfo?.appPackageName
        clickLine.set__items(
            "game",
            appInfo?.appPackageName
        )
        clickLine.button_name = "启动页_游戏卡片_线路切换按钮"
        BiUploadHelper.getInstance().reportClick(clickLine)
        RxBus.getInstance().post(SwitchIpGame(accelerate))
    }

    /**
     * Does nothing until an app is bound, and launches nothing itself. It logs, posts
     * AppRemovedEvent with the package name, then reports the click.
     */
    fun startGame() {
        appInfo?.also {
            Log.i("AccButton", ":ABAP start game  ${it.appPackageName}")
            RxBus.getInstance().post(AppRemovedEvent(it.appPackageName))
            val clickGameButtonBi = BiEventClick()
            clickGameButtonBi.current_page = "启动页"
            clickGameButtonBi.page_type = "主页"
            clickGameButtonBi.game_name = appInfo?.appName
            clickGameButtonBi.game_packagename = appInfo?.appPackageName
            clickGameButtonBi.set__items(
                "game",
                appInfo?.appPackageName
            )
            clickGameButtonBi.button_name = "启动页_游戏卡片_加速游戏按钮"
            BiUploadHelper.getInstance().reportClick(clickGameButtonBi)
        }
    }
}
