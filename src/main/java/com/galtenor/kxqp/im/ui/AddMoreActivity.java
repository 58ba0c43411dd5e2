/*
 * Lets the user look up one user or one group by the ID typed into a search field, and show the
 * match or a not-found tip. The boolean "isGroup" intent extra is read once in onCreate and fixes
 * the mode for the activity's life. It sets the toolbar title and hint and decides whether
 * performSearch calls presenter.getGroupInfo or getUserInfo. Each callback fills the one shared
 * result area or shows the not-found tip, and attaches the tap action for that result. In user
 * mode it also sets up a contact button that opens a chat.
 */
package com.galtenor.kxqp.im.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.mibelor.tracker.TrackParams;
import com.mibelor.tracker.ViewTracker;
import com.galtenor.kxqp.community.helper.ClickGuard;
import com.galtenor.kxqp.community.track.BaseTrackActivity;
import com.galtenor.kxqp.community.ui.PersonalHomeActivity;
import com.galtenor.kxqp.community.vm.PersonalHomeViewModel;
import com.galtenor.kxqp.community.widgets.ToolbarView;
import com.galtenor.kxqp.gs.ui.medal.helper.StatusBarHelper;
import com.galtenor.kxqp.gs.util.NumberUtil;
import com.tencent.qcloud.tuicore.TUILogin;
import com.tencent.qcloud.tuicore.component.imageEngine.impl.GlideEngine;
import com.tencent.qcloud.tuicore.component.interfaces.IUIKitCallback;
import com.tencent.qcloud.tuicore.util.TUIUtil;
import com.tencent.qcloud.tuikit.tuicontact.TUIContactService;
import com.tencent.qcloud.tuikit.tuicontact.bean.ContactItemBean;
import com.tencent.qcloud.tuikit.tuicontact.bean.GroupInfo;
import com.tencent.qcloud.tuikit.tuicontact.presenter.AddMorePresenter;
import com.tencent.qcloud.tuikit.tuicontact.ui.interfaces.IAddMoreActivity;
import com.tencent.qcloud.tuikit.tuicontact.ui.pages.FriendProfileActivity;
import com.tencent.qcloud.tuikit.tuicontact.util.ContactUtils;

public class AddMoreActivity extends BaseTrackActivity implements View.OnClickListener, IAddMoreActivity {
    private TextView contactButton;
    private TextView searchButton;
    private View deleteButton;
    private EditText searchEdit;
    private ImageView friendIcon;
    private TextView friendAccount;
    private TextView groupType;
    private TextView groupTypeTag;
    private TextView friendNickName;
    private TextView idLabel;
    private TextView notFoundTip;
    private View friendDetailArea;
    private AddMorePresenter presenter;
    /**
     * False when the intent is absent or has no "isGroup" extra, which means user-search mode; it
     * never changes after onCreate.
     */
    private boolean isGroup;
    /**
     * Used only by the greeting branch of showContactActions, which calls sendMessage before
     * opening the chat.
     */
    private PersonalHomeViewModel personalHomeViewModel;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ViewModelProviders.of(this) scopes the view model to this activity, so the same instance
        // is returned across configuration changes.
        personalHomeViewModel = ViewModelProviders.of(this).get(PersonalHomeViewModel.class);
        setContentView(R.layout.activity_add_more);
        StatusBarHelper.applyStatusBar(this);
        StatusBarHelper.applyNavigationBar(this);
        Intent intent = getIntent();
        if (intent != null) {
            isGroup = intent.getBooleanExtra("isGroup", false);
        }
        presenter = new AddMorePresenter();
        // The presenter receives this activity through IAddMoreActivity; it must exist before
        // performSearch runs, which is why it is created in onCreate.
        presenter.setAddMoreActivity(this);
        friendIcon = findViewById(R.id.friend_icon);
        friendAccount = findViewById(R.id.friend_account);
        groupType = findViewById(R.id.group_type);
        friendNickName = findViewById(R.id.friend_nick_name);
        groupTypeTag = findViewById(R.id.group_type_tag);

        ToolbarView topBar = findViewById(R.id.v_toolbar);
        topBar.setTitle(isGroup ? this.getResources().getString(R.string.add_group) : this.getResources().getString(R.string.add_friend));

