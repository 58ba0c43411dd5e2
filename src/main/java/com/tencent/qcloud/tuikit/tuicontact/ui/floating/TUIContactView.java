/*
 * Shows the contact list in a floating window and reflects the IM login state in two overlay
 * views. onViewCreated builds the views and a floating-mode ContactPresenter. Each onResume then
 * attempts an IM login and reports the page open. The login callback shows either the login prompt
 * or the error view, and tapping the error view retries the same login. initViews must therefore
 * run before any login result arrives, because the callbacks use the fields it sets.
 */
package com.tencent.qcloud.tuikit.tuicontact.ui.floating;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.applog.tracker.Tracker;
import com.galtenor.kxqp.community.helper.ClickGuard;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.qcloud.tuicore.floating.FloatingImLoginErrorView;
import com.tencent.qcloud.tuicore.floating.FloatingLoginOpView;
import com.tencent.qcloud.tuicore.floating.ResourcesHelper;
import com.tencent.qcloud.tuicore.interfaces.TUICallback;
import com.tencent.qcloud.tuicore.util.IMHelper;
import com.tencent.qcloud.tuikit.tuicontact.R;
import com.tencent.qcloud.tuikit.tuicontact.bean.ContactItemBean;
import com.tencent.qcloud.tuikit.tuicontact.presenter.ContactPresenter;
import com.tencent.qcloud.tuikit.tuicontact.ui.view.ContactLayout;
import com.tencent.qcloud.tuikit.tuicontact.ui.view.ContactListView;
import com.tencent.qcloud.tuikit.tuicontact.util.ContactUtils;
import com.tencent.qcloud.tuikit.tuicontact.util.TUIContactLog;
import com.zm.floating.core.AbsFloatingView;

public class TUIContactView extends AbsFloatingView {
    private static final String TAG = TUIContactView.class.getSimpleName();

    private FloatingImLoginErrorView vLoginError;
    private FloatingLoginOpView vLoginOp;
    private ContactLayout mContactLayout;
    private ContactPresenter presenter;

    public static final String PAGE_NAME = "消息中心玩伴页";

    @Override
    public void onCreate(Context context) {

    }

    @Override
    public View onCreateView(Context context, ViewGroup parent) {
        return ResourcesHelper.getLayout(context, "contact_floating", parent, false);
    }

    @Override
    public void onViewCreated(ViewGroup view) {
        initViews(view);
    }

    private void initViews(View view) {
        vLoginOp = view.findViewById(R.id.contact_floating_v_login_op);
        vLoginError = view.findViewById(R.id.contact_floating_v_login_error);
        // Taps that ClickGuard flags as fast clicks are ignored; any other tap retries the IM
        // login.
        vLoginError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                if (!ClickGuard.isFastClick(v)) {
                    loginIm();
                }
            }
        });
        mContactLayout = view.findViewById(R.id.contact_layout);
        presenter = new com.tencent.qcloud.tuikit.tuicontact.presenter.ContactPresenter();
        presenter.setFloating(true);
        presenter.setFriendListListener();
        mContactLayout.setPresenter(presenter);
        mContactLayout.initDefault();
        mContactLayout.getContactListView().setOnItemClickListener(new ContactListView.OnItemClickListener() {
            @Override
            public void onItemClick(int position, ContactItemBean contact) {
                // Opens a C2C chat for the tapped contact through the inherited host, passing the
                // contact's id and target.
                ContactUtils.startChatFloating(host, contact.getId(), V2TIMConversation.V2TIM_C2C, contact.getTarget());
            }
        });
    }

    public void onBack() {

    }

    @Override
    public void onResume() {
        super.onResume();
        TUIContactLog.i(TAG, "onResume");
        // Login is attempted on every resume, so returning to the page refreshes the overlays and
        // the friend listener.
        loginIm();
        biPageOpen(PAGE_NAME);
    }

    @Override
    public void onDestroy() {

    }

    private void loginIm() {
        IMHelper.login(context, new TUICallback() {
            @Override
            public void onSuccess() {
                // The friend-list listener is registered again after a successful login, on top of
                // the registration in initViews, and both overlays are then hidden.
                presenter.setFriendListListener();
                vLoginOp.hide();
                vLoginError.hide();
            }

            @Override
            public void onError(int code, String msg) {
                Log.e(TAG, "onError: " + code + " - " + msg);
                // Code -99 shows the login prompt and hides the error view, and any other code
                // shows the retryable error view instead, so exactly one overlay stays visible
                // after a failure.
                if (code == -99) {
                    vLoginOp.show();
                    vLoginError.hide();
                } else {
                    vLoginError.show();
                    vLoginOp.hide();
                }
            }
        });
    }
}
