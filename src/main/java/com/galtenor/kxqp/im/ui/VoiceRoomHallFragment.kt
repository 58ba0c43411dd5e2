/*
 * Shows voice room categories as swipeable tabs, with a search entry and a shortcut into the
 * user's own room. onCreate gets the ViewModel, createView inflates the binding, and onViewCreated
 * wires up the views, the loading overlay and the LiveData observers, so the binding and
 * loadingHelper exist before any data arrives. loadData or refreshData asks the ViewModel to load.
 * Results come back through two observers: loadState drives the loading overlay, and the Community
 * list feeds RoomPagerAdapter, which keeps one VoiceRoomListFragment per community in matching
 * order.
 */
package com.galtenor.kxqp.im.ui

import android.app.ActivityOptions
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager2.widget.ViewPager2
import com.bytedance.applog.tracker.Tracker
import com.mibelor.ggspace.main.R
import com.mibelor.ggspace.main.databinding.FragmentVoiceRoomHallBinding
import com.mibelor.tracker.TrackParams
import com.mibelor.tracker.ViewTracker
import com.galtenor.kxqp.community.track.BaseTrackFragment
import com.galtenor.kxqp.community.helper.ClickGuard
import com.galtenor.kxqp.community.helper.ProgressLoadingHelper
import com.galtenor.kxqp.community.listerner.PickerMarker
import com.galtenor.kxqp.community.listerner.PickerSelectListener
import com.galtenor.kxqp.community.model.entity.Community
import com.galtenor.kxqp.community.route.DestinationKeyProvider
import com.galtenor.kxqp.community.widgets.SlidingTabLayout
import com.galtenor.kxqp.community.widgets.VerticalScrollView
import com.galtenor.kxqp.gs.callback3.UiCallback
import com.galtenor.kxqp.gs.ui.medal.helper.StatusBarHelper
import com.galtenor.kxqp.gs.util.NetworkStateUtils
import com.galtenor.kxqp.im.VoiceRoomHelper2
import com.galtenor.kxqp.im.vm.VoiceRoomHallViewModel
import com.galtenor.kxqp.util.ToastUtil
import androidx.viewpager2.adapter.FragmentStateAdapter

class VoiceRoomHallFragment : BaseTrackFragment(), View.OnClickListener, DestinationKeyProvider, PickerMarker {
    private lateinit var binding: FragmentVoiceRoomHallBinding
    private lateinit var viewModel: VoiceRoomHallViewModel
    /**
     * Stays null until the first non-null community list arrives in updateCommunities.
     */
    private var pagerAdapter: RoomPagerAdapter? = null
    private lateinit var loadingHelper: UiCallback
    /**
     * This view and the next are looked up in the hosting activity, not in this fragment's layout,
     * so they are null when the activity has no such ids.
     */
    private var addView: View? = null
    private var joinMineRoomView: View? = null

