/*
 * Stand-in for part of TUIKit TUIContact (com.tencent.qcloud.tuikit.tuicontact), the IM UI kit that no
 * registry serves: the view a friend profile is shown in.
 */
package com.tencent.qcloud.tuikit.tuicontact.ui.interfaces;

import com.tencent.qcloud.tuikit.tuicontact.bean.ContactItemBean;

public interface IFriendProfileLayout {
    /** The profile has been loaded (or loaded again). */
    void onDataSourceChanged(ContactItemBean dataSource);
}
