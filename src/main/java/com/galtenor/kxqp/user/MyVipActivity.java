/*
 * Shows the VIP membership page and sells a yearly ("68.00") or monthly ("6.80") plan through the
 * Alipay SDK. onCreate inflates the layout and wires the views. It then asks the login server for
 * the VIP state, storing its end and current times in the USERINFO preferences. A purchase click
 * builds order parameters, posts them on a worker thread to a signing server, appends the returned
 * signature and calls the SDK's payV2 by reflection on that same thread. Every outcome reaches
 * messageHandler as what 1 (SDK result map), 2 (error or cancel reason) or 3 (server query result
 * in arg1), which updates VIP level, expiry text and saved trade data before leaving through
 * returnToTarget.
 */
package com.galtenor.kxqp.user;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.galtenor.kxqp.gs.helper.VipManager;
import com.galtenor.kxqp.pay.ali.OrderUtil;
import com.galtenor.kxqp.gs.sdk.pay.PayResult;
import com.galtenor.kxqp.pay.share.PayShareManager;
import com.galtenor.kxqp.photo_selector.util.PhotoSelector;
import com.galtenor.kxqp.sdk.StatisticOperation;
import com.galtenor.kxqp.swipe.util.ResourceHelper;
import com.galtenor.kxqp.util.HttpUtil;
import com.galtenor.kxqp.util.PrefsHelper;
import com.galtenor.kxqp.util.RequestEncoder;
import com.galtenor.kxqp.util.RequestParamsBuilder;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.gs.util.SpKeys;
import com.galtenor.kxqp.util.ViewFinder;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 支付
 */
public class MyVipActivity extends Activity implements View.OnClickListener {

    /**
     * Set to this activity in onCreate and used as the Context by the helpers and the worker
     * threads.
     */
    private Context activityContext;
    private ImageView backImage;
    private TextView yearPayView;
    private TextView monthPayView;
    private RelativeLayout commonQuestionLayout;
    private View layoutView;
    /**
     * Opened with MODE_MULTI_PROCESS on API 11 and later, so values committed by other processes
     * are re-read. It holds the login state, profile fields and the vip_current_time and
     * vip_close_time values, in seconds.
     */
    private SharedPreferences userInfoPrefs;
    private String packageName;
    /**
     * Editor for the separate "alipay" preferences, where the trade numbers and timestamp of the
     * last successful payment are kept.
     */
    private SharedPreferences.Editor alipayEditor;
    /**
     * Set by connectToUrl and then read by the signing thread in requestOrderSign; each purchase
     * replaces it.
     */
    private HttpURLConnection connection = null;
    private ImageView iconImage;
    private TextView dueTimeView;
    private TextView timeView;
    private ImageView sexImage;
    private TextView nicknameView;
    private ImageView progressImage;
    RelativeLayout progressLayout = null;
    /**
     * Wall-clock millisecond time at which the loading overlay was shown for a purchase;
     * payWithAlipay uses it to keep the overlay up for at least one second.
     */
    private long payStartTime;
    private TextView powerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityContext = this;
        packageName = this.getPackageName();
        // On API levels below 11, MODE_PRIVATE is used because MODE_MULTI_PROCESS is only honoured
        // from API 11.
        userInfoPrefs = getSharedPreferences("USERINFO", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        alipayEditor = getSharedPreferences("alipay", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS).edit();
        layoutView = ResourceHelper.getLayout(activityContext,"activity_my_vip");
        // If the layout cannot be resolved, no content view is set and every view field stays
        // null, so the VIP status request is skipped as well.
        if (layoutView!=null){
            setContentView(layoutView);
            initViews();
            //服务器检查VIP状态信息会写入cache
            checkVipStatus(userInfoPrefs);
        }
    }

