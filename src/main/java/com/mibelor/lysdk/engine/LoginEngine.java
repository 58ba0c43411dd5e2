/*
 * Drives a login task on a worker thread by observing the current-user LiveData. Each user change
 * either finishes the task or posts a RequestAccountStateEvent, which handleSyncAccountState
 * handles in the background. That happens for logged-in minors and for every request where
 * isFromOurPlay is true. The handler fetches age and play-time limits from one of two endpoints,
 * chosen by that flag, and updates the IndulgenceTimer. It then either publishes the result or
 * navigates to the ID-verification screen. onVerifyId, subscribed on the event bus, checks the
 * submitted name and ID number: locally through GSUtil with a three-failure cap, or through the
 * platform server. Each successful result also goes to reportLoginCount, and subclasses supply
 * only showLogin.
 */
package com.mibelor.lysdk.engine;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;

import com.mibelor.bytedancebi.bean.BiEventLyLogin;
import com.mibelor.lysdk.LYSdk;
import com.mibelor.lysdk.LYUser;
import com.mibelor.lysdk.R;
import com.mibelor.lysdk.app.VerifyIDFragment;
import com.mibelor.lysdk.app.vo.VerifyInfo;
import com.mibelor.lysdk.data.AccountState;
import com.mibelor.lysdk.data.AccountState2;
import com.mibelor.lysdk.data.RealNameInfo2;
import com.mibelor.lysdk.data.UserStateParam;
import com.mibelor.lysdk.engine.event.RequestAccountStateEvent;
import com.mibelor.lysdk.indulgence.IndulgenceTimer;
import com.mibelor.lysdk.network.ApiRequest;
import com.mibelor.lysdk.router.EventBus;
import com.mibelor.lysdk.router.Subscribe;
import com.mibelor.lysdk.router.ThreadMode;
import com.mibelor.lysdk.task.ApiResponse;
import com.mibelor.lysdk.task.ApiTask;
import com.mibelor.lysdk.task.ExecutorHolder;
import com.galtenor.kxqp.bean.RealNameInfo;
import com.galtenor.kxqp.bitmap.ui.RxBus;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.util.AesUtil;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.GameUtil2;
import com.galtenor.kxqp.gs.util.ServerUrls;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.gs.util.TimeUtil;
import com.galtenor.kxqp.util.RealNameAuthenticationDialogUtil;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * 登录
 */
public abstract class LoginEngine extends Engine<UserStateParam> implements Observer<LYUser> {

    /**
     * Taken from the request's verifyIdentity flag, default true, and forced back to true whenever
     * the login screen has to be shown.
     */
    private boolean verifyIdentity = true;
    /**
     * Holds the last VerifyInfo whose local check failed, so showRealNameTip can set its hint.
     */
    private VerifyInfo verifyInfo;

    @Override
    public void run() {
        Log.d(TAG, "run: " + getClass().getName());
        getStubViewModel().postLoading(R.string.lysdk_state_login);
        // On the caller's thread, run posts the loading state, resubmits this same Runnable to the
        // worker executor and returns. The body below then runs on the worker thread, posting the
        // loading state a second time.
        if (!ExecutorHolder.isWorkerThread()) {
            ExecutorHolder.getWorkerExecutor().execute(this);
            return;
        }
        LYSdk.getCurrentUserLiveData().addObserver(this);
        StubRequest stubRequest = getStubRequest();
        LYUser user = LYSdk.getCurrentUser();
        boolean isFromOurPlay = stubRequest.isFromOurPlay();
        Log.d(TAG, "run: isFromOurPlay::" + isFromOurPlay);
        verifyIdentity = stubRequest.getBoolean("verifyIdentity", true);
        // A logged-in user, or any request where isFromOurPlay is true (the user may then be
        // null), goes straight to postUser. Otherwise the subclass shows its login UI.
        if ((user != null && user.isLogin()) || isFromOurPlay) {
            LYSdk.getInstance().postUser(user);
        } else {
            verifyIdentity = true;
            showLogin();
        }
    }

