/*
 * Serializable pair of one BASE item and a list of further items.
 */
package com.galtenor.kxqp.gs.bean;

import java.io.Serializable;
import java.util.List;

public class MultiApkBean implements Serializable {
    public MultiApkItemBean BASE;

    public List<MultiApkItemBean> multi;
}
