/*
 * Runs a membership purchase screen with a yearly plan at 68.00 and a monthly plan at 6.80, paid
 * through the Alipay SDK. A pay click on the UI thread builds the order parameters, then a worker
 * thread posts them to a signing server, appends the returned signature and calls the SDK's payV2
 * by reflection. Every outcome comes back as a Message to payHandler on the UI thread, which shows
 * toasts, raises the VIP level and routes the user onward. The shared connection and startTime
 * fields, the "alipay" preferences editor and the progress overlay tie these steps together.
 */
package com.galtenor.kxqp.pay.ali;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.galtenor.kxqp.gs.helper.VipManager;
import com.galtenor.kxqp.gs.sdk.pay.PayResult;
import com.galtenor.kxqp.pay.share.PayShareManager;
import com.galtenor.kxqp.sdk.StatisticOperation;
import com.galtenor.kxqp.ui.view.MoneyView;
import com.galtenor.kxqp.user.LoginActivity;
import com.galtenor.kxqp.util.PrefsHelper;
import com.galtenor.kxqp.util.ToastUtil;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Each clickable view carries an integer tag that onClick switches on: 1 is back, 2 is pay, 3 is
 * the yearly plan and 4 is the monthly plan.
 */
public class PayMoreCountsActivity extends Activity implements View.OnClickListener {
    private String packageName;
    /**
     * Opened once in onCreate on the "alipay" preferences and reused by the handler to record
     * trade numbers after a successful payment.
     */
    private SharedPreferences.Editor prefsEditor;
    private Context context;
    /**
     * Created on the UI thread while the activity is constructed, so worker threads can post here
     * to touch views. what is 1 for the SDK result map, 2 for a request error or the delayed
     * spinner dismissal, and 3 for the server-side query outcome, carried in arg1.
     */
    private Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    // msg.obj is the Map returned by payV2, and PayResult exposes its fields
                    // through getters.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultStatus = payResult.getResultStatus();
                    String sign = payResult.getSign();
                    String partCode = payResult.getResult();
                    String timestamp = payResult.getTimestamp();
                    String aliTrade = payResult.getTradeNo();
                    String ourTrade = payResult.getOutTradeNo();
                    String money = payResult.getTotalAmount();

                    // Status "9000" takes the success path, which records statistic 19, shows the
                    // success toast, sets the VIP level, stores trade data and leaves the screen.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        StatisticOperation.getInstance();
                        StatisticOperation.uploadDataByType(context, 19);
                        // A missing sign or result string ends handling here, after the statistic
                        // upload but before any toast, VIP change or stored data.
                        if (TextUtils.isEmpty(sign) || TextUtils.isEmpty(partCode))
                            return;

                        // Checks the signature over the result string using the embedded Base64
                        // public key and UTF-8. Nothing is read back from the call.
                        OrderUtil.verifySign(sign, partCode,
                                "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDDI6d306Q8fIfCOaTXyiUeJHkrIvYISRcc73s3vF1ZT7XN8RNPwJxo8pWaJMmvyTn9N4HQ632qJBVHf8sxHi/fEsraprwCtzvzQETrNRwVxLO5jVmRGi60j8Ue1efIlzPXV9je9mkjzOmdssymZkh2QhUrCmZYI/FCEa3/cNMW0QIDAQAB",
                                "UTF-8");

                        // getIdentifier returns 0 when the resource name is absent, so the id > 0
                        // guard skips the toast instead of passing an invalid id.
                        int id = getResources().getIdentifier("pay_over_success", "string", packageName);
                        if (id > 0)
                            ToastUtil.showToast(context, id);
                        // The amount must match the exact string form: "68.00" gives level 2, and
                        // both "6.80" and any other amount give level 3.
                        if (TextUtils.equals(money, "68.00")) {
                            logDebug("year match....");
                            VipManager.getInstance(context).updateVipLevel(2);
                        } else if (TextUtils.equals(money, "6.80")) {
                            logDebug("month match....");
                            VipManager.getInstance(context).updateVipLevel(3);
                        } else {
                            logDebug("no match....");
                            VipManager.getInstance(context).updateVipLevel(3);
                        }

