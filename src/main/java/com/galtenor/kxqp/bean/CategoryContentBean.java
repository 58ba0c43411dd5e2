package com.galtenor.kxqp.bean;

import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.zero.support.core.AppContext;

import java.util.List;

/**
 * The games of one store category: the same list as a tag's games.
 */
public class CategoryContentBean extends GameTagContentBean {

    public List<GaltenorAppInfo> convert2AppInfo() {
        return convert2AppInfo(AppContext.getApplication());
    }
}