    @Override
    public void onChanged(final LYUser lyUser) {
        boolean isFromOurPlay = getStubRequest().isFromOurPlay();
        // For isFromOurPlay requests, every change, even a logged-out user, goes to the
        // account-state fetch, and no login event is reported.
        if (isFromOurPlay) {
            EventBus.get().post(new RequestAccountStateEvent(lyUser));
            return;
        }
        // Logged-in minors need their limits fetched first. Logged-in adults finish with success
        // and logged-out users with failure, both carrying the user.
        if (lyUser.isLogin() && !lyUser.isAdult()) {
            EventBus.get().post(new RequestAccountStateEvent(lyUser));
        } else if (lyUser.isLogin()) {
            postValue(ApiResponse.success(new UserStateParam(lyUser)));
        } else {
            postValue(ApiResponse.failure(new UserStateParam(lyUser)));
        }
        reportLoginEventToBi(lyUser);
    }

    /**
     * 进行登录事件的上报
     *
     * @param lyUser 登录用户的信息
     */
    public void reportLoginEventToBi(LYUser lyUser) {
        // Fills the event with a success or failure label, the request's package name and whether
        // the user is flagged as newly registered.
        BiEventLyLogin eventLyLogin = new BiEventLyLogin();
        StubRequest stubRequest = getStubRequest();
        if (lyUser.isLogin()) {
            eventLyLogin.is_succeed = "成功";
            eventLyLogin.game_packagename = stubRequest.getPackageName();
            eventLyLogin.is_register = lyUser.isRegister() ? "是" : "否";
            // 这里将注册状态修改为false
            if (lyUser.isRegister()) {
                lyUser.setRegister(false);
                // Saving the user back with the flag cleared means later login reports for this
                // user no longer count as a registration.
                LYSdk.getInstance().setUser(lyUser);
            }
        } else {
            eventLyLogin.is_succeed = "失败";
            eventLyLogin.game_packagename = stubRequest.getPackageName();
            eventLyLogin.is_register = lyUser.isRegister() ? "是" : "否";
        }
        BiUploadHelper.getInstance().reportLyLogin(eventLyLogin);
    }

