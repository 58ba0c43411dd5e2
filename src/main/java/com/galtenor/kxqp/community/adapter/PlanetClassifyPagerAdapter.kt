/*
 * Supplies ViewPager2 pages, one fragment per PlanetClassify, from two parallel lists, classifies
 * and fragments, where index i in each belongs to the same tab. Fragments are built ahead of time
 * by FragmentFactory, and createFragment only hands back the prebuilt instance. Every change to
 * the lists is followed by notifyDataSetChanged and then a SlidingTabLayout refresh, so the pages
 * and the tab titles and red points are redrawn together. Item ids combine planetId with each
 * classify id, so the pager can tell pages apart across planets.
 */
package com.galtenor.kxqp.community.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import com.galtenor.kxqp.community.model.entity.PlanetClassify
import com.galtenor.kxqp.community.ui.PlanetClassifyFragment
import com.galtenor.kxqp.community.ui.WebViewFragment
import com.galtenor.kxqp.community.widgets.SlidingTabLayout
import com.galtenor.kxqp.im.ui.VoiceRoomListFragment
import androidx.viewpager2.adapter.FragmentStateAdapter

class PlanetClassifyPagerAdapter(
    fragmentManager: FragmentManager, lifecycle: Lifecycle,
    private val tabLayout: SlidingTabLayout,
    private var planetId: Int,
    classifyList: List<PlanetClassify>
) :
    FragmentStateAdapter(fragmentManager, lifecycle),
    SlidingTabLayout.TabStateProvider, SlidingTabLayout.TabTitleProvider {
    /**
     * This list must stay the same length and order as classifies: the page count comes from
     * fragments, while titles, red points and ids come from classifies.
     */
    @JvmField
    val fragments: ArrayList<Fragment>
    @JvmField
    val classifies: ArrayList<PlanetClassify> = ArrayList(classifyList)

    /**
     * Both lists are emptied, and pages return only when updateClassifies runs again; that call
     * builds its new fragments with this id.
     */
    fun setPlanetId(id: Int) {
        planetId = id
        classifies.clear()
        fragments.clear()
        notifyDataSetChanged()
        tabLayout.refresh()
    }

    override fun getPageTitle(position: Int): CharSequence {
        return classifies[position].name ?: ""
    }

    override fun hasRedPoint(position: Int): Boolean {
        return classifies[position].redPoint
    }

    override fun getItemId(position: Int): Long {
        val id = classifies[position].id
        return toItemId(id)
    }

    /**
     * Joins the two ids as decimal text; for example, planetId 12 and id 5 give "125", which
     * becomes 125. If the text is not a valid Long, for example planetId 3 with id -5 giving
     * "3-5", the classify id alone is returned.
     */
    private fun toItemId(i: Int): Long {
        try {
            return "$planetId$i".toLong()
        } catch (e: Exception) {
        }
        return i.toLong()
    }


    /**
     * FragmentStateAdapter uses this to decide which pages and saved states to keep, so it must
     * use the same id mapping as getItemId.
     */
    override fun containsItem(itemId: Long): Boolean {
        for (c in classifies!!) {
            if (toItemId(c!!.id) == itemId) return true
        }
        return false
    }

    /**
     * There are three cases: an empty or null list clears everything, the first fill builds every
     * fragment, and a later update reuses fragments by id.
     */
    fun updateClassifies(classifies: List<PlanetClassify>?) {
        if (classifies == null || classifies.isEmpty()) {
            this.classifies.clear()
            this.fragments.clear()
            notifyDataSetChanged()
            tabLayout.refresh()
            return
        }
        if (this.classifies.isEmpty()) {
            this.classifies.addAll(classifies)
            for (classify in classifies) {
                fragments.add(create(planetId, classify))
            }
            notifyDataSetChanged()
            tabLayout.refresh()
            return
        }
        // Reuse the existing fragment of each classify that is still present
        val temp = ArrayList<Fragment>()
        // Matching is by id only, so a classify whose pageType changed keeps its old fragment
        // type; each lookup scans the old list, which is quadratic in size.
        for (classify in classifies) {
            var fragment: Fragment? = null
            for (i in this.classifies.indices) {
                if (this.classifies[i]!!.id == classify!!.id) {
                    fragment = this.fragments[i]
                    break
                }
            }
            if (fragment == null) {
                fragment = create(planetId, classify)
            }
            temp.add(fragment)
        }
        this.classifies.clear()
        this.classifies.addAll(classifies)
        this.fragments.clear()
        this.fragments.addAll(temp)
        notifyDataSetChanged()
        tabLayout.refresh()
    }

    override fun createFragment(position: Int): Fragment {
        return fragments[position]
    }

    override fun getItemCount(): Int {
        return fragments.size
    }

    companion object FragmentFactory {
        @JvmStatic
        fun create(planetId: Int, classify: PlanetClassify): Fragment {
            val fragment: Fragment
            // The voice room check comes first, then the web check, and every other pageType gets
            // a PlanetClassifyFragment.
            if (PlanetClassify.isVoiceRoom(classify.pageType)) {
                fragment = VoiceRoomListFragment.newInstance(planetId, true)
            } else if (PlanetClassify.isWeb(classify.pageType)) {
                fragment = WebViewFragment.newInstance(classify)
            } else {
                fragment = PlanetClassifyFragment.newInstance(planetId, classify)
            }
            return fragment
        }
    }

    init {
        val fragments = ArrayList<Fragment>()
        for (classify in classifyList) {
            fragments.add(create(planetId, classify))
        }
        this.fragments = fragments
    }
}
