/*
 * A bottom-anchored settings dialog for one chat contact, offering pin to top, mute, blacklist,
 * report, delete friend and cancel. onCreate sizes the window, binds the rows, registers the
 * dialog as the presenter's layout and requests the user's profile. The profile comes back through
 * onDataSourceChanged, which caches the bean, replaces mId with the bean's id, builds the report
 * and tracking data, and syncs the three switches. Each switch listener compares the new state
 * with the presenter or the cached bean before acting, so programmatic setChecked calls that match
 * the current state, including reverts after a failed call, do nothing. friendState decides
 * whether the delete row is visible, and its value 2 adds a confirmation step before blacklisting
 * or deleting.
 */
package com.tencent.qcloud.tuikit.tuichat.ui.view.input;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.tracker.Trackable;
import com.mibelor.tracker.TrackParams;
import com.mibelor.tracker.ViewTracker;
import com.galtenor.kxqp.community.track.BiComplain;
import com.galtenor.kxqp.community.track.BiContent;
import com.galtenor.kxqp.community.track.BiTarget;
import com.galtenor.kxqp.community.track.TrackReporter;
import com.galtenor.kxqp.community.helper.DisplayUtils;
import com.galtenor.kxqp.community.helper.FollowStateHelper;
import com.galtenor.kxqp.community.helper.ClickGuard;
import com.galtenor.kxqp.community.listerner.ResultListener2;
import com.galtenor.kxqp.community.ui.ComplainsActivity;
import com.galtenor.kxqp.community.widgets.dialog.ConfirmDialog;
import com.galtenor.kxqp.community.widgets.dialog.OneEditDialog;
import com.galtenor.kxqp.gs.ui.medal.helper.ActivityUtils;
import com.galtenor.kxqp.gs.util.DensityUtil;
import com.galtenor.kxqp.util.ToastUtil;
import com.tencent.qcloud.tuicore.component.LineControllerView;
import com.tencent.qcloud.tuicore.component.interfaces.IUIKitCallback;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.bean.bi.Contact;
import com.tencent.qcloud.tuikit.tuicontact.bean.ContactItemBean;
import com.tencent.qcloud.tuikit.tuicontact.presenter.FriendProfilePresenter;
import com.tencent.qcloud.tuikit.tuicontact.ui.interfaces.IFriendProfileLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 联系人设置弹窗
 *
 */
public class ContactSettingDialog extends Dialog implements View.OnClickListener, Trackable, IFriendProfileLayout {

    // 聊天置顶、消息免打扰、黑名单、举报、删除好友
    private LineControllerView vChatToTop, vChatMute, vBlock, vComplain, vDelFriend;
    private View vCancel;

    /**
     * Created once in the constructor; every profile, pin, blacklist and mute operation goes
     * through it.
     */
    private final FriendProfilePresenter presenter;
    /**
     * Null until the presenter delivers the profile; the blacklist listener and the delete click
     * return early while it is null.
     */
    private ContactItemBean mContactInfo;
    //用户ID
    private String mId;
    /**
     * Stays 0 unless setFriend is called; 1 or more shows the delete row, and exactly 2 makes
     * blacklist and delete ask for confirmation first.
     */
    private int friendState;
    private ResultListener2 delFriendCallback;

    /**
     * Null until the profile arrives, so no report screen opens before then; its null check also
     * keeps the dialog-show event from being reported more than once.
     */
    private BiComplain biData;
    /**
     * True only while a fetched mute value is applied to the switch, so the mute listener does not
     * write that value back.
     */
    private boolean muteOptSyncing;

    /**
     * mId may hold several comma-separated ids, because the blacklist calls split it; once the
     * profile loads it is replaced by the bean's single id.
     */
    public ContactSettingDialog(Activity context, String mId) {
        super(context, R.style.theme_dialog_bg_transparent);
        this.mId = mId;
        presenter = new FriendProfilePresenter();
    }

