/*
 * Shows one "favorite game" card on a launch screen and turns taps on it into FavoriteGameAction
 * values handed to a single delegate. bindView must run first: it finds every view, picks the
 * check-in or display-enhance entrance, and starts findGame. findGame works on an IO thread. It
 * resolves the game from a saved package, the local repository, a server detail request or a
 * default pick, then posts the start or download state, the card binding and the community and
 * question-entry updates to the main thread. favoriteGame, communityId and hasVoiceRoom are
 * written on that IO thread and read later by onClick. Exposure, click and dialog events are sent
 * through BiUploadHelper and ViewTrackerUtil along the way.
 */
package com.galtenor.kxqp.gs.ui.launch

import android.app.Activity
import android.content.Context
import android.os.Build
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.mibelor.ab_builder.config.AbTestConfig
import com.mibelor.bytedancebi.bean.BiEventClick
import com.mibelor.bytedancebi.bean.BiEventContent
import com.mibelor.bytedancebi.bean.BiEventDialogShow
import com.mibelor.bytedancebi.bean.BiEventFeatureDisplay
import com.mibelor.bytedancebi.labels.BiLabels
import com.mibelor.bytedancebi.viewtracker.ExTextView
import com.mibelor.bytedancebi.viewtracker.ViewTrackerRxBus
import com.mibelor.bytedancebi.viewtracker.ViewTrackerUtil
import com.mibelor.ggspace.main.R
import com.mibelor.glide.ImageLoader
import com.galtenor.kxqp.bean.AppExtraBean
import com.galtenor.kxqp.bitmap.bean.RankingItem
import com.galtenor.kxqp.bitmap.ui.RxBus
import com.galtenor.kxqp.community.helper.BubbleGuideHelper
import com.galtenor.kxqp.community.helper.CommunityHelper2
import com.galtenor.kxqp.community.helper.GamesCommunityHelper
import com.galtenor.kxqp.community.model.api.CommunitySource
import com.galtenor.kxqp.community.vm.AppDetailViewModel
import com.galtenor.kxqp.gs.discover.circle.games.PersonalGameLoader
import com.galtenor.kxqp.gs.diamond.DiamondLiveDataHolder
import com.galtenor.kxqp.gs.helper.BiUploadHelper
import com.galtenor.kxqp.gs.thpool.ThreadPool
import com.galtenor.kxqp.gs.ui.feedback.questions.ActivityFeedbackQuestions
import com.galtenor.kxqp.gs.ui.feedback.questions.data.QuestionBeanRedDot
import com.galtenor.kxqp.gs.ui.feedback.questions.data.QuestionCategoryBean
import com.galtenor.kxqp.gs.util.GSUtil
import com.galtenor.kxqp.gs.util.GameUtil2
import com.galtenor.kxqp.gs.util.GlideUtil
import com.galtenor.kxqp.gs.util.LogUtil2
import com.galtenor.kxqp.gs.util.PluginUtil
import com.galtenor.kxqp.gs.util.SharedPrefsHelper
import com.galtenor.kxqp.gs.util.StringUtils
import com.galtenor.kxqp.gs.util.SwitchConfig
import com.galtenor.kxqp.util.ToastUtil
import com.galtenor.kxqp.gs.util.UserInfoHelper
import com.galtenor.kxqp.platforms.GaltenorAppInfo
import com.galtenor.kxqp.repository.AppRepository
import com.galtenor.kxqp.ui.detail.DownloadProgressButtonWithData
import com.galtenor.kxqp.ui.detail.RankingDetailInfo
import com.google.gson.Gson
import com.zero.support.core.AppContext
import io.reactivex.disposables.CompositeDisposable

/**
 * Used as the click listener for every card view wired in bindView. onClick tells the views apart
 * by id, so one instance serves all buttons.
 */
class FavoriteGameManager : View.OnClickListener {
    /**
     * The delegate set in setDelegate reads these codes from FavoriteGameAction.action. onClick is
     * the only place here that creates actions, and it uses all seven codes.
     */
    companion object Action {

        private const val TAG = "FavoriteGameManager"

        /**
         * 启动游戏
         */
        const val ACTION_START = 1

        /**
         * 充值链接
         */
        const val ACTION_PROP = 2

        /**
         * 高速线路会员
         */
        const val ACTION_H5 = 3

        /**
         * 游戏社区
         */
        const val ACTION_COMMUNITY = 4

        /**
         * 添加社区
         */
        const val ACTION_ADD_COMMUNITY = 5

        /**
         * 签到
         */
        const val ACTION_CHECK_IN = 6

        /**
         * 支持硬解
         */
        const val ACTION_DISPLAY_ENHANCE = 7

    }

    /**
     * Payload passed to the delegate. Only the fields for its action are filled: START and
     * DISPLAY_ENHANCE set favoriteGame, PROP sets propUrl, and COMMUNITY sets communityId and
     * hasVoiceRoom. The other actions keep the defaults null, "", 0 and false.
     */
    class FavoriteGameAction(val action: Int) {
        var favoriteGame: GaltenorAppInfo? = null
        var propUrl = ""
        var communityId = 0
        var hasVoiceRoom = false

