package com.mibelor.bytedancebi.bean;

import com.mibelor.bytedancebi.base.AppBaseInfo;

/**
 * describe:游戏前后台切换 (switch_between_front_and_back)
 */
public class BiEventSwitchFrontAndBack extends AppBaseInfo {
    /**
     * 切换结果，如 前台(游戏)、后台(无游戏小窗)
     */
    public String switch_result;
    /**
     * 打开方式，如 完整包
     */
    public String open_type;
    /**
     * 游戏小窗是否存在：存在 / 不存在
     */
    public String is_small_window_exist;
    public String game_packagename;
    /**
     * 小窗停留时长，秒
     */
    public String small_window_duration;
}
