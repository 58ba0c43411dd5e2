/*
 * Wraps the server calls for the page-translation quota and list, and keeps their latest results
 * in static fields for later synchronous checks. Each request method returns a Result with a
 * message at once when context is null. Otherwise it builds an ApiCall on a custom API at a fixed
 * base URL with 15-second timeouts and runs it with execute2, which returns the ResponseData
 * directly; code 1 means success. getUserPageTransLeaveCount and reportConsume store the remaining
 * count that canUsePageTrans and getCachedLeaveCount read, and getPageTransList fills the list
 * that readCache returns.
 */
package com.galtenor.kxqp.gs.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.api.ApiManager;
import com.galtenor.kxqp.api.ApiCall;
import com.galtenor.kxqp.bean.PageTransHasType;
import com.galtenor.kxqp.bean.PageTransLeaveCount;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.bean.PageTransGoodsBeanWrapper;
import com.galtenor.kxqp.gs.ui.GameMallVipActivity;
import com.galtenor.kxqp.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

public class PageTransHelper {
    /**
     * Null until a count has been fetched; -1 means the request failed, 0 means none left, and a
     * positive value is the remaining count. Volatile, so a write from a worker thread is visible
     * to a later UI read.
     */
    private static volatile Integer cachedLeaveCount;
    /** The last list getPageTransList fetched; null until one succeeds. */
    private static volatile PageTransGoodsBeanWrapper cachedPageTransList;
    /**
     * Keys are the language codes exactly as stored, and values are their Chinese display names;
     * the map is filled once in the static block below and stays publicly mutable.
     */
    public static final Map<String, String> languageNames = new HashMap<>();

    static {
        // 源语言 languages
        languageNames.put("auto", "自动识别");
        languageNames.put("zh", "中文");
        languageNames.put("jp", "日语");
        languageNames.put("kor", "韩语");
        languageNames.put("en", "英语");
        languageNames.put("fra", "法语");
        languageNames.put("spa", "西班牙语");
        languageNames.put("ru", "俄语");
        languageNames.put("pt", "葡萄牙语");
        languageNames.put("de", "德语");
        languageNames.put("it", "意大利语");
        languageNames.put("dan", "丹麦语");
        languageNames.put("nl", "荷兰语");
        languageNames.put("may", "马来语");
        languageNames.put("swe", "瑞典语");
        languageNames.put("id", "印尼语");
        languageNames.put("pl", "波兰语");
        languageNames.put("rom", "罗马尼亚语");
        languageNames.put("tr", "土耳其语");
        languageNames.put("el", "希腊语");
        languageNames.put("hu", "匈牙利语");
    }

    /**
     * Pairs a payload with an optional message; message stays null when the one-argument
     * constructor is used, and failures carry -1 or null as data.
     */
    public static class Result<T> {
        public String message;
        public T data;

        public Result(T data) {
            this.data = data;
        }

        public Result(T data, String message) {
            this.message = message;
            this.data = data;
        }
    }

    /**
     * 服务端接口获取用户剩余翻译次数
     */
    public static Result<Integer> getUserPageTransLeaveCount(Context context, String tag) {
        // Returning here leaves cachedLeaveCount untouched.
        if (context == null) {
            return new Result<>(-1, tag + "/context = null");
        }
        ApiCall<PageTransLeaveCount> c = new ApiCall<>(context);
        c.setCall(ApiManager.getInstance().createCustomApi(context, 15000L, 15000L,
                "https://api.service.example/").getRiotAccountConfig());
        ResponseData<PageTransLeaveCount> response = c.execute2();
        int leaveCount;
        // Any outcome other than code 1 with data stores -1, overwriting an earlier good value;
        // e.g. a cached 5 followed by a failed request becomes -1, and canUsePageTrans then shows
        // the server-exception toast.
        if (response.code == 1 && response.data != null) {
            leaveCount = response.data.getLeaveNum();
            Log.d("PageTransHelper", tag + "/getUserPageTransLeaveCount, leaveCount=" + leaveCount);
        } else {
            leaveCount = -1;
            Log.e("PageTransHelper", tag + "/getUserPageTransLeaveCount, get user leave count failed,response= " + response);
        }
        cachedLeaveCount = leaveCount;
        return new Result<>(leaveCount);
    }


    /**
     * 消耗次数并获取当前剩余次数。
     */
    public static Result<Integer> reportConsume(Context context, String tag) {
        if (context == null) {
            return new Result<>(-1, tag + "/context = null");
        }
        ApiCall<PageTransLeaveCount> c = new ApiCall<>(context);
        c.setCall(ApiManager.getInstance().createCustomApi(context, 15000L, 15000L,
                "https://api.service.example/").getGamerAchievements());
        ResponseData<PageTransLeaveCount> response = c.execute2();
        int count;
        if (response.code == 1 && response.data != null) {
            count = response.data.getLeaveNum();
            Log.d("PageTransHelper", tag + "/reportConsume:leaveCount= " + count);
        } else if (response.code == 3) {
            Log.e("PageTransHelper", tag + "/reportConsume:errorCode= 3");
            count = 0;
        } else {
            Log.e("PageTransHelper", tag + "/reportConsume failed,response=" + response);
            count = -1;
        }
        // Every outcome is cached, including -1 for a failed request.
        cachedLeaveCount = count;
        return new Result<>(count);
    }

