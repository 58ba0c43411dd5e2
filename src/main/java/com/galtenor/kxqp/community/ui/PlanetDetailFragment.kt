/*
 * Shows one community planet: a horizontal planet strip, a header with the planet's details,
 * entrance shortcuts and a tabbed pager of classify pages. A planet id enters through
 * setCurrentPosition, either from the stored planet count in onCreate or from a tap in the strip,
 * and that call loads the classify list; onPlanetSelected then also asks planetDetailViewModel for
 * the detail. The LiveData observers registered in onViewCreated push detail, classifies, palette
 * color, celebration, planet list and dialog requests back into the views. currentPosition,
 * communityDetail, backgroundColor and pagerAdapter are shared state, read later by click
 * handlers, tracking and status-bar updates. binding must be inflated before initViews, and
 * initViews must run before observeViewModels, because the observers write into views and
 * mLoadingHelper.
 */
package com.galtenor.kxqp.community.ui

import com.galtenor.kxqp.community.adapter.base.OnItemClickListener2
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.bytedance.applog.tracker.Tracker
import com.mibelor.ggspace.main.R
import com.mibelor.ggspace.main.databinding.FragmentPlanetDetailBinding
import com.mibelor.glide.ImageLoader
import com.mibelor.tracker.TrackParams
import com.mibelor.tracker.ViewTracker
import com.galtenor.kxqp.community.adapter.AvatarsAdapter
import com.galtenor.kxqp.community.adapter.PlanetClassifyPagerAdapter
import com.galtenor.kxqp.community.adapter.PlanetEntrancesAdapter
import com.galtenor.kxqp.community.adapter.PlanetsAdapter
import com.galtenor.kxqp.community.track.BaseTrackFragment
import com.galtenor.kxqp.community.track.TrackReporter
import com.galtenor.kxqp.community.helper.ClickGuard
import com.galtenor.kxqp.community.helper.CommunityEntryHelper
import com.galtenor.kxqp.community.helper.CommunityHelper2
import com.galtenor.kxqp.community.helper.DisplayUtils
import com.galtenor.kxqp.community.helper.CommunityWebHelper
import com.galtenor.kxqp.community.helper.ProgressLoadingHelper
import com.galtenor.kxqp.community.helper.RedPointHelper
import com.galtenor.kxqp.community.listerner.PickerMarker
import com.galtenor.kxqp.community.listerner.PickerSelectListener
import com.galtenor.kxqp.community.listerner.RefreshListener
import com.galtenor.kxqp.community.model.entity.Community
import com.galtenor.kxqp.community.model.entity.CommunityCelebration
import com.galtenor.kxqp.community.model.entity.CommunityDetail
import com.galtenor.kxqp.community.model.entity.PlanetClassify
import com.galtenor.kxqp.community.model.entity.PlanetEntrance
import com.galtenor.kxqp.community.route.DestinationKeyProvider
import com.galtenor.kxqp.community.vm.CommunityCelebrationViewModel
import com.galtenor.kxqp.community.vm.PaletteViewModel
import com.galtenor.kxqp.community.vm.PlanetDetailViewModel
import com.galtenor.kxqp.community.vm.PlanetHomeFloatingBtnViewModel
import com.galtenor.kxqp.community.vm.PlanetTeamCardViewModel
import com.galtenor.kxqp.community.vm.PlanetsViewModel
import com.galtenor.kxqp.community.vm.TopPlanetsEditViewModel
import com.galtenor.kxqp.community.widgets.dialog.PlanetTeamCardDialog
import com.galtenor.kxqp.community.widgets.dialog.TopPlanetsEditPopup
import com.galtenor.kxqp.community.widgets.dialog.WelcomeJoinCommunityDialog
import com.galtenor.kxqp.gs.callback3.UiCallback
import com.galtenor.kxqp.gs.ui.medal.helper.LoginStateManager
import com.galtenor.kxqp.gs.ui.medal.helper.StatusBarHelper
import com.galtenor.kxqp.publicnumber.WeixinJumper
import kotlin.math.abs
import kotlin.math.max

/**
 * Acts as the single click listener for every header view and the add and event views, and
 * forwards refresh requests to the page shown in the pager.
 */
