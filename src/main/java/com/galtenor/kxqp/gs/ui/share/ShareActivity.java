/*
 * Shows a share dialog and hands the work to SharePresenter. initId binds views by resource name
 * with numeric tags, and initAfterPresenter animates them in and has the presenter fill the text
 * through setContentName. A target click checks that the app is installed and asks the presenter
 * for share data on a worker thread. The result returns through responseShareInfo, which either
 * queues a toast or starts the share. Closing goes through finishSelf, and onResume closes once a
 * share was launched.
 */
package com.galtenor.kxqp.gs.ui.share;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationSet;
import android.widget.TextView;
import android.widget.Toast;

import com.galtenor.kxqp.gs.base.GSBaseActivity;
import com.galtenor.kxqp.gs.bean.ShareGameBean;
import com.galtenor.kxqp.gs.ui.share.core.config.SocializeMedia;
import android.view.animation.AnimationUtils;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.ViewFinder;

/**
 * <p>Title:ShareActivity </p>
 * <p>Description: start 开启activity动画
 * customAnimation，关闭动画。</p>
 */

public class ShareActivity extends GSBaseActivity<ContractShare.SPresenter> implements View.OnClickListener, ContractShare.SView {
    private static final String TAG = "ShareActivity";
    private ViewFinder findViewUtil;

    private static final int MSG_FINISH = 0;
    private static final int MSG_SHARE_FAILURE = 1;

    private View mRootMainView;
    private View mDialog;
    private TextView mShareContent;
    private String pkgName = null;
    private View mRootBgView;