    /**
     * 获取用户已发送翻译量信息
     */
    public static Result<PageTransHasType> getHaveSendPageTransCounts(Context context, String tag) {
        if (context == null) {
            return new Result<>(null, tag + "/context = null");
        }
        ApiCall<PageTransHasType> c = new ApiCall<>(context);
        c.setCall(ApiManager.getInstance().createCustomApi(context, 15000L,
                15000L, "https://api.service.example/").getWorkWxQrCode("buyAcc"));
        ResponseData<PageTransHasType> response = c.execute2();
        // Nothing is cached here; on failure the message comes from the server response.
        if (response.code == 1 && response.data != null) {
            return new Result<>(response.data);
        }
        Log.d("PageTransHelper", tag + "/getHaveSendPageTransCountsInGAcc:response=" + response);
        return new Result<>(null, response.msg);
    }

    /**
     * 请求网络, 获取可翻译的画面列表
     */
    public static Result<PageTransGoodsBeanWrapper> getPageTransList(Context context, String tag) {
        if (context == null) {
            return new Result<>(null, tag + "/context = null");
        }
        ApiCall<PageTransGoodsBeanWrapper> c = new ApiCall<>(context);
        c.setCall(ApiManager.getInstance().createCustomApi(context, 15000L,
                15000L, "https://api.service.example/").getUserLocations());
        ResponseData<PageTransGoodsBeanWrapper> response = c.execute2();
        // Success also needs a non-null list; on failure the previously cached list is kept.
        if (response.code == 1 && response.data != null && response.data.getList() != null) {
            cachedPageTransList = response.data;
            return new Result<>(response.data);
        }
        Log.d("PageTransHelper", tag + "/getPageTransList,query pageTansList,response=" + response);
        // Code -2 shows a fixed string resource, while any other failure code shows the server's
        // message.
        ToastUtil.showToast(context, response.code == -2 ? context.getString(R.string.check_newrotk_and_retry) : response.msg);
        return new Result<>(null, response.msg);
    }

    /**
     * 检查页面翻译是否可用
     *
     * @param requestCode 不小于 0 时使用 startActivityForResult 来启动跳转
     */
    public static boolean canUsePageTrans(final Context context, int delay, final int requestCode) {
        // Reads only the cached count and sends no request, so one of the fetch methods must have
        // run first or this always reports that data is still loading.
        if (cachedLeaveCount == null) {
            ToastUtil.showToast(context, context.getString(R.string.get_data_from_server));
            return false;
        } else if (cachedLeaveCount > 0) {
            return true;
        } else {
            // At zero it shows a toast, then after delay milliseconds opens GameMallVipActivity on
            // the main looper with goodsType 2 and childIndex 0.
            if (cachedLeaveCount == 0) {
                ToastUtil.showToast(context.getApplicationContext(), context.getString(R.string.has_no_page_trans_count));
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(context, GameMallVipActivity.class);
                        intent.putExtra("goodsType", 2);
                        intent.putExtra("childIndex", 0);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        // Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a
                        // non-Activity context; an Activity uses startActivityForResult only when
                        // requestCode is 0 or more.
                        if (!(context instanceof Activity)) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        } else {
                            if (requestCode < 0) {
                                context.startActivity(intent);
                            } else {
                                ((Activity) context).startActivityForResult(intent, requestCode);
                            }
                        }
                    }
                }, delay);
                return false;
            } else if (cachedLeaveCount == -1) {
                ToastUtil.showToast(context, context.getString(R.string.server_exception));
            } else {
                ToastUtil.showToast(context, context.getString(R.string.userinfo_error));
            }
        }
        return false;
    }

    /**
     * Same request, with the calling place logged.
     */
    public static Result<Integer> upgradeSendPageTransCounts(Context context, String from) {
        Log.d("PageTransHelper", "upgradeSendPageTransCounts from " + from);
        return upgradeSendPageTransCounts(context);
    }

    /**
     * 提升渠道看图发送次数
     */
    public static Result<Integer> upgradeSendPageTransCounts(Context context) {
        if (context == null) {
            return new Result<>(-1, "upgradeSendPageTransCounts/context = null");
        }
        ApiCall<Object> c = new ApiCall<>(context);
        c.setCall(ApiManager.getInstance().createCustomApi(context, 15000L,
                15000L, "https://api.service.example/").upgradeSendPageTransCounts());
        ResponseData<Object> response = c.execute2();
        // The data is the server's response code, not a count (-1 only for a null context), and
        // the cached count is not changed.
        return new Result<>(response.code, response.msg);
    }

    public static int getCachedLeaveCount() {
        // Null reads as 0, so a caller cannot tell "not fetched yet" from "none left".
        return cachedLeaveCount == null ? 0 : cachedLeaveCount;
    }

    /** The list last fetched by getPageTransList, without a request; null when none was fetched. */
    public static Result<PageTransGoodsBeanWrapper> readCache(Context context, String tag) {
        // Reads the volatile field once so the null check and the returned value agree; when
        // nothing is cached the method returns null itself, not a Result.
        PageTransGoodsBeanWrapper list = cachedPageTransList;
        return list == null ? null : new Result<>(list);
    }
}
