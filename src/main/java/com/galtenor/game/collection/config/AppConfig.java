/*
 * Builds the address of the single game collection page by appending a fixed path to
 * ServerUrls.h5Host.
 */
package com.galtenor.game.collection.config;

import com.galtenor.kxqp.gs.util.ServerUrls;

public class AppConfig {
    /**
     * 单个游戏集合页地址【游戏集合】
     */
    public static final String singleGameUrl = ServerUrls.h5Host + "opsinglegame";
}