    override fun createView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflateBinding(inflater, container, savedInstanceState)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to this fragment, so it must be set here before onViewCreated registers observers
        // on it.
        viewModel = ViewModelProviders.of(this).get(VoiceRoomHallViewModel::class.java)
    }

    /**
     * createView delegates here, and the root it returns is the VerticalScrollView of the layout.
     */
    fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): VerticalScrollView {
        binding = FragmentVoiceRoomHallBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        addView = activity?.findViewById(R.id.v_add)
        joinMineRoomView = activity?.findViewById(R.id.v_join_mine_room)
        joinMineRoomView?.setOnClickListener(this)
        // The overlay covers vVoiceRoomHall, and its retry action goes through onAddClick, so a
        // retry is throttled by ClickGuard and then reloads through refreshData.
        loadingHelper = ProgressLoadingHelper(context).apply {
            attachView(binding.vVoiceRoomHall, null)
            setActionListener { onAddClick(it) }
            setRetryTextSize(14f)
            setRetryTextColor(Color.parseColor("#999999"))
            setRetryLayoutBackgroundColor(Color.parseColor("#F6F7F9"))
            setRootBackgroundColor(Color.parseColor("#F6F7F9"))
        }
        binding.vSearch.setOnClickListener(this)
        // Each tab selection is logged as a click, using the page title with a suffix appended.
        binding.vpRoom.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                pagerAdapter?.getPageTitle(position)?.let {
                    ViewTracker.trackClick(binding.vpRoom, "${it}按钮")
                }
            }
        })
        // Posted so it runs after layout, when vScroll has a measured height to copy.
        binding.vScroll.post { adjustListHeight() }
        observeViewModel()
    }

    private fun observeViewModel() {
        // Bound to viewLifecycleOwner, so these observers detach when the view is destroyed, and a
        // recreated view gets fresh ones.
        viewModel.loadState.observe(viewLifecycleOwner, ::updateLoadingState)
        viewModel.data.observe(viewLifecycleOwner, ::updateCommunities)
    }

    private fun onAddClick(v: View) {
        if (ClickGuard.isFastClick(v)) {
            return
        }
        refreshData()
    }

    companion object {
        @JvmStatic
        fun newInstance(): VoiceRoomHallFragment {
            return VoiceRoomHallFragment().apply {
                setVisibleType(3)
            }
        }
    }

    /**
     * When offline this shows the error in the overlay instead of loading, and both branches
     * return false.
     */
    override fun loadData(): Boolean {
        if (!NetworkStateUtils.isNetworkConnected(context)) {
            loadingHelper.showError(getString(R.string.recommend_nodata_try))
        } else {
            refreshData()
        }
        return false
    }

    /**
     * Does nothing without a context. When offline it only shows a toast and never reaches the
     * ViewModel. Otherwise it resets the overlay's message and starts the load, whose result
     * arrives through the observers.
     */
    fun refreshData() {
        context.let {
            if (it == null) return
            if (!NetworkStateUtils.isNetworkConnected(it)) {
                ToastUtil.showToast(it, R.string.net_unusable)
                return
            }
            loadingHelper.showToast(null)
            viewModel.loadData()
        }
    }

    /**
     * 跳转搜索页或跳到我所在的语音房
     */
    override fun onClick(v: View) {
        Tracker.onClick(v)
        if (ClickGuard.isFastClick(v)) {
            return
        }

        // Matches by view reference. If joinMineRoomView was not found it is null, so its branch
        // never matches a clicked view.
        when (v) {
            binding.vSearch -> requireActivity().let {
                val intent = Intent(it, SearchVoiceRoomActivity::class.java)
                // The four views are shared with the search screen under the names cancel, icon,
                // background and edit for the transition animation.
                val options = ActivityOptions.makeSceneTransitionAnimation(
                    it,
                    Pair.create(binding.tvCancel, "cancel"),
                    Pair.create(binding.ivSearch, "icon"),
                    Pair.create(binding.vSearchBackground, "background"),
                    Pair.create(binding.vSearchEdit, "edit")
                )
                startActivity(intent, options.toBundle())
            }

            joinMineRoomView -> requireActivity().let {
                VoiceRoomHelper2.enterOrCreateRoom(it)
            }
        }
    }

    /**
     * Each time the page is exposed, this hides the activity's add view, shows the join-room view,
     * refreshes the status bar and tells a parent picker, if there is one, that -1 is selected.
     */
    override fun exposure() {
        super.exposure()
        updateViewVisibility()
        StatusBarHelper.update(context)
        (parentFragment as? PickerSelectListener)?.onSelect(-1)
    }

    override fun trackParams(params: TrackParams) {
        params.setPageName("语音开黑页")
    }

    open fun updateViewVisibility() {
        addView?.visibility = View.GONE
        joinMineRoomView?.visibility = View.VISIBLE
    }

    override fun getDestinationKey(): String {
        return "voice"
    }

    /**
     * Null data is ignored, so the current pages stay in place.
     */
    private fun updateCommunities(data: List<Community>?) {
        if (data == null) return
        // The first non-null data for each created view creates the adapter and binds the tabs,
        // and later data updates that adapter in place.
        pagerAdapter.let { adapter ->
            if (adapter == null || binding.vpRoom.adapter == null) {
                pagerAdapter = RoomPagerAdapter(this, data)
                binding.vpRoom.adapter = pagerAdapter
                binding.tlRoomTypes.setViewPager(binding.vpRoom)
            } else {
                adapter.updateData(data)
            }
        }
        // ViewPager2 rejects limits below 1 other than its default constant, so 0 communities
        // gives 1, while 5 communities gives 5 and keeps every page alive.
        binding.vpRoom.offscreenPageLimit = kotlin.math.max(1, data.size)
    }

    /**
     * Only states 1, 6 and 2 change the overlay, and any other value, including null, leaves it as
     * it is.
     */
    private fun updateLoadingState(state: Int?) {
        when (state) {
            1 -> loadingHelper.onSuccess()
            6 -> loadingHelper.showError(getString(R.string.no_content))
            2 -> loadingHelper.showError(getString(R.string.recommend_nodata_try))
        }
    }

    /**
     * Makes the hall view exactly as tall as the scroll container it sits in.
     */
    private fun adjustListHeight() {
        binding.vVoiceRoomHall.layoutParams.apply {
            height = binding.vScroll.height
        }
    }

    /**
     * Holds two lists, communities and fragments, that are kept the same length and order, and tab
     * titles, item ids and pages are all read by index from them.
     */
    private inner class RoomPagerAdapter(
        fa: Fragment,
        types: List<Community>
    ) : FragmentStateAdapter(fa), SlidingTabLayout.TabTitleProvider {
        /**
         * Copied, so later changes to the caller's list do not change the adapter's pages.
         */
        private val communities: MutableList<Community> = ArrayList(types)
        private val fragments = mutableListOf<Fragment>()

        init {
            for (community in types) {
                fragments.add(VoiceRoomListFragment.newInstance(community.id))
            }
        }

        override fun getPageTitle(i: Int): CharSequence? {
            return communities[i].name
        }

        /**
         * 必须和item的顺序对应
         */
        override fun createFragment(position: Int): Fragment {
            // Returns the fragment that was built in advance, so a page keeps the instance matched
            // to its community.
            return fragments[position]
        }

        override fun getItemCount(): Int {
            return fragments.size
        }

        /**
         * Uses the community id as the stable id, so FragmentStateAdapter can follow a page when
         * it moves. containsItem must agree with these ids.
         */
        override fun getItemId(position: Int): Long {
            return communities[position].id.toLong()
        }

        /**
         * A linear scan over the current communities, and an empty list yields false.
         */
        override fun containsItem(itemId: Long): Boolean {
            var contain = false
            if (communities.isNotEmpty()) {
                for (community in communities) {
                    if (community.id.toLong() == itemId) {
                        contain = true
                        break
                    }
                }
            }
            return contain
        }

        /**
         * 更新数据，又不能客户感知切换
         */
        fun updateData(data: List<Community>?) {
            // Null or empty input clears both lists, which leaves zero pages and a refreshed,
            // empty tab strip.
            if (data.isNullOrEmpty()) {
                communities.clear()
                fragments.clear()
                notifyDataSetChanged()
                binding.tlRoomTypes.refresh()
                return
            }

            // Nothing to reuse yet, so one new list fragment is built per community.
            if (communities.isEmpty()) {
                communities.addAll(data)
                for (community in data) {
                    fragments.add(VoiceRoomListFragment.newInstance(community.id))
                }
                notifyDataSetChanged()
                binding.tlRoomTypes.refresh()
            } else {
                // Fragments are reused by community id. For example, old [A(1), B(2)] and new
                // [B(2), C(3)] gives [B's existing fragment, a new fragment for C], and A's
                // fragment is dropped.
                val newFragments = mutableListOf<Fragment>()
                for (i in data.indices) {
                    val community = data[i]
                    var fragment: Fragment? = null
                    for (j in communities.indices) {
                        if (communities[j].id == community.id) {
                            fragment = fragments[j]
                            break
                        }
                    }
                    if (fragment == null) {
                        fragment = VoiceRoomListFragment.newInstance(community.id)
                    }
                    newFragments.add(fragment)
                }
                // Both lists are replaced together so that index i in fragments always matches
                // index i in communities, which createFragment, getPageTitle and getItemId rely on.
                communities.clear()
                communities.addAll(data)
                fragments.clear()
                fragments.addAll(newFragments)
                notifyDataSetChanged()
                // The tab strip is refreshed after every data change so its titles follow the new
                // order.
                binding.tlRoomTypes.refresh()
            }
        }
    }
}
