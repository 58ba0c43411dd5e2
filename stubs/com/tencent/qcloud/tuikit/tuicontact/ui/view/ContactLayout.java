/*
 * Stand-in for part of TUIKit TUIContact (com.tencent.qcloud.tuikit.tuicontact), the IM UI kit that no
 * registry serves: the contacts page body, holding the contact list its presenter fills.
 */
package com.tencent.qcloud.tuikit.tuicontact.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.tencent.qcloud.tuikit.tuicontact.presenter.ContactPresenter;

public class ContactLayout extends FrameLayout {
    private final ContactListView contactListView;
    private ContactPresenter presenter;

    public ContactLayout(Context context) {
        this(context, null);
    }

    public ContactLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        contactListView = new ContactListView(context);
        addView(contactListView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setPresenter(ContactPresenter presenter) {
        this.presenter = presenter;
    }

    /** Hands the list to the presenter, which fills it. */
    public void initDefault() {
        if (presenter != null) {
            presenter.setContactListView(contactListView);
        }
    }

    public ContactListView getContactListView() {
        return contactListView;
    }
}
