package com.galtenor.kxqp.gs.ui.conncode;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.NetUtils;
import com.galtenor.kxqp.gs.util.UserInfoHelper;
import com.galtenor.kxqp.gs.util.VipUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * IntentService handles one intent at a time on a single worker thread, so the blocking requests
 * and sleeps in pollVerifyCode stay off the main thread.
 */
public class CCVerifyCodeService extends IntentService {

    /**
     * Static and shared. A number is polled only while its entry is true. onStart clears the map
     * on each start request, and a poll already running stops at its next attempt.
     */
    public static final Map<String, Boolean> verifiedNumbers = new HashMap<>();
    private CodeData cachedCodeData;

    public CCVerifyCodeService() {
        super("com.galtenor.kxqp.gs.ui.conncode.CCVerifyCodeService");
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        Log.d("PollCCVerifyCode", "onStart: ");
        // Runs for each start request. It also drops the cached pool, so the next poll fetches the
        // pool again.
        resetState();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d("PollCCVerifyCode", "onHandleIntent: ");
        String action = intent.getAction();
        if (TextUtils.equals(action, "com.galtenor.kxqp.gs.ui.conncode.CCVerifyCodeService.verify.code")) {
            String phoneNumber = intent.getStringExtra("phoneNumber");
            if (!TextUtils.isEmpty(phoneNumber)) {
                verifiedNumbers.put(phoneNumber, true);
                // 20 attempts in all. The first is sent at once and each later one after a 3000 ms
                // sleep, so there are up to 57 s of waiting plus request time.
                pollVerifyCode(phoneNumber, 20);
            } else {
                sendResultBroadcast("", false);
            }
        }
    }

    private void resetState(){
        synchronized (this){
            cachedCodeData = null;
            verifiedNumbers.clear();
        }
    }

    /**
     * Each failed step recurses with one attempt fewer, to a depth of at most pollCount. When
     * attempts run out or the number is no longer marked, it returns without sending any result.
     */
    private void pollVerifyCode(String phoneNumber, int pollCount) {
        LogUtil2.debug("PollCCVerifyCode", "pollVerifyCode pollCount:" + pollCount);
        //无效号码
        Boolean verified = verifiedNumbers.get(phoneNumber);
        if (pollCount <= 0 || verified == null || verified != true) {
            return;
        }

        //无缓存号码池
        if (cachedCodeData == null) {
            // The pool is fetched once and kept for later attempts. A failed fetch uses up one
            // attempt.
            ResponseData<CodeData> codeDataResult = fetchCodeData(getApplicationContext());
            if (codeDataResult == null || codeDataResult.code != 1) {
                pollVerifyCode(phoneNumber, pollCount - 1);
                return;
            }
            cachedCodeData = codeDataResult.data;
        }

        //无缓存号码池, 再轮询一次
        if (cachedCodeData == null) {
            pollVerifyCode(phoneNumber, pollCount - 1);
            return;
        }

        //不在号码池中
        List<CodeData.CodeAccount> accounts = cachedCodeData.getAccounts();
        // An empty pool, or a number not in the pool, is final: a failure result is sent with no
        // retry.
        if (accounts == null || accounts.size() == 0) {
            sendResultBroadcast("", false);
            return;
        }

        CodeData.CodeAccount targetAccount = null;
        for (CodeData.CodeAccount account : accounts) {
            if (account != null && TextUtils.equals(account.getAccount(), phoneNumber)) {
                targetAccount = account;
                break;
            }
        }
        if (targetAccount == null) {
            sendResultBroadcast("", false);
            return;
        }

        //轮询验证码
        JSONObject info = VipUtil.getApiInfo(getApplicationContext());
        try {
            info.put("token", targetAccount.getToken());
            info.put("number", targetAccount.getAccount());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtil2.debug("PollCCVerifyCode", "pollVerifyCode request:" + info.toString());
        LogUtil2.debug("PollCCVerifyCode", "pollVerifyCode encrypt request:" + VipUtil.encryptInfo(info.toString()));
        // Only the first attempt skips the wait, so this constant must match the count passed from
        // onHandleIntent.
        if (pollCount < 20) {
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        String verifyContent = NetUtils.postData("https://api.example/acc/ggpoll.php", info.toString());
        LogUtil2.debug("PollCCVerifyCode", "pollVerifyCode response:" + verifyContent);
        String verifyCodeInfo = VipUtil.decryptInfo(verifyContent);
        LogUtil2.debug("PollCCVerifyCode", "pollVerifyCode decrypt response:" + verifyCodeInfo);
        // An empty decrypted reply, a code other than 1, or an empty vcode each cost one attempt.
        if (TextUtils.isEmpty(verifyCodeInfo)) {
            pollVerifyCode(phoneNumber, pollCount - 1);
            return;
        }

        ResponseData<VerifyCodeData> verifyCodeParseResult = VerifyCodeData.parse(verifyCodeInfo);
        if (verifyCodeParseResult == null || verifyCodeParseResult.code != 1) {
            pollVerifyCode(phoneNumber, pollCount - 1);
            return;
        }

        VerifyCodeData verifyCodeData = verifyCodeParseResult.data;
        if (verifyCodeData == null || TextUtils.isEmpty(verifyCodeData.getVcode())) {
            pollVerifyCode(phoneNumber, pollCount - 1);
            return;
        }

        //回传轮询到的验证码
        LogUtil2.debug("PollCCVerifyCode", "pollVerifyCode verifyCode:" + verifyCodeData);
        sendResultBroadcast(verifyCodeData.getVcode(), true);
    }

    /**
     * The broadcast is limited to this app's package. The extra is JSON such as
     * {"identify_code":"","usable":false}.
     */
    private void sendResultBroadcast(String code, boolean usable) {
        String codeContent = buildResultJson(code, usable);
        Intent intent = new Intent("com.exce.wvRECEIVE_REGISTER_IDENTIFY_CODE");
        intent.setPackage(getApplicationContext().getPackageName());
        intent.putExtra("identify_code", codeContent);
        getApplicationContext().sendBroadcast(intent);
    }

    private String buildResultJson(String code, boolean usable) {
        JSONObject resultJson = new JSONObject();
        try {
            resultJson.put("identify_code", code);
            resultJson.put("usable", usable);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resultJson.toString();
    }

    /**
     * The result is never null. An empty decrypted reply gives code 0 with "server error", and
     * callers treat any code other than 1 as failure.
     */
    public static ResponseData<CodeData> fetchCodeData(Context context) {
        JSONObject info = VipUtil.getApiInfo(context);
        try {
            info.put("account", UserInfoHelper.getInstance().getUserId(context));
            info.put("gc", 2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtil2.debug("PollCCVerifyCode", "getConnNumber request:" + info.toString());
        LogUtil2.debug("PollCCVerifyCode", "getConnNumber encrypt request:" + VipUtil.encryptInfo(info.toString()));
        String content = NetUtils.postData("https://api.example/acc/ggcode.php", info.toString());
        LogUtil2.debug("PollCCVerifyCode", "getConnNumber response:" + content);
        String decrypt = VipUtil.decryptInfo(content);
        LogUtil2.debug("PollCCVerifyCode", "getConnNumber decrypt response:" + decrypt);
        if (TextUtils.isEmpty(decrypt)){
            ResponseData<CodeData> result = new ResponseData<>();
            result.code = 0;
            result.msg = "server error";
            return result;
        }
        return CodeData.parse(decrypt);
    }

}
