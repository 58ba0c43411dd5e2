/*
 * Adds the app's display name, package name and icon to the fields of GoodsBean.
 */
package com.galtenor.kxqp.gs.newappstore.Bean;

import com.galtenor.kxqp.gs.bean.GoodsBean;

public class AppGoodsBean extends GoodsBean {

    public String appName;
    public String pkg;
    public String icon;

}
