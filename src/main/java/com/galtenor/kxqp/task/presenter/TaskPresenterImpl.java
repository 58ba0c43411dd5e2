package com.galtenor.kxqp.task.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.callback2.ActionCallback;
import com.galtenor.kxqp.gs.discover.repository.RepositoryExecutor;
import com.galtenor.kxqp.gs.util.GoogleAccountHelper;
import com.galtenor.kxqp.gs.util.ServerUrls;
import com.galtenor.kxqp.task.contract.TaskContract;
import com.galtenor.kxqp.task.helper.TaskDataManager;
import com.galtenor.kxqp.task.model.GetData;

import java.lang.reflect.Type;
import java.util.List;

import com.google.gson.reflect.TypeToken;

/**
 * Loads the task page's data and sends its claims, signs and install reports to the task server,
 * each on a pool thread (onStart, then onResult or onError, then onFinish).
 */
public class TaskPresenterImpl implements TaskContract.TaskPresenter {
    public static final String TASK_INFO_URL = ServerUrls.apiHost + "task/info";
    public static final String TASK_CLAIM_URL = ServerUrls.apiHost + "task/claim";
    public static final String TASK_SIGN_URL = ServerUrls.apiHost + "task/sign";
    public static final String TASK_WX_LOGIN_URL = ServerUrls.apiHost + "task/wxlogin";
    public static final String TASK_INSTALL_QUERY_URL = ServerUrls.apiHost + "task/install/query";
    public static final String TASK_INSTALL_REPORT_URL = ServerUrls.apiHost + "task/install/report";

    private static final Type DETAIL_TYPE = new TypeToken<ResponseData<TaskDataManager.TaskDetail>>() {
    }.getType();

    private Context context;
    private final ActionCallback<String> pageCallback;

    public TaskPresenterImpl(Context context, ActionCallback<String> pageCallback) {
        this.context = context;
        this.pageCallback = pageCallback;
    }

    @Override
    public void initData() {
        request(TASK_INFO_URL, null, DETAIL_TYPE, new ActionCallback<TaskDataManager.TaskDetail>() {
            @Override
            public void onStart() {
                pageCallback.onStart();
            }

            @Override
            public void onResult(TaskDataManager.TaskDetail detail, Object... args) {
                TaskDataManager.INSTANCE.applyDetail(context, detail);
                TaskDataManager.INSTANCE.refresh();
                pageCallback.onResult(null);
            }

            @Override
            public void onError(String message) {
                pageCallback.onError(message);
            }

            @Override
            public void onFinish() {
                pageCallback.onFinish();
            }
        });
    }

    @Override
    public void claimTask(final ActionCallback<GetData<TaskDataManager.TaskDetail>> callback, int taskId) {
        request(TASK_CLAIM_URL, new Object[]{"taskId", taskId}, DETAIL_TYPE, wrap(callback));
    }

    @Override
    public void signToday(ActionCallback<GetData<TaskDataManager.TaskDetail>> callback) {
        request(TASK_SIGN_URL, null, DETAIL_TYPE, wrap(callback));
    }

    /**
     * Logs in with a WeChat authorization code; the answer holds the three share codes, handed on
     * as the result and the two extra values.
     */
    @Override
    public void loginWithCode(String code, final ActionCallback<String> callback) {
        request(TASK_WX_LOGIN_URL, new Object[]{"code", code}, new TypeToken<ResponseData<List<String>>>() {
        }.getType(), shareCodes(callback));
    }

    @Override
    public void queryInstalled(int userId, String packageName, ActionCallback<List<TaskDataManager.TaskItem>> callback) {
        request(TASK_INSTALL_QUERY_URL, new Object[]{"userId", userId, "pkg", packageName},
                new TypeToken<ResponseData<List<TaskDataManager.TaskItem>>>() {
                }.getType(), callback);
    }

    @Override
    public void reportInstalled(int userId, String packageName, ActionCallback<TaskDataManager.TaskItem> callback) {
        request(TASK_INSTALL_REPORT_URL, new Object[]{"userId", userId, "pkg", packageName},
                new TypeToken<ResponseData<TaskDataManager.TaskItem>>() {
                }.getType(), callback);
    }

    /**
     * Opens the add-account screen for the account type in the virtual space; the page gets its
     * result under request code 1.
     */
    @Override
    public void loginAccount(int userId, String accountType, String accountKey) {
        GoogleAccountHelper.addAccountWithType(context, userId, accountType, accountKey, "TaskPresenterImpl",
                new GoogleAccountHelper.AccountIntentCallback() {
                    @Override
                    public void onResult(Intent intent) {
                        ((Activity) context).startActivityForResult(intent, 1);
                    }
                });
    }

    @Override
    public void release() {
        context = null;
    }

    private ActionCallback<TaskDataManager.TaskDetail> wrap(final ActionCallback<GetData<TaskDataManager.TaskDetail>> callback) {
        return new ActionCallback<TaskDataManager.TaskDetail>() {
            @Override
            public void onStart() {
                callback.onStart();
            }

            @Override
            public void onResult(TaskDataManager.TaskDetail detail, Object... args) {
                callback.onResult(new GetData<>(detail));
            }

            @Override
            public void onError(String message) {
                callback.onError(message);
            }

            @Override
            public void onFinish() {
                callback.onFinish();
            }
        };
    }

    private <T> void request(final String url, final Object[] keyValues, final Type type, final ActionCallback<T> callback) {
        final Context ctx = context;
        RepositoryExecutor.post(ctx, url, keyValues, type, callback, () -> ctx == null);
    }

    /** Hands the answer's three share codes on as the result and the two extra values. */
    public static ActionCallback<List<String>> shareCodes(final ActionCallback<String> callback) {
        return new ActionCallback<List<String>>() {
            @Override
            public void onStart() {
                callback.onStart();
            }

            @Override
            public void onResult(List<String> codes, Object... args) {
                if (codes.size() < 3) {
                    callback.onError(null);
                } else {
                    callback.onResult(codes.get(0), codes.get(1), codes.get(2));
                }
            }

            @Override
            public void onError(String message) {
                callback.onError(message);
            }

            @Override
            public void onFinish() {
                callback.onFinish();
            }
        };
    }
}