        override fun toString(): String {
            return "{action:$action,favoriteGame:$favoriteGame,propUrl:$propUrl" +
                    "communityId:$communityId}"
        }
    }

    /**
     * showDownloadState asks for the activity here to bind the download button. If there is no
     * provider or it returns null, the button is shown without app info and only an error is
     * logged.
     */
    interface ActivityProvider {
        fun getActivity2(): FragmentActivity?
    }

    /**
     * Posted on RxBus. findGame sets hasGameMsg and hasRedDot to the same value, which is whether
     * a latest question was found. removeRedDot posts all defaults. Every post in this class
     * leaves clearRedDot false.
     */
    data class GameProblem(val hasGameMsg: Boolean = false, val hasRedDot: Boolean = false, val clearRedDot: Boolean = false)

    /**
     * This and the other lateinit views are assigned only in bindView, so any method that touches
     * them before bindView throws UninitializedPropertyAccessException.
     */
    private lateinit var favoriteGameRootView: View
    /**
     * trackingEnabled, viewTrackerRxBus and disposables are read only when findGame and
     * updatePropsName call ViewTrackerUtil.bindData. They must be set before those calls run for
     * the exposure tracking to use them.
     */
    var trackingEnabled: Boolean = false
    var viewTrackerRxBus: ViewTrackerRxBus? = null
    var disposables: CompositeDisposable? = null
    private lateinit var propsName: ExTextView
    /**
     * When this is null, clicks still send their analytics events, but no action reaches anyone.
     */
    private var callback: ((FavoriteGameAction) -> Unit)? = null
    /**
     * Written on the IO thread in findGame and read on the main thread by onClick, bindGameInfo
     * and the reporting helpers. While it is null, onClick ignores every tap.
     */
    private var favoriteGame: GaltenorAppInfo? = null
    private lateinit var communityName: ExTextView
    private lateinit var favoriteGameName: TextView
    private lateinit var gameIcon: ImageView
    private lateinit var gameIconFrame: ImageView
    private lateinit var startBtn: View
    private lateinit var downBtn: DownloadProgressButtonWithData
    private lateinit var changeBtn: View
    private lateinit var checkInBtn: TextView
    private lateinit var displayEnhance: View
    private lateinit var checkInBtnRedDot: View
    /**
     * Needed only by showChooseGameDialog. When it is null the dialog is replaced by an error
     * toast.
     */
    private var fragmentManager: FragmentManager? = null
    /**
     * Scopes the diamond LiveData observer. When it is a Fragment, it also supplies addTextView
     * and the activity used to open the questions page.
     */
    private var lifecycleOwner: LifecycleOwner? = null
    var activityProvider: ActivityProvider? = null
    /**
     * Filled at most once by loadGamesFromServer and never cleared. A non-empty list is reused for
     * the whole life of this manager, while an empty result lets the next call try the request
     * again.
     */
    private val cachedGames = arrayListOf<GaltenorAppInfo>()
    /**
     * 0 means no community is known. onClick then sends ACTION_ADD_COMMUNITY instead of
     * ACTION_COMMUNITY, and no content id is attached to the exposure event.
     */
    private var communityId = 0
    private var hasVoiceRoom = false
    /**
     * Anchor passed to the bubble guide. It stays null when lifecycleOwner is not a Fragment or
     * when its view has not been created yet at bind time.
     */
    private var addTextView: View? = null
    private val communityLayoutHelper = BubbleGuideHelper()

    /**
     * Replaces any earlier delegate, so only the last one set receives actions.
     */
    fun setDelegate(delegate: (FavoriteGameAction) -> Unit) {
        callback = delegate
    }

    /**
     * Call once, before any other method. It stores the hosts, finds the views, wires the
     * listeners and then loads the saved game in the background.
     */
    fun bindView(favoriteGameRootView: View, fragmentManager: FragmentManager, lifecycleOwner: LifecycleOwner) {
        this.favoriteGameRootView = favoriteGameRootView
        this.fragmentManager = fragmentManager
        this.lifecycleOwner = lifecycleOwner
        propsName = favoriteGameRootView.findViewById(R.id.props_name)
        communityName = favoriteGameRootView.findViewById(R.id.favorite_game_community_name)
        if (lifecycleOwner is Fragment) {
            addTextView = lifecycleOwner.view?.findViewById(R.id.fl_add_text)
        }
        // This runs right after favoriteGameRootView and communityName are assigned, because
        // setCommunityVisibility goes into updateCommunityLayout, which reads both of them.
        setCommunityVisibility(if (CommunityHelper2.isCommunityEnabled()) View.VISIBLE else View.GONE)
        gameIcon = favoriteGameRootView.findViewById(R.id.favorite_game_icon)
        gameIconFrame = favoriteGameRootView.findViewById(R.id.favorite_game_frame)
        favoriteGameName = favoriteGameRootView.findViewById(R.id.favorite_game_name)
        startBtn = favoriteGameRootView.findViewById(R.id.favorite_game_start)
        downBtn = favoriteGameRootView.findViewById(R.id.btn_download)
        changeBtn = favoriteGameRootView.findViewById(R.id.favorite_game_change)
        checkInBtn = favoriteGameRootView.findViewById(R.id.sign_entrance)
        checkInBtnRedDot = favoriteGameRootView.findViewById(R.id.sign_entrance_red_point)
        displayEnhance = favoriteGameRootView.findViewById(R.id.display_enhance)
        // Only one of displayEnhance and checkInBtn gets this listener here. refreshCheckInText at
        // the end may still register checkInBtn when check-in is enabled.
        if(AbTestConfig.isDisplayEnhanceEnabled()) {
            layoutDisplayEnhance()
            displayEnhance.setOnClickListener(this)
        }else{
            layoutCheckInLegacy()
            checkInBtn.setOnClickListener(this)
        }
        gameIcon.setOnClickListener(this)
        startBtn.setOnClickListener(this)
        changeBtn.setOnClickListener(this)
        propsName.setOnClickListener(this)
        communityName.setOnClickListener(this)
        // The key is empty or missing when nothing was chosen yet. The empty string then makes
        // findGame fall back to pickFavoriteGame.
        val gameSp = SharedPrefsHelper.open(favoriteGameRootView.context, "sp_favorite_game")
        val gamePkg = gameSp.getString("sp_key_favorite_game_pkg", "")
        findGame(favoriteGameRootView.context, gamePkg)
        // This runs right away on the calling thread, before findGame's background work has
        // finished.
        refreshCheckInText()
    }

