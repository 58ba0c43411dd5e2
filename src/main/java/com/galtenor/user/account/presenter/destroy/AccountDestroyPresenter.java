package com.galtenor.user.account.presenter.destroy;

import android.content.Context;
import android.text.TextUtils;

import androidx.fragment.app.DialogFragment;

import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.util.AesUtil;
import com.galtenor.kxqp.gs.util.HttpPoster;
import com.galtenor.kxqp.gs.util.ServerUrls;
import com.galtenor.user.account.AccountCallbacks;
import com.galtenor.user.account.ui.dialog.ContainerDialog;

import org.json.JSONObject;

/**
 * Destroys the account: the screen first shows the consequences dialog (onDialogAction); only its
 * confirm button sends the encrypted request to the account server. Reply status 1 is success
 * (onShow); any other reply gives its code and message (onSelectWithText), no reply gives
 * onSelect(0). Callbacks run on the main thread.
 */
public class AccountDestroyPresenter implements AccountCallbacks.Presenter {

    private final AccountCallbacks.DialogListener view;

    public AccountDestroyPresenter(AccountCallbacks.DialogListener view) {
        this.view = view;
    }

    @Override
    public void initData() {

    }

    @Override
    public void onAction(Context context, final String jsonParams) {
        view.onDialogAction(new ContainerDialog.OnButtonClickListener() {
            @Override
            public void onClick(DialogFragment dialog) {
                dialog.dismiss();
                destroy(jsonParams);
            }
        });
    }

    private void destroy(String jsonParams) {
        HttpPoster.getInstance().post(ServerUrls.sdkHost + "account/destroy.php", AesUtil.encryptString(jsonParams),
                new HttpPoster.ResponseCallback() {
                    @Override
                    public void onSuccess(String response) {
                        deliver(response);
                    }

                    @Override
                    public void onFailure(String error) {
                        deliver(null);
                    }
                });
    }

    private void deliver(final String response) {
        ThreadPool.mainThread(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(response)) {
                    view.onSelect(0);
                    return;
                }
                try {
                    JSONObject json = new JSONObject(response);
                    int status = json.optInt("status");
                    if (status == 1) {
                        view.onShow();
                    } else {
                        view.onSelectWithText(status, json.optString("msg"));
                    }
                } catch (Exception e) {
                    view.onSelect(0);
                }
            }
        });
    }
}