    /**
     * 获取用户识别年龄和游戏时间
     *
     * @see #onVerifyId(VerifyInfo)
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void handleSyncAccountState(RequestAccountStateEvent event) {
        StubViewModel stubViewModel = getStubViewModel();
        StubRequest stubRequest = getStubRequest();
        boolean isFromOurPlay = stubRequest.isFromOurPlay();
        Log.d(TAG, "handleSyncAccountState: isFromOurPlay::" + isFromOurPlay);
        AccountState state;
        // isFromOurPlay requests use the anti-addiction endpoint and convert its payload; the
        // others call plat/get-game-time, whose data is already an AccountState.
        if (isFromOurPlay) {
            ApiResponse<AccountState2> stateResponse = fetchAntiAddictInfo(event.getUser());
            Log.d(TAG, "handleSyncAccountState: stateResponse::" + stateResponse);
            AccountState2 state2 = stateResponse.getData();
            if (state2 == null) {
                // Error 115 still finishes the task and releases getValue waiters; the loading
                // state was already dismissed inside fetchAntiAddictInfo.
                postValue(ApiResponse.error(115));
                return;
            }
            int resetDay = state2.resetDay;

            state = convertToAccountState(state2);
        } else {
            state = fetchGameTime(event.getUser()).getData();
        }
        if (state == null) {
            postValue(ApiResponse.error(115));
            return;
        }
        //保存游戏时间
        new IndulgenceTimer(
                event.getUser().getOpenId(),
                stubRequest.getPackageName()
        ).update(state.isReal(), state.isAdult(), state.leftTime, state.totalTime);
        UserStateParam userStateParam = new UserStateParam(event.getUser(), state);
        // Unlimited users finish at once, and limited users also finish when isFromOurPlay is
        // true. All others are sent to the ID-verification screen with this engine attached, and
        // nothing is published until a later verification posts a value.
        if (!userStateParam.isLimited()) {
            stubViewModel.postDismiss();
            postValue(ApiResponse.success(userStateParam));
        } else if (isFromOurPlay) {
            //提交验证结果
            stubViewModel.postDismiss();
            postValue(ApiResponse.success(userStateParam));
        } else {
            getStubViewModel().postNavigation(
                    new VerifyInfo(this, userStateParam), VerifyIDFragment.class);
        }
    }

    /**
     * 验证用户姓名和身份证号
     * 验证成功则进入游戏
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onVerifyId(VerifyInfo info) {
        // An empty name or ID number posts an error and returns without publishing, so the task
        // waits for another submission.
        if (!checkVerifyInput(info)) {
            return;
        }
        final StubViewModel stubViewModel = getStubViewModel();
        StubRequest stubRequest = stubViewModel.getRequest();
        Log.d(TAG, "onVerifyId: " + stubRequest);
        // isFromOurPlay requests are checked locally, which shows its own loading state only after
        // the attempt-limit check. Others show loading here before the server call.
        if (stubRequest.isFromOurPlay()) {
            verifyRealNameLocal(stubViewModel, info);
            return;
        }
        //显示加载
        stubViewModel.postLoading(R.string.lysdk_state_confirm);
        verifyRealNameRemote(stubViewModel, info);
    }

    /**
     * 本地实名
     */
    private void verifyRealNameLocal(StubViewModel stubViewModel, VerifyInfo info) {
        final Context context = LYSdk.getApplication();

        //判断实名验证次数
        boolean isCommitLimitReached = isCommitLimitReached(context);

        // With three or more failures stored in sp_config, the user only gets a toast on the main
        // thread and no value is published.
        if (isCommitLimitReached) {
            ApiTask.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, R.string.lysdk_over_test_times, Toast.LENGTH_SHORT).show();
                }
            });
            return;
        }
        //显示加载
        stubViewModel.postLoading(R.string.lysdk_state_confirm);

        LYUser user = info.getUser();
        Map map = new HashMap();
        map.put("name", info.getName());
        map.put("idCard", info.getIdCard());
        map.put("rid", user.getRId());
        // The result comes back directly, so this call holds the background thread. A null result
        // counts as not verified with an empty message, and only code 0 counts as verified.
        ResponseData<RealNameInfo> verifyResult = GSUtil.verifyRealName(info.getName(), info.getIdCard());
        String msg = "";
        boolean isRealName = false;
        if (verifyResult != null) {
            int code = verifyResult.code;
            msg = verifyResult.msg;
            isRealName = code == 0;
        }
        // -1 marks an unknown adult or real-name flag when the response has no data; the adult
        // value is still stored as given.
        int isAdult = -1;
        int is_real = -1;
        if (verifyResult != null && verifyResult.data != null) {
            isAdult = verifyResult.data.isAdult();
            is_real = verifyResult.data.is_real();
        }
        //取消加载
        stubViewModel.postDismiss();
        Log.e(TAG, "USER_VERIFY requestIDVerifyByNonLyGame verifyResult.isAdult " + isAdult + "verifyResult.real " + is_real);

        if (isRealName) {
            // On success, the verified flag, name, ID number and adult flag are each AES-encrypted
            // into the USERINFO preferences. A refresh broadcast and an RxBus event then announce
            // the real-name state change.
            SharedPreferences sharedPreferences = context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
            if (sharedPreferences != null) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                setSpValueWithAesEncrypt(editor, "USER_REAL_NAME_VERIFY", String.valueOf(1));
                setSpValueWithAesEncrypt(editor, "USER_REAL_NAME", info.getName());
                setSpValueWithAesEncrypt(editor, "USER_ID_NUMBER", info.getIdCard());
                setSpValueWithAesEncrypt(editor, "USER_ID_NUMBER", info.getIdCard());
                setSpValueWithAesEncrypt(editor, "USER_IS_ADULT", String.valueOf(isAdult));
                editor.apply();
                RealNameAuthenticationDialogUtil.getInstance().sendRefreshBroadcast(context);
                RxBus.getInstance().post("real_name_state_change");
            }

            //2.请求时长
            ApiResponse<AccountState2> stateResponse = fetchAntiAddictInfo(info.getUser());
            Log.d(TAG, "requestIDVerifyByNonLyGame  fetchAccountState2: " + stateResponse);
            // If the anti-addiction fetch fails, error 115 is posted so getValue waiters return.
            if (stateResponse.isSuccess()) {
                AccountState accountState = convertToAccountState(stateResponse.getData());
                //3.更新游戏时间
                new IndulgenceTimer(info.getUser().getOpenId(), getStubRequest().getPackageName())
                        .update(accountState.isReal(), accountState.isAdult(), accountState.leftTime, accountState.totalTime);
                //4.上报验证信息
                postValue(ApiResponse.success(new UserStateParam(info.getUser(), accountState)));
            } else {
                postValue(ApiResponse.error(115));
            }
        } else {
            // On failure, any server message is shown and the persisted failure count is raised.
            // The first failure also records the next verify time.
            if (!StringUtils.isEmpty(msg)) {
                RealNameAuthenticationDialogUtil.getInstance().showToast(context, "快捷方式推荐游戏", msg);
            }
            stubViewModel.postDismiss();
            // Example: with two earlier failures the count becomes 3. The tip then shows 0
            // attempts left, and isCommitLimitReached blocks the next submission.
            int commitTimes = SharedPrefsHelper.open(context, "sp_config").getInt("sp_key_real_name_commit_times", 0);
            commitTimes++;
            if (commitTimes == 1) {
                setNextVerifyTime(context);
            }
            SharedPrefsHelper.open(context, "sp_config").putInt("sp_key_real_name_commit_times", commitTimes);
            // The failed info is kept so showRealNameTip can put the remaining-attempt hint on it,
            // then it is marked failed. No value is published, so the task stays open.
            verifyInfo = info;
            if (verifyInfo != null) {
                showRealNameTip(context);
                verifyInfo.setVerifyFailed(true);
            }
        }
    }

    /**
     * String.valueOf turns a null value into the text "null" before encryption.
     */
    public void setSpValueWithAesEncrypt(SharedPreferences.Editor editor, String spName, String spValue) {
        editor.putString(spName, AesUtil.encryptString(String.valueOf(spValue)));
    }

    /**
     * 判断实名验证提交次数验证
     */
    private boolean isCommitLimitReached(Context context) {
        final int MAX_COMMIT_COUNT = 3;
        // 3 or more stored failures block further local checks.
        int commitTimes = SharedPrefsHelper.open(context, "sp_config").getInt("sp_key_real_name_commit_times", 0);
        return commitTimes >= MAX_COMMIT_COUNT;
    }

    /**
     * 展示实名验证次数提示
     */
    private void showRealNameTip(final Context context) {
        // The remaining count is 3 minus the stored failures, clamped at 0; e.g. after one failure
        // the hint says 2.
        final int MAX_COMMIT_COUNT = 3;
        int commitTimes = SharedPrefsHelper.open(context, "sp_config").getInt("sp_key_real_name_commit_times", 0);
        int remainTimes = MAX_COMMIT_COUNT - commitTimes;
        if (remainTimes < 0) {
            remainTimes = 0;
        }
        final String tipStr = String.format(context.getString(R.string.lysdk_real_name_verify_dialog_content), remainTimes);
        SpannableString spannableText = new SpannableString(tipStr);
        ForegroundColorSpan fc = new ForegroundColorSpan(ContextCompat.getColor(context, com.mibelor.ggspace.main.R.color.new_main_color));
        // Colours the final six characters of the formatted text. setSpan throws if that text is
        // shorter than six characters.
        spannableText.setSpan(fc, tipStr.length() - 6, tipStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        verifyInfo.setHint(spannableText);
    }

    private void setNextVerifyTime(Context context) {
        // Stores the start of the next day measured from TimeUtil's current time: e.g. 15:20 on
        // one day gives 00:00:00 on the following day.
        Calendar calendar = Calendar.getInstance();

        calendar.setTimeInMillis(TimeUtil.getCurrentTimeMillis(context));
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.add(Calendar.DATE, 1);
        SharedPrefsHelper.open(context, "sp_config").putLong("sp_key_last_time_identification_authentication",
                calendar.getTimeInMillis());
    }

    /**
     * 请求服务器进行实名验证
     */
    private void verifyRealNameRemote(StubViewModel stubViewModel, VerifyInfo info) {
        // Starts from the request's default parameters and adds name, ID number and a source. The
        // source comes from getSourceType, falls back to getType when that is 0, and is left out
        // when both are 0.
        Map map = stubViewModel.getRequest().getDefault();
        map.put("name", info.getName());
        map.put("idCard", info.getIdCard());
        int sourceType = getStubRequest().getSourceType();
        if (sourceType == 0) {
            sourceType = getStubRequest().getType();
        }
        if (sourceType != 0) map.put("source", String.valueOf(sourceType));
        // Runs on the network executor, and get() blocks this background thread until the response
        // arrives.
        ApiResponse<RealNameInfo2> response = new ApiRequest<RealNameInfo2>(
                "plat/to-check-name?ec=1", map, 1, true) {
        }.execute(ExecutorHolder.getNetworkExecutor()).get();
        //取消加载
        stubViewModel.postDismiss();
        RealNameInfo2 realNameInfo = response.getData();
        // Verification needs both a successful response and a non-zero real field. Otherwise an
        // error is shown, preferring the text pulled from the response message, and nothing is
        // published.
        boolean isRealName = realNameInfo != null && realNameInfo.real != 0;
        if (!response.isSuccess() || !isRealName) {
            String message = extractValue(response.getMessage());
            if (message != null) {
                stubViewModel.postError(message);
            } else {
                stubViewModel.postError(R.string.lysdk_state_verify_error);
            }
            return;
        }
        //2.请求时长
        ApiResponse<AccountState> fetchGameTimeResponse = fetchGameTime(info.getUser());
        // Real-name details are saved only if the play-time fetch also succeeds. Otherwise error
        // 115 is posted so getValue waiters return.
        if (fetchGameTimeResponse.isSuccess()) {
            Context context = LYSdk.getApplication();
            SharedPreferences sharedPreferences = context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
            if (sharedPreferences != null) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                setSpValueWithAesEncrypt(editor, "USER_REAL_NAME_VERIFY", String.valueOf(1));
                setSpValueWithAesEncrypt(editor, "USER_REAL_NAME", info.getName());
                setSpValueWithAesEncrypt(editor, "USER_ID_NUMBER", info.getIdCard());
                editor.apply();
                RealNameAuthenticationDialogUtil.getInstance().sendRefreshBroadcast(context);
            }
            AccountState accountState = fetchGameTimeResponse.getData();
            //3.更新游戏时间
            new IndulgenceTimer(info.getUser().getOpenId(), getStubRequest().getPackageName())
                    .update(accountState.isReal(), accountState.isAdult(), accountState.leftTime, accountState.totalTime);
            //4.上报验证信息
            postValue(ApiResponse.success(new UserStateParam(info.getUser(), fetchGameTimeResponse.getData())));
        } else {
            postValue(ApiResponse.error(115));
        }
    }

    private boolean checkVerifyInput(VerifyInfo info) {
        StubViewModel stubViewModel = getStubViewModel();
        if (info.getName() == null || info.getName().isEmpty()) {
            stubViewModel.postError(R.string.lysdk_state_verify_name_null);
            return false;
        }
        if (info.getIdCard() == null || info.getIdCard().isEmpty()) {
            stubViewModel.postError(R.string.lysdk_state_verify_number_null);
            return false;
        }
        return true;
    }

    /**
     * Returns the second '='-separated piece of the second ';'-separated part: e.g. "a;msg=Bad
     * ID;x" gives "Bad ID". Returns null for null input or when either separator is missing.
     */
    private String extractValue(String message) {
        if (message != null) {
            String[] s = message.split(";");
            if (s.length > 1) {
                s = s[1].split("=");
                if (s.length > 1) {
                    return s[1];
                }
            }
        }
        return null;
    }

    private ApiResponse<AccountState> fetchGameTime(LYUser user) {
        // Shows the verification loading state and blocks on plat/get-game-time with the request
        // defaults. On success it copies the state into the user under the request's appId.
        // Loading is dismissed before the response is returned, whether or not it succeeded.
        StubViewModel stubViewModel = getStubViewModel();
        //显示加载
        stubViewModel.postLoading(R.string.lysdk_state_login_verify);
        ApiResponse<AccountState> response = new ApiRequest<AccountState>(
                "plat/get-game-time", stubViewModel.getRequest().getDefault()) {
        }.execute(ExecutorHolder.getNetworkExecutor()).get();
        if (response.isSuccess()) {
            AccountState state = response.getData();
            user.update(stubViewModel.getRequest().getAppId(), state);
        }

        //取消加载
        stubViewModel.postDismiss();
        return response;
    }

    /**
     * 获取防沉迷状态信息
     */
    private ApiResponse<AccountState2> fetchAntiAddictInfo(LYUser user) {
        // Sends the user's rid, the game package and the app channel to the anti-addiction
        // endpoint. On success the payload is converted before the user is updated.
        StubViewModel stubViewModel = getStubViewModel();
        //显示加载
        stubViewModel.postLoading(R.string.lysdk_state_login_verify);

        StubRequest request = stubViewModel.getRequest();
        Map params = new HashMap<>();
        params.put("rid", user.getRId());
        params.put("pkg", request.getPackageName());
        params.put("aid", GameUtil2.getInstance().getAppChannel(LYSdk.getApplication()));

        ApiResponse<AccountState2> response = new ApiRequest<AccountState2>(
                ServerUrls.API_HOST + "apiservice/user/anti-addic", params, 1) {
        }.execute(ExecutorHolder.getNetworkExecutor()).get();

        if (response.isSuccess()) {
            AccountState accountState = convertToAccountState(response.getData());
            user.update(stubViewModel.getRequest().getAppId(), accountState);
        }

        //取消加载
        stubViewModel.postDismiss();
        return response;
    }

    @Override
    public void postValue(ApiResponse<UserStateParam> response) {
        super.postValue(response);
        // Every successful result, from any branch, also triggers a login-count report.
        if (response.isSuccess()) {
            reportLoginCount(response.getData().getUser());
        }
    }

    private void reportLoginCount(LYUser user) {
        // Adds the openId to the default parameters and sends plat/login-count only when appId is
        // present and non-empty, without waiting for a response.
        Map params = getStubRequest().getDefault();
        params.put("openId", user.getOpenId());
        //没有appId就不进行上报
        if (params.containsKey("appId") && !TextUtils.isEmpty((CharSequence) params.get("appId"))) {
            new ApiRequest<String>("plat/login-count", params) {
            }.executeImmediate();
        }
    }

    private AccountState convertToAccountState(AccountState2 state) {
        // adult is 1 at age 18 or over, enableReal is always 1, real follows verified, and
        // totalTime is 180 when holiday is 1 and 90 otherwise. Example: age 17 and holiday 0 give
        // adult 0 and totalTime 90.
        AccountState accountState = new AccountState();
        accountState.age = state.age;
        accountState.adult = state.age >= 18 ? 1 : 0;
        accountState.enableReal = 1;
        accountState.leftTime = state.leftTime;
        accountState.real = state.verified ? 1 : 0;
        accountState.totalTime = state.holiday == 1 ? 180L : 90L;
        return accountState;
    }

    /**
     * Called on the worker thread when no logged-in user exists; the flow continues only once
     * onChanged receives a user.
     */
    protected abstract void showLogin();
}
