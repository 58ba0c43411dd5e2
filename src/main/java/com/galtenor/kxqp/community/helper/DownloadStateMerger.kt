/*
 * Copies download progress from source GaltenorAppInfo objects into repository objects, but only
 * from sources whose togp is 0; in the list case, entries are matched by package name. Every
 * target is first reset and has its free, star and button-visibility fields recomputed, so targets
 * with no match end up with default download fields. The per-package DownloadInfo cache and the
 * stored list size live in the instance, so speed readings and size-change detection carry over
 * only while the same merger is reused.
 */
package com.galtenor.kxqp.community.helper

import com.galtenor.kxqp.bitmap.bean.RankingItem
import com.galtenor.kxqp.gs.download.DownButtonHandler
import com.galtenor.kxqp.platforms.GaltenorAppInfo
import com.zero.support.core.AppContext
import java.math.BigDecimal

/**
 * 下载状态合并工具。
 *
 * 将另一份 AppInfo（togp == 0 时）的下载状态复制到目标 AppInfo 中，
 * 支持单个 AppInfo 和 AppInfo 列表的合并。
 */
class DownloadStateMerger {

    /**
     * Keyed by package name, this cache holds the DownloadInfo objects whose lastTime and lastPos
     * drive updateSpeed from one merge to the next.
     */
    private val downloadInfoCache = HashMap<String, GaltenorAppInfo.DownloadInfo>()
    /**
     * Holds the source list size seen by the previous mergeList call. It starts at 0, so the first
     * non-empty merge always reports an update.
     */
    private var lastListSize = 0

    /**
     * 合并单个 AppInfo：将 offlineData 中的下载状态合并到 repoData 中。
     *
     * @param repoData  待更新的数据
     * @param offlineData 提供下载状态的数据
     * @return 是否有数据更新
     */
    fun mergeInfo(
        repoData: GaltenorAppInfo?,
        offlineData: GaltenorAppInfo?
    ): Boolean {
        if (repoData == null || offlineData == null) return false

        // 重置下载状态并重算 flags
        AppInfoUpdater.resetDownloadState(repoData)
        AppInfoUpdater.updateFlags(repoData)

        // 只处理 togp == 0 的游戏
        if (offlineData.togp == 0) {
            copyDownloadFields(repoData, offlineData)
            // btnName is computed after the copy, so it reflects the copied download state.
            repoData.btnName = RankingItem.getStateNameForCommunity(
                AppContext.getApplication(),
                repoData
            )
            return true
        }
        // togp != 0 时也更新 btnName
        repoData.btnName = RankingItem.getStateNameForCommunity(
            AppContext.getApplication(),
            repoData
        )
        return false
    }

    /**
     * 合并多个 AppInfo 列表：将 offlineList 中的下载状态合并到 repoList 中。
     *
     * @param repoList   待更新的列表
     * @param offlineList 提供下载状态的列表
     * @return 是否有数据更新（列表大小变化也视为更新）
     */
    fun mergeList(
        repoList: List<GaltenorAppInfo>?,
        offlineList: List<GaltenorAppInfo>?
    ): Boolean {
        if (repoList.isNullOrEmpty() || offlineList.isNullOrEmpty()) return false

        // A change in source size counts as an update even with no copies. Sizes 5 then 6 report
        // true, while 5 then 5 report true only if some entry is copied.
        val hasMotion = lastListSize != offlineList.size
        if (hasMotion) {
            lastListSize = offlineList.size
        }
        var hasUpdated = hasMotion
        val pkgPos: MutableMap<String, Int> = HashMap()
        repoList.forEachIndexed { index, info ->
            val pkgName = info.appPackageName
            // With duplicate package names in repoList the last index wins, so only that entry
            // receives copied fields.
            pkgPos[pkgName] = index
            AppInfoUpdater.resetDownloadState(info)
            AppInfoUpdater.updateFlags(info)
        }
        offlineList.forEach { galtenorAppInfo ->
            val pos = pkgPos[galtenorAppInfo.appPackageName]
            // A source entry with no matching package, or with togp other than 0, leaves the reset
            // target unchanged.
            if (pos != null && galtenorAppInfo.togp == 0) {
                val repoData = repoList[pos]
                copyDownloadFields(repoData, galtenorAppInfo)
                hasUpdated = true
            }
        }
        return hasUpdated
    }

