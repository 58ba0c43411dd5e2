/*
 * Shows a tip view, found by id in this image's parent, once a logged-in user has at least three
 * counted visits and has not been tipped yet. The count and the tipped flag are companion fields
 * shared by every instance. They are loaded from "sp_visit_planet" on login and zeroed on logout.
 * countVisit raises the count, and each visibility or focus change schedules a coroutine that
 * picks the tip's visibility off the main thread. Showing the tip calls markTipped, so later
 * checks hide it.
 */
package com.galtenor.kxqp.community.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.ProcessLifecycleOwner
import com.galtenor.kxqp.community.helper.UserPreferenceHelper
import com.galtenor.kxqp.gs.ui.medal.helper.LoginStateManager
import com.galtenor.kxqp.gs.user.NewUserPrefs
import com.mibelor.ggspace.main.R
import com.zero.support.core.AppContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CreateArticleEntranceView @JvmOverloads constructor(context: Context, attrs: AttributeSet?=null) : AppCompatImageView(context, attrs) {

    companion object {
        @Volatile
        private var isTipped = false
        @Volatile
        private var visitCount = 0

        /**
         * Runs once, when the class is first loaded; observing with the process lifecycle owner
         * keeps this observer for the life of the app process.
         */
        init {
             // 注册登录状态监听
            LoginStateManager.getInstance(AppContext.getApplication())
                .getLoginState()
                .observe(ProcessLifecycleOwner.get()) { hasLogin ->
                    if (hasLogin) {
                        // 登录后从存储读取统计数据
                        GlobalScope.launch(Dispatchers.IO) {
                            val sp = UserPreferenceHelper.getUserPreferences(
                                AppContext.getApplication(),
                                "sp_visit_planet"
                            )
                            isTipped = sp.getBoolean("key_tipped", false)
                            visitCount = sp.getInt("key_visit_count", 0)

                        }
                    } else {
                        // 登出时自动重置所有统计数据
                        isTipped = false
                        // Reset in memory only; the stored values stay and are read again at the
                        // next login.
                        visitCount = 0

                    }
                }
        }

        /**
         * Counts only while logged in, untipped and within NewUserPrefs.shouldShowBeforeDays(ctx,
         * 1). Only values 1 to 3 are written, so the stored count stops at 3 while the in-memory
         * one may keep rising; 3 already meets the tip threshold.
         */
        @JvmStatic
        fun countVisit() {
            if (isTipped) return
            GlobalScope.launch {
                val ctx = AppContext.getApplication()
                if (!UserPreferenceHelper.isLoggedIn() || !NewUserPrefs.shouldShowBeforeDays(ctx, 1)) {
                    return@launch
                }
                visitCount++
                if (visitCount < 4) {
                    val sp = UserPreferenceHelper.getUserPreferences(
                        ctx,
                        "sp_visit_planet"
                    )
                    sp.edit()
                        .putInt("key_visit_count", visitCount)
                        .apply()
                }
            }
        }

        private fun markTipped() {
            // Writes the stored flag and sets the in-memory isTipped. Both are read back from
            // storage on the next login event.
            if (isTipped) return
            GlobalScope.launch {
                val ctx = AppContext.getApplication()
                if (!UserPreferenceHelper.isLoggedIn() || !NewUserPrefs.shouldShowBeforeDays(ctx, 1)) {
                    return@launch
                }
                val sp = UserPreferenceHelper.getUserPreferences(
                    ctx,
                    "sp_visit_planet"
                )
                sp.edit().putBoolean("key_tipped", true).apply()
                isTipped = true
            }
        }

    }

    // 懒加载当前View父容器中的提示视图
    private val vTip: View? by lazy(LazyThreadSafetyMode.NONE) {
        // Runs on first read only; a null result, when there is no ViewGroup parent yet, is kept
        // as well.
        parent.let { p ->
            if (p is ViewGroup) {
                p.findViewById<View>(R.id.v_add_tip)
            } else {
                null
            }
        }
    }

    /**
     * Holds the running check so scheduleTipCheck starts at most one at a time and
     * onDetachedFromWindow can cancel it.
     */
    private var tipJob: Job? = null

    // 重写可见性变化方法
    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        // Only becoming visible triggers a check; any other value is copied to the tip so it hides
        // along with this view.
        if(visibility == View.VISIBLE){
            scheduleTipCheck()
        }else{// 设置提示视图的可见性与当前View一致
            vTip?.visibility = visibility
        }
    }

    private fun scheduleTipCheck() {
        if(tipJob?.isActive == true) return
        tipJob = GlobalScope.launch(Dispatchers.Main) {
           // 检测提示View的可见性 (on IO); the view is set on the main thread
           val tipVisibility = withContext(Dispatchers.IO){
               // Example: isTipped false, visitCount 3, logged in and shouldShowBeforeDays true
               // gives VISIBLE; once markTipped sets isTipped, the next check gives GONE.
               if(!isTipped && visitCount >= 3 && UserPreferenceHelper.isLoggedIn()){
                   if (NewUserPrefs.shouldShowBeforeDays(context, 1)) View.VISIBLE else View.GONE
               }else{
                   View.GONE
               }
           }
           vTip?.visibility = tipVisibility

           // 提示已显示时记录为已提示
           if (vTip?.visibility == View.VISIBLE) {
               markTipped()
           }
        }
    }

    // 获得窗口焦点时刷新提示视图的可见性
    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)
        if(hasWindowFocus){
            // 仅按最新可见性决定
            if (visibility == VISIBLE) {
                scheduleTipCheck()
            } else {
                vTip?.visibility = visibility
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // GlobalScope coroutines outlive the view, so the pending check is cancelled here to stop
        // it from setting the tip after detach.
        tipJob?.cancel()
    }
}