                        // Each put is committed on its own, so every key is written to disk before
                        // the next one is set.
                        prefsEditor.putString("aliTrade", aliTrade).commit();
                        prefsEditor.putString("ourTrade", ourTrade).commit();
                        prefsEditor.putString("timestamp", timestamp).commit();
                        prefsEditor.putBoolean("first_pop_dialog", true).commit();
                        returnToCaller();
                    } else if (TextUtils.equals(resultStatus, "8000") || TextUtils.equals(resultStatus, "6004")) {
                        showProgress(true);
                        queryPayResult();
                    } else {
                        StatisticOperation.getInstance();
                        StatisticOperation.uploadDataByType(context, 20);
                        int id = getResources().getIdentifier("pay_over_exception1", "string", packageName);
                        if (id > 0)
                            ToastUtil.showToast(context, id);
                    }
                }
                break;
                // Only "net error", "sign error" and "error" pick a toast. The delayed "cancle"
                // message from startAlipay matches none of them, so it only hides the spinner.
                case 2: {
                    String str = String.valueOf(msg.obj);
                    if (str.equals("net error")) {
                        int id = getResources().getIdentifier("pay_over_exception3", "string", packageName);
                        if (id > 0)
                            ToastUtil.showToast(context, id);
                    } else if (str.equals("sign error")) {
                        int id = getResources().getIdentifier("pay_over_exception4", "string", packageName);
                        if (id > 0)
                            ToastUtil.showToast(context, id);
                    } else if (str.equals("error")) {
                        int id = getResources().getIdentifier("pay_over_exception5", "string", packageName);
                        if (id > 0)
                            ToastUtil.showToast(context, id);
                    }
                    showProgress(false);
                }
                break;
                // arg1 3 means the server confirmed the purchase and queryPayResult already set
                // the VIP level. arg1 4 means it was not confirmed or the query threw.
                case 3: {
                    if (msg.arg1 == 3) {
                        StatisticOperation.getInstance();
                        StatisticOperation.uploadDataByType(context, 19);
                        showProgress(false);

                        int id = getResources().getIdentifier("pay_over_success", "string", packageName);
                        if (id > 0)
                            ToastUtil.showToast(context, id);
                        returnToCaller();
                    } else if (msg.arg1 == 4) {
                        int id = getResources().getIdentifier("pay_over_exception1", "string", packageName);
                        if (id > 0)
                            ToastUtil.showToast(context, id);
                        showProgress(false);
                    } else {
                        int id = getResources().getIdentifier("pay_over_exception3", "string", packageName);
                        if (id > 0)
                            ToastUtil.showToast(context, id);
                        showProgress(false);
                    }
                }
                break;
            }
        }
    };
    private RelativeLayout progressLayout;
    private ImageView progressImage;
    private RadioButton yearRadio;
    private RadioButton monthRadio;
    private ImageView backButton;
    private Button payButton;
    /**
     * Set when the pay request starts, so startAlipay can make sure the spinner stays visible for
     * at least one second.
     */
    private long startTime;
    /**
     * Shared between openConnection2 and the worker thread in requestSignedOrder. Each pay attempt
     * replaces it.
     */
    private HttpURLConnection connection = null;
    private MoneyView moneyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        packageName = this.getPackageName();
        // The layout is looked up by name, and the content is left unset when the lookup fails,
        // which would make initViews fail on its first findViewById.
        int layoutId = getResources().getIdentifier("pay_main", "layout", packageName);
        if (layoutId > 0)
            setContentView(layoutId);

        // Below API 11 the multi-process mode is not used, so MODE_PRIVATE is passed there
        // instead.
        prefsEditor = context.getSharedPreferences("alipay", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS).edit();

        initViews();
    }

    /**
     * Looks up every view by name through getIdentifier, so a missing id makes findViewById return
     * null and the following calls throw.
     */
    private void initViews() {
        backButton = (ImageView) findViewById(getResources().getIdentifier("pay_nav_back", "id", packageName));
        int imageRes = getResources().getIdentifier("button_back_normal", "drawable", packageName);
        backButton.setImageResource(imageRes);
        backButton.setOnClickListener(this);
        backButton.setTag(1);

        payButton = (Button) findViewById(getResources().getIdentifier("pay_but", "id", packageName));
        payButton.setOnClickListener(this);
        payButton.setTag(2);

        progressLayout = (RelativeLayout) findViewById(getResources().getIdentifier("progress_layout", "id", packageName));
        progressImage = (ImageView) findViewById(getResources().getIdentifier("progerss_img", "id", packageName));

        moneyView = (MoneyView) findViewById(getResources().getIdentifier("moneyView", "id", packageName));

        // setFlags replaces every paint flag, leaving only anti-aliasing and strike-through on the
        // two reference price labels.
        TextView month = (TextView) findViewById(getResources().getIdentifier("month_charge_tv", "id", packageName));
        TextPaint paint = month.getPaint();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);

        TextView year = (TextView) findViewById(getResources().getIdentifier("year_charge_tv", "id", packageName));
        paint = year.getPaint();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);

        yearRadio = (RadioButton) findViewById(getResources().getIdentifier("yearRadio", "id", packageName));
        yearRadio.setTag(3);
        yearRadio.setOnClickListener(this);
        // The yearly plan starts checked, so getSelectedPrice returns "68.00" until the user
        // switches plans.
        yearRadio.setChecked(true);

        monthRadio = (RadioButton) findViewById(getResources().getIdentifier("monthRadio", "id", packageName));
        monthRadio.setTag(4);
        monthRadio.setOnClickListener(this);

        RelativeLayout yearLayout = (RelativeLayout) findViewById(getResources().getIdentifier("yearRelative", "id", packageName));
        yearLayout.setTag(3);
        yearLayout.setOnClickListener(this);

        RelativeLayout monthLayout = (RelativeLayout) findViewById(getResources().getIdentifier("monthRelative", "id", packageName));
        monthLayout.setTag(4);
        monthLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        // The tag is parsed from its string form, so every view wired to this listener needs an
        // integer tag or the parse throws.
        int id = Integer.valueOf(v.getTag().toString());
        String planPrice;
        switch (id) {
            case 1:
                logDebug("BACK_TAG.....");
                finish();
                break;
            case 2:
                // A user who is not logged in is sent to LoginActivity with a slide animation, and
                // no order is built.
                if (PrefsHelper.getInstance().isLoggedIn(context)) {
                    planPrice = getSelectedPrice();
                    if ("68.00".equals(planPrice)) {
                        StatisticOperation.getInstance();
                        StatisticOperation.uploadDataByType(context, 18);
                    } else if ("6.80".equals(planPrice)) {
                        StatisticOperation.getInstance();
                        StatisticOperation.uploadDataByType(context, 17);
                    }

                    // A null or empty parameter map ends the click with no request and no spinner.
                    Map<String, String> orderInfo = OrderUtil.buildOrderParams(context, "", planPrice);
                    logDebug("PAY_TAG.....");
                    if (null != orderInfo && orderInfo.size() > 0) {
                        showProgress(true);
                        startTime = 0;
                        startTime = System.currentTimeMillis();
                        // 调用pay接口获取支付参数
                        requestSignedOrder(orderInfo);
                    }
                } else {
                    Intent intent = new Intent(context, LoginActivity.class);
                    context.startActivity(intent);
                    overridePendingTransition(getResources().getIdentifier("slide_left_in", "anim", getPackageName()), 0);
                }

                break;
            case 3:
                selectPlan(3);
                break;
            case 4:
                selectPlan(4);
                break;
        }
    }

    private void selectPlan(int yearOrMonth) {
        if (yearRadio == null || monthRadio == null || moneyView == null)
            return;

        clearPlanSelection();
        if (yearOrMonth == 3) {
            yearRadio.setChecked(true);
            moneyView.setMenoy("\uffe5" + "68.00");
            moneyView.requestLayout();
        } else {
            monthRadio.setChecked(true);
            moneyView.setMenoy("\uffe5" + "6.80");
            moneyView.requestLayout();
        }
    }

    private void clearPlanSelection() {
        yearRadio.setChecked(false);
        monthRadio.setChecked(false);
    }

    /**
     * Returns null when neither radio is checked, and buildOrderParams then receives a null price.
     */
    private String getSelectedPrice() {
        if (yearRadio.isChecked())
            return "68.00";
        else if (monthRadio.isChecked())
            return "6.80";
        else
            return null;
    }

    /**
     * 向服务器请求获取带签名的支付参数
     */
    private void requestSignedOrder(Map<String, String> params) {
        // The same parameters take two forms: getOrderInfo feeds the string handed to the SDK,
        // while getOrderParam is encoded and posted for signing.
        String orderParamUtf = OrderUtil.getOrderInfo(params);
        String orderParam = OrderUtil.getOrderParam(params);
        logDebug("orderParam: " + orderParam);
        final String encodeOrderParam = OrderUtil.encodeOrderParam(orderParam);
        logDebug("encodeOrderParam: " + encodeOrderParam);

        // Network I/O runs off the UI thread. startAlipay is also called from this thread, so the
        // SDK call runs here too.
        new Thread(new Runnable() {
            @Override
            public void run() {
                DataOutputStream out;

                try {
                    boolean b = openConnection2("http://pay.example/alipay_rsasign.php");
                    logDebug("b: " + b);

                    if (b && connection != null) {
                        // 发送数据
                        if (encodeOrderParam != null) {
                            out = new DataOutputStream(connection.getOutputStream());
                            logDebug("out: " + out);
                            out.writeBytes(encodeOrderParam);
                            out.flush();
                            out.close();
                        }

                        // Only HTTP 200 is read, and any other code raises "net error".
                        int nResp = connection.getResponseCode();
                        if (nResp == HttpURLConnection.HTTP_OK) {
                            //接受来自服务器对签名请求的返回信息
                            String encodeSign = "";
                            BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                            String line = null;
                            // Lines are joined without separators, so a signature split over
                            // several lines arrives as one string.
                            while ((line = in.readLine()) != null) {
                                encodeSign += line;
                            }
                            in.close();
                            if (!TextUtils.isEmpty(encodeSign)) {
                                // 对从服务器返回的签名串进行Base64解码
                                String decodedSign = OrderUtil.parseSign(encodeSign, "base64");
                                // 对解码后的签名串进行URL编码，避免加号的丢失
                                String sign = "sign=" + URLEncoder.encode(decodedSign, "UTF-8");
                                startAlipay(sign, orderParamUtf);
                            } else {
                                throw new Exception("sign error");
                            }
                        } else {
                            throw new Exception("net error");
                        }
                    } else {
                        throw new Exception("net error");
                    }

                } catch (Exception e) {
                    Log.d("PayMoreCountsActivity", "e:" + e);
                    Message msg = new Message();
                    msg.what = 2;
                    if ("net error".equals(e.getMessage())) {
                        msg.obj = "net error";
                    } else if ("sign error".equals(e.getMessage())) {
                        msg.obj = "sign error";
                    } else {
                        msg.obj = "error";
                    }
                    payHandler.sendMessage(msg);
                }
            }
        }).start();
    }

    /**
     * 调用支付接口，获取支付结果
     */
    private void startAlipay(String sign, String orderParam) {
        // Runs on the worker thread started by requestSignedOrder, and every result is posted to
        // payHandler rather than touching views.
        try {
            long costTime = (System.currentTimeMillis() - startTime);
            Message msg = new Message();
            msg.what = 2;
            msg.obj = "cancle";
            // The dismissal is delayed by 1000 minus the elapsed time, at a minimum of zero. For
            // example, signing that took 300 ms delays it 700 ms, while 1500 ms posts it at once.
            payHandler.sendMessageDelayed(msg, (costTime > 1000 ? 0 : 1000 - costTime));
            logDebug("sign: " + sign);
            logDebug("orderParamUTF: " + orderParam);
            // Yields "<order info>&sign=<url-encoded signature>", the string payV2 is given.
            final String orderInfo = orderParam + "&" + sign;
            // The SDK class is reached by reflection, so a build without it throws here and the
            // catch posts "error".
            Object payTask = createInstance(new Class[]{Activity.class}, new Object[]{this}, "com.alipay.sdk.app.PayTask");
            logDebug("payTask:" + payTask);
            Map<String, String> result = (Map<String, String>) invokeMethod(new Class[]{String.class, boolean.class}, new Object[]{orderInfo, true}, "payV2", payTask);
            logDebug("result:" + result);
            Message msg1 = new Message();
            msg1.what = 1;
            msg1.obj = result;
            payHandler.sendMessage(msg1);
        } catch (Exception e) {
            e.printStackTrace();
            logDebug("e:" + e);
            Message msg = new Message();
            msg.what = 2;
            msg.obj = "error";
            payHandler.sendMessage(msg);
        }
    }

    /**
     * Prepares a POST with form encoding and 30-second connect and read timeouts, without
     * connecting yet. It returns false only if URL parsing or opening throws.
     */
    public boolean openConnection2(String strV) {
        try {
            // Cleared first so that when opening throws, the field is left null and the caller's
            // null check fails.
            connection = null;
            URL url = new URL(strV);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setRequestMethod("POST");
            connection.setUseCaches(false);
            connection.setInstanceFollowRedirects(true);
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns without effect when the overlay views were not found. Making the overlay focusable
     * while shown lets it take focus while the request runs.
     */
    private void showProgress(boolean isShow) {
        if (progressLayout == null || progressImage == null)
            return;

        // The image's drawable must be an AnimationDrawable, or this cast throws.
        AnimationDrawable animPay = (AnimationDrawable) progressImage.getDrawable();
        if (isShow) {
            progressLayout.setVisibility(View.VISIBLE);
            progressLayout.setFocusable(true);
            animPay.start();
        } else {
            progressLayout.setVisibility(View.GONE);
            progressLayout.setFocusable(false);
            animPay.stop();
        }
    }

    /**
     * 延迟向服务器查询支付结果
     */
    private void queryPayResult() {
        // The message is taken from the handler's pool here, filled by the worker thread, and sent
        // at most once on each path.
        final Message message = payHandler.obtainMessage();
        message.what = 3;
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Waits five seconds before asking the server, so the order has time to be
                        // recorded there.
                        Thread.sleep(5 * 1000);
                        PayResult payResult = PayShareManager.getInstance().queryPayResult(context);
                        int type = payResult.getType();
                        int gift = payResult.getVersion();
                        logDebug("type:" + type);
                        // When getVersion is 0 or below, nothing is posted and the spinner stays
                        // visible. A nonzero type below 4 is applied as the VIP level and reported
                        // as arg1 3.
                        if (gift > 0) {
                            if (type != 0 && type < 4) {
                                VipManager.getInstance(context).updateVipLevel(type);
                                message.arg1 = 3;
                            } else {
                                message.arg1 = 4;
                            }
                            payHandler.sendMessage(message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        message.arg1 = 4;
                        payHandler.sendMessage(message);
                    }
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
            message.arg1 = 4;
            payHandler.sendMessage(message);
        }
    }

    /**
     * 支付完成后跳转至调用方指定的界面
     */
    private void returnToCaller() {
        // A "targetActivity" extra containing "HelloActivity" is launched. Any other non-null
        // value only refreshes VIP data and finishes. Without it, the "activity" extra is
        // launched, and if both are null the screen refreshes VIP data and finishes.
        String targetActivity = getIntent().getStringExtra("targetActivity");
        String activity = getIntent().getStringExtra("activity");
        Intent intent = new Intent();
        if (targetActivity != null) {
            if (targetActivity.contains("HelloActivity")) {
                intent.setComponent(new ComponentName(getPackageName(), targetActivity));
            } else {
                VipManager.getInstance(context).refreshVip();
                finish();
                return;
            }
        } else if (activity != null) {
            intent.setComponent(new ComponentName(getPackageName(), activity));
        } else {
            VipManager.getInstance(context).refreshVip();
            finish();
            return;
        }

        // Limits the explicit intent to this app's package before launching, then applies the
        // zoom_in animation when it exists.
        intent.setPackage(packageName);
        startActivity(intent);
        int id = context.getResources().getIdentifier("zoom_in", "anim", context.getPackageName());
        if (id != 0) {
            overridePendingTransition(id, 0);
        }
        finish();
    }

    /**
     * Loads the class through the application's class loader without running its static
     * initialisers, and the constructor must exactly match parameterTypes.
     */
    private Object createInstance(Class<?>[] parameterTypes, Object[] args, String className) throws Exception {
        Class<?> clz = Class.forName(className, false, getApplication().getClassLoader());
        Constructor<?> constructor = clz.getDeclaredConstructor(parameterTypes);
        Object object = constructor.newInstance(args);
        return object;
    }

    /**
     * getMethod finds only public methods, inherited ones included, whose parameter types match
     * paramClasses. Exceptions from the target come back wrapped by reflection.
     */
    private Object invokeMethod(Class<?>[] paramClasses, Object[] paramValues, String methodName, Object object) throws Exception {
        Method method = object.getClass().getMethod(methodName, paramClasses);
        return method.invoke(object, paramValues);
    }

    /**
     * Returns to an "activity" extra only when its name contains "MainActivity", starting it in a
     * new task. Every other case just finishes.
     */
    @Override
    public void onBackPressed() {
        String activity = getIntent().getStringExtra("activity");
        Intent intent = new Intent();
        if (activity != null) {
            if (activity.contains("MainActivity")) {
                intent.setComponent(new ComponentName(getPackageName(), activity));
            } else {
                finish();
                return;
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setPackage(packageName);
            startActivity(intent);
            finish();
        } else {
            finish();
        }
    }

    /**
     * The body is empty, so every logDebug call in this class writes nothing.
     */
    private void logDebug(Object msg) {
    }

    /**
     * Every touch is passed to Tracker first, then dispatched normally, and the return value is
     * left unchanged.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        Tracker.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }
}