    /**
     * 将 offlineData 中的下载状态字段复制到 repoData 中。
     */
    private fun copyDownloadFields(repoData: GaltenorAppInfo, offlineData: GaltenorAppInfo) {
        repoData.downloadSubStatus = offlineData.downloadSubStatus
        repoData.gameType = offlineData.gameType
        repoData.downloadProress = offlineData.downloadProress
        repoData.downloadStatus = offlineData.downloadStatus
        repoData.currnetPos = offlineData.currnetPos
        repoData.size = offlineData.size
        repoData.mainObb = offlineData.mainObb
        repoData.mainObbVer = offlineData.mainObbVer
        repoData.patchObb = offlineData.patchObb
        repoData.patchObbVer = offlineData.patchObbVer
        repoData.lastDownloadTime = offlineData.lastDownloadTime
        repoData.lastPauseTime = offlineData.lastPauseTime
        repoData.game_tag = offlineData.game_tag
        repoData.path = offlineData.path
        // For status 2 the target reuses the cached DownloadInfo for its package instead of a
        // fresh one. This lets updateSpeed compare with the position stored by an earlier merge
        // even when repoData is a new object.
        if (offlineData.downloadStatus == 2) {
            var cache = downloadInfoCache[offlineData.appPackageName]
            if (cache == null) {
                repoData.downLoadInfo = GaltenorAppInfo.DownloadInfo()
                downloadInfoCache[offlineData.appPackageName] = repoData.downLoadInfo
            } else {
                repoData.downLoadInfo = cache
            }
            AppInfoUpdater.updateSpeed(repoData.currnetPos, repoData.downLoadInfo)
        }
    }

    /**
     * 下载信息更新工具
     */
    companion object AppInfoUpdater {
        /**
         * 重置下载状态字段为默认值
         */
        @JvmStatic
        fun resetDownloadState(appInfo: GaltenorAppInfo?) {
            if (appInfo == null) return
            // downloadSubStatus, size, game_tag and path are not reset here and keep their prior
            // values unless copyDownloadFields overwrites them.
            appInfo.gameType = ""
            appInfo.downloadProress = 0
            appInfo.downloadStatus = 0
            appInfo.currnetPos = 0L
            appInfo.mainObb = ""
            appInfo.mainObbVer = 0
            appInfo.patchObb = ""
            appInfo.patchObbVer = 0
            appInfo.lastDownloadTime = 0L
            appInfo.lastPauseTime = 0L
        }

        /**
         * 计算免费标志、评分和下载按钮可见性
         */
        @JvmStatic
        fun updateFlags(appInfo: GaltenorAppInfo?) {
            if (appInfo == null) return
            appInfo.free = appInfo.price <= 0.0f
            val scoreFloat = RatingScale.toRating(appInfo.opScore)
            // Going through the float's string keeps its short decimal form, so 4.7f becomes 4.7
            // rather than 4.699999809265137.
            val bigDecimal = BigDecimal(scoreFloat.toString())
            appInfo.star = bigDecimal.toDouble()

            // 判断下载按钮是否可见
            appInfo.downloadButtonVisible = if (DownButtonHandler.getInstance()
                    .isNotEmpty(appInfo.buttonStatus)
            ) 0 else 1
        }

        /**
         * 更新下载速度（每秒计算一次）
         *
         * @param currentPos 当前位置
         * @param downLoadInfo 下载信息对象
         */
        @JvmStatic
        fun updateSpeed(currentPos: Long, downLoadInfo: GaltenorAppInfo.DownloadInfo) {
            val now = System.currentTimeMillis()
            val interval: Long = now - downLoadInfo.lastTime
            // Readings less than one second apart are ignored, and lastTime and lastPos stay
            // unchanged.
            if (interval < 1 * 1000) {
                return  // 不足一秒时不计算
            }

            // A position lower than the stored one clears lastPos, which skips the speed
            // calculation on this call and restarts tracking from currentPos.
            if (downLoadInfo.lastPos > currentPos) {
                // reset
                downLoadInfo.lastPos = 0
            }

            if (downLoadInfo.lastPos != 0L) {
                // This is the position change per second. With lastPos 1,000,000, currentPos
                // 3,000,000 and a 2000 ms interval, (2,000,000 × 1000) / 2000 gives 1,000,000.
                val speed =
                    (currentPos - downLoadInfo.lastPos) * 1000 / interval
                downLoadInfo.speed = speed
            }
            downLoadInfo.lastTime = now
            downLoadInfo.lastPos = currentPos
        }
    }
}
