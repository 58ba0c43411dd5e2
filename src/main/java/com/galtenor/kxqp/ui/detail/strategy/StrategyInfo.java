package com.galtenor.kxqp.ui.detail.strategy;

import java.io.Serializable;

/**
 * One strategy (guide) of a game: the article link, its video and cover, and the game it is for.
 */
public class StrategyInfo implements Serializable {
    public String apkIcon;
    public String name;
    public String newsLink;
    public double star;
    public String title;
    public String video;
    public String videoSize;
    public String titlePic;
    public String pkgName;

    @Override
    public String toString() {
        return "StrategyInfo{name=" + name + ", title=" + title + ", newsLink=" + newsLink + ", pkgName=" + pkgName + "}";
    }
}