    /**
     * Does all lookups and network calls on ThreadPool.io and hands each UI change to
     * ThreadPool.mainThread. It is also called again from the game-switch dialog with the newly
     * chosen package.
     */
    private fun findGame(context: Context, pkg: String) {
        ThreadPool.io {
            // Set only when the local repository has no entry for pkg and the detail came from the
            // server. In that case the card always shows the download button, without checking
            // import status.
            var gameSourceFromServer = false
            if (StringUtils.isEmpty(pkg)) {
                favoriteGame = pickFavoriteGame(propsName.context)
            } else {
                favoriteGame =
                    AppRepository.getInstance(context).getAppByPackage(pkg)
                //服务端数据
                if (favoriteGame == null) {
                    favoriteGame = fetchGameDetail(context, pkg)?.appInfo
                    gameSourceFromServer = true
                }
                //补全头像框
                if(favoriteGame != null && StringUtils.isEmpty(favoriteGame?.avatarFrame)) {
                    val list = loadGamesFromServer(context)
                    if(list.isNotEmpty()) {
                        for (game in list) {
                            if(game == null) continue
                            if(favoriteGame?.appPackageName == game.appPackageName) {
                                favoriteGame?.avatarFrame = game.avatarFrame
                                break
                            }
                        }
                    }
                }
            }
            Log.d(TAG, "findGame: gameSourceFromServer,game = $favoriteGame")
            // Start state needs both a locally known game and an imported game. Every other case,
            // including a server-sourced game, gets the download button.
            if (!gameSourceFromServer && RankingItem.getImportStatus(context, favoriteGame)) {
                //本地已导入
                ThreadPool.mainThread {
                    showStartState()
                }
            } else {
                ThreadPool.mainThread {
                    showDownloadState()
                }
            }
            // When favoriteGame is null, this hides the whole card. Otherwise it binds the icon,
            // name, frame and props label.
            ThreadPool.mainThread { loadFavoriteGame(context) }

            // The local community cache is tried first, and the network only when it has no entry.
            // The id and voice-room flag are reset when neither of them returns a community.
            favoriteGame?.let {
                val localCommunity = GamesCommunityHelper.getCommunity(it.appPackageName)
                if (localCommunity == null) {
                    val remoteCommunity =
                        CommunitySource.fetchCommunityEntrance(context, it.appPackageName)
                    if (remoteCommunity != null) {
                        communityId = remoteCommunity.id
                        hasVoiceRoom = remoteCommunity.hasVoiceRoom
                    } else {
                        communityId = 0
                        hasVoiceRoom = false
                    }
                } else {
                    communityId = localCommunity.id
                    hasVoiceRoom = localCommunity.hasVoiceRoom
                }
                // With a voice room, the community name is put into the R.string.form_team format.
                // Without one, the plain name is used.
                var name: String = if (hasVoiceRoom) {
                    String.format(context.getString(R.string.form_team), CommunityHelper2.getCommunityName())
                } else {
                    CommunityHelper2.getCommunityName()
                }
                ThreadPool.mainThread {
                    setCommunityName(name)
                }

                // Exposure event for the community entry. The content id and content item are
                // added only for a positive communityId, so with id 0 only the game item is sent.
                val communityCommunity2 = BiEventContent()
                communityCommunity2.current_page = "启动页"
                communityCommunity2.content_type = "游戏社区"
                communityCommunity2.expose_banner_area = BiLabels.StorePageLabels.bannerPage
                communityCommunity2.expose_banner_order = "1"
                communityCommunity2.game_packagename = favoriteGame?.appPackageName
                communityCommunity2.set__items("game", favoriteGame?.appPackageName)
                if (communityId > 0) {
                    communityCommunity2.content_id = communityId.toString()
                    communityCommunity2.set__items("content", communityId.toString())
                }

                ViewTrackerUtil.getInstance().bindData(
                    communityName, communityCommunity2, true, trackingEnabled,
                    viewTrackerRxBus, disposables,
                    0, true
                )
                // The handler is attached manually after bindData so the exposure tracking can
                // start on this view.
                communityName.manualAttachTrackHandler()
            }

            //处理游戏卡片里常见问题入口的开关
            if (AbTestConfig.isCheckInEnabled() || AbTestConfig.isGameProblemEnabled()) {
                var findGameProblem: QuestionCategoryBean.QuestionBean? = null
                var hasGameQuestion = false

                // With no game package, only an all-false GameProblem is posted. With a package
                // but an empty or null category list, nothing is posted and the entrance is not
                // changed.
                if (!TextUtils.isEmpty(favoriteGame?.appPackageName)) {
                    val questionCategoryList: List<QuestionCategoryBean>? = GSUtil.fetchQuestionCategories()
                    if (!questionCategoryList.isNullOrEmpty()) {
                        for (questionCategoryBeanTemp in questionCategoryList) {
                            LogUtil2.debug("FavoriteGameManager", "BD_2  findGame: "+ Gson().toJson(questionCategoryBeanTemp))
                            // Only the first category whose title matches exactly is looked at.
                            // The loop breaks after it, so both results come from that one
                            // question list.
                            if (TextUtils.equals(questionCategoryBeanTemp.categoryTitle, "游戏运行问题")) {
                                LogUtil2.error("FavoriteGameManager", " BD_2 size1 " +questionCategoryBeanTemp.questionList +" pkg "+favoriteGame?.appPackageName)
                                // 游戏卡片，判断是否有需要显示红点的问题
                                findGameProblem = QuestionBeanRedDot.findLatestQuestion(favoriteGame?.appPackageName,questionCategoryBeanTemp.questionList)
                                LogUtil2.error("FavoriteGameManager", " BD_2 size2 " +questionCategoryBeanTemp.questionList)
                                hasGameQuestion = QuestionBeanRedDot.hasGameQuestion(favoriteGame?.appPackageName,questionCategoryBeanTemp.questionList)
                                LogUtil2.error("FavoriteGameManager",  "BD_2  === findGame  $findGameProblem hasGameQuestion  $hasGameQuestion" +
                                        " favorite game  is " + favoriteGame?.appPackageName)
                                break
                            }
                        }
                        // 通知游戏卡片常见问题的红点状态
                        if (AbTestConfig.isGameProblemEnabled()) {
                            RxBus.getInstance().post(GameProblem(hasGameMsg = findGameProblem != null,
                                hasRedDot = findGameProblem != null))
                        }
                        if (AbTestConfig.isCheckInEnabled()) {
                            //根据是否有游戏问题，显示或者隐藏游戏卡片里的常见问题入口
                            if (hasGameQuestion) {
                                ThreadPool.mainThread {
                                    updateCheckInState(pkg, findGameProblem)
                                }
                            } else {
                                ThreadPool.mainThread {
                                    hideCheckInEntrance()
                                }
                            }
                        }
                    }
                } else {
                    if (AbTestConfig.isGameProblemEnabled()) {
                        RxBus.getInstance().post(GameProblem(hasGameMsg = false, hasRedDot = false))
                    }
                }
            }
        }
    }

