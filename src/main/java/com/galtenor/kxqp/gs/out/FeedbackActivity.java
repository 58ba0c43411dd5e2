/*
 * Collects a user's in-game feedback for the package named in the launching intent, together with
 * network diagnostics, and submits it as one request. onCreate builds the shared
 * FeedbackRequestData, then collectProxyInfo fills in proxy bindings and returns host names to
 * probe. startNetworkChecks then launches one DiagnoTask per host and broadcasts a request for
 * three domain tests. Every finished check bumps completedTasks against totalTasks through
 * updateCompletionRatio. Send submits at once when all checks are done; otherwise it shows a
 * loading dialog and updateCompletionRatio submits at 100%. Images are uploaded first, and the
 * text, results and image paths live in static fields until clearSessionData empties them.
 */
package com.galtenor.kxqp.gs.out;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ab_builder.config.AbTestConfig;
import com.mibelor.ggspace.main.R;
import com.mibelor.view.dialog.ContainerDialog;
import com.galtenor.game.collection.DnsListProvider;
import com.galtenor.kxqp.GameUtil;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.acc.AccNodeStore;
import com.galtenor.kxqp.gs.bean.AppVersionBean;
import com.galtenor.kxqp.gs.bean.CityBean;
import com.galtenor.kxqp.gs.bean.ImageInformation;
import com.galtenor.kxqp.gs.bean.ReginBean;
import com.galtenor.kxqp.gs.db.AppVersionNameDbUtil;
import com.galtenor.kxqp.gs.discover.data.AppDataManager;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.feedback.AppListCallback;
import com.galtenor.kxqp.gs.ui.feedback.FeedbackUtils;
import com.galtenor.kxqp.gs.ui.home.ArchCompatManager;
import com.galtenor.kxqp.photo_selector.activity.ImageShowActivity;
import com.galtenor.kxqp.gs.ui.photo_selector.PreviewActivity;
import com.galtenor.kxqp.gs.util.BitmapUtil;
import com.galtenor.kxqp.gs.util.DensityUtil;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.JsonUtil;
import com.galtenor.kxqp.gs.util.LDNetDiagnoUtil.DiagnoListener;
import com.galtenor.kxqp.gs.util.LDNetDiagnoUtil.DiagnoTask;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.NetworkStateUtils;
import com.galtenor.kxqp.gs.util.ProcessManager;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.gs.util.UserInfoHelper;
import com.galtenor.kxqp.model.FeedbackRequestData;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.galtenor.kxqp.sdk.StatisticsBuilder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.util.TextUtils;
import org.json.JSONObject;

/**
 * Registered as the TextWatcher of both the content and contact fields, so any edit re-evaluates
 * whether Send is enabled.
 */
public class FeedbackActivity extends FragmentActivity implements TextWatcher {

    private Context appContext;
    /**
     * Gate against overlapping submissions: uploadImagesThenSubmit sets it false, and the finally
     * block in sendFeedbackRequest or a submit callback sets it true again. Being static, it is
     * shared by every instance of this activity.
     */
    private volatile static boolean submitReady = true;
    private final static String TAG = "FeedbackActivity";
    private EditText contentEditText;
    private EditText qqNumberEditText;
    private LinearLayout imageContainer;
    private TextView maxImageDesText;
    private Button sendButton;
    private float density;
    private float screenRatio;
    /**
     * Paths of the saved image copies, kept in the same order as the thumbnail views in
     * imageContainer, because the click and delete handlers map a view position straight to a list
     * index. addImage stops offering more once three are held.
     */
    private static List<String> imagePaths;
    private static List<DiagnoTask> diagnoTasks;
    private ImageView selectPicView;
    /**
     * Maps the keys from proxyInfo (proxy_ip, gp_ip, dl_ip, download_ip, baidu_ip) to each
     * DiagnoTask's final log. It is null before checks start and after clearSessionData, so
     * listeners test for null before writing.
     */
    private static volatile Map<String, String> diagnoResults;
    private FeedbackUtils feedbackSender;
    private String packageName;
    private TextView progressText;
    /**
     * Progress denominator: one per DiagnoTask started plus one per domain test requested, and one
     * more for each onUpdated event.
     */
    private int totalTasks = 0;
    /**
     * Progress numerator, raised by diagnosis listeners and testResultReceiver; when it equals
     * totalTasks, updateCompletionRatio treats the checks as finished.
     */
    private int completedTasks = 0;
    //上次用户的反馈意见
    private static String feedbackContent;
    private static String contactInfo;
    private static GaltenorAppInfo feedbackAppInfo;
    private AppDataManager discoverHelper;
    private FeedbackRequestData requestData;
    //代理信息
    private static Map<String, String> proxyInfo;

