package io.github.prototypez.service.main;

/**
 * Targets a module can share a page to through IMainRouter.shareH5.
 */
public enum ShareMedia {
    MOMENT, WECHAT, QZONE, QQ, WEIBO, MORE
}