    /**
     * Always swaps the buttons to download mode. It binds the game to the download button only
     * when both the game and the provider's activity are available.
     */
    private fun showDownloadState() {
        startBtn.visibility = View.GONE
        downBtn.visibility = View.VISIBLE
        if (favoriteGame != null) {
            val activity = activityProvider?.getActivity2()
            if (activity != null) {
                downBtn.setAppInfo2(
                    activity,
                    favoriteGame,
                    null
                )
            } else {
                Log.e(TAG, "findGame: gameSourceFromServer,activity = null")
            }
        } else {
            Log.e(TAG, "findGame: gameSourceFromServer,mFavoriteGame = null")
        }
    }

    private fun showStartState() {
        startBtn.visibility = View.VISIBLE
        downBtn.visibility = View.GONE
    }

    /**
     * Hides the card when no game was resolved. Otherwise it makes the card visible and hands the
     * game to bindGameInfo, which may still hide it again.
     */
    private fun loadFavoriteGame(context: Context) {
        if (favoriteGame == null) {
            setRootVisibility(View.GONE)
            return
        }
        setRootVisibility(View.VISIBLE)
        bindGameInfo(context, favoriteGame)
    }

    private fun setCommunityName(name: String?) {
        communityName.text = name
    }

    /**
     * changeBtn.tag remembers the package whose entrance was last shown, and a null tag counts as
     * the same package. For example, tag "a" with packageName "b" reports a display even when the
     * button is visible, while tag "a" with "a" and a visible button reports nothing.
     */
    private fun updateCheckInState(
        packageName: String?,
         findGameProblem: QuestionCategoryBean.QuestionBean?
    ) {
        val tag = changeBtn.tag
        val isTheSameFavoriteGame = tag == null || TextUtils.equals(tag as String, packageName)
        // 上报曝: 只有在当前卡片不显示 或者 显示了另外一个游戏 的情况下才上报
        if (!(isTheSameFavoriteGame && checkInBtn.visibility == View.VISIBLE)) {
            BiEventFeatureDisplay().apply {
                current_page = "启动页"
                function_name = "游戏卡片常见问题"
            }.also {
                BiUploadHelper.getInstance().reportFeatureDisplay(it)
            }
        }

        checkInBtn.visibility = View.VISIBLE
        changeBtn.tag = packageName
        checkInBtnRedDot.visibility = if(findGameProblem != null) View.VISIBLE else View.GONE
    }