    /**
     * Receives the results of the three domain tests requested in startNetworkChecks.
     * pendingDetectCount starts at 3 to match that request and drops by one for each result
     * bundle, so each bundle counts as a single completed task.
     */
    private BroadcastReceiver testResultReceiver = new BroadcastReceiver() {
        int pendingDetectCount = 3;
        @Override
        public void onReceive(Context context, Intent intent) {
            // A miss_client reply means no client will run the tests, so all still-pending domains
            // are counted as done at once. For example, after one result pendingDetectCount is 2,
            // and this branch adds 2 to completedTasks.
            boolean missClient = intent.getBooleanExtra("miss_client", false);
            if (!missClient) {
                Bundle data = intent.getBundleExtra("test_result");
                if (data == null) {
                    return;
                }
                // A bundle is only counted when it carries at least one of the three probe keys;
                // each present key stores its integer result into the matching detect field of
                // requestData.
                if (data.containsKey("https://probd.netprobe.example/do_not_delete/noc.gif") ||
                    data.containsKey("https://probs.netprobe.example/do_not_delete/noc.gif") || data.containsKey("https://prob.netprobe.example/do_not_delete/noc.gif")) {
                    pendingDetectCount--;
                    if (data.containsKey("https://probd.netprobe.example/do_not_delete/noc.gif")) {
                        requestData.downloadDetect = data.getInt("https://probd.netprobe.example/do_not_delete/noc.gif");
                    }

                    if (data.containsKey("https://probs.netprobe.example/do_not_delete/noc.gif")) {
                        requestData.loginDetect = data.getInt("https://probs.netprobe.example/do_not_delete/noc.gif");
                    }

                    if (data.containsKey("https://prob.netprobe.example/do_not_delete/noc.gif")) {
                        requestData.gameDetect = data.getInt("https://prob.netprobe.example/do_not_delete/noc.gif");
                    }

                    completedTasks++;
                    updateCompletionRatio();
                }
            } else {
                completedTasks += pendingDetectCount;
                updateCompletionRatio();
            }
        }
    };


    // 设置事件监听
    private final View.OnClickListener imageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Tracker.onClick(v);
            // 1-添加图片,
            // 2-图片
            Integer tag = Integer.valueOf(v.getTag().toString());

            if (tag == 1) {
                Intent intent = new Intent(FeedbackActivity.this, ImageShowActivity.class);
                startActivityForResult(intent, 101);
            } else {

                if (tag == 2) {
                    LinearLayout linearLayout = imageContainer;
                    int count = linearLayout.getChildCount();

                    for (int i = 0; i < count; i++) {
                        if (linearLayout.getChildAt(i) == v) {
                            // The thumbnail's position among imageContainer's children is used as
                            // the index into imagePaths. This relies on addImage and removeImage
                            // always changing both at the same position.
                            final String imgPath = imagePaths.get(i);
                            Intent intent = new Intent(FeedbackActivity.this, PreviewActivity.class);
                            intent.putExtra("imagePath", imgPath);
                            intent.putExtra("index", i);
                            startActivityForResult(intent, 102);
                            return;
                        }
                    }
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = getApplicationContext();
        imagePaths = new ArrayList<>();
        submitReady = true;

        DisplayMetrics mDisplayMetrics = getResources().getDisplayMetrics();
        this.density = mDisplayMetrics.density;
        // Height-to-width ratio used to size thumbnails, e.g. a 1080×2340 screen gives about
        // 2.1667.
        screenRatio = (float) mDisplayMetrics.heightPixels / mDisplayMetrics.widthPixels;

        discoverHelper = AppDataManager.getInstance(appContext);
        showFeedbackDialog();

        feedbackSender = FeedbackUtils.getInstance(appContext);
        JSONObject requestJson = feedbackSender.buildCommonParams();
        // Converts the common parameter JSON into the typed request object with Gson, so later
        // setters add to the shared fields.
        requestData = new Gson().fromJson(requestJson.toString(), new TypeToken<FeedbackRequestData>() {
        }.getType());
        packageName = getIntent().getStringExtra("package_name");
        // When the intent has no package_name, app_id stays empty and collectProxyInfo skips every
        // per-app proxy lookup.
        requestData.setApp_id(packageName);

        //收集代理信息
        proxyInfo = collectProxyInfo(requestData);

        startNetworkChecks();
    }

    /***
     * 显示对话框
     */
    private void showFeedbackDialog() {
        final Dialog dialog = new Dialog(this, R.style.pop_custom_dialog_theme);

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });

