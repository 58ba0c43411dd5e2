package com.galtenor.kxqp.gs.newappstore.Bean;

/**
 * 游戏合集页头部：名称、介绍与头图
 */
public class GameCompilationTop {
    public String name;
    public String introduce;
    public String titlepimg;
}