    /**
     * Hides the dot together with the button, so a hidden entrance never leaves a stray red dot.
     */
    private fun hideCheckInEntrance() {
        checkInBtnRedDot.visibility = View.GONE
        checkInBtn.visibility = View.GONE
    }

    /**
     * 清除红点
     */
    fun removeRedDot() {
        favoriteGame?.let {
            QuestionBeanRedDot.removePkgRedDot(it.appPackageName)
            if (AbTestConfig.isGameProblemEnabled()) {
                RxBus.getInstance().post(GameProblem())
            }
        }
    }

    /**
     * 刷新游戏卡片右侧的入口
     */
    fun refreshEntrance() {
        if(AbTestConfig.isDisplayEnhanceEnabled()){
            layoutDisplayEnhance()
        }else{
            layoutCheckInLegacy()
        }
    }

    /**
     * 控制整个游戏区域的显隐
     */
    private fun setRootVisibility(visibility: Int) {
        // Every change to the card's visibility checks the community bubble again, so the bubble
        // does not outlive a hidden card.
        favoriteGameRootView.visibility = visibility
        updateCommunityLayout()
    }

    private fun setCommunityVisibility(visibility: Int) {
        communityName.visibility = visibility
        updateCommunityLayout()
    }

    /**
     * The bubble is shown only when communities are enabled and neither the card nor the name is
     * GONE, and INVISIBLE still counts as shown. It uses hasVoiceRoom as it stands at call time.
     */
    private fun updateCommunityLayout() {
        if (CommunityHelper2.isCommunityEnabled() && favoriteGameRootView.visibility != View.GONE
            && communityName.visibility != View.GONE
        ) {
            communityLayoutHelper.show(addTextView, communityName, hasVoiceRoom)
        } else {
            communityLayoutHelper.dismiss()
        }
    }

    /**
     * 根据条件显示或隐藏游戏卡片里面的[签到图标]和[红点]
     */
    private fun layoutCheckInLegacy() {
        //有无游戏记录显示
        if (GSUtil.hasLaunchedGame(favoriteGameRootView.context)
            && (AbTestConfig.isEntranceVariantA()
                    || AbTestConfig.isEntranceVariantB()
                    || AbTestConfig.isEntranceVariantC()
                    || AbTestConfig.isEntranceVariantD()
                    )
        ) {
            checkInBtn.visibility = View.VISIBLE
            val communityParam = (communityName.layoutParams as ConstraintLayout.LayoutParams)
            communityParam.rightToLeft = checkInBtn.id
            communityName.layoutParams = communityParam
            val sp = SharedPrefsHelper.open(changeBtn.context, "sp_check_in_calender")
            val clicked = sp.getBoolean("sp_key_sign_entrance_clicked", false)
            if (clicked || !checkInBtn.isEnabled) {
                checkInBtnRedDot.visibility = View.INVISIBLE
            } else {
                checkInBtnRedDot.visibility = View.VISIBLE
            }
        } else {
            // On this path the dot is hidden only when both the check-in and game-problem flags
            // are off. Otherwise its visibility is left to findGame.
            if (!AbTestConfig.isCheckInEnabled() && !AbTestConfig.isGameProblemEnabled()) {
                checkInBtnRedDot.visibility = View.INVISIBLE
            }
        }
    }

    /**
     *  是否显示硬件渲染
     */
    private fun layoutDisplayEnhance() {
        // Returns early when check-in is enabled, so the display-enhance entry never appears in
        // that case. It also needs API level 23 or higher, and it never sets displayEnhance back
        // to hidden.
        if(AbTestConfig.isCheckInEnabled()) return
        if (GSUtil.hasLaunchedGame(favoriteGameRootView.context)
            && AbTestConfig.isDisplayEnhanceEnabled()
            && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
        ) {
            displayEnhance.visibility = View.VISIBLE
           val communityParam =  (communityName.layoutParams as ConstraintLayout.LayoutParams)
            communityParam.rightToLeft = displayEnhance.id
            communityName.layoutParams = communityParam
        }
    }

