package com.galtenor.kxqp.gs.newappstore.Bean;

import com.galtenor.kxqp.platforms.GaltenorAppInfo;

import java.util.List;

/**
 * 游戏合集详情：头部信息与合集内的应用
 */
public class GameCompilationResult {
    public String name;
    public String introduce;
    public String titlepimg;
    public List<GaltenorAppInfo> apps;
}
