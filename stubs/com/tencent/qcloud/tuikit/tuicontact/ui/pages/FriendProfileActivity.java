/*
 * Stand-in for part of TUIKit (com.tencent.qcloud.tuikit / tuicore), the IM UI kit that no registry
 * serves: only the members the app calls.
 */
package com.tencent.qcloud.tuikit.tuicontact.ui.pages;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.tencent.qcloud.tuikit.tuicontact.bean.GroupInfo;

/**
 * The profile of the group passed as "content": its name and id.
 */
public class FriendProfileActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView view = new TextView(this);
        Object content = getIntent().getSerializableExtra("content");
        if (content instanceof GroupInfo) {
            GroupInfo info = (GroupInfo) content;
            view.setText(info.getGroupName() + "\n" + info.getId());
        }
        setContentView(view);
    }
}
