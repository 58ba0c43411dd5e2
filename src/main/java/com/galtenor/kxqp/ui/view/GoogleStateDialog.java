/*
 * Shows a dialog about preparing the Google framework and, while it is open, mirrors the main
 * screen's download state into it. initViews binds three progress views and three switchers in
 * order, then runs GSUtil.isPrepareEnvironmentResult. When that check is false, every item is
 * shown as finished at 100/100 with state 6. When it is true, onResume starts a MessageHandler
 * loop that calls refreshState every 200 ms and copies card progress, card states and tip texts
 * from MainFragment by index. onDismiss reports how the dialog was closed.
 */
package com.galtenor.kxqp.ui.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.bytedancebi.bean.BiEventClick;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.main.ContainerFragment;
import com.galtenor.kxqp.gs.main.MainActivity;
import com.galtenor.kxqp.gs.ui.home.MainFragment;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.view.other.DownProgress;
import com.galtenor.kxqp.gs.view.other.DownSwitcher;
import com.galtenor.kxqp.gs.view.other.SwitchTextView;
import com.galtenor.kxqp.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class GoogleStateDialog extends DialogFragment {

    TextView titleText, googleInfoText;
    TextView rightButton;
    private TextView scannerTitle, retryText;
    private SwitchTextView switchText;
    private TextView pluginTitle1, pluginTitle2, pluginTitle3;
    /**
     * Result of the latest environment check; when true, main-screen state is copied in and
     * polling runs on resume.
     */
    private boolean permissionGranted;
    /**
     * Null when the host is not MainActivity or has no container fragment; refreshState then only
     * updates permissionGranted.
     */
    private MainFragment mainFragment;
    private Context hostContext;
    private MessageHandler messageHandler;
    private int retryCount = 0;
    /**
     * Indexes 0 to 2 match the first to third card of MainFragment, so the add order in initViews
     * matters.
     */
    private List<DownProgress> progressViews = new ArrayList<>();
    private List<DownSwitcher> switcherViews = new ArrayList<>();

    /* 10001 持续刷新状态*/
    static class MessageHandler extends Handler {
        GoogleStateDialog owner;

        public MessageHandler(GoogleStateDialog owner) {
            this.owner = owner;
        }

        @Override
        public void handleMessage(Message msg) {
            // Each tick refreshes the dialog and queues the next one 200 ms later. The right
            // button and onPause stop the loop.
            if (msg.what == 10001) {
                owner.refreshState();
                sendMessageDelayed(obtainMessage(10001), 200);
            }
        }
    }

    // 10002点击了我知道了按钮
    private int dismissReason = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Must be set before initViews, which reads resources and the host activity through it.
        hostContext = getContext();
        Window window = getDialog().getWindow();
        View rootView = inflater.inflate(R.layout.dialog_google_fw_info, null, false);
        // Color 0 is fully transparent, so only the inflated layout's own background shows.
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        WindowManager.LayoutParams attributes = getDialog().getWindow().getAttributes();
        // Width is the screen width less 72 dp: at a density where 72 dp is 216 px, a 1080 px
        // screen gives an 864 px wide dialog.
        attributes.width = hostContext.getResources().getDisplayMetrics().widthPixels - DensityUtil.dip2px(hostContext, 72.0F);
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setAttributes(attributes);
    }

    @Override
    public void show(FragmentManager fragmentManager, String tag) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(this, tag);
        // commitAllowingStateLoss lets the dialog be added after the host has saved its state,
        // where commit would throw IllegalStateException.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Polling starts only when the environment check passed, and the first tick runs at once
        // with delay 0.
        if (permissionGranted) {
            Message message = new Message();
            message.what = 10001;
            messageHandler.sendMessageDelayed(message, 0);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the refresh loop while the dialog is hidden; onResume restarts it.
        messageHandler.removeMessages(10001);
    }

    private void setHtmlText(TextView tv, String string) {
        // FROM_HTML_MODE_COMPACT needs API 24, so older releases use the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tv.setText(Html.fromHtml(string, Html.FROM_HTML_MODE_COMPACT));
        } else {
            tv.setText(Html.fromHtml(string));
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        BiEventClick eventClick = new BiEventClick();
        eventClick.current_page = "启动页";
        eventClick.dialog_name = "谷歌框架说明弹窗";
        eventClick.page_type = "弹框页";
        if (dismissReason == 10002) {
            eventClick.button_name = "我知道了按钮";
        } else {
            eventClick.button_name = "点弹窗周边";
        }
        BiUploadHelper.getInstance().reportClick(eventClick);
    }

    public void refreshState() {
        // The environment is checked again on every call, so the branch taken can change from one
        // tick to the next.
        permissionGranted = GSUtil.isPrepareEnvironmentResult(hostContext, true);
        if (mainFragment == null) {
            return;
        }
        if (permissionGranted) {
            // Each row holds two values passed to setProgress, e.g. row 1 of {40, 100} sets the
            // second progress view. There must be no more than three rows, or get(i) throws.
            int[][] cardPositions = mainFragment.getCardPositions();
            if (cardPositions != null) {
                for (int i = 0; i < cardPositions.length; i++) {
                    progressViews.get(i).setProgress(cardPositions[i][0], cardPositions[i][1]);
                }
            }

            // The same index rule holds here: at most three states, one per switcher.
            List<Integer> downStates = mainFragment.getCardIndexes();
            for (int i = 0; i < downStates.size(); i++) {
                switcherViews.get(i).setDownState(downStates.get(i));
            }
            // Falls back to the google_fw_service string when the main screen has no tip view.
            String tipString = ResourceUtil2.getString(hostContext, "google_fw_service");
            if (mainFragment.getTipTextView() != null) {
                tipString = mainFragment.getTipTextView().getText().toString();
            }
            scannerTitle.setText(tipString);
            if (mainFragment.getSwitchTextView() != null) {
                switchText.setText(mainFragment.getSwitchTextView().getText());
            }
            messageHandler.removeMessages(10001);
        } else {
            // Without the framework result, every item is drawn as done: full progress and state 6
            // on all three.
            for (int i = 0; i < progressViews.size(); i++) {
                progressViews.get(i).setProgress(100, 100);
            }
            for (int i = 0; i < switcherViews.size(); i++) {
                switcherViews.get(i).setDownState(6);
            }
            scannerTitle.setText(ResourceUtil2.getString(hostContext, "google_fw_service"));
            switchText.setText(ResourceUtil2.getString(hostContext, "install_local_success"));
        }
    }


    protected void initViews(View rootView) {
        scannerTitle = (TextView) rootView.findViewById(R.id.scanner_title);
        googleInfoText = (TextView) rootView.findViewById(R.id.tv_google_info);
        retryText = (TextView) rootView.findViewById(R.id.tv_retry_download);
        switchText = (SwitchTextView) rootView.findViewById(R.id.down_switcher);
        pluginTitle1 = (TextView) rootView.findViewById(R.id.tv_plugin_title1);
        pluginTitle2 = (TextView) rootView.findViewById(R.id.tv_plugin_title2);
        pluginTitle3 = (TextView) rootView.findViewById(R.id.tv_plugin_title3);
        scannerTitle.setVisibility(View.VISIBLE);
        DownSwitcher downSwitcher1 = (DownSwitcher) rootView.findViewById(R.id.downSwitcher1);
        DownSwitcher downSwitcher2 = (DownSwitcher) rootView.findViewById(R.id.downSwitcher2);
        DownSwitcher downSwitcher3 = (DownSwitcher) rootView.findViewById(R.id.downSwitcher3);
        switcherViews.add(downSwitcher1);
        switcherViews.add(downSwitcher2);
        switcherViews.add(downSwitcher3);
        DownProgress downProgress1 = (DownProgress) rootView.findViewById(R.id.down_plugin_progress1);
        DownProgress downProgress2 = (DownProgress) rootView.findViewById(R.id.down_plugin_progress2);
        DownProgress downProgress3 = (DownProgress) rootView.findViewById(R.id.down_plugin_progress3);
        progressViews.add(downProgress1);
        progressViews.add(downProgress2);
        progressViews.add(downProgress3);
        titleText = (TextView) rootView.findViewById(R.id.tv_title);
        rightButton = (TextView) rootView.findViewById(R.id.tv_button_right);
        rightButton.setText(ResourceUtil2.getString(hostContext, "agree_and_continue"));
        titleText.setText(ResourceUtil2.getString(hostContext, "google_fw_service"));
        switchText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the click to the analytics tracker before the broadcast is sent.
                Tracker.onClick(v);
                Intent intent = new Intent();
                // The action is the package name with GoogleStateDialog.click appended directly,
                // with no dot between them.
                intent.setAction(hostContext.getPackageName() + "GoogleStateDialog.click");
                hostContext.sendBroadcast(intent);
            }
        });
        // Looked up before the environment check so that later refreshState ticks can read the
        // main screen.
        mainFragment = findMainFragment();
        setHtmlText(googleInfoText, ResourceUtil2.getString(hostContext, "gms_fw"));
        permissionGranted = GSUtil.isPrepareEnvironmentResult(hostContext, true);
        // Created here, before onResume and onPause use it; both of them rely on onCreateView
        // having run first.
        messageHandler = new MessageHandler(this);
        if (!permissionGranted) {
            downSwitcher3.setFirst(false);
            downSwitcher2.setFirst(false);
            downSwitcher1.setFirst(false);
            for (int i = 0; i < progressViews.size(); i++) {
                progressViews.get(i).setProgress(100, 100);
            }
            for (int i = 0; i < switcherViews.size(); i++) {
                switcherViews.get(i).setDownState(6);
            }
            scannerTitle.setText(ResourceUtil2.getString(hostContext, "google_fw_service"));
            switchText.setText(ResourceUtil2.getString(hostContext, "install_local_success"));
        }
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                // Removing pending ticks before dismiss keeps the loop from calling refreshState
                // on a closing dialog.
                messageHandler.removeMessages(10001);
                dismissReason = 10002;
                dismiss();
            }
        });
    }

    private MainFragment findMainFragment() {
        Context activity = hostContext;
        // Only a MainActivity host carries the card state; any other context yields null.
        if (!(activity instanceof MainActivity)) {
            return null;
        }
        ContainerFragment containerFragment = ((MainActivity) activity).getContainerFragment();
        if (containerFragment != null) {
            return containerFragment.getMainFragment();
        }
        return null;
    }
}
