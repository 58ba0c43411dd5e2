package com.galtenor.kxqp.bean;

import com.galtenor.kxqp.bitmap.model.AppInfo;

/**
 * A game of a tag list: the app, the tags it is listed under and its country.
 */
public class GameTagItemBean extends AppInfo {
    public String tags;
    public String country;
}
