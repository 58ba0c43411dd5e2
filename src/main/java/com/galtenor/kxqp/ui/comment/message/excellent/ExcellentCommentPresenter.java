package com.galtenor.kxqp.ui.comment.message.excellent;

import android.content.Context;
import android.util.Log;

import com.galtenor.kxqp.api.RequestParams;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.discover.presenter.BaseCallback;
import com.galtenor.kxqp.gs.discover.presenter.BasePresenter;
import com.galtenor.kxqp.gs.discover.presenter.DataRequest;
import com.galtenor.kxqp.gs.discover.presenter.ResponseParser;
import com.galtenor.kxqp.gs.discover.repository.RepositoryExecutor;
import com.galtenor.kxqp.ui.comment.message.data.ExcellentCommentBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;

/**
 * Loads the signed-in user's excellent comments: the user's comments picked as excellent, one page at a time, from the comment server.
 */
public class ExcellentCommentPresenter extends BasePresenter {

    private ExcellentCommentContract.CommentView view;

    public ExcellentCommentPresenter(Context context, ExcellentCommentContract.CommentView view) {
        super(context);
        this.view = view;
    }

    @Override
    public void release() {
        super.release();
        view = null;
    }

    public void loadComments(final int page, final int pageSize) {
        requestData(new DataRequest<ExcellentCommentBean[]>() {
            @Override
            public ResponseData<ExcellentCommentBean[]> request() {
                RepositoryExecutor executor = new RepositoryExecutor(context);
                JSONObject requestJson = RequestParams.create(context);
                try {
                    requestJson.put("page", page);
                    requestJson.put("pageSize", pageSize);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return executor.execute(requestJson.toString(), "https://api.gamecenter.example/comment/excellent", new ResponseParser<ExcellentCommentBean[]>() {
                    @Override
                    public ResponseData<ExcellentCommentBean[]> parse(String response) {
                        try {
                            return new Gson().fromJson(response, new TypeToken<ResponseData<ExcellentCommentBean[]>>() {
                            }.getType());
                        } catch (Exception e) {
                            Log.d(tag, "parse: " + e.getMessage());
                        }
                        return null;
                    }
                });
            }
        }, new BaseCallback<ExcellentCommentBean[]>() {
            @Override
            public void onResult(ExcellentCommentBean[] data, Object... other) {
                if (view != null) {
                    List<ExcellentCommentBean> list = data == null ? null : Arrays.asList(data);
                    view.onDataLoaded(true, list);
                }
            }

            @Override
            public void onError(String msg) {
                if (view != null) {
                    view.onDataLoaded(false, null);
                }
            }
        });
    }
}