    /**
     * 默认游戏，根据下面顺序
     * 1.云端游戏中第一个已添加的
     * 2.最近启动的
     * 3.第一个已添加的
     * @param context
     * @return
     */
    private fun pickFavoriteGame(context: Context): GaltenorAppInfo? {
        // Candidates are visible apps that are neither registered plugins nor web packages and
        // have isWhite == 1. The first candidate becomes the fallback, and with no candidates the
        // result is null.
        val appRepository = AppRepository.getInstance(context)
        val list = appRepository.visibleApps ?: return null
        val launchMap = HashMap<String, GaltenorAppInfo>()
        var fallbackGame: GaltenorAppInfo? = null
        for (app in list) {
            if (PluginUtil.isRegisteredPlugin(app?.appPackageName)
                || PluginUtil.isWebPackage(app?.appPackageName)
            ) {
                continue
            }
            if (app != null && app.isWhite == 1) {
                if (fallbackGame == null) {
                    fallbackGame = app
                }
                launchMap[app.appPackageName] = app
            }
        }
        if (launchMap.isEmpty()) {
            return null
        }
        //云端的游戏
        val cloudGames = loadGamesFromServer(context)
        var newGame: GaltenorAppInfo? = null
        if (cloudGames.isNotEmpty()) {
            for (cloudGame in cloudGames) {
                if (cloudGame == null) continue
                // Takes the first server game that is also a candidate. It prefers the repository
                // object and falls back to the server object when the repository has none.
                if (launchMap.containsKey(cloudGame.appPackageName)) {
                    newGame =
                        AppRepository.getInstance(context).getAppByPackage(cloudGame.appPackageName)
                    if (newGame != null) {
                        // Example: the local icon path starts with "http" and the server path is
                        // non-empty and does not, so the server path replaces the local one.
                        if (!TextUtils.isEmpty(cloudGame.iconDownloadPath)
                            && cloudGame.iconDownloadPath?.startsWith("http") != true
                            && newGame.iconDownloadPath?.startsWith("http") == true
                        ) {
                            //本地图标为网络地址而云端不是时，使用云端的图标地址
                            newGame.iconDownloadPath = cloudGame.iconDownloadPath
                        }
                    }else{
                        newGame = cloudGame
                    }
                    break
                }
            }
        }
        // A missing "lastLaunch" value gives "", which matches no candidate, so the result falls
        // through to fallbackGame.
        if (newGame == null) {
            //最后启动的
            val sp = SharedPrefsHelper.open(context, "last_app_and_count")
            val packageName = sp.getString("lastLaunch", "")
            newGame = launchMap[packageName]
        }
        return newGame ?: fallbackGame
    }

    /**
     * 当前用户的游戏
     * 云端接口加载，结果会缓存
     * @param context
     * @return 为空则代表没登录或者没有游戏
     */
    private fun loadGamesFromServer(context: Context): List<GaltenorAppInfo?> {
        // Returns the same mutable cached list each time. An empty or non-numeric user id, a null
        // result or any exception leaves the list empty.
        if (cachedGames.isNotEmpty()) {
            return cachedGames
        }
        val userId = UserInfoHelper.getInstance().getUserId(context)
        if (!StringUtils.isEmpty(userId)) {
            try {
                val list =
                    PersonalGameLoader.loadPersonalGames(
                        context.applicationContext,
                        userId.toInt(), 0, 0, 1
                    )
                if (list != null) {
                    cachedGames.addAll(list)
                }
            } catch (e: Exception) {
            }
        }
        return cachedGames
    }

