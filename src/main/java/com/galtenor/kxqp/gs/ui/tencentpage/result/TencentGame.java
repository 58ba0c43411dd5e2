package com.galtenor.kxqp.gs.ui.tencentpage.result;

import java.util.ArrayList;
import java.util.List;

/**
 * 腾讯游戏专区的一个场景: sence tells which list it fills (201/202 game lists, 102/103 banners).
 */
public class TencentGame {
    public int sence;
    public List<Game> games = new ArrayList<>();
    public List<Banner> banners = new ArrayList<>();

    public static class Game {
        public String id;
        public String name;
        /**
         * package name of the game
         */
        public String app_name;
        public String icon_url;
        public String desc;
    }

    public static class Banner {
        public String id;
        public String game_name;
        /**
         * package name of the game the banner opens
         */
        public String app_name;
        public String picture_url;
    }
}