class PlanetDetailFragment : BaseTrackFragment(), View.OnClickListener, DestinationKeyProvider,
    RefreshListener {
    override fun getDestinationKey(): String = "planets"

    private val avatarsAdapter by lazy(LazyThreadSafetyMode.NONE) {
        AvatarsAdapter()
    }
    /**
     * A tap passes both the adapter position, used for scrolling, and the Community, whose id
     * becomes the current planet.
     */
    private val planetsAdapter by lazy(LazyThreadSafetyMode.NONE) {
        PlanetsAdapter().apply {
            setClickListener(this@PlanetDetailFragment::onPlanetSelected)
        }
    }
    /**
     * Kept as a field so scrollToPlanet can ask which items of rvPlanets are fully visible;
     * rvTalents and rvEntrances get their own managers.
     */
    private val layoutManager by lazy(LazyThreadSafetyMode.NONE) {
        LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
    }
    private val entrancesAdapter by lazy(LazyThreadSafetyMode.NONE) {
        PlanetEntrancesAdapter().apply {
            mClickListener = OnItemClickListener2(this@PlanetDetailFragment::onEntranceClicked)
        }
    }

    private val planetDetailViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProviders.of(this).get(PlanetDetailViewModel::class.java)
    }
    private val paletteViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProviders.of(this).get(PaletteViewModel::class.java)
    }
    private val celebrationViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProviders.of(this).get(CommunityCelebrationViewModel::class.java)
    }
    private val planetsViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProviders.of(this).get(PlanetsViewModel::class.java)
    }
    /**
     * Scoped to the activity, so this instance is shared with anything else in the same activity
     * that asks for it, such as the top-planets popup.
     */
    private val topPlanetsEditViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProviders.of(requireActivity()).get(TopPlanetsEditViewModel::class.java)
    }
    private val floatingBtnViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProviders.of(requireActivity()).get(PlanetHomeFloatingBtnViewModel::class.java)
    }
    private val teamCardViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProviders.of(this).get(PlanetTeamCardViewModel::class.java)
    }
    /**
     * Created on the first card request and reused after that, so its showing state survives
     * repeated requests.
     */
    private val selectPlanetDialog by lazy(LazyThreadSafetyMode.NONE) {
        PlanetTeamCardDialog(requireActivity())
    }

    private lateinit var binding: FragmentPlanetDetailBinding
    /**
     * Holds the planet id given to setCurrentPosition, not an adapter index; 0 means none has been
     * set yet.
     */
    private var currentPosition = 0
    /**
     * Last non-null detail received; stays null until the first load, and the activity launchers
     * in onClick are given it even while it is null.
     */
    private var communityDetail: CommunityDetail? = null
    private lateinit var mLoadingHelper: UiCallback
    /**
     * These four views are looked up in the host activity rather than in this fragment's layout,
     * so each stays null if the activity lacks that id.
     */
    private var topBarView: View? = null
    private var addView: View? = null
    private var joinMineRoomView: View? = null
    private var eventImageView: ImageView? = null
    private var pagerAdapter: PlanetClassifyPagerAdapter? = null

    /**
     * 0 means no palette color has arrived yet, and updateMedalState then falls back to the
     * default status bar.
     */
    private var backgroundColor = 0

    private var topPlanetsPopup: TopPlanetsEditPopup? = null

    private var welcomeDialog: WelcomeJoinCommunityDialog? = null

    /**
     * Pixel values derived from dp, used by scrollToPlanet for the edge margins and for the
     * minimum scroll worth animating.
     */
    private val scrollOffsetRight = DisplayUtils.dpToPx(20f)
    private val scrollOffsetLeft = DisplayUtils.dpToPx(26f)
    private val scrollThreshold = DisplayUtils.dpToPx(10f)

    /**
     * Registered in onCreate because activity-result launchers must be registered before the
     * fragment reaches the started state.
     */
    private lateinit var searchPlanetsLauncher: ActivityResultLauncher<Intent>

    override fun createView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflateLayout(inflater, container, savedInstanceState)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A positive stored count becomes the initial planet id; a count of 0 or less gives null
        // from takeIf, so nothing is set here.
        CommunityEntryHelper.getPlanetCount(context)
            .takeIf { it > 0 }
            ?.run { setCurrentPosition(this) }

        searchPlanetsLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            // Only an OK result that carries an intent pins a planet, taken from its "planet"
            // parcelable extra.
            if (it.resultCode == Activity.RESULT_OK && it.data != null) {
                topPlanetsEditViewModel.pinPlanet(it.data?.getParcelableExtra("planet"))
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloaded on every resume so the event icon follows the latest celebration state.
        celebrationViewModel.loadCelebration()
    }

    override fun disExposure() {
        super.disExposure()
        // If the top-planets popup is still open when the fragment stops being exposed, its edits
        // are saved instead of being lost.
        topPlanetsPopup?.takeIf {
            it.isShowing
        }?.run {
            topPlanetsEditViewModel.saveTopPlanets()
        }
    }

    fun inflateLayout(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): CoordinatorLayout {
        // Not attached to the container, because the fragment machinery adds the returned root
        // itself.
        binding = FragmentPlanetDetailBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initViews()
        observeViewModels()
    }

    private fun initViews() {
        activity?.let {
            topBarView = it.findViewById(R.id.v_top_bar)
            addView = it.findViewById(R.id.v_add)
            joinMineRoomView = it.findViewById(R.id.v_join_mine_room)
            eventImageView = it.findViewById(R.id.iv_event)
        }

        // The loading helper wraps the root view; its retry action goes through onLoadingRetry,
        // which reloads the detail.
        mLoadingHelper = ProgressLoadingHelper(context).run {
            attachView(binding.root, null)
            setActionListener(this@PlanetDetailFragment::onLoadingRetry)
            setRetryTextSize(14f)
            setRetryTextColor(Color.parseColor("#999999"))
            setRetryLayoutBackgroundColor(Color.parseColor("#F6F7F9"))
            setRootBackgroundColor(Color.parseColor("#F6F7F9"))
            this
        }

        binding.rvTalents.run {
            layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            adapter = avatarsAdapter
        }

        binding.tabPlates.setOnTabSelectListener(this::onTabSelected)

        binding.vpPlates.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            // On a page that is not a PickerMarker, the join-room view is hidden and the add
            // button comes back, but only once a detail has loaded.
            override fun onPageSelected(position: Int) {
                if (currentFragment !is PickerMarker) {
                    joinMineRoomView?.visibility = View.GONE
                    if (communityDetail != null) {
                        addView?.visibility = View.VISIBLE
                    }
                }
            }
        })

        binding.rvPlanets.run {
            // Animations are off, so selection changes rebind items without change animations.
            itemAnimator = null
            layoutManager = this@PlanetDetailFragment.layoutManager
            adapter = planetsAdapter
        }

        binding.rvEntrances.run {
            setHasFixedSize(true)
            itemAnimator = null
            layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            adapter = entrancesAdapter
        }

        binding.tvHot.setOnClickListener(this)
        binding.vCommunityLevel.setOnClickListener(this)
        binding.tvRules.setOnClickListener(this)
        binding.tvMineLevel.setOnClickListener(this)
        binding.tvTalents.setOnClickListener(this)
        // A touch on the avatar row is turned into a tvTalents click on ACTION_UP; returning false
        // leaves scrolling to the list.
        binding.rvTalents.setOnTouchListener(this::onTouchPerformClick)
        binding.ivModeratorSetting.setOnClickListener(this)
        binding.vSearch.setOnClickListener(this)
        binding.tvPlanetMore.setOnClickListener(this)
        addView?.setOnClickListener(this)
        eventImageView?.setOnClickListener(this)
    }

    private fun onLoadingRetry(v: View) {
        if (ClickGuard.isFastClick(v)) return
        planetDetailViewModel.loadData()
    }

    /**
     * Scrolls first, then switches the planet id (classify list, pager id, team card check), then
     * loads the detail and reports a page open.
     */
    private fun onPlanetSelected(position: Int, planet: Community) {
        scrollToPlanet(position)
        setCurrentPosition(planet.id)
        planetDetailViewModel.loadData()
        view?.apply(ViewTracker::trackPageOpenDefault)
    }

    private fun onEntranceClicked(index: Int, planetEntrance: PlanetEntrance?) {
        planetEntrance?.apply {
            // Type 0 opens url in the web helper, type 1 passes appId and url to WeixinJumper,
            // type 2 treats url as a tab name; any other type does nothing.
            when (type) {
                0 -> CommunityWebHelper.openUrl(context, url)
                1 -> WeixinJumper.launchMiniProgram(context, appId, url)
                2 -> selectTab(url)
            }
        }
    }

    private fun onTabSelected(index: Int) {
        // The tab title is the tracking label; it is null while no pager adapter exists.
        val tabName = pagerAdapter?.getPageTitle(index)?.toString()
        TrackReporter.trackFragmentButton(this, tabName)
    }

    private fun onTouchPerformClick(v: View, event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP) {
            binding.tvTalents.performClick()
        }
        return false
    }

    /**
     * Nudges the strip so the tapped planet is not at an edge. Example at 3x density (offsets 60
     * and 78 px, threshold 30 px): width 1000 and right 980 at the last visible slot give
     * 980-1000+60=40, so it scrolls 40 px over 300 ms; left 10 at the first slot gives 10-78=-68,
     * so it scrolls 68 px left.
     */
    private fun scrollToPlanet(position: Int) {
        // An item that is not laid out has no view, so no scroll is attempted.
        val planetView = layoutManager.findViewByPosition(position) ?: return
        val firstVisiblePosition = layoutManager.findFirstCompletelyVisibleItemPosition()
        val lastVisiblePosition = layoutManager.findLastCompletelyVisibleItemPosition()
        var scrollX = 0
        if (lastVisiblePosition != -1 && position >= lastVisiblePosition) {
            scrollX = planetView.right - binding.rvPlanets.width + scrollOffsetRight
        } else if (firstVisiblePosition != -1 && position <= firstVisiblePosition) {
            scrollX = planetView.left - scrollOffsetLeft
        }
        // Moves under the threshold, or a 0 when the item is between the edges, are skipped.
        if (abs(scrollX) > scrollThreshold) {
            binding.rvPlanets.smoothScrollBy(scrollX, 0, null, 300)
        }
    }

    /**
     * Repeating the current id returns early, so a duplicate selection does not reload the
     * classify list or recheck the team card.
     */
    private fun setCurrentPosition(position: Int) {
        if (currentPosition == position) {
            return
        }
        currentPosition = position
        planetDetailViewModel.planetId = position
        planetDetailViewModel.loadClassifyList(position)
        // Skipped while no pager adapter exists; the adapter is then built later with
        // currentPosition.
        pagerAdapter?.setPlanetId(position)
        teamCardViewModel.checkAndShowCard(position)
    }

    /**
     * Every observer is bound to viewLifecycleOwner, so it is removed when the view is destroyed
     * and added again for the next view.
     */
    private fun observeViewModels() {
        planetDetailViewModel.run {
            loadState.observe(viewLifecycleOwner, this@PlanetDetailFragment::onLoadingStateChanged)
        }
        // Every login-state emission reloads the detail, whatever the Boolean value.
        LoginStateManager.getInstance(context).loginState.observe(viewLifecycleOwner, this::onRefreshRequested)
        paletteViewModel.colorLive.observe(viewLifecycleOwner, this::onBackgroundColorChanged)
        planetDetailViewModel.data.observe(viewLifecycleOwner, this::onDetailChanged)
        planetDetailViewModel.getClassifies().observe(viewLifecycleOwner, this::onClassifiesChanged)
        celebrationViewModel.celebration.observe(viewLifecycleOwner, this::onCelebrationChanged)
        planetDetailViewModel.getToast().observe(viewLifecycleOwner, this::onUserRoleChanged)
        planetsViewModel.getPlanetsLiveData().observe(viewLifecycleOwner, this::onPlanetsChanged)
        topPlanetsEditViewModel.saveDone.observe(viewLifecycleOwner, this::onPlanetsReload)
        topPlanetsEditViewModel.limitReached.observe(viewLifecycleOwner, this::onSearchPlanetsRequested)
        RedPointHelper.getUnreadKeyLiveData().observe(viewLifecycleOwner, this::onTabNameChanged)
        teamCardViewModel.cardLiveData.observe(viewLifecycleOwner, this::onShowSelectDialog)
    }

    private fun onLoadingStateChanged(loadState: Int?) {
        loadState ?: return
        // States 1, 2 and 6 are mapped to success or to one of two error texts; any other value
        // leaves the loading view as it is.
        when (loadState) {
            1 -> mLoadingHelper.onSuccess()
            2 -> mLoadingHelper.showError(getString(R.string.recommend_nodata_try))
            6 -> mLoadingHelper.showError(getString(R.string.no_content))
        }
    }

    private fun onRefreshRequested(loginState: Boolean?) {
        planetDetailViewModel.loadData()
    }

    private fun onBackgroundColorChanged(color: Int?) {
        // Example: color 0x80336699 gives a solid mask of that color, and a shadow gradient from
        // 0xFF336699 at the top to 0x1A336699 (alpha 26) at the bottom.
        color?.run {
            backgroundColor = this
            binding.vHeaderMask.setBackgroundColor(this)
            val red = Color.red(this)
            val green = Color.green(this)
            val blue = Color.blue(this)
            val topColor = Color.argb(255, red, green, blue)
            val bottomColor = Color.argb(26, red, green, blue)
            binding.vHeaderShadow.background = GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                intArrayOf(topColor, bottomColor)
            )
            updateMedalState()
        }
        // Runs even when color is null; the cover comes from communityDetail, which
        // bindCommunityDetail sets before asking for the palette, and a missing or failed cover
        // shows the fallback drawable.
        ImageLoader.with(this)
            .asBitmap()
            .load(communityDetail?.cover)
            .error(R.drawable.bg_blue_solid)
            .into(binding.ivHeader)
    }

    private fun onDetailChanged(detail: CommunityDetail?) {
        // Runs before the null check, so a null detail hides the voice-room button.
        updateVoiceRoom(detail)
        if (detail == null) {
            Log.e(TAG, "onChanged: detail is null")
            return
        }
        bindCommunityDetail(detail)
        // Lets the planets view model mark this planet in the strip once its detail has arrived.
        planetsViewModel.selectPlanet(detail)
    }

    private fun onClassifiesChanged(classifies: List<PlanetClassify>?) {
        classifies ?: return
        // The adapter is built with the planet id current at that moment, and again for each new
        // view. Later lists only update it, and setCurrentPosition pushes id changes through
        // setPlanetId.
        if (pagerAdapter == null || binding.vpPlates.adapter == null) {
            pagerAdapter = PlanetClassifyPagerAdapter(
                childFragmentManager, lifecycle, binding.tabPlates, currentPosition, classifies
            )
            binding.vpPlates.adapter = pagerAdapter
            binding.tabPlates.setViewPager(binding.vpPlates)
        } else {
            pagerAdapter?.updateClassifies(classifies)
        }
        // ViewPager2 rejects a limit of 0, so an empty list still gives 1; five classifies give 5,
        // keeping every page alive.
        binding.vpPlates.offscreenPageLimit = max(1, classifies.size)
    }

    private fun onCelebrationChanged(celebration: CommunityCelebration?) {
        eventImageView?.run {
            // The icon is shown only when the celebration is open and its icon is non-empty; a
            // null celebration hides the view.
            val show = celebration?.run { open && !TextUtils.isEmpty(icon) } ?: false
            if (show) {
                ImageLoader.with(this@PlanetDetailFragment)
                    .load(celebration?.icon)
                    .into(this)
                visibility = View.VISIBLE
            } else {
                visibility = View.GONE
            }
        }
    }

    /**
     * The role from the toast LiveData is copied into the current detail, the level label is
     * redrawn, and the welcome dialog is closed.
     */
    private fun onUserRoleChanged(userRole: String?) {
        communityDetail?.run {
            this.userRole = userRole
            updateUserLevel(isJoin, userLevel)
        }
        dismissWelcomeDialog()
    }

    private fun onPlanetsChanged(planets: List<Community>?) {
        // The old selection is cleared before the new list is submitted, and then the index the
        // view model reports is applied.
        planetsAdapter.selectPosition(-1)
        planetsAdapter.submitList(planets)
        planetsAdapter.setSelectedPosition(planetsViewModel.getSelectedIndex())
    }

    private fun onPlanetsReload(done: Boolean?) {
        // After a top-planet save finishes, the planet list is published again so the strip shows
        // the new order.
        planetsViewModel.publishPlanetList()
    }

    private fun onSearchPlanetsRequested(limit: Boolean?) {
        // Opens planet search with the current top ids; the chosen planet returns through
        // searchPlanetsLauncher and is pinned there.
        searchPlanetsLauncher.launch(Intent(context, SearchPlanetsForTopActivity::class.java).apply {
            putExtra("top_ids", topPlanetsEditViewModel.getTopPlanetIds())
        })
    }

    private fun onTabNameChanged(name: String?) {
        // The tab strip redraws its red points only when the view model reports that one was
        // cleared.
        if (planetDetailViewModel.clearRedPoint(name)) {
            binding.tabPlates.refreshRedPoint()
        }
    }

    private fun onShowSelectDialog(show: Boolean?) {
        if (show == true) {
            // The dialog gets the current planet id each time, and is not shown a second time
            // while it is already visible.
            selectPlanetDialog.inviteType = currentPosition
            if (!selectPlanetDialog.isShowing) selectPlanetDialog.show()
        }
    }

    private fun updateVoiceRoom(detail: CommunityDetail?) {
        floatingBtnViewModel.setVisibility(detail?.hasVoiceRoom == true)
    }

    private fun selectTab(tabName: String?) {
        // An unknown tab name gives a negative index and leaves the tab unchanged.
        val index = planetDetailViewModel.indexOfPageType(tabName)
        if (index >= 0) {
            binding.tabPlates.currentTab = index
        }
    }

    private fun bindCommunityDetail(detail: CommunityDetail) {
        // Stored first, because the palette callback and the click handlers read communityDetail.
        communityDetail = detail
        // header info
        paletteViewModel.loadPaletteColor(detail.cover)
        binding.tvCommunityName.text = detail.name
        binding.tvMembers.text = String.format(getString(R.string.community_members), detail.members)
        binding.tvHot.text = String.format(getString(R.string.community_hot), detail.hot)
        updateUserLevel(detail.isJoin, detail.userLevel)
        // community level
        val levelResId = CommunityDesignActivity.levelIconRes(detail.level)
        // -1 means there is no icon for this level, so only text is shown: level 3 gives "· 3",
        // otherwise the icon plus "3".
        if (levelResId == -1) {
            binding.ivCommunityLevel.visibility = View.GONE
            binding.tvCommunityLevel.text = "· ${detail.level}"
        } else {
            binding.ivCommunityLevel.setImageResource(levelResId)
            binding.ivCommunityLevel.visibility = View.VISIBLE
            binding.tvCommunityLevel.text = detail.level.toString()
        }

        // members
        avatarsAdapter.setUsers(detail.user)

        // The bar height is reset to WRAP_CONTENT here, and updateHeaderHeight pins it after the
        // next layout pass.
        binding.vCtb.layoutParams = binding.vCtb.layoutParams.apply {
            height = ViewGroup.LayoutParams.WRAP_CONTENT
        }
        binding.ivModeratorSetting.visibility = if (detail.isModerator) View.VISIBLE else View.GONE
        // The add button stays hidden while a PickerMarker page is showing.
        if (currentFragment !is PickerMarker) {
            addView?.visibility = View.VISIBLE
        }
        //entrances
        val urlList = detail.urlList
        // A null or empty list hides the entrance row, and the same list is still submitted to the
        // adapter.
        binding.rvEntrances.visibility = if (urlList.isNullOrEmpty()) View.GONE else View.VISIBLE
        entrancesAdapter.submitList(urlList)
        // welcome dialog
        detail.alert?.takeIf {
            it.show
        }?.let { alert ->
            dismissWelcomeDialog()
            welcomeDialog = WelcomeJoinCommunityDialog.newInstance(alert).also {
                it.showFromFragment(this@PlanetDetailFragment)
            }
        }
        binding.vHeader.post(this::updateHeaderHeight)
    }

    /**
     * Runs after layout; when the header and its background differ in height, vCtb is given the
     * header's measured height.
     */
    private fun updateHeaderHeight() {
        if (binding.vHeader.height != binding.vHeaderBackground.height) {
            binding.vCtb.layoutParams = binding.vCtb.layoutParams.apply {
                height = binding.vHeader.height
            }
        }
    }

    /**
     * Null when no adapter exists or the pager index lies outside its fragment list.
     */
    private val currentFragment get() = pagerAdapter?.fragments?.let { it.getOrNull(binding.vpPlates.currentItem) }

    private fun getSelectedClassify() = pagerAdapter?.classifies?.let { it.getOrNull(binding.vpPlates.currentItem) }

    override fun onDestroyView() {
        super.onDestroyView()
        // The lazy layoutManager outlives the view and is attached again to the next view, so it
        // is detached here first.
        binding.rvPlanets.layoutManager = null
        // Clearing the adapter makes onClassifiesChanged build a new pager adapter for the next
        // view.
        binding.vpPlates.adapter = null
        dismissWelcomeDialog()
    }

    private fun dismissWelcomeDialog() {
        // The state-loss variant still works after the state has been saved, for example during
        // onDestroyView.
        welcomeDialog?.dismissAllowingStateLoss()
        welcomeDialog = null
    }

    private fun updateUserLevel(isJoin: Boolean, userLevel: String?) {
        // The level label is shown only for joined users and only while
        // CommunityHelper2.isCommunityHidden() returns true.
        val showLevel = isJoin && CommunityHelper2.isCommunityHidden()
        binding.tvMineLevel.run {
            if (showLevel) {
                text = userLevel
                visibility = View.VISIBLE
            } else {
                visibility = View.GONE
            }
        }
    }

    override fun onClick(v: View) {
        // Tracked before the fast-click guard, so taps that the guard drops are still logged.
        Tracker.onClick(v)
        if (ClickGuard.isFastClick(v)) return
        if (v === binding.tvHot || v === binding.vCommunityLevel || v === binding.tvRules) {
            CommunityDesignActivity.start(context, communityDetail)
            ViewTracker.trackClick(v, "规则/构想按钮", "进入游戏社区规则/构想页")
        } else if (v === binding.tvTalents || v === binding.tvMineLevel) {
            CommunityMembersActivity.start(context, communityDetail)
            ViewTracker.trackClick(v, "成员按钮", "进入游戏社区成员页")
        } else if (v === binding.ivModeratorSetting) {
            CommunitySettingActivity.start(context, communityDetail)
            ViewTracker.trackClick(v, "设置按钮", "进入版区管理页")
        } else if (v === addView) {
            // The post target includes the classify of the page currently shown, or null if there
            // is none.
            PublishArticleActivity.launchForPlate(context, communityDetail, getSelectedClassify())
        } else if (v === eventImageView) {
            celebrationViewModel.navigateToEvent(context)
        } else if (v === binding.vSearch) {
            SearchPlanetContentActivity.start(context, currentPosition)
        } else if (v === binding.tvPlanetMore) {
            // The popup needs the activity's top bar as its anchor; it is created once and shown
            // only while it is hidden.
            topBarView?.let {
                if (topPlanetsPopup == null) {
                    topPlanetsPopup = TopPlanetsEditPopup(requireContext())
                }
                if (topPlanetsPopup?.isShowing == false) {
                    topPlanetsPopup?.showAt(it)
                }
            }
        }
    }

    override fun exposure() {
        super.exposure()
        // Becoming exposed reapplies the status-bar style and the voice-room button for the
        // current detail.
        updateMedalState()
        updateVoiceRoom(communityDetail)
    }

    private fun updateMedalState() {
        // Does nothing while the fragment is not exposed; with a color set, the parent is also
        // told the color if it is a PickerSelectListener.
        if (exposure) {
            if (backgroundColor == 0) {
                StatusBarHelper.applyDefault(context)
            } else {
                StatusBarHelper.applyColored(context)
                (parentFragment as? PickerSelectListener)?.onSelect(backgroundColor)
            }
        }
    }

    override fun onRefresh2() {
        (currentFragment as? RefreshListener)?.onRefresh2()
    }

    override fun loadData() = false

    override fun trackParams(params: TrackParams) {
        params.setModuleName("星球")
        params.pageName("社区首页")
        // The community key is built from currentPosition, so it carries the current planet id.
        params.setCommunityKey(TrackReporter.buildCommunityKey(currentPosition))
    }

    companion object {
        private const val TAG = "PlanetDetailFragment"

        @JvmStatic
        fun create() = PlanetDetailFragment().also {
            it.setVisibleType(3)
        }
    }
}