    /**
     * 获取指定游戏详情
     * @param context
     * @param gamePkg
     * @return
     */
    private fun fetchGameDetail(context: Context, gamePkg: String): RankingDetailInfo? {
        // Only a response with code 1 counts as success. Its detail is merged through
        // AppDetailViewModel before it is returned. Any other code or any exception gives null.
        try {
            val data = CommunitySource.fetchAppDetail(context.applicationContext, gamePkg)
            if (data != null && data.code == 1) {
                AppDetailViewModel.mergeAppInfo(
                    context.applicationContext,
                    data.data as RankingDetailInfo
                )
                return data.data as RankingDetailInfo
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Called on the main thread from loadFavoriteGame. A finishing or destroyed activity context
     * hides the card instead of binding it.
     */
    private fun bindGameInfo(context: Context, appInfo: GaltenorAppInfo?) {
        if (appInfo == null) {
            Log.e(TAG, "loadData: appInfo is null")
            setRootVisibility(View.GONE)
            return
        }
        if (context is Activity) {
            if (context.isFinishing || context.isDestroyed) {
                Log.e(TAG, "loadData: activity is finishing")
                setRootVisibility(View.GONE)
                return
            }
        }
        setRootVisibility(View.VISIBLE)
        GlideUtil.loadAppIcon(context, appInfo, gameIcon)
        //切头像没有头像框，每次都得把头像框重置一下，否则累加了
        if (!TextUtils.isEmpty(appInfo.avatarFrame)) {
            gameIconFrame.visibility = View.VISIBLE
            ImageLoader.with(context).load(appInfo.avatarFrame).into(gameIconFrame)
        } else {
            gameIconFrame.visibility = View.GONE
        }
        val appRepository = AppRepository.getInstance(context)
        val appExtra: AppExtraBean? = appRepository.getAppExtra(appInfo.appPackageName)
        // The extra's apkname wins over appName when it is non-empty. A name longer than five
        // characters is cut, so "ABCDEFG" shows as "ABCDE...".
        var favoriteGame2 = appInfo.appName
        if (appExtra != null && !StringUtils.isEmpty(appExtra.apkname)) {
            favoriteGame2 = appExtra.apkname
        }
        if (StringUtils.isEmpty(favoriteGame2)) {
            favoriteGameName.visibility = View.GONE
        } else {
            if (favoriteGame2.length > 5) {
                favoriteGame2 = "${favoriteGame2.substring(0, 5)}..."
            }
            favoriteGameName.visibility = View.VISIBLE
            favoriteGameName.text = favoriteGame2
        }

        updatePropsName(context, appInfo)
        // LiveData ignores a second observe call with the same observer and owner, so re-binding
        // does not stack observers. Every emission then refreshes the props label.
        lifecycleOwner?.let {
            DiamondLiveDataHolder.flagLiveData.observe(it, refreshObserver)
        }
    }

    /**
     * The recharge label needs three things: the switcher is on, a mall URL exists, and the saved
     * Google-account flag is true. The URL goes into the tag, and onClick uses the tag's type to
     * choose between ACTION_PROP and ACTION_H5.
     */
    private fun updatePropsName(context: Context, appInfo: GaltenorAppInfo?) {
        if (appInfo == null) {
            Log.e(TAG, "setPropsName/loadData: appInfo is null")
            setRootVisibility(View.GONE)
            return
        }
        //是否显示游戏充值链接
        val mallEntrance = GameUtil2.getInstance().getGameMallEntrance(
            context,
            appInfo.appPackageName
        )
        val gotUrl = !StringUtils.isEmpty(mallEntrance?.url)
        val importGoogleSp = SharedPrefsHelper.open(context, "sp_total_info")
        val importGoogle = importGoogleSp.getBoolean("SP_GOOGLE_ACCOUNT_ENTRANCE", false)
        val payAction = SwitchConfig.getInstance(context).isSwitcherEnabled && gotUrl && importGoogle
        if (payAction) {
            propsName.setText(R.string.recharge_props)
            propsName.setTag(mallEntrance?.url)

            val communityCommunity2 = BiEventContent()
            communityCommunity2.current_page = "启动页"
            communityCommunity2.content_type = "网页链接"
            communityCommunity2.expose_banner_area = BiLabels.StorePageLabels.bannerPage
            communityCommunity2.expose_banner_order = "1"
            communityCommunity2.link_address = mallEntrance?.url
            // Read after setText, so the event carries the recharge label text.
            communityCommunity2.link_mapping_name = propsName.text.toString()

            communityCommunity2.game_packagename = favoriteGame?.appPackageName
            communityCommunity2.set__items("game", favoriteGame?.appPackageName)

            ViewTrackerUtil.getInstance().bindData(
                propsName, communityCommunity2, true, trackingEnabled,
                viewTrackerRxBus, disposables,
                0, true
            )
            propsName.manualAttachTrackHandler()
        } else {
            // A null tag makes a later click go to ACTION_H5. The label only changes between open
            // and continue, depending on VIP status.
            propsName.setTag(null)
            if (!UserInfoHelper.getInstance().isVip(favoriteGameRootView.context)) {
                propsName.setText(R.string.open_high_speed_vip)
            } else {
                propsName.setText(R.string.continue_high_speed_vip)
            }
        }
    }

    /**
     * The emitted value is ignored. Any change, including null or false, re-runs updatePropsName
     * for the current game.
     */
    private val refreshObserver = Observer<Boolean?> {
        onDiamondChanged(it)
    }

    private fun onDiamondChanged(b: Boolean?) {
        val context = favoriteGameRootView.context
        updatePropsName(context, favoriteGame)
    }

    /**
     * Reports the click first. The dialog gets the saved package and the shown package, which is
     * "" when there is none.
     */
    private fun showChooseGameDialog() {
        reportButtonClick("启动页_游戏卡片_切换按钮", null)
        fragmentManager?.let {
            val gameSp = SharedPrefsHelper.open(favoriteGameRootView.context, "sp_favorite_game")
            val gamePkg = gameSp.getString("sp_key_favorite_game_pkg", "")
            val dialog = ChooseFavoriteGameDialog.newInstance(gamePkg, favoriteGame?.appPackageName ?: "")
            // An empty pick removes the saved key so findGame falls back to the default pick.
            // Either way the card reloads, and cachedGames is reused rather than fetched again.
            dialog.setCallback { pkg ->
                if (StringUtils.isEmpty(pkg)) {
                    SharedPrefsHelper.open(favoriteGameRootView.context, "sp_favorite_game")
                        .remove("sp_key_favorite_game_pkg")
                } else {
                    SharedPrefsHelper.open(favoriteGameRootView.context, "sp_favorite_game")
                        .putString("sp_key_favorite_game_pkg", pkg)
                }
                findGame(favoriteGameRootView.context, pkg)
            }
            dialog.show(it, "ChooseFavoriteGameDialog")

            BiEventDialogShow().apply {
                current_page = "启动页"
                dialog_name = "启动页_切换游戏卡片弹窗"
                dialog_type = "弹窗"
                game_packagename = favoriteGame?.appPackageName
                set__items("game", favoriteGame?.appPackageName)
            }.also {
                BiUploadHelper.getInstance().reportDialogShowEvent(it)
            }
        } ?: run {
            Log.e(TAG, "changeFavoriteGame: mFragmentManager = null")
            ToastUtil.showToast(favoriteGameRootView.context.applicationContext, "发生错误")
        }
    }

    /***
     * 刷新常见问答状态
     * */
    fun refreshCheckInText() {
        if (AbTestConfig.isCheckInEnabled()) {
            checkInBtn.text = AppContext.getApplication().resources.getString(R.string.home_question)
            checkInBtn.setOnClickListener(this)
        }
    }

    /**
     * Every tap, including one on the change button, is ignored while favoriteGame is null, so the
     * game cannot be switched until one is resolved.
     */
    override fun onClick(v: View?) {
        if (v != null && favoriteGame != null) {
            if (v.id == gameIcon.id || v.id == startBtn.id) {
                //选中的游戏
                reportButtonClick("启动页_游戏卡片_启动按钮", null)
                callback?.invoke(FavoriteGameAction(ACTION_START).apply {
                    favoriteGame = this@FavoriteGameManager.favoriteGame
                })
            } else if (v.id == propsName.id) {
                //充值链接
                val url = v.tag
                // A String tag was set by updatePropsName on the recharge path and becomes
                // ACTION_PROP. A null tag means the VIP path and becomes ACTION_H5.
                if (url is String) {
                    BiEventContent().apply {
                        current_page = "启动页"
                        content_type = "网页链接"
                        expose_banner_area = BiLabels.StorePageLabels.bannerPage
                        expose_banner_order = "1"
                        link_address = url
                        link_mapping_name = propsName.text.toString()
                        game_packagename = favoriteGame?.appPackageName
                        set__items("game", favoriteGame?.appPackageName)
                    }.also {
                        BiUploadHelper.getInstance().reportContent(it)
                    }

                    callback?.invoke(FavoriteGameAction(ACTION_PROP).apply {
                        propUrl = url
                    })
                } else {
                    reportButtonClick("启动页_游戏卡片_高速线路按钮", "进入会员购买页")
                    //高速线路会员
                    callback?.invoke(FavoriteGameAction(ACTION_H5))
                }
            } else if (v.id == communityName.id) {
                // A positive id reports content and opens that community with its voice-room flag.
                // Otherwise ACTION_ADD_COMMUNITY is sent.
                if (communityId > 0) {
                    BiEventContent().apply {
                        current_page = "启动页"
                        content_type = "游戏社区"
                        expose_banner_area = BiLabels.StorePageLabels.bannerPage
                        expose_banner_order = "1"
                        game_packagename = favoriteGame?.appPackageName
                        set__items("game", favoriteGame?.appPackageName)
                        content_id = communityId.toString()
                        set__items("content", communityId.toString())
                    }.also {
                        BiUploadHelper.getInstance().reportContent(it)
                    }
                    callback?.invoke(FavoriteGameAction(ACTION_COMMUNITY).apply {
                        communityId = this@FavoriteGameManager.communityId
                        hasVoiceRoom = this@FavoriteGameManager.hasVoiceRoom
                    })
                } else {
                    //添加社区
                    callback?.invoke(FavoriteGameAction(ACTION_ADD_COMMUNITY))
                }
                // The bubble guide is dismissed after either community action.
                communityLayoutHelper.dismiss()
            } else if (v.id == changeBtn.id) {
                //切换游戏
                showChooseGameDialog()
            } else if (v.id == checkInBtn.id) {
                //跳转至应用内问答
                if (AbTestConfig.isCheckInEnabled()) {
                    (lifecycleOwner as? Fragment)?.apply {
                        ActivityFeedbackQuestions.startWithTab(
                            activity,
                            1
                        )
                    }
                    // Hides the dot at once and clears the stored red dot, but only when it was
                    // showing.
                    if (checkInBtnRedDot.visibility == View.VISIBLE) {
                        checkInBtnRedDot.visibility = View.INVISIBLE
                        removeRedDot()
                    }

                    BiEventClick().apply {
                        current_page = "启动页"
                        button_name = "游戏卡片常见问题按钮"
                    }.also {
                        BiUploadHelper.getInstance().reportClick(it)
                    }
                } else {
                    //跳转签到页
                    callback?.invoke(FavoriteGameAction(ACTION_CHECK_IN))
                    // The stored flag keeps layoutCheckInLegacy from showing the dot again on
                    // later layouts.
                    val sp = SharedPrefsHelper.open(changeBtn.context, "sp_check_in_calender")
                    sp.putBoolean("sp_key_sign_entrance_clicked", true)
                    checkInBtnRedDot.visibility = View.INVISIBLE
                }
            } else if (v.id == displayEnhance.id) {
                // Carries the current game so the delegate knows which game the enhancement is
                // for.
                callback?.invoke(FavoriteGameAction(ACTION_DISPLAY_ENHANCE).apply {
                    this.favoriteGame = this@FavoriteGameManager.favoriteGame
                })
            }
        } else {
            Log.e(TAG, "onClick: view is null or game is null,game=$favoriteGame")
        }
    }

    /**
     * Shared click report. Every event carries the current game package, which is null when no
     * game is loaded.
     */
    private fun reportButtonClick(buttonName: String, buttonFunction: String?) {
        BiEventClick().apply {
            current_page = "启动页"
            button_name = buttonName
            button_function = buttonFunction
            game_packagename = favoriteGame?.appPackageName
            set__items("game", favoriteGame?.appPackageName)
        }.also {
            BiUploadHelper.getInstance().reportClick(it)
        }
    }
}
