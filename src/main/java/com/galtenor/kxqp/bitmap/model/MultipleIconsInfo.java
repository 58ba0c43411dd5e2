package com.galtenor.kxqp.bitmap.model;

import java.io.Serializable;

/**
 * 精选游戏的一张大图
 */
public class MultipleIconsInfo implements Serializable {
    public String iconUrl;
}
