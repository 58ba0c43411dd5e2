/*
 * Stand-in for part of TUIKit TUICore (com.tencent.qcloud.tuicore), the IM UI kit that no registry
 * serves: a kit page layout, which has a title bar.
 */
package com.tencent.qcloud.tuicore.component.interfaces;

public interface ILayout {
    ITitleBarLayout getTitleBar();
}
