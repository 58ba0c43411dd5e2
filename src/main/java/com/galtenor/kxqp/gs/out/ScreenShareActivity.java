/*
 * Shows a full-screen dialog with a game screenshot and lets the user post it with text to the
 * discussion area. onCreate reads the package, image path and size from the intent and resolves
 * the app id. Gaining window focus builds the dialog and wires its buttons. The close button, a
 * background tap, cancel or a successful post dismiss the dialog, and its dismiss listener uploads
 * a click event chosen by clickAction and finishes the activity. Sending runs the upload on an io
 * thread and reports back through submitCallback, while the submitting flag blocks repeated sends.
 */
package com.galtenor.kxqp.gs.out;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.bytedancebi.bean.BiEventClick;
import com.mibelor.bytedancebi.bean.BiEventDialogShow;
import com.mibelor.bytedancebi.bean.BiSendContentEvent;
import com.mibelor.ggspace.main.R;
import com.mibelor.glide.ImageLoader;
import com.galtenor.kxqp.gs.bean.CircleImageItem;
import com.galtenor.kxqp.gs.content.CircleMsgRepository;
import com.galtenor.kxqp.gs.dialog.LoadingDialog;
import com.galtenor.kxqp.gs.discover.circle.SubmitArticleUtils;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.util.StatisticsManager2;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.TextUtils;

public class ScreenShareActivity extends Activity {

