package com.galtenor.kxqp.gs.ui.share.core.config;

/**
 * The platforms content can be shared to.
 */
public enum SocializeMedia {
    WEIXIN,
    WEIXIN_MONMENT,
    QQ,
    QZONE,
    SINA,
    DOU_YIN,
    MORESHARE
}
