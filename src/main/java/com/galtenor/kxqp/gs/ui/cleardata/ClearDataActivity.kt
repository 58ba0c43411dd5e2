/*
 * Hosts the storage clearing screen as a ViewPager2 of one or two fragments, depending on
 * AbTestConfig. After the first layout pass, onCreate chains permission requests: storage and
 * installed apps first, then install-unknown-apps on Android 11 or later. Only the last callback
 * reaches setupPager, which attaches the adapter. With the switch on, a TabLayout is linked to the
 * pager, tab selections are reported as BI clicks, and the pager may open on its second page.
 */
package com.galtenor.kxqp.gs.ui.cleardata

import android.Manifest
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.mibelor.util.SafHelper
import com.mibelor.ab_builder.config.AbTestConfig
import com.mibelor.bytedancebi.bean.BiEventClick
import com.mibelor.bytedancebi.bean.BiEventPageOpen
import com.mibelor.ggspace.main.R
import com.galtenor.kxqp.gs.base.BaseActivity
import com.galtenor.kxqp.gs.helper.BiUploadHelper
import com.galtenor.kxqp.gs.helper.PermissionHelper
import com.galtenor.kxqp.gs.ui.cleardata.op.ClearNativeDataFragment
import com.galtenor.kxqp.gs.ui.cleardata.op.ClearOpDataFragment
import com.galtenor.kxqp.gs.util.PluginUtil
import com.galtenor.kxqp.repository.AppRepository
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.mibelor.permissions.core.PermissionRequest

class ClearDataActivity : BaseActivity() {

    /**
     * Assigned in initViews, which runs before any permission callback can reach setupPager.
     */
    lateinit var tabLayout: TabLayout

    /**
     * Page count is read from AbTestConfig on each call: one page with the switch off, two with it
     * on. Position 0 builds the first-tab fragment and any other position builds the native one,
     * so with the switch off only the first is ever created.
     */
    private val adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount(): Int {
                if (!AbTestConfig.isEnabled()) {
                    return 1
                }
                return 2
            }

            override fun createFragment(position: Int): Fragment {
                if (position == 0) {
                    return ClearOpDataFragment()
                }
                return ClearNativeDataFragment()
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_clear_data)
        initViews()
        // Posting defers the permission chain until the view is attached, and the pager stays
        // empty until the chain reaches setupPager.
        window.decorView.post {
            PermissionHelper.requestStorageAndInstalledApps(this) {
                checkInstallPermission()
            }
        }
    }

    private fun initViews() {
        val back = findViewById<ImageView>(R.id.back).also {
            it.setOnClickListener { finish() }
        }
        tabLayout = findViewById<TabLayout>(R.id.tab_layout)
        // This applies only with the switch on: the header turns opaque white (ARGB 0xffffffff),
        // the back icon changes, the tabs are shown, and the title becomes INVISIBLE so it still
        // keeps its layout space.
        if (AbTestConfig.isEnabled()) {
            val head = findViewById<View>(R.id.head)
            val title = findViewById<View>(R.id.ab_al1_title)
            head.setBackgroundColor(0xffffffff.toInt())
            back.setImageResource(R.drawable.jad_back_ic)
            tabLayout.visibility = View.VISIBLE
            title.visibility = View.INVISIBLE
        }
    }

    override fun singleClick(view: View) {

    }

    private fun checkInstallPermission() {
        // Below Android 11 the pager is set up at once; on later versions it is set up only from
        // the request callback.
        if (SafHelper.isAndroid11OrLater()) {
            PermissionRequest.create(this)
                .addPermission(
                    getString(R.string.zm_permission_install_unknown_apps),
                    getString(R.string.install_unknown_apps_permission_clear_obb),
                    Manifest.permission.REQUEST_INSTALL_PACKAGES,
                )
                .request {
                    setupPager()
                }
        } else {
            setupPager()
        }
    }

    /**
     * Runs on each resume, so returning to this screen reports another page open.
     */
    override fun onResume() {
        super.onResume()
        //页面打开 BI上报
        val biEventPageOpen = BiEventPageOpen()
        biEventPageOpen.current_page = "清理存储空间页面"
        BiUploadHelper.getInstance().reportPageOpenEvent(biEventPageOpen)
    }

    private fun setupPager() {
        val viewPage = findViewById<ViewPager2>(R.id.view_page)
        viewPage.adapter = adapter
        if (AbTestConfig.isEnabled()) {
            val tabTitles = arrayOf(getString(R.string.uninstall_op_app), getString(R.string.uninstall_native_app))
            tabLayout.addOnTabSelectedListener(TabSelectedListener(tabTitles))
            TabLayoutMediator(tabLayout, viewPage) { tab, position ->
                bindTabTitle(tabTitles, tab, position)
            }.attach()

            //优化APP<=2 显示本机APP tab
            val apps = AppRepository.getInstance(activity).allApps
            if (apps != null) {
                // Counts apps that are neither web packages nor registered plugins, and is skipped
                // when the repository returns null. With three apps of which one is a plugin,
                // visibleCount is 2, so the pager jumps without animation to its last page, index
                // itemCount - 1 = 1.
                val visibleCount = apps.count { !(PluginUtil.isWebPackage(it.appPackageName) || PluginUtil.isRegisteredPlugin(it.appPackageName)) }
                if (visibleCount <= 2) {
                    viewPage.setCurrentItem(adapter.itemCount - 1, false)
                }
            }
        }
    }

    /**
     * Titles are indexed by page position, so titles needs an entry for every page the adapter
     * reports.
     */
    private fun bindTabTitle(titles: Array<String>, tab: TabLayout.Tab, position: Int) {
        tab.text = titles[position]
    }

    /**
     * Reports a BI click named by the selected tab's title; unselect and reselect do nothing.
     */
    class TabSelectedListener(private val tabTitles: Array<String>): TabLayout.OnTabSelectedListener {
        override fun onTabSelected(tab: TabLayout.Tab?) {
            val size = tabTitles.size
            tab?.let {
                // Skips tabs without a valid index, such as -1 for a tab not yet added, so
                // tabTitles is never read out of range.
                if (it.position < 0 || it.position >= size) {
                    return
                }
                val biEventClick = BiEventClick()
                biEventClick.current_page = "清理存储空间页面"
                biEventClick.button_name = tabTitles[it.position]
                BiUploadHelper.getInstance().reportClick(biEventClick)
            }
        }

        override fun onTabUnselected(tab: TabLayout.Tab?) {
        }

        override fun onTabReselected(tab: TabLayout.Tab?) {
        }

    }

}
