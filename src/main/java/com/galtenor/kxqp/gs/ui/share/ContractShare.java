/*
 * Defines the view-presenter pair for the share dialog. The presenter reads the target package and
 * name, fetches share data off the UI thread and launches the chosen share. The view shows the
 * share text, receives fetch results and closes itself.
 */
package com.galtenor.kxqp.gs.ui.share;

import android.content.Context;

import com.galtenor.kxqp.gs.base.BasePresenter;
import com.galtenor.kxqp.gs.bean.ShareGameBean;
import com.galtenor.kxqp.gs.ui.share.core.config.SocializeMedia;

public interface ContractShare {
    interface SView{
        void setContentName(String name, String packageName);
        void responseShareInfo(ShareGameBean bean, SocializeMedia media);
        void finishSelf();
    }
    interface SPresenter extends BasePresenter {
        /**
         * 返回是否进入分享
         * @return 是否跳转到分享
         */
        boolean getEnterShare();

        /**
         * In SharePresenter, shareToTaraget sets this true and the view reads it back on resume to
         * decide whether to close.
         */
        void setEnterShare(boolean enterShare);

        /**
         * 初始化分享需要的数据
         */
        void initContent();

        /**
         * 获取指定包名的分享数据，结果通过 SView.responseShareInfo 回调
         */
        void getShareInfo(String packageName, Context mContext, SocializeMedia type);

        /**
         * 根据用户选中的分享方式，分享到指定的App上
         * @param shareType 分享方式
         * @param shareBean 分享需要的数据对象
         */
        void shareToTaraget(SocializeMedia shareType, ShareGameBean shareBean);

        /**
         * 检测本机是否安装该App
         */
        boolean checkNativeApp(String packageName);

        void onDestroy();
    }
}
