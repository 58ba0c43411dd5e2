/*
 * Singleton that builds BI event beans from its arguments and hands each one to BiEventUploader.
 * The instance is created when SingletonHolder is first touched. JVM class initialization makes
 * that creation happen once, even across threads.
 */
package com.galtenor.user.account.tracking;

import com.mibelor.bytedancebi.bean.BiEventClick;
import com.mibelor.bytedancebi.bean.BiEventDialogShow;
import com.mibelor.bytedancebi.bean.BiEventLoginAccount;
import com.mibelor.bytedancebi.bean.BiEventPageOpen;
import com.mibelor.bytedancebi.upload.BiEventUploader;

public class AnalyticsTracker {

    private AnalyticsTracker() {
    }

    public static AnalyticsTracker getInstance() {
        return AnalyticsTracker.SingletonHolder.instance;
    }

    public void logLoginResult(boolean success,String failureReason, String loginWay, String registerFlag) {
        BiEventLoginAccount biEventLoginAccount = new BiEventLoginAccount();
        // The boolean is sent as the text 成功 when true and 失败 when false, not as a boolean.
        biEventLoginAccount.is_succeed = success ? "成功" : "失败";
        biEventLoginAccount.failure_reason = failureReason;
        biEventLoginAccount.login_way = loginWay;
        biEventLoginAccount.is_register = registerFlag;
        BiEventUploader.getInstance().uploadLoginAccountEvent(biEventLoginAccount);

    }

    public void logDialogShow(String currentPage, String dialogType, String dialogName) {
        BiEventDialogShow biEventDialogShow = new BiEventDialogShow();
        biEventDialogShow.current_page = currentPage;
        biEventDialogShow.dialog_type = dialogType;
        biEventDialogShow.dialog_name = dialogName;
        BiEventUploader.getInstance().uploadDialogShowEvent(biEventDialogShow);

    }

    /**
     * Sets dialog_name, whereas logPageClick sets page_type on the same event type.
     */
    public void logDialogClick(String currentPage, String dialogName, String buttonName) {
        BiEventClick biEventClick = new BiEventClick();
        biEventClick.current_page = currentPage;
        biEventClick.dialog_name = dialogName;
        biEventClick.button_name = buttonName;
        BiEventUploader.getInstance().uploadClickEvent(biEventClick);
    }

    public void logPageClick(String currentPage, String pageType, String buttonName) {
        BiEventClick biEventClick = new BiEventClick();
        biEventClick.current_page = currentPage;
        biEventClick.page_type = pageType;
        biEventClick.button_name = buttonName;
        BiEventUploader.getInstance().uploadClickEvent(biEventClick);
    }

    public void logPageOpen(String currentPage) {
        BiEventPageOpen biEventPageOpen = new BiEventPageOpen();
        biEventPageOpen.current_page = currentPage;
        BiEventUploader.getInstance().uploadPageOpenEvent(biEventPageOpen);
    }


    private static class SingletonHolder {
        /**
         * Holder class whose loading creates the single instance.
         */
        public static AnalyticsTracker instance = new AnalyticsTracker();
    }
}
