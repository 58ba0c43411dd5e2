/*
 * Shows a small popup menu over a ranked app row and dispatches its three entries: a launcher
 * dialog, an uninstall dialog and the feedback questions screen. show9 stores the app and the
 * popup in fields that onClick uses later, so onClick must follow a show9 call and acts on the
 * most recently shown app. While the popup is up a show-shadow local broadcast has been sent, and
 * a hide-shadow broadcast follows on dismissal; RankDialogShadowHelper turns these into a visible
 * or gone shadow view.
 */
package com.galtenor.kxqp.gs.ui.component.ranking;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.adapter.AdapterHelper;
import com.galtenor.kxqp.gs.callback2.AppInfoCallback;
import com.galtenor.kxqp.gs.main.MainTabNavigator;
import com.galtenor.kxqp.gs.ui.component.launcher.dialog.menu.GameItemMenu;
import com.galtenor.kxqp.gs.ui.feedback.questions.ActivityFeedbackQuestions;
import com.galtenor.kxqp.gs.ui.home.MainFragment;
import com.galtenor.kxqp.gs.util.DensityUtil;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;

import java.util.List;

public class RankItemMenu implements View.OnClickListener {
    private Context context;
    private GaltenorAppInfo appInfo;
    private PopupWindow popupWindow;

    public RankItemMenu(Context context) {
        this.context = context;
    }

    public void show9(View anchor, GaltenorAppInfo appInfo) {
        this.appInfo = appInfo;
        View contentView = View.inflate(context, R.layout.pop_delete, null);
        int width = DensityUtil.dip2px(context, 99.5f);
        int height = DensityUtil.dip2px(context, 135f);
        // The popup has a fixed size of 99.5dp by 135dp, and the last argument makes it focusable.
        PopupWindow popWindow = new PopupWindow(contentView, width, height, true);
        View llComplain = contentView.findViewById(R.id.ll_complain);
        View llDelete = contentView.findViewById(R.id.ll_delete);
        View llShare = contentView.findViewById(R.id.ll_share);
        TextView llThirdTxt = contentView.findViewById(R.id.ll_third_txt);
        // The third entry is relabelled with the feedback text and icon, but its click still
        // arrives as ll_share and leads to share().
        llThirdTxt.setText(R.string.rank_feed_back);
        ImageView llThirdImg = contentView.findViewById(R.id.ll_third_img);
        llThirdImg.setImageResource(R.drawable.ic_pop_feed_back);
        llComplain.setOnClickListener(this);
        llDelete.setOnClickListener(this);
        llShare.setOnClickListener(this);

        popWindow.setBackgroundDrawable(new BitmapDrawable());
        // The content is measured against the popup's fixed size before showing, because the
        // offsets below need its measured width and height.
        contentView.measure(AdapterHelper.measureSpecFor(popWindow.getWidth()),
                AdapterHelper.measureSpecFor(popWindow.getHeight()));

        // Subtraction binds before the shift, so x is (anchorWidth - popupWidth) / 2, which
        // centres the popup. For y, an anchor 90 high and a popup 270 high give -(60 + 270) =
        // -330, so the popup's bottom ends a third of the way down the anchor.
        popWindow.showAsDropDown(anchor,
                anchor.getWidth() - contentView.getMeasuredWidth() >> 1,
                -(anchor.getHeight() * 2 / 3 + contentView.getMeasuredHeight()),
                Gravity.START
        );

        //显示遮罩
        Intent intent = new Intent("action.show.window.shadow");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

        // This runs however the popup is dismissed, so the shadow is hidden again after every
        // showing.
        popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Intent intent = new Intent("action.hide.window.shadow");
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        });

        popupWindow = popWindow;
    }

    @Override
    public void onClick(View view) {
        Tracker.onClick(view);
        int id = view.getId();
        // The popup is dismissed before the action runs, so the hide-shadow broadcast goes out
        // first.
        popupWindow.dismiss();
        if (appInfo != null && context != null) {
            if (id == R.id.ll_complain) {
                //举报
                complain();
            } else if (id == R.id.ll_delete) {
                //删除
                confirmDelete();
            } else if (id == R.id.ll_share) {
                //反馈
                share();
            }
        }
    }

    private void complain() {
        AdapterHelper.showLauncherDialog(context, appInfo);
    }

    private void confirmDelete() {
        if (appInfo == null || context == null) {
            return;
        }
        // Status 0 is treated as not installed: a toast is shown and no dialog opens.
        if (appInfo.getDownloadStatus() == 0) {
            Toast.makeText(context, R.string.update_not_installed, Toast.LENGTH_SHORT).show();
            return;
        }
        // Only onAppUpdated is handled; it forwards the updated app to the main fragment when one
        // exists, and list updates and removals are ignored.
        new GameItemMenu(context, new AppInfoCallback() {
            @Override
            public void onAppUpdated(GaltenorAppInfo appInfo) {
                MainFragment mainFragment = MainTabNavigator.getMainFragment();
                if (mainFragment != null && appInfo != null) {
                    mainFragment.updateAppInfo(appInfo);
                }
            }

            @Override
            public void onAppListUpdated(List<GaltenorAppInfo> updatedList) {

            }

            @Override
            public void onAppRemoved(GaltenorAppInfo removedApp) {

            }
        }).showUninstallDialog(appInfo);
    }

    private void share() {
        ActivityFeedbackQuestions.start(context);
    }
}
