package com.galtenor.kxqp.archcompat;

import android.content.Context;
import android.os.Bundle;

import com.galtenor.kxqp.gs.launch.function.CheckApkCpuFunction;
import com.galtenor.kxqp.gs.ui.home.GoogleServiceViewModel;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.util.master.MainHelper;

import java.util.List;

/**
 * 兼容框架工具箱
 */
public interface ArchCompatToolBox {

    /**
     * 是否安装兼容框架
     *
     * @return 布尔值
     */
    boolean isGoogleFrameworkInstalled();

    /**
     * 是否安装兼容框架应用(32 位应用：辅助应用)
     *
     * @return 布尔值
     */
    boolean isAssistantEnabled();

    /**
     * 安装包检查
     *
     * @param missingPkgList 缺失包列表
     * @return 状态
     */
    GoogleServiceViewModel.GoogleAppInstallState checkGooglePackageState(List<String> missingPkgList);

    /**
     * 显示辅助应用安装引导界面
     *
     * @param context    上下文
     * @param bundle     参数
     * @param callback   回调
     * @param chooseListener 监听器
     * @return true 表示需要显示安装框；否则，不需要
     */
    boolean showGuideInstallDialog(Context context, Bundle bundle, MainHelper.AssistantStateCallback callback,
                                   CheckApkCpuFunction.ChooseListener chooseListener);

    /**
     * 重新安装辅助应用
     *
     * @param needReinstallApps app信息
     */
    void reinstallToAssistantApp(GaltenorAppInfo needReinstallApps);

    /**
     * 是否需要安装兼容框架辅助应用
     *
     * @param context 上下文
     * @param cpu     cpu 结果
     * @param apkPath apk 路径
     * @param pkg     包名
     * @return 布尔值
     */
    boolean needsAssistantInstall(Context context, int cpu, String apkPath, String pkg);
}
