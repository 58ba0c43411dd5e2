/*
 * Stand-in for part of TUIKit TUIChat (com.tencent.qcloud.tuikit.tuichat), the IM chat UI kit that no
 * registry serves: a face of a custom group (group id above 0), which is sent as a face message.
 */
package com.tencent.qcloud.tuikit.tuichat.component.face;

public class CustomFace extends ChatFace {
}
