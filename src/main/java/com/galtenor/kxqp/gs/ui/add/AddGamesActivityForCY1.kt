/*
 * Screen for importing games: two tabs in a ViewPager2 show installed apps and install packages.
 * The screen is drawn under a transparent status bar, and the root view is padded by hand to make
 * room for it. A tip view stays visible only on meizu and vivo devices until the user selects the
 * install-package tab. Selecting that tab stores a "read" flag in the sp_config preferences, so
 * the tip stays hidden on later visits. Each tab click also sends a BI click event named after the
 * tab text.
 */
package com.galtenor.kxqp.gs.ui.add

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.android.app.util.device.DeviceInfoUtil
import com.mibelor.bytedancebi.bean.BiEventClick
import com.mibelor.ggspace.main.R
import com.galtenor.kxqp.gs.base.BaseActivity
import com.galtenor.kxqp.gs.helper.BiUploadHelper
import com.galtenor.kxqp.gs.ui.add.appackage.AddGamePackageFragment
import com.galtenor.kxqp.gs.util.DensityUtil
import com.galtenor.kxqp.gs.util.SharedPrefsHelper
import com.galtenor.kxqp.gs.view.other.StatusBar
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import java.util.Locale

class AddGamesActivityForCY1 : BaseActivity() {
    /**
     * Lazy lookups, so they are valid only after setContentView in onCreate has run.
     */
    val mTabLayout: TabLayout by lazy { findViewById(R.id.tab_layout) }
    val mViewPager: ViewPager2 by lazy { findViewById(R.id.view_page) }
    val mFixCrashTips: View by lazy { findViewById(R.id.fix_crash_tips) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_games_for_cy1)
        applyStatusBarTheme()
        setupViews()
    }

    /**
     * The item count of 2 must match the length of the tabs array in setupViews, because
     * bindTabTitle indexes that array by page position. Only the installed-app page gets
     * page-description arguments.
     */
    private val adapter = object : FragmentStateAdapter(this) {
        override fun getItemCount(): Int {
            return 2
        }

        override fun createFragment(position: Int): Fragment {
            return if (position == 0) {
                val addInstalledGameFragment = AddInstalledGameFragment()
                val bundle = Bundle()
                bundle.putString("key_current_page_first_des", "导入页")
                bundle.putString("key_current_page_second_des", "导入页_本机应用")
                addInstalledGameFragment.arguments = bundle
                addInstalledGameFragment
            } else {
                AddGamePackageFragment()
            }
        }
    }

    fun setupViews() {
        val tabs = arrayOf("本机应用", "安装包")
        findViewById<View>(R.id.back).setOnClickListener(this::onBackClicked)
        mViewPager.adapter = adapter
        // attach() creates the tabs from the adapter, so it must run after the adapter is set and
        // before the loop that walks tabCount to install the click listeners.
        TabLayoutMediator(mTabLayout, mViewPager) { tab, position ->
            bindTabTitle(tabs, tab, position)
        }.attach()

        mTabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                if (tab?.position == 1) {
                    mFixCrashTips.visibility = View.INVISIBLE
                    SharedPrefsHelper.open(this@AddGamesActivityForCY1, "sp_config")
                        .putBoolean2("sp_key_read_add_game_package_fix_tips%s", true)
                }
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {}

            override fun onTabUnselected(tab: TabLayout.Tab?) {}
        })

        findViewById<View>(R.id.root_view).apply {
            val ctx = this@AddGamesActivityForCY1
            // The content draws under the status bar, so the top padding adds the status bar
            // height to 27dp. For example, if 27dp comes to 81px and the status bar is 72px, the
            // top padding is 153px.
            val topPadding = DensityUtil.dp2px(ctx, 27f) + StatusBar.getStatusBarHeight(ctx)
            val bottomPadding = DensityUtil.dp2px(ctx, 12f)
            setPadding(0, topPadding, 0, bottomPadding)
        }
        // The tip stays visible only when both hold: the device is meizu or vivo, and the flag is
        // not yet stored. A vivo device without the flag shows it; any other device hides it.
        if (!isSpecialManufacturer() ||
            SharedPrefsHelper.open(this, "sp_config")
                .getBoolean("sp_key_read_add_game_package_fix_tips%s", false)
        ) {
            mFixCrashTips.visibility = View.INVISIBLE
        }

        (0 until mTabLayout.tabCount).forEach { index ->
            mTabLayout.getTabAt(index)?.let { tab ->
                tab.view?.setOnClickListener { onTabViewClicked(tab, it) }
            }
        }
    }

    override fun applyStatusBarTheme() {
        // API 21 and up gets a transparent status bar with dark icons and layout behind it. API
        // 19–20 can only use the translucent status flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window = window
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            val window = window
            window.setFlags(
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
            )
        }
    }

    override fun singleClick(v: View) {

    }

    private fun onBackClicked(v: View) {
        finish()
    }

    private fun bindTabTitle(tabs: Array<String>, tab: TabLayout.Tab, position: Int) {
        tab.text = tabs[position]
    }

    private fun onTabViewClicked(tab: TabLayout.Tab, v: View) {
        val biEventClick = BiEventClick()
        biEventClick.current_page = "导入页"
        // For example, the first tab reports "本机应用tab按钮".
        biEventClick.button_name = "${tab.text?.toString()}tab按钮"
        BiUploadHelper.getInstance().reportClick(biEventClick)
    }

    fun isSpecialManufacturer(): Boolean {
        // The manufacturer is lowercased, so the comparison matches any letter case.
        val manufacturer = DeviceInfoUtil.getManufacturer().lowercase(Locale.getDefault())
        return manufacturer == "meizu" ||
                manufacturer == "vivo"
    }
}
