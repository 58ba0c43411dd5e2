/*
 * Runs two phone account requests on ThreadPool.io and turns each reply into exactly one
 * ResultCallback.ItemCallback call handed to ThreadPool.mainThread. sendSmsCode posts the number
 * to the SMS endpoint, passes the body through TextJoiner.join with SpKeys.KEY and parses status,
 * flag and code on the worker thread; bindPhone posts the number with the user id and reads an
 * integer code. Empty or unparsable replies fall through to a default callback rather than raising
 * an error.
 */
package com.galtenor.kxqp.gs.data;

import android.content.Context;
import android.text.TextUtils;

import com.galtenor.kxqp.gs.callback.DetailView;
import com.galtenor.kxqp.gs.callback.ResultCallback;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.util.NetUtils;
import com.galtenor.kxqp.gs.util.SpKeys;
import com.galtenor.kxqp.gs.util.TextJoiner;
import com.galtenor.kxqp.gs.util.UserInfoHelper;
import com.galtenor.kxqp.gs.util.VipUtil;
import com.galtenor.user.account.api.AccountApi;
import com.zero.support.core.api.ApiManager2;
import com.zero.support.core.api.EncodedUrlPostInterceptor;
import com.zero.support.core.task.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneVerifyPresenter implements DetailView {
    private Context context;
    /**
     * Receives every result; bindPhone skips delivery when it is null.
     */
    private ResultCallback.ItemCallback view;

    public PhoneVerifyPresenter(Context context, ResultCallback.ItemCallback view) {
        this.context = context;
        this.view = view;
    }

    @Override
    public void initData() {
    }

    /**
     * Builds its parameters from a fresh JSONObject rather than VipUtil.getApiInfo, with position
     * fixed at 5.
     */
    public void sendSmsCode(String phone) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                JSONObject params = new JSONObject();
                try {
                    params.put("phoneNum", phone);
                    params.put("position", 5);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String result = (String) ((Response) ApiManager2.create(AccountApi.class).callSimpleService(new EncodedUrlPostInterceptor("https://sdk.vendor.example/account/sendmsgnew.php", params.toString())).execute().getResult()).getData();
                result = TextJoiner.join(result, SpKeys.KEY, "utf-8");
                // Left null when the reply is empty or not JSON; optString turns a missing key
                // into an empty string, and either way a status other than "1" routes to
                // onItemClick.
                String status = null, flag = null, code = null;
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject json = new JSONObject(result);
                        status = json.optString("status");
                        flag = json.optString("flag");
                        code = json.optString("code");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Copied into final locals because the main-thread runnable can capture only
                // effectively final values, and the three variables are reassigned above.
                final String stats = status, flags = flag, codes = code;
                ThreadPool.mainThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only status "1" reads flag: "0" gives onItemPair with the returned code,
                        // "1" onItemShow, "2" onItemHide, and any other flag or status gives
                        // onItemClick. Example: a reply with status "1" and flag "2" calls
                        // onItemHide(phone).
                        if (TextUtils.equals(stats, "1")) {
                            if (TextUtils.equals(flags, "0")) {
                                view.onItemPair(phone, codes);
                            } else if (TextUtils.equals(flags, "1")) {
                                view.onItemShow(phone);
                            } else if (TextUtils.equals(flags, "2")) {
                                view.onItemHide(phone);
                            } else {
                                view.onItemClick(phone);
                            }
                        } else {
                            view.onItemClick(phone);
                        }
                    }
                });
            }
        });
    }

    /**
     * Adds phone and the current user id to the VipUtil.getApiInfo parameters and posts them, then
     * reads the integer code from the reply.
     */
    public void bindPhone(String phone) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                JSONObject params = VipUtil.getApiInfo(context);
                try {
                    params.put("phone", phone);
                    params.put("rid", UserInfoHelper.getInstance().getUserId(context));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String result = NetUtils.postData("https://api.vendor.example/user/modify-phone", params.toString());
                result = TextJoiner.join(result, "utf-8");
                // Stays 0 when the reply is empty, unparsable or has no code, so those cases reach
                // onItemSelected(0).
                int code = 0;
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject json = new JSONObject(result);
                        code = json.optInt("code");
                        json.optString("msg");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Only 111 maps to onItemFail; every other value, including 0 from a failed read,
                // goes to onItemSelected with that value.
                final boolean fail = code == 111;
                final int finalCode = code;
                ThreadPool.mainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (view != null) {
                            if (fail) {
                                view.onItemFail(phone);
                            } else {
                                view.onItemSelected(finalCode);
                            }
                        }
                    }
                });
            }
        });
    }
}
