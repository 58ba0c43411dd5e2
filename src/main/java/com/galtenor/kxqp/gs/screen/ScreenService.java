/*
 * Sits between the shared ScreenRecorder and a client that talks to it through a Messenger, and
 * can be both bound and started. Incoming messages switch the foreground notification, finish a
 * screenshot, release the recorder, report floating-ball double clicks, forward test results and
 * build analytics events from ping data. Recorder callbacks and three local broadcasts are turned
 * into outgoing messages to the client. The client Messenger is the replyTo of the latest incoming
 * message, so nothing reaches the client until it has sent at least one message. A start intent
 * with the media projection action puts the service in the foreground and hands the permission
 * result to the recorder.
 */
package com.galtenor.kxqp.gs.screen;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mibelor.bytedancebi.bean.BiEventVmDetection;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.google.gson.Gson;

/**
 * <p>录屏截屏服务</p>
 * <p>主要用于创建/关闭录屏截屏功能</p>
 */
public class ScreenService extends Service implements ScreenRecorder.RecordListener {

    /**
     * The no-argument Handler binds to the looper of the thread that builds the service, the main
     * thread, so every message is handled there one at a time.
     */
    private Messenger messenger = new Messenger(new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Overwritten on every message, even with null when a sender sets no replyTo. That
            // silences outgoing messages until another message brings a Messenger.
            mClientMessenger = msg.replyTo;
            // The copy is used only to read what; data and replyTo are read from msg itself.
            Message msgToClient = Message.obtain(msg);
            Log.d("ScreenService", "msgToClient.what:" + msgToClient.what);
            switch (msgToClient.what) {
                // Below Android 10 this code does nothing.
                case 1: { // 录屏启动
                    // 开启前台服务
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        showForegroundNotification(getString(R.string.recording_screen), getString(R.string.screen_recording));
                    }
                    break;
                }
                case 2: { // 屏幕截屏成功
                    // Screenshot finished: the recorder's stopRecord is called, then on Android 10
                    // and above the foreground notification is removed.
                    stopCapture();

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        stopForeground(true);
                    }
                    break;
                }
                case 9: { //关闭录屏
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        stopForeground(true);
                    }
                    // The shared recorder is released after the service leaves the foreground.
                    ScreenRecorder.getInstance(ScreenService.this).release();
                    break;
                }
                case 10: {
                    notifyFloatingBallDoubleClick();
                    break;
                }
                case 12:
                    // 将测试结果转发给反馈页面
                    Bundle data = msg.getData();
                    // Test results are re-broadcast locally under the feedback action, with the
                    // message's Bundle passed unchanged as the test_result extra.
                    Intent intent = new Intent(getPackageName() + ".feedbackactivity.accept.test.domain.result");
                    intent.putExtra("test_result", data);
                    LocalBroadcastManager.getInstance(ScreenService.this).sendBroadcast(intent);
                    break;
                // Codes 13 and 14 share one path and differ only in the type extra they set, 2 or
                // 3.
                case 13:
                case 14:
                    try {
                        Bundle pingData = msg.getData();
                        BiEventVmDetection biEventVmDetection = new BiEventVmDetection();

                        String pkg = pingData.getString("pkg");
                        biEventVmDetection.game_packagename = pkg;
                        // Missing int or float keys read as 0 from the Bundle getters.
                        biEventVmDetection.full_link_max_delay = pingData.getInt("max_delay");
                        biEventVmDetection.full_link_ave_delay = pingData.getInt("ave_delay");
                        biEventVmDetection.full_link_variance_delay = pingData.getFloat("variance_delay");
                        biEventVmDetection.full_link_packet_loss_rate = pingData.getFloat("ave_package_loss");
                        GaltenorAppInfo galtenorAppInfo = AppRepository.getInstance(ScreenService.this).getAppByPackage(pkg);
                        if (galtenorAppInfo != null) {
                            biEventVmDetection.set__items("game", galtenorAppInfo.appPackageName);
                        }

                        // The node and addresses come from the last_app_bind_proxy preferences,
                        // keyed by package name: pkg itself for the node, and pkg plus _dl,
                        // _download or _gp for the three addresses. Absent entries become empty
                        // strings; for pkg a.b the login address is read from key a.b_dl.
                        String node = SharedPrefsHelper.open(ScreenService.this, "last_app_bind_proxy").getString(pkg, "");
                        biEventVmDetection.set__items("node", node);
                        // 节点id
                        biEventVmDetection.node_ID = node;
                        // 服务器来源ip
                        biEventVmDetection.login_IP = SharedPrefsHelper.open(ScreenService.this, "last_app_bind_proxy").getString(pkg + "_dl", "");
                        biEventVmDetection.down_IP = SharedPrefsHelper.open(ScreenService.this, "last_app_bind_proxy").getString(pkg + "_download", "");
                        biEventVmDetection.gp_IP = SharedPrefsHelper.open(ScreenService.this, "last_app_bind_proxy").getString(pkg + "_gp", "");

                        // The event is serialised with Gson and sent in a start intent to a
                        // component named by class string inside this package.
                        String bi = new Gson().toJson(biEventVmDetection);
                        Intent startUploadBi = new Intent();
                        startUploadBi.setComponent(new ComponentName(getPackageName(), "com.galtenor.kxqp.SmtServService"));
                        startUploadBi.setAction(getPackageName() + ".action.upload_bi");
                        startUploadBi.putExtra("event", bi);
                        if (msgToClient.what == 13) {
                            startUploadBi.putExtra("type", 2);
                        } else {
                            startUploadBi.putExtra("type", 3);
                        }
                        startService(startUploadBi);

                        Log.d("ScreenService", "PingFullLink:receive =  " + bi);
                    } catch (Exception e) {
                        // Any failure while building or sending the event is only printed, and the
                        // message is otherwise dropped.
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    });
    /**
     * 客户端 Messenger
     **/
    private Messenger mClientMessenger;


    @Override
    public void onCreate() {
        super.onCreate();
        // Adding the listener here and removing it in onDestroy ties recorder callbacks to the
        // service's lifetime; all three local actions carry the package-name prefix.
        ScreenRecorder.getInstance(this).addRecordListener(this);
        IntentFilter intentFilter = new IntentFilter(getPackageName() + ".action.enter.page.localization");
        intentFilter.addAction(getPackageName() + ".action.exist.page.localization");
        intentFilter.addAction(getPackageName() + ".msg.to.client.action");
        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastFromLanguage, intentFilter);
    }

    /**
     * Does nothing below Android 10. The channel is created on every call, which does not
     * duplicate an existing channel. startForeground always uses notification id 2001, so a later
     * call replaces the earlier title and text.
     */
    public void showForegroundNotification(String title, String content) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Intent notificationIntent = new Intent(this, ScreenService.class);
            // Tapping the notification starts this service with an intent that has no action,
            // which onStartCommand leaves alone.
            PendingIntent pendingIntent = PendingIntent.getService(this,
                    0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
            Notification notification = new Notification
                    .Builder(this, "com.mibelor.gspace.screenrecord")
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(),
                            R.drawable.icon))
                    .setSmallIcon(R.drawable.icon)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setContentIntent(pendingIntent)
                    .build();
            NotificationChannel channel = new NotificationChannel("com.mibelor.gspace.screenrecord",
                    "Screen Record", NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription("Notification to record screen");
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);
            startForeground(2001, notification);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ScreenRecorder.getInstance(this).removeRecordListener(this);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastFromLanguage);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if ((getPackageName() + ".create.media.projection").equals(action)) {
                // Integer.MAX_VALUE marks a missing code, so both the result code and the data
                // Intent must be present before anything happens.
                final int MAX_VALUE = Integer.MAX_VALUE;
                int code = intent.getIntExtra("code", MAX_VALUE);
                Intent data = intent.getParcelableExtra("data");
                if (code != MAX_VALUE && data != null) {
                    String serviceTitle = intent.getStringExtra("serviceTitle");
                    String serviceContent = intent.getStringExtra("serviceContent");
                    // 开启前台服务
                    showForegroundNotification(TextUtils.isEmpty(serviceTitle) ? getString(R.string.recording_screen) + "/" + getString(R.string.screen_capture)
                            : serviceTitle, TextUtils.isEmpty(serviceContent) ? getString(R.string.recording_screen) + "/" + getString(R.string.screen_capture)
                            : serviceContent);
                    // 创建 MediaProjection 对象
                    ScreenRecorder.getInstance(this).createProjection(code, data);
                }
            }
        }

        // The restart mode is whatever the base Service returns.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every binding gets the same Messenger, so all bound clients feed the single handler
        // above.
        return messenger.getBinder();
    }

    @Override
    public void onRecordStart() {
        // 录屏开始
        Log.d("ScreenService", "onStartRecord: ");
        try {
            // Code 5 tells the client recording started; below, 4 means stopped and 3 carries
            // progress.
            sendMsgToClient(5, null);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRecordStop() {
        // 录屏结束
        Log.d("ScreenService", "onStopRecord: ");
        try {
            sendMsgToClient(4, null);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops the message without notice when no client Messenger is known; failures of send reach
     * the caller as RemoteException.
     */
    private void sendMsgToClient(int commandCode, Bundle data) throws RemoteException {
        Log.d("ScreenService", "sendMsgToClient:commandCode= " + commandCode + ",data=" + data);
        if (mClientMessenger != null) {
            Message message = new Message();
            message.what = commandCode;
            // A null Bundle is allowed, as the start and stop notices pass one.
            message.setData(data);
            mClientMessenger.send(message);
        }
    }

    @Override
    public void onRecordProgress(int progress) {
        // 录屏进度
        Log.d("ScreenService", "onRecordProgressChanged: ");
        try {
            Bundle bundle = new Bundle();
            bundle.putInt("progress", progress);
            sendMsgToClient(3, bundle);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 停止截屏
     */
    public void stopCapture() {
        // Skips the recorder entirely on devices that lack media projection support.
        if (ScreenRecorder.supportsMediaProjection()) {
            ScreenRecorder.getInstance(this).stopRecord();
        }
    }

    /**
     * 页面汉化
     *
     * @param selectFromLanguage 指定源语言
     * @param selectToLanguage   指定目标语言
     * @param fromForBi           来源bi
     */
    private void sendPageLocalization(String selectFromLanguage, String selectToLanguage, String fromForBi, int fromCode) {
        try {
            // Shows the translation notification, then sends code 8 to the client. The
            // double-click path passes fromCode 1 and the expand broadcast passes 2.
            showForegroundNotification(getString(R.string.han_page), getString(R.string.chinese_translating));
            Bundle bundle = new Bundle();
            bundle.putString("select_from_language", selectFromLanguage);
            bundle.putString("select_to_language", selectToLanguage);
            bundle.putString("fromForBi", fromForBi);
            bundle.putInt("fromCode", fromCode);
            sendMsgToClient(8, bundle);
        } catch (RemoteException e) {
            Log.e("ScreenService", "ScreenService/mBroadcastFromLanguage,exception send msg to client ,msg = 【8】,exception=【" + e.getMessage() + "】");
            e.printStackTrace();
        }
    }

    /**
     * 通知界面层（launcher）执行悬浮球双击时的动作
     */
    private void notifyFloatingBallDoubleClick() {
        // Sends both languages as empty strings.
        sendPageLocalization("", "", "游戏内_悬浮球双击", 1);
    }

    /**
     * Registered for the three package-prefixed local actions in onCreate and unregistered in
     * onDestroy.
     */
    BroadcastReceiver mBroadcastFromLanguage = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ((getPackageName() + ".action.enter.page.localization").equals(action)) {
                String selectFromLanguage = intent.getStringExtra("select_from_language");
                String selectToLanguage = intent.getStringExtra("select_to_language");
                // 页面汉化
                sendPageLocalization(selectFromLanguage, selectToLanguage, "游戏内_悬浮球展开", 2);
            } else if ((getPackageName() + ".action.exist.page.localization").equals(action)) {
                // 退出页面汉化，通知客户端并释放录屏
                if (mClientMessenger != null) {
                    try {
                        Message message = new Message();
                        message.what = 9;
                        // An absent or zero reason_code leaves arg1 at its default of 0, so the
                        // client sees both cases the same way.
                        if (intent.getIntExtra("reason_code", 0) != 0) {
                            message.arg1 = intent.getIntExtra("reason_code", 0);
                        }
                        mClientMessenger.send(message);
                        // The recorder is released only after the send succeeds; with no client,
                        // or on RemoteException, it is left as it is.
                        ScreenRecorder.getInstance(ScreenService.this).release();
                    } catch (RemoteException e) {
                        Log.e("ScreenService", "ScreenService/mBroadcastFromLanguage,exception send msg to client ,msg = 【9】,exception=【" + e.getMessage() + "】");
                        e.printStackTrace();
                    }
                } else {
                    Log.e("ScreenService", "ScreenService/mBroadcastFromLanguage,send msg to client failed,msg = 【9】,mClientMessenger = 【null】");
                }
            } else if ((getPackageName() + ".msg.to.client.action").equals(action)) {
                int command = intent.getIntExtra("msg_command_code", -1);
                Log.d("ScreenService", "onReceive MSG_TO_CLIENT_ACTION: command=" + command + ",clientExist=" + (mClientMessenger != null));
                // -1 means the intent carried no command extra, and handling ends.
                if (command == -1) {
                    return;
                }
                // Without a client, the feedback page is told through miss_client instead of the
                // command being sent.
                if (mClientMessenger == null) {
                    Intent intentToFedback = new Intent(getPackageName() + ".feedbackactivity.accept.test.domain.result");
                    intentToFedback.putExtra("miss_client", true);
                    LocalBroadcastManager.getInstance(ScreenService.this).sendBroadcast(intentToFedback);
                    return;
                }
                try {
                    Bundle bundle = intent.getBundleExtra("msg_data");
                    sendMsgToClient(command, bundle);
                } catch (Exception throwables) {
                    throwables.printStackTrace();
                }
            }
        }
    };
}
