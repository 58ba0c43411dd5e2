package com.galtenor.kxqp.gs.newappstore.Bean;

import com.galtenor.kxqp.ui.detail.category.CC1ResponseList;

import java.util.List;

/**
 * 游戏合集详情接口返回的原始数据
 */
public class GameCompilationResultBean {
    public String name;
    public String introduce;
    public String titlepimg;
    public List<CC1ResponseList.CC1AppInfo> apps;
}
