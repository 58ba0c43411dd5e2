/*
 * Analytics labels that describe where a node switch dialog was shown: the dialog name, the banner
 * areas, the page and the process. The FACTORY companion gives two presets, one for the launch
 * page and one for the in-game floating ball dialog.
 */
package com.galtenor.kxqp.gs.intercept

data class CityBeanPageInfo(
    var dialog_name: String?,
    var expose_banner_area: List<String>,
    var current_page: String?,
    var process_of_node: String?
) {
    companion object FACTORY {
        /**
         * Banner list order matters. Interceptors use index 0 for VIP (high-speed) regions and
         * index 1 for normal ones, while index 2 is the optimal-node area.
         */
        fun startPageInfo(): CityBeanPageInfo {
            return CityBeanPageInfo(
                "启动页节点切换弹窗",
                listOf(
                    "节点切换弹窗高速节点切换区域",
                    "节点切换弹窗普通节点切换区域",
                    "节点切换弹窗最优节点切换区域"
                ),
                "启动页",//当前页面
                "OP默认进程"
            )
        }

        /**
         * Uses the same banner list as the launch page; only the dialog, page and process labels
         * differ.
         */
        fun gameInfo(): CityBeanPageInfo {
            return CityBeanPageInfo(
                "游戏内_悬浮球_选择线路弹窗",
                listOf(
                    "节点切换弹窗高速节点切换区域",
                    "节点切换弹窗普通节点切换区域",
                    "节点切换弹窗最优节点切换区域"
                ),
                "游戏内",//当前页面
                "游戏独立进程"
            )
        }
    }
}