    public void setDelFriendCallback(ResultListener2 delFriendCallback) {
        this.delFriendCallback = delFriendCallback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_contact_setting);

        Window window = getWindow();
        if (window != null) {
            Point point = DensityUtil.getScreenSize(getContext());
            // Leaves a 24dp margin across the screen width, e.g. on a 1080px screen at density 3
            // the width is 1080 - 72 = 1008px.
            window.setLayout(point.x - DisplayUtils.dpToPx(24.0F), ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            window.setWindowAnimations(R.style.pop_window_translate_animation);
            window.setDimAmount(0.5f);
        }
        // 初始化界面
        initView();
        // 初始化点击事件
        initEvent();
        // 初始化数据
        presenter.setFriendProfileLayout(this);
        // The empty bean is filled asynchronously and returned through onDataSourceChanged;
        // setFriendProfileLayout must run first so that callback reaches this dialog.
        presenter.getUsersInfo(mId, new ContactItemBean());
    }

    private void initView() {
        // Tracked events on this window pull their extra fields from trackParams below.
        ViewTracker.setParamsProvider(getWindow().getDecorView(), this);

        // 聊天置顶
        vChatToTop = findViewById(R.id.chat_to_top);
        // 消息接收选项
        vChatMute = findViewById(R.id.msg_rev_opt);
        // 加入和移除黑名单选项
        vBlock = findViewById(R.id.blackList);
        vComplain = findViewById(R.id.chat_complain);
        vDelFriend = findViewById(R.id.v_delete_friend);
        vCancel = findViewById(R.id.v_cancel);
        // Applies a friendState set before the dialog was shown; later changes go through
        // setFriend.
        vDelFriend.setVisibility(friendState >= 1 ? View.VISIBLE : View.GONE);

        if (biData != null) {
            ViewTracker.trackDialogShowDefault(getWindow().getDecorView());
        }

    }

