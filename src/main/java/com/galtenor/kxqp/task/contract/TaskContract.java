package com.galtenor.kxqp.task.contract;

import com.galtenor.kxqp.gs.base.BasePresenter;
import com.galtenor.kxqp.gs.callback2.ActionCallback;
import com.galtenor.kxqp.task.helper.TaskDataManager;
import com.galtenor.kxqp.task.model.GetData;

import java.util.List;

/**
 * The task page and its presenter.
 */
public class TaskContract {

    public interface TaskView {
        void onFailed(String msg);

        void onComplete();
    }

    public interface TaskPresenter extends BasePresenter {
        void claimTask(ActionCallback<GetData<TaskDataManager.TaskDetail>> callback, int taskId);

        void signToday(ActionCallback<GetData<TaskDataManager.TaskDetail>> callback);

        void loginWithCode(String code, ActionCallback<String> callback);

        void queryInstalled(int userId, String packageName, ActionCallback<List<TaskDataManager.TaskItem>> callback);

        void reportInstalled(int userId, String packageName, ActionCallback<TaskDataManager.TaskItem> callback);

        void loginAccount(int userId, String accountType, String accountKey);
    }
}