    /**
     * Takes a Unix time in seconds as a decimal string. Appending "000" turns it into
     * milliseconds, so "1700000000" becomes 1700000000000 ms. An empty string gives 0 ms, and a
     * non-numeric string throws NumberFormatException.
     */
    private String formatDate(String endtime) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
        long timeTamp = Long.parseLong(endtime + "000");
        String date = sdf.format(new Date(timeTamp));
        return date;
    }

    @Override
    protected void onResume() {
        // Runs on every return to the page, so the avatar, sex badge and rights text pick up
        // changes made by the login or profile screens.
        super.onResume();
        if (PrefsHelper.getInstance().getBoolean(userInfoPrefs, SpKeys.loginStateKey)) {
            //是否有权限
            boolean hasPower = OrderUtil.isVip(activityContext);
            // The avatar file is named "usericon" followed by the user id, inside the photo
            // selector's directory, and is decoded at 400x400. A null bitmap falls back to the
            // default logged-in icon.
            Bitmap usericonBitmap = PhotoSelector.decodeBitmap(PhotoSelector.getPhotoDir(activityContext) + File.separator + "usericon" + PrefsHelper.getInstance().getUserId(activityContext), 400, 400);
            if (usericonBitmap != null) {
                Log.d("MyVipActivity", "头像已存在，直接设置");
                iconImage.setImageBitmap(PhotoSelector.resizeBitmap(usericonBitmap, 400, 400, 0, 0));
            } else {
                iconImage.setImageResource(ResourceHelper.getIdOfDrawable(activityContext, "icon_login"));
            }

            if (sexImage != null) {
                int sex = PrefsHelper.getInstance().getInt(userInfoPrefs, SpKeys.KEY_SEX);
                // Sex value 1 shows the male badge and 2 shows the female badge; any other value,
                // including an unset 0, hides the badge.
                if (sex == 1) {
                    sexImage.setVisibility(View.VISIBLE);
                    sexImage.setImageResource(ResourceHelper.getIdOfDrawable(activityContext, "man_superscript"));
                } else if (sex == 2) {
                    sexImage.setVisibility(View.VISIBLE);
                    sexImage.setImageResource(ResourceHelper.getIdOfDrawable(activityContext, "woman_superscript"));
                } else {
                    sexImage.setVisibility(View.GONE);
                }
            }
            if(powerView != null) {
                // Picks the text from OrderUtil.isVip, read at the start of this method, not from
                // the server check started in onCreate.
                if(hasPower) {
                    powerView.setText(ResourceHelper.getString(activityContext, "has_power"));
                }else {
                    powerView.setText(ResourceHelper.getString(activityContext, "vip_power"));
                }
            }
        } else {
            iconImage.setImageResource(ResourceHelper.getIdOfDrawable(activityContext, "icon_unlogin"));
        }
    }

    private void initViews() {
        ViewFinder findViewUtil = ViewFinder.getInstance(activityContext);
        // onClick parses each clickable view's tag as an integer. The back button is handled as 0,
        // the yearly price as 1, the monthly price as 2 and the common-question row as 3.
        backImage = (ImageView) findViewUtil.findViewWithTag(layoutView, "iv_back", 0);
        backImage.setOnClickListener(this);

        yearPayView = (TextView) findViewUtil.findViewWithTag(layoutView, "tv_year_pay", 1);
        if (yearPayView != null) {
            yearPayView.setOnClickListener(this);
        }

        monthPayView = (TextView) findViewUtil.findViewWithTag(layoutView, "tv_month_pay", 2);
        if (monthPayView != null) {
            monthPayView.setOnClickListener(this);
        }

        commonQuestionLayout = (RelativeLayout) findViewUtil.findViewWithTag(layoutView, "rl_common_question", 3);
        if (commonQuestionLayout != null) {
            commonQuestionLayout.setOnClickListener(this);
        }
        // The nickname is set only here, once per activity creation, unlike the avatar, which
        // onResume refreshes.
        nicknameView = (TextView) findViewUtil.findViewByName("tv_nickname", layoutView);
        if(nicknameView != null){
            String nickname = PrefsHelper.getInstance().getString(userInfoPrefs, SpKeys.KEY_NICKNAME);
            nicknameView.setVisibility(View.VISIBLE);
            nicknameView.setText(nickname);
        }
        iconImage = (ImageView) findViewUtil.findViewByName("iv_icon", layoutView);
        dueTimeView = (TextView) findViewUtil.findViewByName("tv_pre", layoutView);
        timeView = (TextView)findViewUtil.findViewByName("tv_time", layoutView);
        sexImage = (ImageView) findViewUtil.findViewByName("iv_sex", layoutView);

        TextView oldYeaPrice = (TextView) findViewUtil.findViewByName("tv_old_year", layoutView);
        // Strikes through the old yearly and monthly prices so they read as crossed-out prices
        // beside the current ones.
        oldYeaPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        TextView oldMonthPrice = (TextView) findViewUtil.findViewByName("tv_old_month", layoutView);
        oldMonthPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

        // progressLayout and progressImage are the loading overlay that setProgressVisible shows
        // and hides; when either is missing, that method does nothing.
        progressLayout = (RelativeLayout)findViewUtil.findViewByName("progress_layout", layoutView);
        progressImage = (ImageView)findViewUtil.findViewByName("progerss_img", layoutView);
        ImageView iv = (ImageView)findViewUtil.findViewByName("progerss_img", layoutView);
        progressImage = iv;
        powerView = (TextView)findViewUtil.findViewByName("tv_power", layoutView);

        TextView priceYear = (TextView)findViewUtil.findViewByName("price_year", layoutView);
        // Pads the current prices with one space on each side, around whatever text the layout
        // defines.
        priceYear.setText(" " + priceYear.getText().toString() + " ");
        TextView priceMonnth = (TextView)findViewUtil.findViewByName("price_month", layoutView);
        priceMonnth.setText(" " + priceMonnth.getText().toString() + " ");
    }

    @Override
    public void onClick(View v) {
        // Reports the click to the app-log tracker before handling it.
        Tracker.onClick(v);
        // The tag must parse as an integer; a tag with no matching case falls to default and is
        // ignored.
        int id = Integer.valueOf(v.getTag().toString()).intValue();
        switch (id) {
            case 0:
                MyVipActivity.this.finish();
                break;
            case 1:
                // The price strings must match the ones checked in startPay, messageHandler and
                // updateExpiration exactly, because they pick the statistic type, the VIP level
                // and the length of the expiry.
                startPay("68.00");
                break;
            case 2:
                startPay("6.80");
                break;
            case 3:
                Intent questionIntent = new Intent(activityContext, VipCommonQuestionAskActivity.class);
                startActivity(questionIntent);
                overridePendingTransition(getResources().getIdentifier("slide_left_int", "anim", getPackageName()), getResources().getIdentifier("slide_left_out", "anim", getPackageName()));
                break;
            default:
                break;
        }
    }

    private void startPay(String price) {
        boolean isLogined = PrefsHelper.getInstance().isLoggedIn(activityContext);
        // A user who is not logged in is sent to LoginActivity, and no order is built. After
        // logging in, they must click the price again.
        if (!isLogined) {
            Intent intent = new Intent(activityContext, LoginActivity.class);
            activityContext.startActivity(intent);
            overridePendingTransition(getResources().getIdentifier("slide_left_int", "anim", getPackageName()), 0);
        } else {
            if ("68.00".equals(price)) {
                // Statistic type 10 is uploaded for the yearly price and 9 for the monthly one,
                // before the order is built.
                StatisticOperation.getInstance();
                StatisticOperation.uploadDataByType(activityContext, 10);
            } else if ("6.80".equals(price)) {
                StatisticOperation.getInstance();
                StatisticOperation.uploadDataByType(activityContext, 9);
            }
            Map<String, String> params = OrderUtil.buildOrderParams(activityContext, "", price);
            // A null or empty map from OrderUtil stops the purchase silently, with no overlay and
            // no message.
            if (params != null && params.size() > 0) {
                setProgressVisible(true);
                payStartTime = 0;
                // Recorded just before the signing request so that payWithAlipay can measure how
                // long the overlay has already been visible.
                payStartTime = System.currentTimeMillis();
                requestOrderSign(params);
            }
        }
    }

    private void requestOrderSign(Map<String, String> params) {
        // orderInfo is the unsigned order string later handed to the SDK. encodeOrderParam is the
        // encoded form posted to the signing server.
        final String orderInfo = OrderUtil.getOrderInfo(params);
        String orderParam = OrderUtil.getOrderParam(params);
        logDebug("orderParam: " + orderParam);
        final String encodeOrderParam = OrderUtil.encodeOrderParam(orderParam);
        logDebug("encodeOrderParam: " + encodeOrderParam);

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // connectToUrl only configures the connection; the network is first used by
                    // getOutputStream or getResponseCode below, and both have 30-second timeouts.
                    boolean b = connectToUrl("http://pay.vendor.example/alipay_rsasign.php");
                    logDebug("b: " + b);
                    if (!b || connection == null) {
                        throw new Exception("net error");
                    }

                    // When the encoded parameters are null, the POST is sent with no body and the
                    // server's answer decides the outcome.
                    if (encodeOrderParam != null) {
                        DataOutputStream out = new DataOutputStream(connection.getOutputStream());
                        logDebug("out: " + out);
                        out.writeBytes(encodeOrderParam);
                        out.flush();
                        out.close();
                    }

                    // Any status other than 200 takes the same "net error" path as a failed
                    // connection setup.
                    if (connection.getResponseCode() != 200) {
                        throw new Exception("net error");
                    }

                    String result = "";
                    String line = "";
                    BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    // Lines are concatenated without separators, so a multi-line response becomes
                    // one string before the signature is parsed from it.
                    while ((line = reader.readLine()) != null) {
                        result = result + line;
                    }
                    reader.close();

                    if (TextUtils.isEmpty(result)) {
                        throw new Exception("sign error");
                    }

                    // The parsed signature is URL-encoded as UTF-8 and prefixed with "sign=",
                    // giving the last field that payWithAlipay appends to the order string.
                    String sign = "sign=" + URLEncoder.encode(OrderUtil.parseSign(result,"base64"), "UTF-8");
                    // Runs on this same worker thread, because the SDK's payV2 call blocks until
                    // the payment screen returns.
                    payWithAlipay(sign, orderInfo);
                } catch (Exception e) {
                    Log.d("MyVipActivity", "e:" + e);
                    Message msg = new Message();
                    msg.what = 2;

                    // The exception message is mapped to one of three reasons that messageHandler
                    // case 2 turns into different toasts; exceptions from the streams or the
                    // parser become "error".
                    if ("net error".equals(e.getMessage())) {
                        msg.obj = "net error";
                    } else if ("sign error".equals(e.getMessage())) {
                        msg.obj = "sign error";
                    } else {
                        msg.obj = "error";
                    }

                    messageHandler.sendMessage(msg);

                    return;
                }
            }
        }
        ).start();
    }

    private void payWithAlipay(String sign, String orderParam) {
        try {
            //保证loading 框最少显示一秒钟
            long realTime = System.currentTimeMillis() - payStartTime;
            Message msg = new Message();
            msg.what = 2;
            msg.obj = "cancle";
            messageHandler.sendMessageDelayed(msg, realTime > 1000  ? 0 : 1000 - realTime);
            logDebug("sign: " + sign);
            String orderParamUTF = orderParam;
            logDebug("orderParamUTF: " + orderParamUTF);
            String orderInfo = orderParamUTF + "&" + sign;
            // PayTask is loaded by name through the application class loader and built with its
            // Activity constructor, so no compile-time reference to the SDK class is needed.
            Object payTask = newInstanceByName(new Class[]{Activity.class}, new Object[]{this}, "com.alipay.sdk.app.PayTask");
            logDebug("payTask:" + payTask);
            // payV2 is called with the signed order and true as its boolean flag. The map it
            // returns is passed unchanged to messageHandler as what 1.
            Map result = (Map)invokeMethod(new Class[]{String.class, boolean.class}, new Object[]{orderInfo, Boolean.valueOf(true)}, "payV2", payTask);
            logDebug("result:" + result);
            Message msg1 = new Message();
            msg1.what = 1;
            msg1.obj = result;
            messageHandler.sendMessage(msg1);
        } catch (Exception e) {
            e.printStackTrace();
            logDebug("e:" + e);
            Message msg = new Message();
            msg.what = 2;
            msg.obj = "error";
            messageHandler.sendMessage(msg);
        }
    }

    /**
     * Created with the no-argument Handler constructor while the activity is being built, so it is
     * bound to that thread's Looper. It receives the SDK result (1), failure or cancel reasons (2)
     * and the server query result (3) from the worker threads.
     */
    private Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        Map resultAli = (Map) msg.obj;
                        PayResult payResult = new PayResult(resultAli);
                        String resultInfo = payResult.getResultStatus();
                        String editMsg = payResult.getResult();
                        String description = payResult.getSign();
                        String timestamp = payResult.getTimestamp();
                        String aliTrade = payResult.getTradeNo();
                        String ourTrade = payResult.getOutTradeNo();
                        String ali_total_cost = payResult.getTotalAmount();
                        // Status "9000" is treated as success. Statistic type 11 is uploaded, but
                        // the plan is only granted when both the result string and the signature
                        // are non-empty.
                        if (TextUtils.equals(resultInfo, "9000")) {
                            StatisticOperation.getInstance();
                            StatisticOperation.uploadDataByType(activityContext, 11);
                            if (!TextUtils.isEmpty(editMsg) && !TextUtils.isEmpty(description)) {
                                // Checks the result string against its signature with the embedded
                                // public key string, using UTF-8.
                                OrderUtil.verifySign(description, editMsg, "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDDI6d306Q8fIfCOaTXyiUeJHkrIvYISRcc73s3vF1ZT7XN8RNPwJxo8pWaJMmvyTn9N4HQ632qJBVHf8sxHi/fEsraprwCtzvzQETrNRwVxLO5jVmRGi60j8Ue1efIlzPXV9je9mkjzOmdssymZkh2QhUrCmZYI/FCEa3/cNMW0QIDAQAB", "UTF-8");
                                int id = getResources().getIdentifier("pay_over_success","string",packageName);
                                if(id > 0) {
                                    ToastUtil.showToast(activityContext, id);
                                }
                                // The total amount reported by the SDK selects the plan: "68.00"
                                // gives VIP level 2 and a yearly expiry, and "6.80" gives level 3
                                // and a monthly expiry.
                                if (TextUtils.equals(ali_total_cost, "68.00")) {
                                    logDebug("year match....");
                                    updateExpiration("68.00");
                                    VipManager.getInstance(activityContext).updateVipLevel(2);
                                } else if (TextUtils.equals(ali_total_cost, "6.80")) {
                                    logDebug("month match....");
                                    updateExpiration("6.80");
                                    VipManager.getInstance(activityContext).updateVipLevel(3);
                                }else {
                                    logDebug("no match....");
                                    updateExpiration("6.80");
                                    VipManager.getInstance(activityContext).updateVipLevel(3);
                                }

                                // HASEXPIRATION is reset to 0, and the SDK and order trade numbers
                                // and timestamp are kept. first_pop_dialog is set to true so that
                                // other code can react to the new purchase.
                                userInfoPrefs.edit().putInt("HASEXPIRATION", 0).commit();
                                alipayEditor.putString("aliTrade", aliTrade).commit();
                                alipayEditor.putString("ourTrade", ourTrade).commit();
                                alipayEditor.putString("timestamp", timestamp).commit();
                                alipayEditor.putBoolean("first_pop_dialog", true).commit();

                                returnToTarget();
                            }
                        } else if (TextUtils.equals(resultInfo, "8000") || TextUtils.equals(resultInfo, "6004")) {
                            setProgressVisible(true);
                            queryPayStatus();
                        } else {
                            // Any other status uploads statistic type 12 and shows the
                            // pay_over_exception1 toast, while the delayed cancel message hides
                            // the overlay.
                            StatisticOperation.getInstance();
                            StatisticOperation.uploadDataByType(activityContext, 12);
                            int id = getResources().getIdentifier("pay_over_exception1","string",packageName);
                            if(id > 0) {
                                ToastUtil.showToast(activityContext, id);
                            }
                        }
                        break;
                    case 2:
                        // String.valueOf turns a null obj into "null", which matches no branch
                        // below, so only the overlay is hidden.
                        String reason = String.valueOf(msg.obj);
                        if (reason.equals("net error")) {
                            int id = getResources().getIdentifier("pay_over_exception3","string",packageName);
                            if(id > 0) {
                                ToastUtil.showToast(activityContext, id);
                            }
                        } else if (reason.equals("sign error")) {
                            int id = getResources().getIdentifier("pay_over_exception4","string",packageName);
                            if(id > 0) {
                                ToastUtil.showToast(activityContext, id);
                            }
                        } else if (reason.equals("error")) {
                            int id = getResources().getIdentifier("pay_over_exception5","string",packageName);
                            if(id > 0) {
                                ToastUtil.showToast(activityContext, id);
                            }
                        }
                        setProgressVisible(false);
                        break;
                    case 3:
                        // arg1 is set by queryPayStatus: 3 means the server confirmed a plan, 4
                        // means no plan or a failed query, and any other value shows the network
                        // error toast.
                        if (msg.arg1 == 3) {
                            StatisticOperation.getInstance();
                            StatisticOperation.uploadDataByType(activityContext, 11);
                            setProgressVisible(false);
                            int id = getResources().getIdentifier("pay_over_success","string",packageName);
                            if(id > 0) {
                                ToastUtil.showToast(activityContext, id);
                            }

                            returnToTarget();
                        } else if (msg.arg1 == 4) {
                            int id = getResources().getIdentifier("pay_over_exception1","string",packageName);
                            if(id > 0) {
                                ToastUtil.showToast(activityContext, id);
                            }
                            setProgressVisible(false);
                        } else {
                            int id = getResources().getIdentifier("pay_over_exception3","string",packageName);
                            if(id > 0) {
                                ToastUtil.showToast(activityContext, id);
                            }
                            setProgressVisible(false);
                        }
                        break;
                    default:
                        break;
                }
        }
    };

    private void queryPayStatus() {
        // One message is obtained up front and is filled in either by the worker thread or by the
        // outer catch, but it is sent at most once.
        final Message msg = messageHandler.obtainMessage();
        msg.what = 3;
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Waits five seconds before querying, so the payment server has time to
                        // record the order.
                        Thread.sleep(5000);
                        PayResult payResult = PayShareManager.getInstance().queryPayResult(activityContext);
                        int type = payResult.getType();
                        int version = payResult.getVersion();
                        logDebug("type:" + type);
                        // Only a positive version sends a message. Otherwise the thread ends
                        // without one, and the overlay shown in case 1 is left to whatever hides
                        // it next.
                        if (version > 0) {
                            // Type 0, or any type of 4 and above, counts as no valid plan. Types 1
                            // to 3 are applied as the VIP level, with type 2 given the yearly
                            // expiry and the rest the monthly one.
                            if (type == 0 ||  type >=4) {
                                msg.arg1 = 4;
                            } else {
                                VipManager.getInstance(activityContext).updateVipLevel(type);
                                if (type == 2){
                                    updateExpiration("68.00");
                                }else {
                                    updateExpiration("6.80");
                                }

                                userInfoPrefs.edit().putInt("HASEXPIRATION", 0).commit();
                                msg.arg1 = 3;
                            }
                            messageHandler.sendMessage(msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        msg.arg1 = 4;
                        messageHandler.sendMessage(msg);
                    }
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
            msg.arg1 = 4;
            messageHandler.sendMessage(msg);
        }
    }

    private void updateExpiration(String price) {
        // Starts from the later of the stored server time and the stored VIP end time, both in
        // seconds, so a renewal extends an unexpired plan instead of restarting from today.
        int curTime = Math.max(getCurrentTime(), getCloseTime());
        // When both stored times are 0, for example before the status check has answered, the
        // expiry text is left unchanged.
        if(curTime == 0) {
            return;
        }
        if(price.equals("68.00")) {
            // The yearly plan adds 360 days and the monthly plan 30 days, in seconds. For example,
            // 1000000000 + 31104000 gives 1031104000, which formatDate turns into milliseconds.
            timeView.setText(formatDate(curTime + (3600 * 24 * 360) + ""));
        }else {
            timeView.setText(formatDate(curTime + (3600 * 24 * 30) + ""));
        }
    }

    public boolean connectToUrl(String url) {
        boolean b = false;
        try {
            // The field is cleared first so that a failure below leaves no connection from an
            // earlier purchase, and the caller's null check catches it.
            connection = null;
            java.net.URL newUrl = new java.net.URL(url);
            HttpURLConnection newConnection = (HttpURLConnection) newUrl.openConnection();
            // Sets the connection up as a form-encoded POST that both sends a body and reads the
            // reply, follows redirects, bypasses caches and times out after 30 seconds to connect
            // or read.
            newConnection.setDoOutput(true);
            newConnection.setDoInput(true);
            newConnection.setRequestMethod("POST");
            newConnection.setUseCaches(false);
            newConnection.setInstanceFollowRedirects(true);
            newConnection.setConnectTimeout(30000);
            newConnection.setReadTimeout(30000);
            newConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection = newConnection;
            b = true;
        } catch (Exception e) {
            b = false;
        }
        return b;
    }

    private Object newInstanceByName(Class[] parameterTypes, Object[] values, String className) throws Exception {
        // Loads the class without running its static initializer at this point, through the
        // application's class loader, and then calls the declared constructor whose parameter
        // types match exactly.
        Class clazz = Class.forName(className, false, getApplication().getClassLoader());
        Constructor ct = clazz.getDeclaredConstructor(parameterTypes);
        Object obj = ct.newInstance(values);
        return obj;
    }

    private Object invokeMethod(Class[] parameterTypes, Object[] values, String methodName, Object obj) throws Exception {
        // getMethod finds only public methods, including inherited ones, that match the name and
        // the exact parameter types; checked exceptions from the call arrive wrapped by
        // reflection.
        Method m = obj.getClass().getMethod(methodName, parameterTypes);
        return m.invoke(obj, values);
    }

    /**
     * 显示或隐藏加载进度
     *
     * @param isVisible 是否显示
     */
    private void setProgressVisible(boolean isVisible) {
        if (progressLayout != null) {
            if (progressImage != null) {
                // The overlay image's drawable is cast to AnimationDrawable, so the layout must
                // give it an animation list; the animation runs only while the overlay is visible.
                AnimationDrawable drawable = (AnimationDrawable) progressImage.getDrawable();
                if (isVisible) {
                    progressLayout.setVisibility(View.VISIBLE);
                    // Making the overlay focusable while it is shown lets it take focus above the
                    // page, and the focus is released again when it is hidden.
                    progressLayout.setFocusable(true);
                    drawable.start();
                } else {
                    progressLayout.setVisibility(View.GONE);
                    progressLayout.setFocusable(false);
                    drawable.stop();
                }
            }
        }
    }

    private void returnToTarget() {
        // The "targetActivity" extra takes priority over the "activity" extra. A target whose name
        // does not contain "HelloActivity" only refreshes the VIP state and closes this page.
        String targetActivity = getIntent().getStringExtra("targetActivity");
        String currentStartUpActivity = getIntent().getStringExtra("activity");
        Intent intent = new Intent();
        if (targetActivity != null) {
            if (!targetActivity.contains("HelloActivity")) {
                VipManager.getInstance(activityContext).refreshVip();
                this.finish();
                return;
            }
            // The class name from the extra is resolved inside this app's own package, and that
            // package is also set on the intent below.
            ComponentName component = new ComponentName(getPackageName(), targetActivity);
            intent.setComponent(component);
        } else if (currentStartUpActivity != null) {
            ComponentName component = new ComponentName(getPackageName(), currentStartUpActivity);
            intent.setComponent(component);
        } else {
            VipManager.getInstance(activityContext).refreshVip();
            this.finish();
            return;
        }
        intent.setPackage(packageName);
        this.startActivity(intent);
        // The zoom_in animation is looked up by name and applied only if the resource exists.
        int animIn = activityContext.getResources().getIdentifier("zoom_in", "anim", activityContext.getPackageName());
        if (animIn != 0) {
            this.overridePendingTransition(animIn, 0);
        }
        MyVipActivity.this.finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Every way out, including the back button, clicks and returnToTarget, ends here and plays
        // the slide_right_out exit animation when that resource exists.
        this.overridePendingTransition(0,
                getResources().getIdentifier("slide_right_out", "anim", getPackageName()));
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        MyVipActivity.this.finish();
    }

    private void checkVipStatus(SharedPreferences userInfo) {
        // An empty parameter string stops the check with a server_exception toast before the
        // overlay is shown, so nothing is left spinning.
        String params = RequestParamsBuilder.getInstance().build(userInfo, activityContext);
        if (TextUtils.isEmpty(params)) {
            String text = ResourceHelper.getString(activityContext,"server_exception");
            ToastUtil.showToast(activityContext,text);
            return;
        }
        Log.d("MyVipActivity", "requestParams = " + params);
        // The parameters are encoded with RequestEncoder before they are posted.
        String encodeParam = RequestEncoder.encode(params);
        setProgressVisible(true);
        //服务器检查账号逻辑
        HttpUtil.getInstance().post("http://login.vendor.example/difflogin.php", encodeParam, new HttpUtil.HttpCallback() {
            @Override
            public void onSuccess(String result) {
                Log.d("MyVipActivity", "success " + result);
                if(TextUtils.isEmpty(result)) {
                    Log.d("MyVipActivity", "server return empty");
                    setProgressVisible(false);
                    return;
                }
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(result);
                    // optInt returns 0 when "flag" or "vip" is missing, so a reply without them
                    // takes the flag != 1 branch.
                    int flag = jsonObject.optInt("flag");
                    int v_p = jsonObject.optInt("vip");
                    Log.d("MyVipActivity", "flag = " + flag + "v_p = " + v_p);
                    String endtime = jsonObject.optString("endtime");
                    String current = jsonObject.optString("current");
                    //存储时间的值
                    if(!TextUtils.isEmpty(endtime)) {
                        // The end time and the current time are stored as seconds, and
                        // updateExpiration later reads them to extend a renewed plan.
                        setCloseTime(Integer.parseInt(endtime));
                    }

                    if(!TextUtils.isEmpty(current)) {
                        setCurrentTime(Integer.parseInt(current));
                    }
                    if (flag == 1) {
                        //此账号没有在其它设备登录过
                        VipManager.getInstance(activityContext).updateVipLevel(v_p);
                        Log.d("MyVipActivity", "无其他设备登录该账号");
                        // VIP level 4 shows the has_due_time text in red. Levels above 1 show the
                        // formatted end date, and all other levels hide both the label and the
                        // date.
                        if(v_p == 4) {
                            dueTimeView.setVisibility(View.VISIBLE);
                            dueTimeView.setTextColor(Color.parseColor("#FF0000"));
                            String text = ResourceHelper.getString(activityContext, "has_due_time");
                            if(!TextUtils.isEmpty(text)) {
                                dueTimeView.setText(text);
                            }
                        }else if (v_p > 1) {
                            Log.d("MyVipActivity", "endtime = "+endtime);
                            if(!TextUtils.isEmpty(endtime)) {
                                String date = formatDate(endtime);
                                //有效期提示
                                dueTimeView.setVisibility(View.VISIBLE);
                                timeView.setVisibility(View.VISIBLE);
                                timeView.setText(date);
                            }
                        }else {
                            dueTimeView.setVisibility(View.GONE);
                            timeView.setVisibility(View.GONE);
                        }
                        setProgressVisible(false);
                    } else {
                        Log.d("MyVipActivity", "先不管");
                        //此账号已经在其它设备登录过了(被占用)
                        setProgressVisible(false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d("MyVipActivity", "json exception");
                    setProgressVisible(false);
                }
            }

            @Override
            public void onFailure(String msg) {
                Log.d("MyVipActivity", "failed = " + msg);
                setProgressVisible(false);
            }
        });

    }

    public void setCurrentTime(int current) {
        // commit writes synchronously, so a later getCurrentTime on any thread reads the new
        // value.
        userInfoPrefs.edit().putInt("vip_current_time",current).commit();
    }

    public void setCloseTime(int endtime) {
        userInfoPrefs.edit().putInt("vip_close_time",endtime).commit();
    }

    public int getCurrentTime() {
        // Returns 0 when no server answer has been stored yet, which updateExpiration treats as
        // unknown time.
        return userInfoPrefs.getInt("vip_current_time",0);
    }

    public int getCloseTime() {
        return userInfoPrefs.getInt("vip_close_time",0);
    }

    private void logDebug(Object msg) {
        // 空实现，不输出日志
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Every touch is passed to the app-log tracker before normal dispatch, whose result is
        // returned unchanged.
        Tracker.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }
}
