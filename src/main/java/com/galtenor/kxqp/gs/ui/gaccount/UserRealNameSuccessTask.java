/*
 * Runs after the user real-name request succeeds. It closes the verification dialog and keyboard,
 * shows a toast, reports the success and refreshes the stored verification status. It then either
 * goes straight to payment or first shows a finish dialog for the lucky draw; cancelling that
 * dialog also resumes payment through UserRealNameCancelListener.
 */
package com.galtenor.kxqp.gs.ui.gaccount;

import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.mibelor.bytedancebi.bean.BiSendContentEvent;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.bean.ShowLuckyDrawBean;
import com.galtenor.kxqp.gs.base.GSBaseActivity;
import com.galtenor.kxqp.gs.util.DialogHelper;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.util.RealNameAuthenticationDialogUtil;

import com.galtenor.kxqp.gs.helper.BiUploadHelper;

public class UserRealNameSuccessTask implements Runnable {
    final UserRealNameCallback callback;
    private final ShowLuckyDrawBean luckyDrawBean;

    public UserRealNameSuccessTask(UserRealNameCallback callback, ShowLuckyDrawBean luckyDrawBean) {
        this.callback = callback;
        this.luckyDrawBean = luckyDrawBean;
    }

    @Override
    public void run() {
        // Closes the verification dialog first so the toast and any later dialog are not stacked
        // on it.
        RealNameAuthenticationDialogUtil.getInstance().dismissDialog();
        GSBaseActivity.hideKeyboard(callback.fragment.getActivity());
        String msg = callback.fragment.getString(R.string.real_name_verify_success);
        ToastUtil.showToast(
                callback.fragment.getContext(), msg, null, Toast.LENGTH_LONG);
        BiSendContentEvent eventBean = new BiSendContentEvent();
        eventBean.current_page = "谷歌账号购买页面";
        eventBean.content_type = "实名认证";
        eventBean.is_succeed = "成功";
        // The same event object is reused below, and its current_page becomes the page name passed
        // to the finish dialog.
        BiUploadHelper.getInstance().reportSendContent(eventBean);
        // Refreshes the stored state before startPay, whose checkVerifyBeforePay reads the user's
        // verification status again.
        RealNameAuthenticationDialogUtil.refreshVerifyStatus(callback.fragment.getContext());
        // A null lucky-draw bean, or one not set to show, skips the finish dialog and resumes
        // payment at once.
        if (luckyDrawBean == null || !luckyDrawBean.isShow()) {
            callback.fragment.startPay(callback.bean, callback.trackInfo);
        } else {
            // The fragment's context is cast to FragmentActivity to get the fragment manager the
            // dialog needs.
            DialogHelper.showRealNameFinishDialog(callback.fragment.getContext(),
                    ((FragmentActivity) callback.fragment.getContext()).getSupportFragmentManager(),
                    luckyDrawBean.getMiniProgramConfig(), eventBean.current_page, null,
                    new UserRealNameCancelListener(this));
        }
    }
}
