package com.galtenor.kxqp.gs.bean;

import com.galtenor.kxqp.bitmap.model.AppInfo;

import java.util.List;

/**
 * The server's list of today's recommended games.
 */
public class TodayRecommend {

    public List<AppInfo> list;
}
