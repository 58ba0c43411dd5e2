/*
 * Supplies screens built from a layout named by getLayoutName: getLayout inflates it and creates
 * the name-based view finder, which every find helper then reads, so subclasses must look up views
 * only after getLayout has run. findViewByName gives each found view the next integer tag, and
 * singleClick turns a click back into onClick(tag). It also owns one lazily created loading
 * dialog, released in onDestroy.
 */
package com.galtenor.kxqp.gs.ui.make_money;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.galtenor.kxqp.gs.base.BasePresenter;
import com.galtenor.kxqp.gs.base.GSBaseActivity;
import com.galtenor.kxqp.gs.dialog.LoadingDialog;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.ViewFinder;

public abstract class DeepBaseActivity<P extends BasePresenter> extends GSBaseActivity<P> {
    protected View mContentView;
    private LoadingDialog mLoadProgress;
    private ViewFinder mFindViewUtil;
    /**
     * Next tag handed out by findViewByName; starts at 0 and grows by one per call, so the first
     * view looked up gets tag 0, the second 1, and so on.
     */
    private int mTag = 0;

    @Override
    public boolean deepStatus() {
        return true;
    }

    @Override
    public boolean customAnimation() {
        return true;
    }

    @Override
    public void showLoading(String message) {
        // The dialog is built once on first use and reused; the isFinishing check keeps it from
        // being shown for an activity that is going away.
        if (mLoadProgress == null) {
            mLoadProgress = new LoadingDialog(mContext);
        }
        if (!mLoadProgress.isShowing() && !isFinishing()) {
            mLoadProgress.showWithMessage(message);
        }
    }

    @Override
    public void hideLoading() {
        if (mLoadProgress != null && mLoadProgress.isShowing() && !isFinishing()) {
            mLoadProgress.dismiss();
        }
    }

    /**
     * 隐藏软键盘
     */
    public void hideInputkeyBoard(View v) {
        if (v == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            //隐藏软键盘
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * Looks up within mContentView without assigning a sequential tag; needs getLayout to have set
     * both the finder and the content view.
     */
    protected <T extends View> T findId(String idName) {
        return (T) mFindViewUtil.findViewByName(idName, mContentView);
    }

    protected <T extends View> T findIdAndSetTag(String idName, int tag) {
        return (T) mFindViewUtil.findViewByNameAndSetTag(mContentView, idName, tag);
    }

    protected <T extends View> T findId(String idName, View contentView) {
        return (T) mFindViewUtil.findViewByName(idName, contentView);
    }

    protected <T extends View> T findIdAndSetTag(String idName, int tag, View contentView) {
        return (T) mFindViewUtil.findViewByNameAndSetTag(contentView, idName, tag);
    }

    protected void startActivity( Class c) {
        startActivity(new Intent(this, c));
        overridePendingTransition();
    }

    public abstract String getLayoutName();

    @Override
    public P initPresenter() {
        return null;
    }

    @Override
    protected void initId() {

    }

    public void handleAction(Runnable r) {
        runOnUiThread(r);
    }

    @Override
    protected View getLayout() {
        // The finder must exist before initId or any find helper runs, since they all read
        // mFindViewUtil.
        mFindViewUtil = ViewFinder.getInstance(mContext);
        mContentView = ResourceUtil2.inflateLayout(mContext,getLayoutName());
        return mContentView;
    }

    @Override
    public void singleClick(View v) {
        // The tag is unboxed as an int, so only views given an Integer tag, as the tag-setting
        // lookups do, should route clicks here.
        onClick((int) v.getTag());
    }

    public abstract void onClick(int tag);

    protected View findViewByName(String name) {
        return mFindViewUtil.findViewByNameAndSetTag(mContentView, name, mTag++);
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps the dialog window from outliving the activity; nulling lets a
        // later showLoading build a fresh one.
        if (mLoadProgress != null) {
            mLoadProgress.dismiss();
            mLoadProgress = null;
        }
        super.onDestroy();
    }
}