    private void initEvent() {
        vChatToTop.setCheckListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Tracker.onCheckedChanged(buttonView, isChecked);
                if (presenter != null) {
                    // The early return prevents a redundant pin call when
                    // setViewContentFromItemBean sets the switch to the state it already has.
                    if (presenter.isTopConversation(mId) == isChecked) {
                        return;
                    }
                    presenter.setConversationTop(mId, isChecked);
                    ViewTracker.trackClickByName(vChatToTop, isChecked ? "置顶聊天按钮" : "取消置顶聊天按钮");
                }
            }
        });

        vBlock.setCheckListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Tracker.onCheckedChanged(buttonView, isChecked);
                if (mContactInfo == null) {
                    return;
                }
                Log.e("TUIC2CChatFragment", "onCheckedChanged: " + mContactInfo.isBlackList() + "-" + isChecked);
                // Comparing with the cached flag makes the revert calls in addBlack, deleteBlack
                // and the confirm cancel stop here, because those paths leave the flag unchanged.
                if (mContactInfo.isBlackList() == isChecked) {
                    return;
                }

                if (isChecked) {
                    addBlack();
                } else {
                    deleteBlack();
                }

                ViewTracker.trackClickByName(vBlock, isChecked ? "拉黑按钮" : "取消拉黑按钮");
            }
        });
        vComplain.setOnClickListener(this);
        vDelFriend.setOnClickListener(this);
        vCancel.setOnClickListener(this);
    }

    private void addBlack() {
        // A single id without commas gives a one-element list.
        String[] ids = mId.split(",");
        ArrayList<String> userList = new ArrayList<>(Arrays.asList(ids));
        FriendProfilePresenter.BooleanCallback callback = new FriendProfilePresenter.BooleanCallback() {
            @Override
            public void onResult(boolean result) {
                if (result) {
                    // The local blacklist flag follows the blacklist call alone, whatever the
                    // follow state reload returns.
                    mContactInfo.setBlackList(true);
                    // After a successful blacklist, the follow state is reloaded; any result other
                    // than -1 hides the delete row and passes the result to delFriendCallback.
                    FollowStateHelper.loadFollowState(mContactInfo.getId(), new ResultListener2() {
                        @Override
                        public void onResult(int result) {
                            if (result != -1) {
                                vDelFriend.setVisibility(View.GONE);
                                if (delFriendCallback != null) {
                                    delFriendCallback.onResult(result);
                                }
                            }
                        }
                    });
                } else {
                    // Reverts the switch; the listener sees the unchanged cached flag and makes no
                    // second call.
                    vBlock.setChecked(false);
                }
            }
        };

        // With friendState 2 the blacklist call waits for confirmation: cancel unchecks the
        // switch, and confirm starts the call and closes the confirm dialog without waiting for
        // the result.
        if (friendState == 2) {
            Context context = ActivityUtils.toActivity(getContext());
            if (context == null) {
                return;
            }
            ConfirmDialog.show(context, R.string.black_friend_title, R.string.black_friend_intro, R.string.cancel, R.string.confirm, new ConfirmDialog.ConfirmCallback() {
                @Override
                public void onLeft() {
                    vBlock.setChecked(false);
                    TrackReporter.trackDialogClick(context, "拉黑玩伴弹窗", "取消弹窗按钮");
                }

                @Override
                public void onRight(OneEditDialog.ButtonCallback buttonCallback) {
                    presenter.addToBlackList(userList, callback);
                    buttonCallback.onConfirm();
                    TrackReporter.trackDialogClick(context, "拉黑玩伴弹窗", "确定按钮");
                }
            });
        } else {
            presenter.addToBlackList(userList, callback);
        }
    }

    /**
     * Mirrors addBlack without a confirmation step; the cached flag changes only on success.
     */
    private void deleteBlack() {
        String[] ids = mId.split(",");
        ArrayList<String> userList = new ArrayList<>(Arrays.asList(ids));
        presenter.deleteFromBlackList(userList, new FriendProfilePresenter.BooleanCallback() {
            @Override
            public void onResult(boolean result) {
                if (!result) {
                    // Restores the checked state; the cached flag is still true, so the listener
                    // returns without calling the presenter again.
                    vBlock.setChecked(true);
                } else {
                    mContactInfo.setBlackList(false);
                }
            }
        });
    }

    /**
     * May run before onCreate, when the views are still null; in that case only the field is
     * stored and initView applies it.
     */
    public void setFriend(int friendState) {
        this.friendState = friendState;
        if (vDelFriend != null) {
            vDelFriend.setVisibility(friendState >= 1 ? View.VISIBLE : View.GONE);
        }
    }

    private void setViewContentFromItemBean(ContactItemBean bean) {
        this.mContactInfo = bean;

        // The show event is reported here only on the first profile delivery, and only when
        // initView found no data to report.
        boolean needTrack = false;
        if (biData == null) {
            needTrack = true;
        }

        biData = new Contact(mContactInfo.getId(), mContactInfo.getNickName());
        if (needTrack) {
            ViewTracker.trackDialogShowDefault(getWindow().getDecorView());
        }

        // Later pin, mute and delete calls use the bean's id instead of the string passed to the
        // constructor.
        mId = mContactInfo.getId();
        // 置顶
        vChatToTop.setChecked(presenter.isTopConversation(mId));
        // 黑名单选项
        vBlock.setChecked(mContactInfo.isBlackList());
        // 消息免打扰选项
        updateMessageOptionView();
    }

    /**
     * Each call replaces the mute listener with one that captures a fresh one-element id list.
     */
    private void updateMessageOptionView() {
        final List<String> userIdList = new ArrayList<>();
        userIdList.add(mId);
        presenter.getC2CReceiveMessageOpt(userIdList, new IUIKitCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                // The flag wraps only the success path; the error path sets the switch without it.
                muteOptSyncing = true;
                vChatMute.setChecked(result);
                muteOptSyncing = false;
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                vChatMute.setChecked(false);
            }
        });
        vChatMute.setCheckListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (muteOptSyncing) {
                    return;
                }
                Tracker.onCheckedChanged(buttonView, isChecked);
                // Sends the new option for the captured list; no result is checked and the switch
                // is not reverted on failure.
                presenter.setC2CReceiveMessageOpt(userIdList, isChecked);
                ViewTracker.trackClickByName(vChatMute, isChecked ? "消息免打扰按钮" : "取消消息免打扰按钮");
            }
        });
    }

    @Override
    public void onDataSourceChanged(ContactItemBean dataSource) {
        // Called by the presenter after getUsersInfo; this is the only place the contact bean is
        // cached.
        setViewContentFromItemBean(dataSource);
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        // Repeated fast clicks on the same view are ignored before any other work.
        if (ClickGuard.isFastClick(v)) return;

        // Every action below needs an Activity context; without one the click does nothing and is
        // not tracked.
        Context context = ActivityUtils.toActivity(getContext());
        if (context == null) {
            return;
        }
        if (v == vComplain) {
            if (biData != null) {
                // Without loaded data the report screen is skipped, but the click is still tracked
                // and the dialog still closes.
                ComplainsActivity.launch(context, biData);
            }
            ViewTracker.trackClickByName(v, "举报按钮");
            dismiss();
        } else if (v == vCancel) {
            ViewTracker.trackClickByName(v, "取消弹窗按钮");
            dismiss();
        } else if (v == vDelFriend) {
            if (mContactInfo == null) {
                return;
            }
            // In the confirmed path, onReset keeps the confirm dialog open on failure; on success
            // it closes both dialogs.
            if (friendState == 2) {
                ConfirmDialog.show(context, R.string.del_friend_title, R.string.del_friend_intro, R.string.cancel, R.string.confirm,
                        new ConfirmDialog.ConfirmCallback() {
                            @Override
                            public void onLeft() {
                                TrackReporter.trackDialogClick(context, "取消关注弹窗", "取消弹窗按钮");
                            }

                            @Override
                            public void onRight(OneEditDialog.ButtonCallback buttonCallback) {
                                FollowStateHelper.unfollow(mContactInfo.getId(), new ResultListener2() {
                                    @Override
                                    public void onResult(int result) {
                                        if (result == -1) {
                                            ToastUtil.showToast(context, "删除好友失败，请重试~");
                                            buttonCallback.onReset();
                                        } else {
                                            vDelFriend.setVisibility(View.GONE);
                                            if (delFriendCallback != null) {
                                                delFriendCallback.onResult(result);
                                            }

                                            buttonCallback.onConfirm();
                                            dismiss();
                                        }
                                    }
                                });
                                TrackReporter.trackDialogClick(context, "取消关注弹窗", "确定按钮");
                            }
                        });
            } else {
                // Without confirmation, a failure only shows a toast and leaves this dialog open
                // for a retry.
                FollowStateHelper.unfollow(mContactInfo.getId(), new ResultListener2() {
                    @Override
                    public void onResult(int result) {
                        if (result == -1) {
                            ToastUtil.showToast(context, "删除好友失败，请重试~");
                        } else {
                            vDelFriend.setVisibility(View.GONE);
                            if (delFriendCallback != null) {
                                delFriendCallback.onResult(result);
                            }

                            dismiss();
                        }
                    }
                });

            }
            // Tracked when the click happens, before either unfollow result arrives.
            ViewTracker.trackClickByName(v, "删除好友按钮");
        }
    }

    @Override
    public void trackParams(TrackParams params) {
        params.setDialogName("更多操作弹窗");
        // The same biData object supplies both the content and the target parameters.
        TrackReporter.fillContentParams(params, (BiContent) biData);
        TrackReporter.fillTargetParams(params, (BiTarget) biData);
    }
}
