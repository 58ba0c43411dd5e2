package com.galtenor.kxqp.gs.dialog;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.galtenor.kxqp.gs.base.BaseDialog;
import com.galtenor.kxqp.gs.base.BaseDialogs;
import com.galtenor.kxqp.gs.bean.CityBean;
import com.galtenor.kxqp.gs.util.ResourceUtil2;

import java.util.List;

/**
 * The name-based dialog (title, content, positive/negative buttons, optional region list) under
 * the names its callers use; the work is RegionSelectDialog's.
 */
public class CommonDialog3 extends RegionSelectDialog {

    public CommonDialog3(Context context, int themeResId, String layoutName) {
        super(context, themeResId, layoutName);
    }

    public void setButtonListener(BaseDialog.DialogCallback callback) {
        setCallback(callback);
    }

    /** Positive reports BUTTON_POSITIVE, negative BUTTON_NEGATIVE; onDismiss follows when the click closes the dialog. */
    public void setButtonListener(final BaseDialogs.ButtonListener listener) {
        setCallback(new BaseDialog.DialogCallback() {
            @Override
            public void onPositive(int type, Message msg, int index) {
                listener.onClick(BaseDialogs.BUTTON_POSITIVE, msg, type);
                if (shouldDismissOnPositive()) {
                    listener.onDismiss(BaseDialogs.BUTTON_POSITIVE, msg, type);
                }
            }

            @Override
            public void onNegative(int type, Message msg, int index) {
                listener.onClick(BaseDialogs.BUTTON_NEGATIVE, msg, type);
                listener.onDismiss(BaseDialogs.BUTTON_NEGATIVE, msg, type);
            }
        });
    }

    public void setDialogType(int type) {
        setType(type);
    }

    public void setWhat(int what) {
        setType(what);
    }

    public void setIndex(int index) {
        setType(index);
    }

    public void setMessage(Message message) {
        setResultMessage(message);
    }

    public void setMessageData(Message message) {
        setResultMessage(message);
    }

    public void setDialogMessage(Message message) {
        setResultMessage(message);
    }

    public void setContent(String content) {
        setMessage(content);
    }

    public void setContentText(String content) {
        setMessage(content);
    }

    public void setTitle(String title) {
        setSubText(title);
    }

    public void setTitleText(String title) {
        setSubText(title);
    }

    public void setDialogTitle(String title) {
        setSubText(title);
    }

    public void setHeader(String header) {
        setSubText(header);
    }

    public void setTitleShown(boolean shown) {
        if (titleView != null) {
            titleView.setVisibility(shown ? View.VISIBLE : View.GONE);
        }
    }

    /** A null or empty negative text hides the negative button. */
    public void setButtons(boolean cancelable, String positiveText, String negativeText) {
        setCancelable(cancelable);
        updateDownloadButtons(true, positiveText, negativeText);
    }

    public void setSingleButton(boolean cancelable, String positiveText, String negativeText) {
        setButtons(cancelable, positiveText, negativeText);
    }

    public void setRightButton(boolean cancelable, String positiveText, String negativeText) {
        setButtons(cancelable, positiveText, negativeText);
    }

    /** Width, height and margin in dp. */
    public void setContentWidth(int width) {
        setWidth(width);
    }

    public void setContentHeight(int height) {
        setHeight(height);
    }

    public void setContentMargin(int margin) {
        setMargin(margin);
    }

    private boolean updateMode = false;

    /** In update mode setUpdateData shows the version name and size. */
    public void setUpdateMode(boolean updateMode) {
        this.updateMode = updateMode;
    }

    public void setUpdateData(Bundle bundle) {
        if (updateMode) {
            updateVersionInfo(bundle);
        }
    }

    /** A forced update keeps the dialog open after the positive button. */
    public void setForceUpdate(boolean force) {
        setDismissOnPositive(!force);
    }

    public void setShowCancel(boolean show) {
        setSecondaryVisible(show);
    }

    public void setHideClose(boolean hide) {
        View close = dialogView == null ? null
                : dialogView.findViewById(ResourceUtil2.getId(context, "close"));
        if (close != null) {
            close.setVisibility(hide ? View.GONE : View.VISIBLE);
        }
    }

    /** A locked back key cannot cancel the dialog. */
    public void setLockBack(boolean lock) {
        setCancelable(!lock);
    }

    public void setRegions(List<CityBean> regions) {
        setCityList(regions);
    }

    public void setRegionList(List<CityBean> regions) {
        setCityList(regions);
    }

    public void showRegionList() {
        populateRadioGroup();
    }

    public void enableRegionSelect() {
        populateRadioGroup();
    }

    public void applyRegionLayout() {
        populateRadioGroup();
    }

    public void setThemeColor(int color) {
        setPositiveTextColor(color);
    }

    public void applyColorScheme(int color) {
        setPositiveTextColor(color);
    }

    public void setButtonColor(int color) {
        setPositiveTextColor(color);
    }

    /** Colours the positive button with the named colour resource. */
    public void setTheme(String colorName, Context context) {
        setPositiveTextColor(ResourceUtil2.getColor(context, colorName));
    }
}