        searchEdit = findViewById(R.id.search_edit);
        if (isGroup) {
            searchEdit.setHint(R.string.hint_search_group_id);
        }

        idLabel = findViewById(R.id.id_label);
        notFoundTip = findViewById(R.id.not_found_tip);
        deleteButton = findViewById(R.id.imgv_delete);
        contactButton = findViewById(R.id.v_contact);

        searchButton = findViewById(R.id.search_button);
        friendDetailArea = findViewById(R.id.friend_detail_area);
        deleteButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        // Only user mode shows the logged-in user's own ID; in group mode idLabel keeps whatever
        // the layout gives it.
        if(!isGroup){
            idLabel.setText(getString(R.string.contact_my_user_id, TUILogin.getLoginUser()));
        }
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Sending the IME search action goes through searchButton's click handler, so
                    // the fast-click guard and click tracking apply exactly as for a real tap.
                    searchButton.performClick();
                    return true;
                }
                // Returning false for any other action leaves it to the EditText's default
                // handling.
                return false;
            }
        });

        searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Tracker.onFocusChange(v, hasFocus);
                if (hasFocus) {
                    // The label is hidden on the first focus and is never shown again when focus
                    // is lost.
                    idLabel.setVisibility(View.GONE);
                }
            }
        });

        searchEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // The touch is only recorded for tracking; returning false lets the EditText still
                // take focus and place the cursor.
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                    ViewTracker.trackClickByName(view,"搜索框区域");
                return false;
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Emptying the field hides the last result, the not-found tip and the delete
                // button. Any non-empty text just shows the delete button and leaves any result as
                // it was.
                if (TextUtils.isEmpty(searchEdit.getText())) {
                    friendDetailArea.setVisibility(View.GONE);
                    notFoundTip.setVisibility(View.GONE);
                    deleteButton.setVisibility(View.GONE);
                } else {
                    deleteButton.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void showGroupInfo(final GroupInfo info) {
        // When the group has no usable face URL, the fallback icon is chosen from the group type.
        GlideEngine.loadUserIcon(friendIcon, info.getFaceUrl(), TUIUtil.getDefaultGroupIconResIDByGroupType(this, info.getGroupType()));
        friendAccount.setText(info.getId());
        friendNickName.setText(info.getGroupName());
        groupTypeTag.setVisibility(View.VISIBLE);
        groupType.setVisibility(View.VISIBLE);
        groupType.setText(info.getGroupType());
        friendDetailArea.setVisibility(View.VISIBLE);
    }

    private void showUserInfo(final String avatarUrl, String userId, String userNickName) {
        GlideEngine.loadUserIcon(friendIcon, avatarUrl);
        friendAccount.setText(userId);
        // A user with an empty or null nickname shows the ID as the name, for example "1001" in
        // both the account and name rows.
        friendNickName.setText(TextUtils.isEmpty(userNickName) ? userId : userNickName);
        // The result area is shared with group results, so the group-type views are hidden here.
        groupTypeTag.setVisibility(View.GONE);
        groupType.setVisibility(View.GONE);
        friendDetailArea.setVisibility(View.VISIBLE);
    }

    private void showContactActions(ContactItemBean contact) {
        // The button is hidden for a null contact or when the result is the logged-in user.
        if (contact != null
                && !TextUtils.equals(contact.getId(), TUILogin.getLoginUser())) {
            // Friends and blacklisted users get a button that just opens the chat. Anyone else
            // gets a button that first calls personalHomeViewModel.sendMessage and then opens the
            // same chat.
            if(contact.isFriend() || contact.isBlackList()) {
                contactButton.setText("发消息");

                contactButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Tracker.onClick(view);
                        // When ClickGuard.isFastClick reports true, the tap does nothing, so
                        // repeated taps do not open several chats.
                        if (ClickGuard.isFastClick(view)) {
                            return ;
                        }
                        ContactUtils.startChatActivity(contact.getId(),
                                1,
                                contact.getTarget(),
                                "");
                        ViewTracker.trackClickByName(view,"发消息按钮");
                    }
                });
            } else {
                contactButton.setText("打招呼");
                contactButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Tracker.onClick(view);
                        if (ClickGuard.isFastClick(view)) {
                            return ;
                        }
                        // sendMessage is called before navigation and its outcome is not waited
                        // for; the chat opens either way.
                        personalHomeViewModel.sendMessage(contact.getId());
                        ContactUtils.startChatActivity(contact.getId(),
                                1,
                                contact.getTarget(),
                                "");
                        ViewTracker.trackClickByName(view,"打招呼按钮");
                    }
                });
            }

            contactButton.setVisibility(View.VISIBLE);
        } else {
            contactButton.setVisibility(View.GONE);
        }
    }

    /**
     * The parameter hides the field of the same name; each caller passes the literal true or false
     * that matches its branch.
     */
    private void showNotFound(boolean isGroup) {
        friendDetailArea.setVisibility(View.GONE);
        if (isGroup) {
            notFoundTip.setText(getString(R.string.contact_no_such_group));
        } else {
            notFoundTip.setText(getString(R.string.contact_no_such_user));
        }
        notFoundTip.setVisibility(View.VISIBLE);
    }

    private void performSearch(View view) {
        ViewTracker.trackClickByName(view,"搜索按钮");
        // Any earlier not-found tip is cleared before the request. An earlier result stays visible
        // until the callback replaces it or showNotFound hides it.
        notFoundTip.setVisibility(View.GONE);
        // The text is passed on unchanged, including empty or blank input; the presenter decides
        // what such an ID returns.
        String searchText = searchEdit.getText().toString();
        if (isGroup) {
            presenter.getGroupInfo(searchText, new IUIKitCallback() {
                @Override
                public void onSuccess(Object data) {
                    // The cast assumes the presenter delivers a GroupInfo on success; any other
                    // type would throw ClassCastException.
                    onGroupLoaded((GroupInfo) data);
                }

                public void onGroupLoaded(final GroupInfo info) {
                    showGroupInfo(info);
                    // The listener is replaced on every successful group search, so a tap always
                    // opens the most recently found group.
                    friendDetailArea.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Tracker.onClick(v);
                            Intent personalData = new Intent(TUIContactService.getAppContext(), FriendProfileActivity.class);
                            // The activity is started from the application context rather than
                            // this activity, so FLAG_ACTIVITY_NEW_TASK is needed.
                            personalData.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            personalData.putExtra("content", info);
                            TUIContactService.getAppContext().startActivity(personalData);
                        }
                    });
                }

                @Override
                public void onError(String module, int errCode, String errMsg) {
                    // Every error code and message is shown the same way, as "no such group".
                    showNotFound(true);
                }

            });
        } else {
            presenter.getUserInfo(searchText, new IUIKitCallback() {
                @Override
                public void onSuccess(Object data) {
                    onUserLoaded((ContactItemBean) data);
                }

                public void onUserLoaded(final ContactItemBean contact) {
                    showUserInfo(contact.getAvatarUrl(), contact.getId(), contact.getNickName());
                    showContactActions(contact);
                    // This replaces any listener left by an earlier search, so the tap opens the
                    // home page of the user just found.
                    friendDetailArea.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Tracker.onClick(v);
                            if (ClickGuard.isFastClick(v)) {
                                return ;
                            }
                            // The string user ID is converted to a number with NumberUtil.parseInt
                            // because PersonalHomeActivity.start takes it in that form.
                            PersonalHomeActivity.start(com.galtenor.kxqp.im.ui.AddMoreActivity.this, NumberUtil.parseInt(contact.getId()));
                        }
                    });
                }

                @Override
                public void onError(String module, int errCode, String errMsg) {
                    // Any failure is shown as "no such user".
                    showNotFound(false);
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        Tracker.onClick(view);
        if (ClickGuard.isFastClick(view)) {
            return ;
        }
        // Only searchButton and deleteButton register this listener, so comparing references is
        // enough to dispatch.
        if (view == searchButton) {
            performSearch(view);
        } else if (view == deleteButton) {
            // Setting empty text fires afterTextChanged, which hides the result, the tip and the
            // delete button.
            searchEdit.setText("");
        }
    }

    @Override
    public void trackParams(TrackParams trackParams) {
        trackParams.setPage("消息中心添加玩伴页");
    }
}
