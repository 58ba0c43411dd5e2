/*
 * Decides from two AB flags and NewUserPrefs whether to open a planet's community detail page. It
 * also offers a separate check that reports whether planet entry is blocked.
 */
package com.galtenor.kxqp.community.helper

import android.app.Activity
import android.content.Context
import com.mibelor.ab_builder.config.AbTestConfig
import com.galtenor.kxqp.community.ui.CommunityDetailActivity
import com.galtenor.kxqp.gs.thpool.ThreadPool
import com.galtenor.kxqp.gs.user.NewUserPrefs
import com.zero.support.core.AppContext

/**
 * 社区入口帮助类：提供社区详情页跳转的通用逻辑。
 * 根据 AB 试验配置和用户数据判断是否跳转到社区详情页。
 */
object CommunityEntryHelper {

    /**
     * 尝试跳转到社区详情页（如果 AB 试验开启且条件满足）。
     *
     * @param activity 当前 Activity
     * @return true 表示已安排跳转，false 表示未跳转
     */
    @JvmStatic
    fun tryOpenCommunity(activity: Activity?): Boolean {
        if (activity == null) return false

        var planetId = NewUserPrefs.getLastVisitPlanetId(activity)
        // Under this flag a remembered visited planet stops the jump. Only a user with no visited
        // planet and shouldShowBeforeDays(activity, 3) false gets the last launched game's planet,
        // so a stored planetId of 12 returns false.
        if (AbTestConfig.isLaunchedGamePlanetEntryEnabled()) {
            // 仅在没有最近访问的星球时，改用最近启动游戏的星球
            if (planetId > 0 || NewUserPrefs.shouldShowBeforeDays(activity, 3)) {
                return false
            }
            planetId = NewUserPrefs.getLastLaunchedGamePlanetId(activity)
        } else if (AbTestConfig.isRecentPlanetEntryEnabled()) {
            // 没有最近访问的星球时，改用最近启动游戏的星球
            if (planetId <= 0 && !NewUserPrefs.shouldShowBeforeDays(activity, 3)) {
                planetId = NewUserPrefs.getLastLaunchedGamePlanetId(activity)
            }
        } else {
            // 都未开启试验，不处理
            return false
        }

        // 有星球 id 时在主线程跳到该星球详情页
        return if (planetId > 0) {
            // The page opens later on the main thread, so true means the jump was scheduled, not
            // that it has finished.
            ThreadPool.mainThread { CommunityDetailActivity.start(activity, planetId) }
            true
        } else {
            false
        }
    }

    @JvmStatic
    fun isPlanetBlocked(): Boolean {
        // True when shouldShowBeforeDays(3) holds or the recorded value is not positive, so a
        // value of 0 blocks.
        return NewUserPrefs.shouldShowBeforeDays(
            AppContext.getApplication(),
            3
        ) || getPlanetCount(AppContext.getApplication()) <= 0
    }

    @JvmStatic
    fun getPlanetCount(context: Context?): Int {
        // Returns the getLastPlanetId value, or 0 when context is null.
        return context?.let { NewUserPrefs.getLastPlanetId(it) } ?: 0
    }
}
