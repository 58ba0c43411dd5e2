/*
 * Static helpers shared by the adapters: opening the complaint dialog for an app, turning a layout
 * dimension into a measure spec, and posting an in-process download-state broadcast. The two
 * listener interfaces are plain callbacks that callers implement.
 */
package com.galtenor.kxqp.gs.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galtenor.kxqp.gs.ui.component.launcher.dialog.ComplainDialog;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;

public class AdapterHelper {

    public static void showLauncherDialog(Context context, GaltenorAppInfo appInfo) {
        ComplainDialog.showComplainDialog(context, appInfo);
    }

    //WRAP_CONTENT 使用 UNSPECIFIED 模式，其余使用 EXACTLY 模式
    public static int measureSpecFor(int dimenLP) {
        int mode;
        switch (dimenLP) {
            case ViewGroup.LayoutParams.MATCH_PARENT:
                mode = View.MeasureSpec.EXACTLY;
                break;
            case ViewGroup.LayoutParams.WRAP_CONTENT:
                mode = View.MeasureSpec.UNSPECIFIED;
                break;
            default:
                mode = View.MeasureSpec.EXACTLY;
        }
        // MATCH_PARENT and WRAP_CONTENT are negative constants, so getSize keeps only their low
        // bits as the size; a plain pixel value such as 120 comes back as an EXACTLY spec of size
        // 120.
        return View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(dimenLP), mode);
    }

    public interface ActionListener {
        void onComplete();
    }

    public interface ChoiceListener {
        void onConfirm();
        void onCancel();
    }

    public static void sendDownloadStateBroadcast(Context context, GaltenorAppInfo appInfo) {
        // The action is the package name plus a fixed suffix, so only receivers registered for
        // that exact string get it; LocalBroadcastManager keeps delivery inside this process.
        Intent intent = new Intent(context.getPackageName() + ".download.notify.state");
        Bundle bundle = new Bundle();
        bundle.putInt("index", -1);
        bundle.putInt("state", 0);
        bundle.putInt("errorCount", 0);
        bundle.putString("pkg", appInfo.getAppPackageName());
        intent.putExtra("bundle", bundle);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
