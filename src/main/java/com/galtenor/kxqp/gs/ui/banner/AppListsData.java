package com.galtenor.kxqp.gs.ui.banner;

import com.galtenor.kxqp.platforms.GaltenorAppInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The games and apps the novice label step offers to pick from.
 */
public class AppListsData {
    public List<GaltenorAppInfo> games = new ArrayList<>();
    public List<GaltenorAppInfo> apps = new ArrayList<>();
}