    private String packageName;
    private String imagePath;
    private int width;
    private int height;
    private ImageView screenShotView;
    private RelativeLayout bottomPopLayout;
    private RelativeLayout secondDialogLayout;
    private TextView shareButton;
    private TextView closeButton;
    private EditText contentEdit;
    private Button sendButton;
    private Context appContext;
    private LoadingDialog loadingDialog;
    /**
     * Stays 0 unless both extras are present and the repository returns a non-zero id; 0 makes
     * onCreate finish.
     */
    private int appId;
    /**
     * Records the last acting button: 1 for close, 2 for send, 0 when neither was pressed; the
     * dismiss listener reads it to label its event.
     */
    private int clickAction;
    private Dialog shareDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        packageName = getIntent().getStringExtra("package_name");
        imagePath = getIntent().getStringExtra("img_path");
        width = getIntent().getIntExtra("width", 0);
        height = getIntent().getIntExtra("height", 0);
        // When either extra is missing the lookup is skipped, leaving appId at 0 so the next check
        // ends the activity.
        if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(imagePath)) {
            appId = CircleMsgRepository.getAppIdByPkg(packageName);
        }
        // finish() only asks for the activity to end; the rest of onCreate still runs.
        if (appId == 0) {
            finish();
        }
        appContext = getApplicationContext();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Only focus gains build the dialog; each one reports the open event and creates a new
        // Dialog, kept in shareDialog for submitCallback.
        if (hasFocus) {
            StatisticsManager2.getInstance().reportAction(appContext, packageName, 170000, 23, "游戏讨论区相关-开启截图分享弹窗");
            BiEventDialogShow biEventDialogShow=new BiEventDialogShow();
            biEventDialogShow.current_page="讨论区";
            biEventDialogShow.dialog_name="游戏内截图弹窗";
            biEventDialogShow.game_packagename=packageName;
            BiUploadHelper.getInstance().uploadEvent(biEventDialogShow);

            Dialog dialog = new Dialog(this, R.style.pop_custom_dialog_theme);
            shareDialog = dialog;
            View contentView
                    = LayoutInflater.from(this).inflate(R.layout.circle_game_screen_share_dialog, null);
            dialog.setContentView(contentView);
            int orientation = getResources().getConfiguration().orientation;

            screenShotView = dialog.findViewById(R.id.screen_shot_iv);
            int screenWidth = appContext.getResources().getDisplayMetrics().widthPixels;
            int screenHeight = appContext.getResources().getDisplayMetrics().heightPixels;
            Window dialogWindow = dialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setBackgroundDrawableResource(R.color.dialog_bg_color);
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.MATCH_PARENT;
                lp.gravity = Gravity.CENTER;
                dialogWindow.setAttributes(lp);
            }
            //计算图片宽高
            ViewGroup.LayoutParams layoutParams = screenShotView.getLayoutParams();
            // Portrait scales both sides by the same factor of the display size, and landscape
            // halves them, so a 2400 by 1080 landscape display gives a 1200 by 540 image view. The
            // int cast drops any fraction.
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                layoutParams.width = (int) (screenWidth * 0.7361111f);//竖屏
                layoutParams.height = (int) (screenHeight * 0.7361111f);
            } else {
                layoutParams.height = (int) (screenHeight * 0.5f);//横屏
                layoutParams.width = (int) (screenWidth * 0.5f);
            }
            screenShotView.setLayoutParams(layoutParams);

            // This dismissal leaves clickAction unchanged, so the listener logs it as a tap around
            // the dialog when no button was pressed.
            contentView.findViewById(R.id.transparent_bg_view).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
            ImageLoader.with(appContext).load(imagePath).into(screenShotView);
            bottomPopLayout = dialog.findViewById(R.id.bottom_pop_rl);
            shareButton = dialog.findViewById(R.id.to_share_btn);
            closeButton = dialog.findViewById(R.id.close_btn);
            secondDialogLayout = dialog.findViewById(R.id.second_dialog);


            // Sets clickAction to 1, which makes the listener label the dismissal as a cancel of
            // the screenshot dialog.
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    clickAction = 1;
                }
            });
            // Sharing does not dismiss; it swaps the screenshot and bottom bar for the compose
            // layout in the same dialog. It logs the share-dialog show and the confirm click.
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Tracker.onClick(view);
                    secondDialogLayout.setVisibility(View.VISIBLE);
                    screenShotView.setVisibility(View.GONE);
                    bottomPopLayout.setVisibility(View.GONE);
                    StatisticsManager2.getInstance().reportAction(appContext, packageName, 170000, 24, "游戏讨论区相关-点击分享到讨论区");
                    BiEventDialogShow biEventDialogShow=new BiEventDialogShow();
                    biEventDialogShow.current_page="讨论区";
                    biEventDialogShow.dialog_name="游戏内分享弹窗";
                    biEventDialogShow.game_packagename=packageName;
                    BiUploadHelper.getInstance().uploadEvent(biEventDialogShow);

                    BiEventClick biEventClick=new BiEventClick();
                    biEventClick.current_page="讨论区";
                    biEventClick.page_type="弹框页";
                    biEventClick.expose_banner_area="游戏内截图弹窗";
                    biEventClick.button_name="弹窗确定";
                    biEventClick.game_packagename=packageName;
                    BiUploadHelper.getInstance().uploadEvent(biEventClick);


                }
            });
            Button cancelButton = dialog.findViewById(R.id.cancel_btn);
            // Cancel leaves clickAction as it is; with no earlier send, the compose layout is
            // visible, so the event names the share dialog with the background-tap button name.
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });

            // Every dismissal path ends here, so finishing in this listener ties the activity's
            // life to the dialog.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    BiEventClick biEventClick=new BiEventClick();
                    biEventClick.current_page="讨论区";
                    biEventClick.page_type="弹框页";
                    biEventClick.game_packagename=packageName;
                    if(clickAction==1){  //截图弹框
                        biEventClick.expose_banner_area=("游戏内截图弹窗");
                        biEventClick.button_name="弹窗取消";
                    }else if(clickAction==2){  //分享弹框
                        biEventClick.expose_banner_area="游戏内分享弹窗";
                        biEventClick.button_name="弹窗确定";
                    }else{
                        //没点击的情况
                        if(secondDialogLayout.getVisibility()==View.VISIBLE){
                            biEventClick.expose_banner_area="游戏内分享弹窗";
                        }else {
                            biEventClick.expose_banner_area="游戏内截图弹窗";
                        }
                        biEventClick.button_name="点击弹窗周边";
                    }
                    BiUploadHelper.getInstance().uploadEvent(biEventClick);
                    finish();
                }
            });
            contentEdit = dialog.findViewById(R.id.content_etv);
            sendButton = dialog.findViewById(R.id.send_btn);
            /*发布动态*/
            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Tracker.onClick(view);
                    StatisticsManager2.getInstance().reportAction(appContext, packageName, 170000, 25, "游戏讨论区相关-点击发送");
                    // showLoading does nothing if the loading dialog is already showing, so a
                    // repeated tap only hits the submitting check.
                    showLoading("提交中");
                    if (submitting) {
                        return;
                    }
                    // Set on the UI thread before the work is queued; both callback branches clear
                    // it.
                    submitting = true;
                    ThreadPool.io(new Runnable() {
                        @Override
                        public void run() {
                            // The text is read on the io thread when the task runs, not at the
                            // tap.
                            final String contentText = contentEdit.getText().toString();
                            CircleImageItem imageItem = new CircleImageItem();
                            imageItem.localPath = imagePath;
                            List<CircleImageItem> imageItems = new ArrayList<>();
                            imageItems.add(imageItem);

                            final String devicename = android.os.Build.MANUFACTURER;
                            // The post carries a single image item with the local screenshot path,
                            // the appId as a string and the device manufacturer as the device
                            // name.
                            SubmitArticleUtils.publishArticle(imageItems, contentText, devicename,
                                    String.valueOf(appId), ScreenShareActivity.this.appContext, submitCallback,1);

                        }
                    });
                    // Set as soon as the upload is queued, before it completes, so a later
                    // dismissal is labelled as the share confirm even if the post failed.
                    clickAction=2; //分享弹框
                }
            });
            if (!dialog.isShowing()) {
                dialog.show();
            }
        }
    }


    /**
     * Result handler for publishArticle; both branches hide the loading dialog and clear
     * submitting.
     */
    private SubmitArticleUtils.SubmitCallback submitCallback = new SubmitArticleUtils.SubmitCallback() {
        @Override
        public void onSuccess() {
            dismissLoading();
            submitting = false;
            Toast.makeText(appContext, "发布成功", Toast.LENGTH_LONG).show();
            // Dismissing a still-showing dialog lets its listener finish the activity; otherwise
            // finish is called here directly.
            if (shareDialog != null && shareDialog.isShowing()) {
                shareDialog.dismiss();
            } else {
                finish();
            }

            // Uploaded only after a successful post.
            BiSendContentEvent biSendContentEvent=new BiSendContentEvent();
            biSendContentEvent.content_type="动态";
            biSendContentEvent.game_packagename=packageName;
            biSendContentEvent.post_source="游戏内截图";
            BiUploadHelper.getInstance().uploadEvent(biSendContentEvent);

        }

        @Override
        public void onFailure() {
            dismissLoading();
            submitting = false;
            // Failure leaves the share dialog open and submitting false, so the user can press
            // send again.
            Toast.makeText(appContext, "发布失败", Toast.LENGTH_LONG).show();
        }
    };


    /**
     * The loading dialog is created once with the application context and reused for later sends.
     */
    protected void showLoading(String text) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(appContext);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.showWithMessage(text);
        }
    }

    protected void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Guards against a second send while one is in progress; see the send handler and
     * submitCallback.
     */
    boolean submitting = false;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch is passed to Tracker before normal dispatch.
        Tracker.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
}