        final int orientation = getResources().getConfiguration().orientation;
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.feedback_dialog, null);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(R.color.dialog_bg_color);

            final WindowManager.LayoutParams lmp = window.getAttributes();

            int screenWidth = appContext.getResources().getDisplayMetrics().widthPixels;
            int screenHeight = appContext.getResources().getDisplayMetrics().heightPixels;
            Log.d(TAG, "showDialog: screenWidth:" + screenWidth);
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                // Portrait uses 330/360 of the screen width, e.g. 1080 px gives 990 px, with
                // wrapped height. Landscape takes 500/640 of the width and 425/482 of the height,
                // e.g. 2340×1080 gives 1828×952.
                lmp.width = (int) (screenWidth * 330f / 360f);
                lmp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            } else {
                lmp.width = (int) (screenWidth * 500f / 640);
                lmp.height = (int) (screenHeight * 425f / 482f);
            }
            lmp.gravity = Gravity.CENTER;
            window.setAttributes(lmp);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        }

        dialog.setCanceledOnTouchOutside(false);

        ImageView closeDialog = (ImageView) dialog.findViewById(R.id.close_dialog);
        closeDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });

        contentEditText = (EditText) dialog.findViewById(R.id.feedback_et);
        ViewGroup.LayoutParams layoutParams = contentEditText.getLayoutParams();
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // The content box is given a fixed height of 120 dp in portrait and 63 dp in
            // landscape, so it fits the smaller landscape window.
            layoutParams.height = DensityUtil.dpToPx(appContext, 120);
        } else {
            layoutParams.height = DensityUtil.dpToPx(appContext, 63);
        }
        contentEditText.addTextChangedListener(this);
        qqNumberEditText = (EditText) dialog.findViewById(R.id.qq_number_et);
        qqNumberEditText.addTextChangedListener(this);
        sendButton = (Button) dialog.findViewById(R.id.send_feedback);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                Intent intent = getIntent();
                String pkgName = intent.getStringExtra("package_name");
                GaltenorAppInfo appInfo = AppRepository.getInstance(appContext).getAppByPackage(pkgName);
                BiUploadHelper.getInstance().reportClickWithAppInfo(
                    "悬浮球", null, "主页", "反馈上报按钮", "反馈", appInfo);
                // Empty content sends nothing, and text over 1000 characters is rejected with a
                // toast, leaving the dialog open for editing.
                if (TextUtils.isEmpty(contentEditText.getText())) {
                    return;
                }
                String feedbackContent = contentEditText.getText().toString();
                if (feedbackContent.length() > 1000) {
                    String title = appContext.getString(R.string.feedback_content_too_long);

                    ToastUtil.showToast(appContext, title);
                    return;
                }
                String contact = qqNumberEditText.getText().toString();
                // Text, contact and app info are stored in static fields so that
                // updateCompletionRatio can submit them later, after this dialog is gone.
                FeedbackActivity.feedbackContent = feedbackContent;
                contactInfo = contact;
                feedbackAppInfo = appInfo;
                // Submit now if every check has finished; otherwise wait behind a loading dialog
                // until updateCompletionRatio reaches 100%.
                if (completedTasks == totalTasks) {
                    uploadImagesThenSubmit(feedbackContent, contact, feedbackAppInfo);
                } else {
                    //显示加载对话框
                    dialog.setOnDismissListener(null);
                    // The dismiss listener was cleared just above so that dismissing this dialog
                    // does not finish the activity while checks are still running.
                    showLoadingDialog();
                }
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });

        imageContainer = (LinearLayout) dialog.findViewById(R.id.feedback_add_image);
        selectPicView = (ImageView) dialog.findViewById(R.id.feedback_select_pic);
        maxImageDesText = (TextView) dialog.findViewById(R.id.tv_max_image_des);
        selectPicView.setTag(1);
        selectPicView.setOnClickListener(imageClickListener);

        String upload_image_three = ResourceUtil2.getStringByName(this, "upload_image_three");
        maxImageDesText.setText(Html.fromHtml(upload_image_three));

        // The progress label starts as this dialog's view; showLoadingDialog later replaces it
        // with the loading dialog's label.
        this.progressText = dialog.findViewById(R.id.completion_ratio);
        if (!dialog.isShowing()) {
            dialog.show();
        }

    }

    /**
     * The loading dialog cannot be cancelled or closed by an outside touch, so the user waits for
     * the checks to finish. The immediate updateCompletionRatio call shows the current percentage
     * in the new label.
     */
    private void showLoadingDialog() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.feedback_dialog_loading, null);
        ContainerDialog containerDialog = new ContainerDialog.Builder()
            .setCustomView(view)
            .setButtonGroupHidden(true)
            .setWidth(-2)
            .setCanceledOnTouchOutside(false)
            .setBorderHidden(true)
            .setCancelable(false)
            .build();
        containerDialog.show(getSupportFragmentManager(), "showCheckingNetDialog");
        this.progressText = view.findViewById(R.id.progress_radio);

        updateCompletionRatio();

    }

    /***
     * 启动网络检测
     */
    private void startNetworkChecks() {
        Map<String, String> proxyIPs = proxyInfo;
        if (proxyIPs != null && proxyIPs.size() > 0) {
            diagnoTasks = new ArrayList<>();
            diagnoResults = new HashMap<>();
            Set<Map.Entry<String, String>> entries = proxyInfo.entrySet();
            for (Map.Entry<String, String> entry : entries) {
                final String key = entry.getKey();
                String address = entry.getValue();
                LogUtil2.d(TAG, "onCreate: address:" + address);
                // Entries with an empty address get no DiagnoTask and add nothing to totalTasks.
                if (!TextUtils.isEmpty(address)) {
                    DiagnoListener diagonHistener = new DiagnoListener() {
                        @Override
                        public void onFinished(String logRecord) {
                            LogUtil2.d(TAG, "OnNetDiagnoFinished: log:" + logRecord);
                            // Diagnoses that finish after clearSessionData are dropped without
                            // touching the counters.
                            if (diagnoResults == null) {
                                return;
                            }
                            diagnoResults.put(key, logRecord);
                            completedTasks++;
                            updateCompletionRatio();
                        }

                        @Override
                        public void onUpdated(String log) {
                            LogUtil2.d(TAG, "OnNetDiagnoUpdated: log::" + log);
                            // Raising both counters moves the ratio forward without ever
                            // completing it early, e.g. 2/5 (40%) becomes 3/6 (50%).
                            completedTasks++;
                            totalTasks++;
                            updateCompletionRatio();
                        }
                    };
                    DiagnoTask diagnoTask = new DiagnoTask(appContext, address, diagonHistener);
                    diagnoTask.start(new String[0]);
                    diagnoTasks.add(diagnoTask);
                    totalTasks++;
                }
            }
        }

        List<String> dns = DnsListProvider.getDnsServers(this);
        if (dns != null && dns.size() > 0) {
            // Only the first DNS server returned is recorded.
            requestData.dnsServer = dns.get(0);
        }
        // The receiver is registered before the command is broadcast, so a fast reply is not
        // missed.
        LocalBroadcastManager.getInstance(this).registerReceiver(testResultReceiver,
            new IntentFilter(getPackageName() + ".feedbackactivity.accept.test.domain.result"));

        String[] testDomains = new String[]{"https://probd.netprobe.example/do_not_delete/noc.gif", "https://probs.netprobe.example/do_not_delete/noc.gif",
            "https://prob.netprobe.example/do_not_delete/noc.gif"};
        // Each domain test counts as one task, settled by testResultReceiver.
        totalTasks += testDomains.length;
        Intent msgIntent = new Intent(getPackageName() + ".msg.to.client.action");
        // Command code 11 with a test_domains array; replies arrive on the action registered
        // above, keyed by these same URLs.
        msgIntent.putExtra("msg_command_code", 11);
        Bundle bundle = new Bundle();
        bundle.putStringArray("test_domains", testDomains);
        msgIntent.putExtra("msg_data", bundle);
        LocalBroadcastManager.getInstance(this).sendBroadcast(msgIntent);
    }

    /***
     * 更新完成百分比
     */
    private void updateCompletionRatio() {
        // Skips the update when nothing is counted (which would divide by zero) or when the count
        // exceeds 100%.
        if (totalTasks <= 0 || completedTasks > totalTasks) {
            Log.e(TAG, "updateCompletionRatio: mTotalDomainNeedTest = " + totalTasks + ",mCurrentDomainTestComplete=" + completedTasks);
            return;
        }
        float progressRatio = completedTasks * 100.0f / totalTasks;
        requestData.setNetCheckProgress(progressRatio);
        String ratioText = String.format("%.2f%%",progressRatio);
        // At 100% the feedback is submitted only if Send was already pressed, i.e. the content is
        // stored. The app info may be null, as on the direct send path.
        if (completedTasks == totalTasks) {
            ratioText = getString(R.string.task_completed);
            Log.d(TAG, "updateCompletionRatio: ratio = 100%");

            if (!TextUtils.isEmpty(feedbackContent)) {
                uploadImagesThenSubmit(feedbackContent, contactInfo, feedbackAppInfo);
            }
        }

        if (progressText != null) {
            progressText.setText(ratioText);
        }
    }


    /**
     * Uploads the selected images, then submits. When there are no images, the request goes
     * straight to an IO thread. Otherwise each path gets an UploadTask, and the request is sent
     * once the collected URLs match the image count, or on the first failure.
     */
    private void uploadImagesThenSubmit(String content, String contact, GaltenorAppInfo appInfo) {
        // A submission is already in progress; this call only shows a toast.
        if (!submitReady) {
            ToastUtil.showToast(appContext, getString(R.string.update_opinion_now));
            return;
        }

        // Starts empty on every call and is filled only by upload success callbacks.
        final Map<String, String> cache = new HashMap<>(3);
        submitReady = false;
        final List<String> results = new ArrayList<>(3);
        final AtomicBoolean failureSubmitted = new AtomicBoolean(false);
        List<String> paths = imagePaths;
        int realPicCount = 0;
        if (paths == null || paths.size() <= 0) {

            ThreadPool.io(new Runnable() {
                @Override
                public void run() {
                    sendFeedbackRequest(results, content, contact, appInfo);
                }
            });
        } else {
            try {
                for (final String path : paths) {
                    if (cache.get(path) != null) {
                        results.add(cache.get(path));
                    } else {
                        // Uploads are numbered 1, 2, 3 in list order, and the number is passed to
                        // UploadTask as a string.
                        realPicCount++;
                        FeedbackUtils.UploadTask uploadTask = new FeedbackUtils.UploadTask(path, String.valueOf(realPicCount), null, discoverHelper, new FeedbackUtils.UploadCallback() {
                            @Override
                            public void onSuccess(String remoteUrl) {
                                // imagePaths is null after clearSessionData; a late success then
                                // does nothing.
                                if (imagePaths == null) {
                                    return;
                                }
                                results.add(remoteUrl);
                                cache.put(path, remoteUrl);
                                // The last success triggers the submission, e.g. with three images
                                // it is the third URL that does.
                                if (results.size() == imagePaths.size()) {
                                    sendFeedbackRequest(results, content, contact, appInfo);
                                }
                            }

                            @Override
                            public void onFailure(String errorDes) {
                                ToastUtil.showToast(appContext, errorDes, Toast.LENGTH_SHORT);
                                // The first failed upload submits right away with only the URLs
                                // collected so far.
                                if (failureSubmitted.compareAndSet(false, true)) {
                                    sendFeedbackRequest(results, content, contact, appInfo);
                                }
                            }
                        });
                        ThreadPool.io(uploadTask);
                    }
                }
            } catch (Exception e) {
                // If building or queuing the uploads throws, the request is still submitted with
                // whatever URLs have been collected.
                e.printStackTrace();
                ThreadPool.io(new Runnable() {
                    @Override
                    public void run() {
                        sendFeedbackRequest(results, content, contact, appInfo);
                    }
                });
            }
        }
    }


    /**
     * Fills the remaining request fields, sends the request through feedbackSender with
     * submitCallback, then stops the diagnoses, clears the static session data and finishes the
     * activity. These three steps run even if building the request throws.
     */
    private void sendFeedbackRequest(List<String> results,
                                     String content, String contact, GaltenorAppInfo appInfo) {
        String appName;
        // Without app info, the app name is sent as an empty string and datafinder_game_id is left
        // unset.
        if (appInfo != null) {
            appName = appInfo.appName;
        } else {
            appName = "";
        }
        try {
            requestData.setEntrance(4)
                .setApp_name(appName)
                .setApk_name(URLEncoder.encode(getPackageName(), "UTF-8"))
                .setContent(content)
                .setContact_info(contact)
                .setAppType(1)
                .setType(1)
                .setGmsVersion(feedbackSender.getAppVersionSummary())
                .setPicture(results)
                .setNetType(NetworkStateUtils.getNetworkType2(appContext));
            requestData.setSimType(NetworkStateUtils.getSimOperatorName(appContext));
            requestData.setTypeStr("游戏内部反馈");
            requestData.setVipType(UserInfoHelper.getInstance().isVip(appContext) ? 1 : 0);
            this.fillAppVersion(appContext, requestData, packageName);
            boolean is64Bit = ArchCompatManager.getInstance(appContext).is64Bit();
            requestData.setArchVersion(is64Bit ? "2" : "1");
            if (diagnoResults != null) {
                // The baidu_ip log is used as a reference: it is removed from the map through
                // keySet, which also drops the map entry, and appended to every other non-empty
                // log. For example, proxy_ip "A" becomes "A\nB".
                String baiduIp = diagnoResults.get("baidu_ip");
                if (!StringUtils.isEmpty(baiduIp)) {
                    Set<String> keySet = diagnoResults.keySet();
                    keySet.remove("baidu_ip");
                    for (String key : keySet) {
                        LogUtil2.d(TAG, "sendToServerWithImages baidu key = " + key + ", value = " + diagnoResults.get(key));
                        if (!StringUtils.isEmpty(diagnoResults.get(key))) {
                            String oldValue = diagnoResults.get(key);
                            String newValue = oldValue + "\n" + baiduIp;
                            diagnoResults.put(key, newValue);
                        }
                    }
                }
                // Any key whose diagnosis never finished is read as null.
                requestData.setProxyIpInfo(diagnoResults.get("proxy_ip"));
                requestData.setGpIpInfo(diagnoResults.get("gp_ip"));
                requestData.setDlIpInfo(diagnoResults.get("dl_ip"));
                requestData.setDownloadIpInfo(diagnoResults.get("download_ip"));
            }
            if (appInfo != null) {
                requestData.setDatafinder_game_id(appInfo.datafinder_game_id);
            }
            // Records the command line and state of the local proxy process, with the key masked,
            // for the game's package.
            requestData.setSsCommandLine(getSsCommandLine(appInfo != null ? appInfo.getAppPackageName() : ""));
            boolean isHarmonyOs = GSUtil.isHarmonyOs();
            requestData.setIsHOS(isHarmonyOs ? 1 : 0);
            if (isHarmonyOs) {
                String hwPlatformVersion = GSUtil.getHwPlatformVersion();
                requestData.setHarmonyOS_version(hwPlatformVersion);
            } else {
                requestData.setHarmonyOS_version("");
            }

            LogUtil2.d("FeedbackActivity", "sendToServerWithImages mRequestData = " + requestData.toString());

            feedbackSender.submitFeedback(requestData, submitCallback);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Resetting here lets a new submission start as soon as this one has been handed to
            // feedbackSender, even after an exception.
            submitReady = true;
        }
        releaseDiagnoTasks();
        clearSessionData();
        finish();
    }



    /****
     * 填入app版本信息
     */
    public void fillAppVersion(Context context, FeedbackRequestData request, String pkgName) {
        // With no package name, or no stored version record, the version fields stay unset.
        if (StringUtils.isEmpty(pkgName)) {
            return;
        }

        AppVersionBean appVersionBean = AppVersionNameDbUtil.getInstance().queryItem(context, pkgName);
        if (appVersionBean != null) {
            request.setAppVersionCode("" + appVersionBean.versionCode);
            request.setAppVersionName(appVersionBean.versionName);
        }
    }


    /***
     * 设置代理类型并收集代理信息
     */
    private Map<String, String> collectProxyInfo(FeedbackRequestData requestData) {
        Map<String, String> proxyIPInfo = new HashMap<>();

        // Global disconnect flag; when the AB test is on and an app id is known, it is replaced by
        // that app's own setting.
        boolean disconnect = SharedPrefsHelper.open(appContext, "sp_total_info").getBoolean("sp_disconnectioin", false);


        if (AbTestConfig.isAbEnabled()) {
            if (requestData != null && !TextUtils.isEmpty(requestData.app_id)) {
                disconnect = AccNodeStore.INSTANCE.isDisAccGame(requestData.app_id);
                String poxyType = SharedPrefsHelper.open(this, "sp_config_vpn_regin_id")
                                .getString("sp_key_config_vpn_pkg_area_prefix" + requestData.app_id, "");
                requestData.setPoxyType(poxyType);
            }
        } else {
            String cityListJsonStr = SharedPrefsHelper.open(this, "sp_city_config")
                                .getString("sp_city_config", "");
            List<CityBean> cityList = JsonUtil.parseCityBeans(cityListJsonStr, true);

            cityList = JsonUtil.filterCityList(this, cityList);
            int preVpnRegionIndex = GSUtil.getPreVpnRegionIndex(this);
            // The saved region index must fall inside the filtered city list; otherwise the proxy
            // type is not set.
            if (cityList != null && cityList.size() > preVpnRegionIndex) {
                CityBean cityBean = cityList.get(preVpnRegionIndex);
                String id = cityBean.getId();
                requestData.setPoxyType(id);
            }
        }

        Log.d("FeedbackActivity", "SWITCH_IP  setPoxyTypeAndGetProxyIp disconnect " + disconnect);
        // A disconnected user gets an empty map, so no diagnosis runs, and even the baidu_ip entry
        // is not added.
        if (disconnect) {
            Log.e(TAG, "setPoxyTypeAndGetProxyIp: disconnect");
            return proxyIPInfo;
        }
        Log.d("FeedbackActivity", "submit proxy for game appid:" + requestData.app_id);
        if (!TextUtils.isEmpty(requestData.app_id)) {
            if (AbTestConfig.isAbEnabled()) {
                // 获取game绑定的ipAndPort
                String ipAndPort = SharedPrefsHelper.open(this, "last_app_bind_proxy").getString(requestData.app_id, "");
                Log.d("FeedbackActivity", "SWITCH_IP 1  submit proxy for game ipAndPort:" + ipAndPort);
                if (!TextUtils.isEmpty(ipAndPort)) {
                    String[] split = ipAndPort.split(":");
                    if (split.length == 2) {
                        requestData.setProxyIp(split[0]);
                        requestData.setProxyPort(split[1]);
                        proxyIPInfo.put("proxy_ip", split[0]);
                    }
                    LogUtil2.d(TAG, "submit2 proxy for game " + requestData.app_id + " : " + ipAndPort);
                }
            } else {
                // When a last region box exists, its ip and port fill the request but add no
                // proxy_ip entry to the map, so no proxy diagnosis runs in that case.
                if (!GSUtil.isTestCrChangeForPrefix(appContext, requestData.app_id)) {
                    ReginBean.ReginBeanBox box = GSUtil.getLastReginBox(appContext, requestData.app_id);
                    if (box != null && box.reginBean != null) {
                        ReginBean bean = box.reginBean;
                        Log.d("FeedbackActivity", "SWITCH_IP 1  CR submit proxy for game ipAndPort:" + bean.ip
                                + ":" + bean.port);
                        requestData.setProxyIp(bean.ip);
                        requestData.setProxyPort(bean.port);
                    } else {// 获取game绑定的ipAndPort
                        String ipAndPort = SharedPrefsHelper.open(this, "last_app_bind_proxy").getString(requestData.app_id, "");
                        Log.d("FeedbackActivity", "SWITCH_IP 2  submit proxy for game ipAndPort:" + ipAndPort);
                        if (!TextUtils.isEmpty(ipAndPort)) {
                            String[] split = ipAndPort.split(":");
                            if (split.length == 2) {
                                requestData.setProxyIp(split[0]);
                                requestData.setProxyPort(split[1]);
                                proxyIPInfo.put("proxy_ip", split[0]);
                            }
                            LogUtil2.d(TAG, "submit proxy for game " + requestData.app_id + " : " + ipAndPort);
                        }
                        Log.d("FeedbackActivity", "SWITCH_IP else CR submit proxy for game ipAndPort:" );
                    }
                } else {// 获取game绑定的ipAndPort
                    String ipAndPort = SharedPrefsHelper.open(this, "last_app_bind_proxy").getString(requestData.app_id, "");
                    Log.d("FeedbackActivity", "SWITCH_IP 1  submit proxy for game ipAndPort:" + ipAndPort);
                    if (!TextUtils.isEmpty(ipAndPort)) {
                        String[] split = ipAndPort.split(":");
                        if (split.length == 2) {
                            requestData.setProxyIp(split[0]);
                            requestData.setProxyPort(split[1]);
                            proxyIPInfo.put("proxy_ip", split[0]);
                        }
                        LogUtil2.d(TAG, "submit proxy for game " + requestData.app_id + " : " + ipAndPort);
                    }
                }

            }
            // 获取gp绑定的ipAndPort
            String ipAndPortForGp = SharedPrefsHelper.open(this, "last_app_bind_proxy")
                    .getString(requestData.app_id + "_gp", "");
            Log.d("FeedbackActivity", "submit proxy for game ipAndPortForGp:" + ipAndPortForGp);
            if (!TextUtils.isEmpty(ipAndPortForGp)) {
                //for gp
                String[] split = ipAndPortForGp.split(":");
                if (split.length == 2) {
                    // The gp, login and download proxies are stored in the request as the full
                    // "ip:port" string, while the map gets only the host for diagnosis.
                    requestData.setGpProxy(ipAndPortForGp);
                    proxyIPInfo.put("gp_ip", split[0]);
                }
                LogUtil2.d(TAG, "submit proxy for gp  : " + ipAndPortForGp);
            }
            // 获取登录白名单的ipAndPort
            String dlPort = SharedPrefsHelper.open(this, "last_app_bind_proxy")
                    .getString(requestData.app_id + "_dl", "");
            Log.d("FeedbackActivity", "submit proxy for game dlPort:" + dlPort);
            if (!TextUtils.isEmpty(dlPort)) {
                String[] split = dlPort.split(":");
                if (split.length == 2) {
                    requestData.setLoginProxy(dlPort);
                    proxyIPInfo.put("dl_ip", split[0]);
                }
                LogUtil2.d(TAG, "submit dl proxy for game " + requestData.app_id + " : " + dlPort);
            }
            // 获取下载绑定的ipAndPort
            String downloadPort = SharedPrefsHelper.open(this, "last_app_bind_proxy")
                    .getString(requestData.app_id + "_download", "");
            Log.d("FeedbackActivity", "submit proxy for game downloadPort:" + downloadPort);
            if (!TextUtils.isEmpty(downloadPort)) {
                String[] split = downloadPort.split(":");
                if (split.length == 2) {
                    requestData.setDownloadProxy(downloadPort);
                    proxyIPInfo.put("download_ip", split[0]);
                }
                LogUtil2.d(TAG, "submit download proxy for game " + requestData.app_id + " : " + downloadPort);
            }
        }
        //使用百度进行检测补充信息
        proxyIPInfo.put("baidu_ip", "www.baidu.com");
        return proxyIPInfo;
    }

    /***
     * 获取命令行参数
     */
    private String getSsCommandLine(String packageName) {
        int adbSsMode = -1;//1-正常进程监听,2-没有进程监听,3-进程监听本地端口，但是进程不存在,4-进程存在但使用shell获取不到命令行信息,5-读取异常
        ArrayList<Integer> pidList = GameUtil.getIntance().getRunningProcesses(appContext, "libss-local.so");
        StringBuilder result = new StringBuilder();
        int localPort = ProcessManager.getInstance().getProcessPidByPort(appContext, "11081");
        if (pidList.size() == 0) {
            // No process found, so mode 2; if a pid is found for the port, it becomes the only
            // candidate and the mode is 3.
            adbSsMode = 2;
            if (localPort > 0) {
                pidList.add(localPort);
                adbSsMode = 3;
            }
        }

        if (pidList != null && pidList.size() > 0) {
            // Modes 2 or 3 are kept; otherwise 4 applies until some non-empty output line sets it
            // to 1.
            if (adbSsMode < 0) {
                adbSsMode = 4;
            }
            for (int i = 0; i < pidList.size(); i++) {
                int curPid = pidList.get(i);
                BufferedReader reader = null;
                Process process = null;
                try {
                    process = Runtime.getRuntime().exec("cat /proc/" + curPid + "/cmdline");
                    reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    String line;

                    while ((line = reader.readLine()) != null) {
                        if (i > 0) {
                            result.append("\r\n");
                        }
                        int k = line.indexOf("-k");
                        int m = line.indexOf("-m");
                        LogUtil2.d(TAG, "getSsCmdline pid[" + i + "]" + " index:" + k + ", end = " + m);
                        // Masks the text from "-k" up to the character before "-m". For example,
                        // "x -k secret -m aes" has k=2 and m=12, so substring(2,11) is "-k secret"
                        // and the line becomes "x -k ****** -m aes". An index of 0 is not masked.
                        if (k > 0 && m > k) {
                            String replacedStr = line.substring(k, m - 1);
                            line = line.replace(replacedStr, "-k ******");
                        }
                        int uid = line.indexOf("--uid");
                        int rid = line.indexOf("--rid");
                        if (uid > 0 && rid > uid) {
                            // Cuts from "--uid" up to the character before "--rid", so the user id
                            // is dropped and "--rid" stays after a single space.
                            String replacedStr = line.substring(uid, rid - 1);
                            line = line.replace(replacedStr, "");
                        }
                        // 上传前隐藏密钥和用户标识
                        result.append(line);
                        if (!TextUtils.isEmpty(line)) {
                            adbSsMode = 1;
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "getSsCmdline exception " + e.getMessage());
                    result.append("Exception " + e.getMessage());
                    e.printStackTrace();
                    // The final mode reflects the last event, so a later pid with readable output
                    // sets it back to 1.
                    adbSsMode = 5;
                } finally {
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (Exception e) {
                        }
                    }
                    if (process != null) {
                        process.destroy();
                    }
                }
            }
        }
        // Per-game proxy state lines are added only when a package name is known.
        if(!TextUtils.isEmpty(packageName)) {
            result.append("\r\n");
            result.append("sslocal-state:" + ProcessManager.getGameProxyState(packageName));
            result.append("\r\n");
            result.append("sslocal-ip:" + ProcessManager.getSslocalGameIPInfo(packageName));
            result.append("\r\n");
            result.append("iprecheck-state:" + ProcessManager.getGameIPRecheckState(packageName));
        }
        result.append("\r\n");
        result.append("cmdResult:" + String.valueOf(adbSsMode));
        LogUtil2.d(TAG, "getSsCmdline final:" + result.toString());
        return result.toString();
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        Log.d(TAG, "beforeTextChanged: ");
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Both fields call this, but only the content field decides whether Send is enabled.
        sendButton.setEnabled(isContentNotEmpty());
    }

    /**
     * Trims the text first, so content made only of whitespace keeps Send disabled.
     */
    public boolean isContentNotEmpty() {
        if (contentEditText != null) {
            if (!TextUtils.isEmpty(contentEditText.getText().toString().trim())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void afterTextChanged(Editable s) {
        Log.d(TAG, "afterTextChanged: ");
    }


    /**
     * Deletes the saved copy, then removes the path and thumbnail at the same index so the two
     * stay aligned. The add button is shown again because the count has just dropped below three.
     */
    private void removeImage(int index, final String finalPath) {
        File imageFile = new File(finalPath);
        if (imageFile.exists() && imageFile.isFile()) {
            imageFile.delete();
        }
        if (index >= 0 && index < imagePaths.size())
            imagePaths.remove(index);
        int childCount = imageContainer.getChildCount();
        if (childCount >= 0 && index < childCount) {
            imageContainer.removeViewAt(index);
        }

        selectPicView.setVisibility(View.VISIBLE);
    }

    /***
     * 添加图片
     */
    private void addImage(ImageInformation imageInformation) {
        if (isDestroyed()) {
            return;
        }
        String savePath;
        if (TextUtils.isEmpty(imageInformation.name)) {
            int startIndex = imageInformation.path.lastIndexOf("/");
            savePath = getImageSaveDir() + imageInformation.path.substring(startIndex);
        } else {
            savePath = getImageSaveDir() + imageInformation.name;
        }
        LogUtil2.d(TAG, "---------savePath--------: " + savePath);
        for (String path : imagePaths) {
            if (android.text.TextUtils.equals(path, savePath)) {
                Toast.makeText(appContext, ResourceUtil2.getStringByName(appContext, "no_reselect"), Toast.LENGTH_SHORT).show();
                return;
            }
        }


        // The saved copy is decoded with a 720×1280 target; if the source cannot be decoded,
        // nothing is added.
        Bitmap bitmap = BitmapUtil.decodeSampledBitmap(imageInformation.path, 720, 1280);
        if (bitmap == null) {
            Toast.makeText(appContext, getString(R.string.file_not_found), Toast.LENGTH_SHORT).show();
            return;
        }

        BitmapUtil.saveBitmap(bitmap, savePath);

        View layout = LayoutInflater.from(this).inflate(R.layout.opinion_image2, null);
        final View delImage = layout.findViewById(R.id.image_top_del);
        ImageView image = (ImageView) layout.findViewById(R.id.image);
        // The thumbnail is decoded again from the source at 65 dp wide and 65 dp × screenRatio
        // tall, e.g. density 3 and ratio 2.1667 give 195×422 px.
        image.setImageBitmap(BitmapUtil.decodeSampledBitmap(imageInformation.path,
            (int) (65 * density), (int) (65 * density * screenRatio)));
        layout.setTag(2);
        layout.setOnClickListener(imageClickListener);
        imageContainer.addView(layout);
        imagePaths.add(savePath);
        final String finalPath = savePath;
        delImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Tracker.onClick(arg0);
                // The index is looked up at click time because earlier deletions may have shifted
                // this image's position.
                int index = imagePaths.indexOf(finalPath);
                if (index != -1) {
                    removeImage(index, finalPath);
                }
            }
        });
        // At three images the add button is hidden, which caps the selection at three.
        if (imagePaths.size() == 3) {
            selectPicView.setVisibility(View.GONE);
        }

        if (bitmap != null) {
            // The full-size bitmap is only needed for saving; the thumbnail holds its own decoded
            // bitmap.
            bitmap.recycle();
        }
    }

    public String getImageSaveDir() {
        // A plain file at the folder's path is deleted and replaced by a directory, so saved
        // images can always be written there.
        String imagePath = "/data/data" + File.separator + getPackageName() + File.separator + "zipimage" + File.separator;
        // 判断是否是文件，是文件先删除在创建文件夹
        File file = new File(imagePath);
        if (file.isFile()) {
            file.delete();
            file.mkdirs();
        }
        if (!file.exists()) {
            file.mkdirs();
        }
        return imagePath;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil2.d(TAG, "--onActivityResult--: requestCode " + requestCode + " , data " + (data != null));
        // Code 101 returns the picked image's ImageInformation in a bundle; code 102 returns the
        // path and index of an image to delete from the preview.
        if (requestCode == 101 && data != null) {
            Bundle bundle = data.getBundleExtra("image");
            if (bundle != null) {
                ImageInformation imageInformation = (ImageInformation) bundle.getSerializable("image");
                if (imageInformation != null
                        ) {
                    addImage(imageInformation);
                }
            }
        } else if (requestCode == 102 && data != null) {
            String imagePath = data.getStringExtra("imagePath");
            int index = data.getIntExtra("index", -1);
            if (index >= 0 && !TextUtils.isEmpty(imagePath)) {
                removeImage(index, imagePath);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy: ");
        // When a submission is in flight, submitReady is false and the static session data is left
        // for the upload and submit callbacks to use and clear.
        if (submitReady) {
            releaseDiagnoTasks();
            clearSessionData();

        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(testResultReceiver);

        // Forcing completion runs updateCompletionRatio's 100% branch once more. After
        // clearSessionData, feedbackContent is null, so that call only submits if content is still
        // stored.
        if (completedTasks < totalTasks) {
            completedTasks = totalTasks;
            updateCompletionRatio();
        }

    }

    /**
     * Stops every running DiagnoTask and drops the list so that late work is not tracked;
     * exceptions while stopping are ignored.
     */
    private void releaseDiagnoTasks() {
        try {
            if (diagnoTasks != null && diagnoTasks.size() > 0) {
                for (DiagnoTask task : diagnoTasks) {
                    if (task != null) {
                        task.stop();
                    }
                }
                diagnoTasks.clear();
                diagnoTasks = null;
            }
        } catch (Exception e) {

        }
    }

    /***
     * 提交反馈后清除临时会话数据
     */
    private void clearSessionData() {
        // Each collection is nulled so that callbacks still running see null and skip their work.
        if (diagnoResults != null && diagnoResults.size() > 0) {
            diagnoResults.clear();
            diagnoResults = null;
        }
        if (proxyInfo != null && proxyInfo.size() > 0) {
            proxyInfo.clear();
            proxyInfo = null;
        }

        if (imagePaths != null && imagePaths.size() > 0) {
            imagePaths.clear();
            imagePaths = null;
        }
        feedbackContent = null;
        contactInfo = null;
        feedbackAppInfo = null;
    }

    /**
     * 反馈提交结果回调
     */
    AppListCallback submitCallback = new AppListCallback() {
        @Override
        public void onSuccess(ResponseData<List<GaltenorAppInfo>> data) {
            Log.i("FeedbackActivity", "提交成功 ");
            FeedbackActivity.submitReady = true;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showToast(FeedbackActivity.this, getString(R.string.feedback_submit_success));
                }
            });

            StatisticsBuilder.getInstance().builder().setDescription("来自悬浮球反馈提交成功").setPriKey1(
                59000).setPriKey2(
                3).setIntKey0(
                ).buildImmediate(FeedbackActivity.this);

        }

        @Override
        public void onFailure() {
            submitReady = true;
            Log.i("FeedbackActivity", "提交失败，请稍后重试 ");
            ToastUtil.showToast(FeedbackActivity.this, "提交失败，请稍后重试");
        }
    };
}
