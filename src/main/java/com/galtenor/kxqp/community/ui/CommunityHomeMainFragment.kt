/*
 * Community home page that switches between a follow tab and a popular tab with ViewPager2 and a
 * SlidingTabLayout. setupViews attaches one long-lived adapter to the pager on each new view.
 * setupTabs, reached from loadData, then fills or edits the parallel fragments and titles lists,
 * notifies the adapter, refreshes the tab strip and replays the last route. A route is stored in
 * destinationKey before it is applied, so one that arrives while the pager is missing or empty
 * takes effect on the next setupTabs. Refresh requests pass through to whichever page is current.
 */
package com.galtenor.kxqp.community.ui

import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.mibelor.ggspace.main.R
import com.mibelor.tracker.TrackParams
import com.galtenor.kxqp.community.route.DestinationKeyProvider
import com.galtenor.kxqp.community.route.RouteHandler
import com.galtenor.kxqp.community.route.RouteRegistry
import com.galtenor.kxqp.community.listerner.PickerSelectListener
import com.galtenor.kxqp.community.listerner.RefreshListener
import com.galtenor.kxqp.community.track.BaseTrackFragment
import com.galtenor.kxqp.community.track.TrackReporter
import com.galtenor.kxqp.community.widgets.SlidingTabLayout
import com.galtenor.kxqp.gs.ui.medal.helper.StatusBarHelper
import androidx.viewpager2.adapter.FragmentStateAdapter

class CommunityHomeMainFragment : BaseTrackFragment(), DestinationKeyProvider, RouteHandler, RefreshListener {

    private var tabLayout: SlidingTabLayout? = null
    private var viewPager: ViewPager2? = null
    /**
     * Parallel lists: titles[i] labels fragments[i]. Both outlive the view, because the adapter
     * reads them directly.
     */
    private val fragments: MutableList<Fragment> = ArrayList()
    private val titles: MutableList<String> = ArrayList()

    private val adapter by lazy(LazyThreadSafetyMode.NONE) { TabPagerAdapter(this) }

    override fun createView(inflater: LayoutInflater,
                            container: ViewGroup?,
                            savedInstanceState: Bundle?): View {
        Log.e("CommunityHomeMain", "createView: ${savedInstanceState}")
        return inflater.inflate(R.layout.fragment_community_home_ranking, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews(view)
    }

    override fun onDestroyView() {
        // Detach the adapter from the old pager so it can be attached to the next view.
        viewPager?.adapter = null
        super.onDestroyView()
    }

    private fun setupViews(view: View) {
        tabLayout = view.findViewById(R.id.tl_ranking_types)
        viewPager = view.findViewById<ViewPager2>(R.id.vp_ranking).apply {
            adapter = this@CommunityHomeMainFragment.adapter
            registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                // position indexes titles, so the two lists must change together or this lookup
                // goes out of range.
                override fun onPageSelected(position: Int) {
                    //埋点本fragment内部tab切换点击操作
                    TrackReporter.trackFragmentButton(this@CommunityHomeMainFragment, titles[position])
                }
            })
        }
        tabLayout?.setViewPager(viewPager)
    }

    private fun setupTabs(isGeneralUser: Boolean) {
        tabLayout?.visibility = if (isGeneralUser) View.VISIBLE else View.GONE

        //初始化默认顺序
        if (fragments.isEmpty()) {
            if (isGeneralUser) {
                fragments.add(PlanetsFollowContentFragment.newInstance())
                titles.add("关注")
            }

            fragments.add(CommunityHomePopularFragment.newInstance())
            titles.add("流行")
        } else {
            //保证关注存在且第一位
            if (isGeneralUser) {
                if (fragments[0] !is PlanetsFollowContentFragment) {
                    fragments.add(0, PlanetsFollowContentFragment.newInstance())
                    titles.add(0, "关注")
                }
            } else {
                if (fragments[0] is PlanetsFollowContentFragment) {
                    fragments.removeAt(0)
                    titles.removeAt(0)
                }
            }
        }
        // Notify before refresh so the tabs read the new titles.
        adapter.notifyDataSetChanged()
        //刷新tab
        tabLayout?.refresh()

        // Replays the stored route, "recommend" by default, now that the pages exist.
        if (!TextUtils.isEmpty(destinationKey)) {
            dispatchRoute(destinationKey, false)
        }
    }

    override fun loadData(): Boolean {
        // Always builds the tab set as a non-general user, so only the popular tab exists and the
        // tab strip is hidden.
        setupTabs(false)
        return false
    }

    override fun onRefresh2() {
        val vp = viewPager ?: return
        val currentIndex = vp.currentItem
        val adapter = vp.adapter
        // Guards against a pager position that lags behind the lists, for example right after the
        // follow tab is removed.
        if (adapter == null || currentIndex < 0 || currentIndex >= adapter.itemCount) return
        if (currentIndex >= fragments.size) return
        val fragment = fragments[currentIndex]
        // Pages that do not implement RefreshListener ignore the request.
        if (fragment is RefreshListener) {
            fragment.onRefresh2()
        }
    }

    /**
     * Runs the base exposure tracking, then makes the status bar transparent again.
     */
    override fun exposure() {
        super.exposure()
        StatusBarHelper.setTransparent(context)
        // 通知父Fragment
        (parentFragment as? PickerSelectListener)?.onSelect(-1)
    }

    /**
     * Last requested route, kept even when it cannot be applied yet.
     */
    private var destinationKey = "recommend"
    override fun dispatchRoute(destinationKey: String, smoothScroll: Boolean) {
        this.destinationKey = destinationKey

        val viewPager = viewPager ?: return
        val adapter = viewPager.adapter ?: return
        if (adapter.itemCount <= 0) return

        // Indices outside the adapter's range are ignored, which leaves the current page as it is.
        val index = RouteRegistry.findRouteIndex(destinationKey, fragments)
        if (index in 0 until adapter.itemCount) {
            // Both the tab strip and the pager are moved, so the highlighted tab matches the page.
            tabLayout?.setCurrentTab(index)
            viewPager.setCurrentItem(index, smoothScroll)
        }
    }

    override fun canHandle(destinationKey: String): Boolean {
        // Accepts only "follow" and "recommend", the keys registered in followTabs;
        // getDestinationKey instead names this page itself as "main".
        return followTabs.hasDestination(destinationKey)
    }

    private inner class TabPagerAdapter(fragment: Fragment) : FragmentStateAdapter(fragment),
        SlidingTabLayout.TabTitleProvider {

        override fun createFragment(position: Int): Fragment {
            // Returns the stored instance rather than a new one, so the page shown is the same
            // object that onRefresh2 calls.
            return fragments[position]
        }

        override fun getItemCount(): Int {
            return fragments.size
        }

        /**
         * IDs come from the fragment hashCode, so the same instance keeps its ID when it moves
         * position; containsItem must use the same rule.
         */
        override fun getItemId(position: Int): Long {
            return fragments[position].hashCode().toLong()
        }

        override fun containsItem(itemId: Long): Boolean {
            return fragments.any { it.hashCode().toLong() == itemId }
        }

        override fun getPageTitle(position: Int): CharSequence {
            return titles[position]
        }
    }

    private val followTabs by lazy(LazyThreadSafetyMode.NONE) {
        object : RouteRegistry() {

            override fun registerRoutes() {
                destinationKeys.add("follow")
                destinationKeys.add("recommend")
            }
        }
    }

    override fun trackParams(params: TrackParams) {
        // Page name reported with this fragment's tracking events.
        params.pageName("首页tab")
    }

    override fun getDestinationKey(): String {
        return "main"
    }

    companion object
}
