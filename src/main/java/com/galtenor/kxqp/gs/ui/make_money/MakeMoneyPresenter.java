package com.galtenor.kxqp.gs.ui.make_money;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.text.TextUtils;

import com.galtenor.kxqp.api.ApiManager;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.bean.InviteCardBean;
import com.galtenor.kxqp.gs.callback2.ActionCallback;
import com.galtenor.kxqp.gs.ui.make_money.model.InviteCode;
import com.galtenor.kxqp.gs.ui.make_money.model.InviteMsg;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.QrCodeUtil;

import retrofit2.Response;

/**
 * Loads the invite code and invite card of the logged-in user and builds the share QR code.
 * Work runs on the presenter's own HandlerThread; callbacks are called from it.
 */
public class MakeMoneyPresenter implements MakeMoneyContract.Presenter {

    private static final String TAG = "MakeMoneyPresenter";
    /** type of user/inviteMsg for the invite card. */
    private static final int INVITE_MSG_TYPE = 1;

    private Context context;
    private Handler workHandler;
    private String inviteCode;

    public MakeMoneyPresenter(Context context) {
        this.context = context.getApplicationContext();
        HandlerThread workThread = new HandlerThread("MakeMoneyPresenterWork", Process.THREAD_PRIORITY_BACKGROUND);
        workThread.start();
        workHandler = new Handler(workThread.getLooper());
    }

    @Override
    public void initData() {

    }

    @Override
    public void requestInviteCode(final ActionCallback<String> callback) {
        callback.onStart();
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    Response<ResponseData<InviteCode>> response =
                            ApiManager.getInstance().createDefaultApi(context).getInviteCode().execute();
                    ResponseData<InviteCode> body = response.body();
                    if (response.isSuccessful() && body != null && body.data != null
                            && !TextUtils.isEmpty(body.data.code)) {
                        inviteCode = body.data.code;
                        callback.onResult(inviteCode);
                    } else {
                        callback.onError(body != null ? body.msg : response.message());
                    }
                } catch (Exception e) {
                    LogUtil2.d(TAG, "requestInviteCode " + e);
                    callback.onError(e.toString());
                }
                callback.onFinish();
            }
        });
    }

    @Override
    public void requestInviteMsg(final ActionCallback<InviteMsg> callback) {
        callback.onStart();
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    Response<ResponseData<InviteMsg>> response =
                            ApiManager.getInstance().createDefaultApi(context).getInviteMsg(INVITE_MSG_TYPE).execute();
                    ResponseData<InviteMsg> body = response.body();
                    if (response.isSuccessful() && body != null && body.data != null) {
                        callback.onResult(body.data);
                    } else {
                        callback.onError(body != null ? body.msg : response.message());
                    }
                } catch (Exception e) {
                    LogUtil2.d(TAG, "requestInviteMsg " + e);
                    callback.onError(e.toString());
                }
                callback.onFinish();
            }
        });
    }

    @Override
    public void createQrCode(final InviteCardBean card, final InviteMsg msg, final ActionCallback<Bitmap> callback) {
        if (card == null || TextUtils.isEmpty(card.getPhpLink())) {
            callback.onError("no invite card");
            return;
        }
        callback.onStart();
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    Uri.Builder builder = Uri.parse(card.getPhpLink()).buildUpon();
                    if (!TextUtils.isEmpty(inviteCode)) {
                        builder.appendQueryParameter("code", inviteCode);
                    }
                    if (!TextUtils.isEmpty(card.getApk())) {
                        builder.appendQueryParameter("apk", card.getApk());
                    }
                    String link = builder.build().toString();
                    card.setQRCodeUrl(link);
                    int size = (int) (153.5f * context.getResources().getDisplayMetrics().density + 0.5f);
                    Bitmap bitmap = QrCodeUtil.createQrCodeWithColor(link, size, size, Color.BLACK);
                    if (bitmap == null) {
                        callback.onError("qr code failed");
                    } else {
                        callback.onResult(bitmap, link);
                    }
                } catch (Exception e) {
                    LogUtil2.d(TAG, "createQrCode " + e);
                    callback.onError(e.toString());
                }
                callback.onFinish();
            }
        });
    }

    @Override
    public boolean isAppInstalled(String packageName) {
        if (TextUtils.isEmpty(packageName) || context == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public void release() {
        if (workHandler != null) {
            workHandler.getLooper().quit();
        }
    }
}
