/*
 * Groups static helpers for BI reporting and for a network call. reportEvent maps a numeric type
 * to either a send-content report or a toast followed by a dialog-show report. sendRequest
 * enqueues on a fresh OkHttpClient the Request that b builds from the URL. It hands what it reads
 * from the response to a and ignores network failures.
 */
package com.galtenor.kxqp.gs.util;

import android.content.Context;
import android.text.TextUtils;

import com.mibelor.bytedancebi.bean.BiEventDialogShow;
import com.mibelor.bytedancebi.bean.BiSendContentEvent;

import java.io.IOException;

import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.util.ToastUtil;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameToolUtil {
    public static native void a(Context c, int type, String submit_content, String is_succeed, String toast_name);

    /**
     * Type 1 uses only submit_content and is_succeed; type 2 shows toast_name as a toast and then
     * reports it as a dialog of type "toast"; any other type does nothing.
     */
    public static void reportEvent(Context c, int type, String submit_content, String is_succeed, String toast_name) {
        switch (type) {
            case 1:
                BiSendContentEvent sendContentEvent = new BiSendContentEvent();
                sendContentEvent.current_page = "";
                sendContentEvent.content_type = "";
                sendContentEvent.submit_content = submit_content;
                sendContentEvent.is_succeed = is_succeed;
                BiUploadHelper.getInstance().reportSendContent(sendContentEvent);
                break;
            case 2:
                ToastUtil.showToast(c, toast_name, null, 1);
                BiEventDialogShow dialogShow = new BiEventDialogShow();
                dialogShow.current_page = "";
                dialogShow.dialog_type = "toast";
                dialogShow.toast_name = toast_name;
                BiUploadHelper.getInstance().reportDialogShow(dialogShow);
                break;
            default:
                break;
        }
    }

    public static native Request b(String url);

    /**
     * A null URL returns before any client is built; each call creates its own OkHttpClient.
     */
    public static void sendRequest(final Context context, final String url) {
        if (url == null) return;

        OkHttpClient okHttpClient = new OkHttpClient();
        okHttpClient.newCall(b(url)).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    a(context, 1, url, "", null);
                    response.body().string();
                    response.message();
                    a(context, 2, null, null, "");
                } else {
                    a(context, 1, url, "", null);
                    // The error body must be JSON whose "error_msg" array has at least two
                    // entries, and entry 1 is used: for an error_msg array of "x" and "msg" that
                    // is "msg", otherwise "". An empty body, or a body that fails to parse, skips
                    // the call to a.
                    String err = response.body().string();
                    response.message();
                    if (!TextUtils.isEmpty(err)) {
                        try {
                            JSONObject obj = new JSONObject(err);
                            JSONArray arr = obj.optJSONArray("error_msg");
                            if (arr != null && arr.length() > 1) {
                                err = arr.getString(1);
                            } else {
                                err = "";
                            }
                            a(context, 2, null, null, err);
                        } catch (Exception e) {
                        }
                    }
                }
            }
        });
    }
}