    /**
     * Built on the thread that creates the activity, so messages posted from the worker-thread
     * callback in responseShareInfo are handled there. MSG_FINISH hides the backdrop and finishes,
     * and MSG_SHARE_FAILURE shows the no-info toast.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case MSG_FINISH:
                    mRootBgView.setVisibility(View.INVISIBLE);
                    finish();
                    break;
                case MSG_SHARE_FAILURE:
                    makeToast(ResourceUtil2.getStringByName(mContext,"share_sdk_share_no_info"),Toast.LENGTH_SHORT);
                    break;
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // A true flag means shareToTaraget already handed off to the target app, so coming back
        // here closes the dialog rather than showing it again.
        if (mPresenter != null && mPresenter.getEnterShare()) {
            finishSelf();
        }
    }

    @Override
    protected View getLayout() {
        // Kept in a field because initId looks up every child inside this root.
        mRootMainView = ResourceUtil2.getLayoutByName(mContext, "share_layout");
        return mRootMainView;
    }

    @Override
    protected void initId() {
        findViewUtil = ViewFinder.getInstance(mContext);
        // The integer given with each view is the tag singleClick parses to pick the action: 0
        // backdrop, 1 cancel, 2 to 6 the share targets, 7 more options.
        mRootBgView = findViewUtil.findViewByNameAndSetTag(mRootMainView,"background",0);
        mDialog = findViewUtil.findViewByName("dialog", mRootMainView);
        mShareContent = (TextView) findViewUtil.findViewByName("share_content", mRootMainView);
        View cancel = findViewUtil.findViewByNameAndSetTag(mRootMainView,"cancel",1);
        View wechatFriends = findViewUtil.findViewByNameAndSetTag(mRootMainView,"friend_space",2);
        View wechatSpace = findViewUtil.findViewByNameAndSetTag(mRootMainView, "wx_friend", 3);
        View qzoneSpace= findViewUtil.findViewByNameAndSetTag(mRootMainView, "qq_space", 4);
        View qqFreind= findViewUtil.findViewByNameAndSetTag(mRootMainView, "qq_friend", 5);
        View weiboSpace= findViewUtil.findViewByNameAndSetTag(mRootMainView, "weibo_space", 6);
        View more= findViewUtil.findViewByNameAndSetTag(mRootMainView, "select_more", 7);
        // A lookup can return null when the layout lacks that name, so listeners go only on views
        // that were found.
        if (mRootBgView != null){
            mRootBgView.setOnClickListener(this);
        }
        if (cancel != null) {
            cancel.setOnClickListener(this);
        }
        if (wechatFriends != null) {
            wechatFriends.setOnClickListener(this);
        }
        if (wechatSpace != null) {
            wechatSpace.setOnClickListener(this);
        }
        if (qzoneSpace != null) {
            qzoneSpace.setOnClickListener(this);
        }
        if (qqFreind != null) {
            qqFreind.setOnClickListener(this);
        }
        if (weiboSpace != null) {
            weiboSpace.setOnClickListener(this);
        }
        if (more != null) {
            more.setOnClickListener(this);
        }
    }

    @Override
    protected void initAfterPresenter() {
        startAnim();
        // initContent calls back into setContentName, which needs mShareContent bound by initId.
        mPresenter.initContent();
    }

    private void startAnim() {
        if (mRootBgView != null) {
            int animId = ResourceUtil2.getAnimId(mContext, "dialog_bg_alpha_in");
            AnimationSet set = (AnimationSet) AnimationUtils.loadAnimation(mContext, animId);
            mRootBgView.startAnimation(set);
        }
        if (mDialog != null) {
            int animId = ResourceUtil2.getAnimId(mContext, "city_dialog_in_anim");
            AnimationSet set = (AnimationSet) AnimationUtils.loadAnimation(mContext, animId);
            mDialog.startAnimation(set);
        }
    }

    @Override
    public void setContentName(String appName, String packageName) {
        LogUtil2.i(TAG, "appName:"+appName);
        // pkgName is kept for later clicks, which pass it to getShareInfo. The text is set only
        // when the share_content format string exists, and an empty appName becomes the app_name
        // resource; for example, format "Play %s" with name "Foo" gives "Play Foo".
        pkgName = packageName;
        if (mShareContent != null) {
            String contentStr = ResourceUtil2.getStringByName(mContext, "share_content");
            if (!TextUtils.isEmpty(contentStr)) {
                appName = TextUtils.isEmpty(appName)? ResourceUtil2.getStringByName(mContext, "app_name"):appName;
                String result = String.format(contentStr, appName);
                mShareContent.setText(result);
            }
        }
    }

    @Override
    public void singleClick(View view) {

        // Reads back the integer set in initId through toString and Integer.valueOf, so every
        // clicked view must carry one of those numeric tags.
        String tagStr = view.getTag().toString();
        int tag = Integer.valueOf(tagStr);
        switch (tag) {
            // Tag 0 is the backdrop, so tapping outside the dialog closes it like cancel.
            case 0:
            case 1://取消
                finishSelf();
                break;
            case 2://微信朋友圈
                // Each target first checks that its app package is installed; if not, a toast is
                // shown and no fetch starts.
                if (mPresenter.checkNativeApp("com.tencent.mm")) {
                    mPresenter.getShareInfo(pkgName, mContext,SocializeMedia.WEIXIN_MONMENT);
                } else {
                    makeToast("share_sdk_not_install_wechat", Toast.LENGTH_SHORT);
                }
                break;
            case 3://微信好友
                if (mPresenter.checkNativeApp("com.tencent.mm")) {
                    mPresenter.getShareInfo(pkgName, mContext, SocializeMedia.WEIXIN);
                } else {
                    makeToast("share_sdk_not_install_wechat", Toast.LENGTH_SHORT);
                }
                break;
            case 4://qzone
                if (mPresenter.checkNativeApp("com.tencent.mobileqq") || mPresenter.checkNativeApp("com.tencent.tim")) {
                    mPresenter.getShareInfo(pkgName, mContext, SocializeMedia.QZONE);
                } else {
                    makeToast("share_sdk_not_install_qq", Toast.LENGTH_SHORT);
                }
                break;
            case 5://qq好友
                if (mPresenter.checkNativeApp("com.tencent.mobileqq") || mPresenter.checkNativeApp("com.tencent.tim")) {
                    mPresenter.getShareInfo(pkgName, mContext, SocializeMedia.QQ);
                } else {
                    makeToast("share_sdk_not_install_qq", Toast.LENGTH_SHORT);
                }
                break;
            case 6:
                if (mPresenter.checkNativeApp("com.sina.weibo")) {
                    mPresenter.getShareInfo(pkgName, mContext, SocializeMedia.SINA);
                } else {
                    makeToast("share_sdk_not_install_wb", Toast.LENGTH_SHORT);
                }
                break;
            case 7://更多分享方式
                // No install check here, so the fetch starts at once; running on into default does
                // nothing more.
                mPresenter.getShareInfo(pkgName, mContext,SocializeMedia.MORESHARE);
            default:
                break;
        }
    }

    @Override
    public void responseShareInfo(ShareGameBean bean, SocializeMedia shareType) {
        // Called on the io thread from getShareInfo. A null or empty bean posts MSG_SHARE_FAILURE
        // through a local copy of mHandler, so a handler already cleared by onDestroy is skipped
        // and the toast runs on the handler's thread.
        if (bean == null || bean.beanIsNull()) {
            Handler handler = mHandler;
            if (handler != null) {
                Message msg = handler.obtainMessage(MSG_SHARE_FAILURE);
                handler.sendMessage(msg);
            }
        } else {
            // Starting the share sets the presenter's enter flag, which onResume later uses to
            // close the dialog.
            mPresenter.shareToTaraget(shareType, bean);
        }
    }

    @Override
    public ContractShare.SPresenter initPresenter() {
        return new SharePresenter(this);
    }

    @Override
    public void onBackPressed() {
        finishSelf();
    }

    @Override
    public void finishSelf() {
        // Clears the backdrop colour at once and plays the exit animation. MSG_FINISH is then
        // delayed 200 + 5 = 205 ms before it hides the backdrop and calls finish, so the animation
        // runs before the activity goes.
        mRootBgView.setBackgroundColor(Color.TRANSPARENT);
        if (mDialog != null) {
            int animId = ResourceUtil2.getAnimId(mContext, "city_dialog_out_anim");
            AnimationSet set = (AnimationSet) AnimationUtils.loadAnimation(mContext, animId);
            mDialog.startAnimation(set);
        }
        mHandler.sendEmptyMessageDelayed(MSG_FINISH, 200 + 5);
    }

    @Override
    public boolean customAnimation() {
        return false;
    }

    @Override
    public boolean deepStatus() {
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The presenter drops its view reference, so a fetch still in flight does not call back.
        if (mPresenter != null) {
            mPresenter.onDestroy();
        }

        // Removes pending MSG_FINISH or MSG_SHARE_FAILURE messages so none run after destroy. It
        // then nulls mHandler, which responseShareInfo checks before posting.
        if (mHandler != null){
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }
}
