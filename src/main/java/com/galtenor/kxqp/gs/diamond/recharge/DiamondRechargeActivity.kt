/*
 * Hosts the diamond recharge screen. It draws under a transparent status bar, places one
 * DiamondChargeFragment built from the launch extras, and closes itself from the back icon. The
 * start helper packs stillNeed and sourceType into the intent that onCreate reads back, and both
 * default to 0. Each onStart records a start time and reports a page-open event, and the matching
 * onStop reports the time since then, so every visible session is measured separately.
 */
package com.galtenor.kxqp.gs.diamond.recharge

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.view.View
import android.view.WindowManager
import com.mibelor.bytedancebi.bean.BiEventBrowsePage
import com.mibelor.bytedancebi.bean.BiEventPageOpen
import com.mibelor.bytedancebi.util.DurationUtil
import com.mibelor.ggspace.main.R
import com.galtenor.kxqp.gs.base.BaseActivity
import com.galtenor.kxqp.gs.helper.BiUploadHelper

class DiamondRechargeActivity : BaseActivity() {

    companion object {

        @JvmStatic
        @JvmOverloads
        fun start(context: Context, stillNeed: Int = 0, sourceType: Int = 0) {
            val intent = Intent(context, DiamondRechargeActivity::class.java)
            intent.putExtra("stillNeed", stillNeed)
            intent.putExtra("sourceType", sourceType)
            if (context !is Activity) {
                // Starting an activity from a context that is not an Activity needs
                // FLAG_ACTIVITY_NEW_TASK, because there is no existing task to join.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }

        private fun onBackClicked(
            activity: DiamondRechargeActivity,
            fragment: DiamondChargeFragment,
            view: View
        ) {
            // The fragment is removed before finish, and the commit allows state loss so the click
            // does not throw if the state was already saved.
            activity.supportFragmentManager
                .beginTransaction()
                .remove(fragment)
                .commitAllowingStateLoss()
            activity.finish()
        }
    }

    private var startTime = 0L
    private var stillNeed = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_diamond_recharge)
        setupStatusBar()
        stillNeed = intent?.getIntExtra("stillNeed", 0) ?: 0
        val sourceType = intent?.getIntExtra("sourceType", 0) ?: 0
        // After recreation the fragment manager already holds the fragment in the container, so it
        // is reused rather than added a second time; only a fresh start builds one from the
        // extras.
        val existing =
            supportFragmentManager.findFragmentById(R.id.recharge_fragment) as? DiamondChargeFragment
        val fragment = existing ?: DiamondChargeFragment.newInstance(stillNeed, sourceType)
        if (existing == null) {
            this.supportFragmentManager.beginTransaction()
                .add(R.id.recharge_fragment, fragment)
                .commitAllowingStateLoss()
        }

        findViewById<View>(R.id.iv_back)
            .setOnClickListener { view: View -> onBackClicked(this, fragment, view) }
    }

    fun setupStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window = window
            window.clearFlags(
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
            )
            // LAYOUT_FULLSCREEN together with LAYOUT_STABLE lets content draw beneath the status
            // bar, which is painted transparent; on KitKat only the translucent flag is available.
            window.decorView.systemUiVisibility = (
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.setFlags(
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
            )
        }
    }

    override fun singleClick(v: View?) {

    }

    override fun onStart() {
        super.onStart()
        startTime = SystemClock.elapsedRealtime()
        BiUploadHelper.getInstance().reportPageOpenEvent(BiEventPageOpen().apply {
            current_page = "钻石充值页"
            // The flag is yes when the screen was opened with a positive stillNeed and no
            // otherwise; onStop sends the same value.
            is_daimlow_skip = if (stillNeed > 0) "是" else "否"
        })
    }

    override fun onStop() {
        super.onStop()
        BiUploadHelper.getInstance().reportBrowsePage(BiEventBrowsePage().apply {
            current_page = "钻石充值页"
            is_daimlow_skip = if (stillNeed > 0) "是" else "否"
            // The duration is elapsedRealtime minus the value set in onStart; a start at 12000 ms
            // and a stop at 17000 ms give 5000 ms before formatting.
            pageview_duration =
                DurationUtil.format(SystemClock.elapsedRealtime() - startTime).toString()
        })
    }
}
