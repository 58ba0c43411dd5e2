package com.galtenor.kxqp.task.presenter;

import android.content.Context;

import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.discover.presenter.ResponseParser;
import com.galtenor.kxqp.gs.discover.repository.RepositoryExecutor;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.util.ServerUrls;
import com.galtenor.kxqp.gs.util.VipUtil;
import com.galtenor.kxqp.task.base.BasePresenter;
import com.galtenor.kxqp.task.callback.TaskCallback;
import com.galtenor.kxqp.task.model.RankUserBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads one page of a rank list on a pool thread and hands it to the attached list page
 * (onTaskStart, then onSuccess with the rows or onFailure, then onFinish).
 */
public class RankPresenter extends BasePresenter<TaskCallback> {

    public static final String RANK_LIST_URL = ServerUrls.apiHost + "rank/list";

    public RankPresenter(Context context) {
        super(context);
    }

    /**
     * @param page  page index, from 0
     * @param size  rows per page
     * @param type  0 friends, 1 world
     * @param type1 1 level rank, 3 wealth rank
     */
    public void loadRankList(final int page, final int size, final int type, final int type1) {
        final Context context = getContext();
        TaskCallback view = getView();
        if (context == null || view == null) {
            return;
        }
        view.onTaskStart();
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                ResponseData<List<RankUserBean>> data = null;
                try {
                    JSONObject params = VipUtil.getApiInfo(context);
                    params.put("page", page);
                    params.put("size", size);
                    params.put("type", type);
                    params.put("rankType", type1);
                    data = new RepositoryExecutor(context).execute(params.toString(), RANK_LIST_URL, new ResponseParser<List<RankUserBean>>() {
                        @Override
                        public ResponseData<List<RankUserBean>> parse(String content) {
                            return new Gson().fromJson(content, new TypeToken<ResponseData<List<RankUserBean>>>() {
                            }.getType());
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                TaskCallback view = getView();
                if (view == null) {
                    return;
                }
                if (data != null && data.code == 1) {
                    view.onSuccess(data.data == null ? new ArrayList<RankUserBean>() : new ArrayList<>(data.data));
                } else {
                    view.onFailure(data == null ? null : data.msg);
                }
                view.onFinish();
            }
        });
    }
}
