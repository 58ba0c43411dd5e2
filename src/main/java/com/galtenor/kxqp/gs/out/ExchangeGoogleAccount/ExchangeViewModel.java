/*
 * Runs account-replacement requests on a private background HandlerThread and publishes the
 * results through two LiveData fields that the activity observes. Each request posts a JSON body
 * with the problem account, the Android id and the user id, decodes the response with
 * XorCodec.decryptPayload, and parses it. A code of 0 with a data object posts an AccountInfo, and
 * any other code posts a ReplaceFailure. An empty response, empty decoded text or an exception
 * posts null on the account channel. The thread lives as long as the view model and is stopped in
 * onCleared.
 */
package com.galtenor.kxqp.gs.out.ExchangeGoogleAccount;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.galtenor.kxqp.GameUtil;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.NetUtils;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.UserInfoHelper;
import com.galtenor.kxqp.task.store.XorCodec;

import org.json.JSONObject;

public class ExchangeViewModel extends ViewModel {

    private final MutableLiveData<AccountInfo> accountLiveData = new MutableLiveData<>();
    private final MutableLiveData<ReplaceFailure> errorLiveData = new MutableLiveData<>();
    /**
     * Bound to the HandlerThread's looper, so posted requests run one at a time in the order they
     * were posted.
     */
    private final Handler handler;

    public ExchangeViewModel() {
        HandlerThread handlerThread = new HandlerThread("ExchangeViewModel", Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    /**
     * Returns immediately. Results come later through postValue, which sets them on the main
     * thread, so the observers run on the UI thread.
     */
    public void requestAccountReplace(String account, Context c) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    String problemAccount = account;
                    GameUtil gameUtil = GameUtil.getIntance();
                    JSONObject params = new JSONObject();
                    params.put("problem_acc", problemAccount);
                    params.put("aid", gameUtil.getAndroidId(c));
                    params.put("rid", UserInfoHelper.getInstance().getUserId(c));
                    Log.d("ExchangeViewModel", "run: params::" + params);
                    String response = NetUtils.postData("https://api.vendor.example/api/acc-replace", params.toString());
                    if (!TextUtils.isEmpty(response)) {
                        response = XorCodec.decryptPayload(response);
                        // The decrypted response carries the new password, so only its presence is logged.
                        Log.d("ExchangeViewModel", "run: response empty = " + TextUtils.isEmpty(response));
                        if (!TextUtils.isEmpty(response)) {
                            JSONObject jsonObject = new JSONObject(response);
                            // optInt returns 0 when code is missing, so a response without a code
                            // field takes the success branch.
                            int code = jsonObject.optInt("code");
                            if (code == 0) {
                                JSONObject dataJson = jsonObject.optJSONObject("data");
                                // A zero code without a data object posts nothing to either
                                // LiveData.
                                if (dataJson != null) {
                                    AccountInfo accountInfo = new AccountInfo();
                                    accountInfo.account = dataJson.optString("acc");
                                    accountInfo.password = dataJson.optString("pwd");
                                    accountInfo.email = dataJson.optString("email");
                                    accountLiveData.postValue(accountInfo);
                                    GSUtil.markAccountReplaced(c);
                                }
                            } else {
                                ReplaceFailure replaceFailure = new ReplaceFailure();
                                replaceFailure.message = jsonObject.optString("msg");
                                replaceFailure.code = jsonObject.optInt("code");
                                errorLiveData.postValue(replaceFailure);
                            }
                            // The applied-for flag is written for any parsed response, success or
                            // failure. It is not written for empty responses or when an exception
                            // occurs, including a parse failure.
                            SharedPrefsHelper.open(c, "sp_config").putBoolean2("sp_key_is_apply_for_account_change", true);
                        } else {
                            accountLiveData.postValue(null);
                        }
                    } else {
                        accountLiveData.postValue(null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    accountLiveData.postValue(null);
                }
            }
        });
    }

    public MutableLiveData<AccountInfo> getAccountLiveData() {
        return accountLiveData;
    }

    public MutableLiveData<ReplaceFailure> getErrorLiveData() {
        return errorLiveData;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // quitSafely still delivers messages that are already due, so queued or running requests
        // finish before the thread stops.
        handler.getLooper().quitSafely();
    }

    public static class AccountInfo {
        public String account;
        public String password;
        public String email;
    }

    /**
     * Holds the server's non-zero code and msg. The activity branches on code.
     */
    public static class ReplaceFailure {
        public int code;
        public String message;
    }
}
