package com.galtenor.kxqp.ui.comment.message.reply;

import android.content.Context;
import android.util.Log;

import com.galtenor.kxqp.api.RequestParams;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.discover.presenter.BaseCallback;
import com.galtenor.kxqp.gs.discover.presenter.BasePresenter;
import com.galtenor.kxqp.gs.discover.presenter.DataRequest;
import com.galtenor.kxqp.gs.discover.presenter.ResponseParser;
import com.galtenor.kxqp.gs.discover.repository.RepositoryExecutor;
import com.galtenor.kxqp.ui.comment.message.data.ReplyMessageBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;

/**
 * Loads the signed-in user's reply messages: replies to the user's comments, one page at a time, from the comment server.
 */
public class ReplyMessagePresenter extends BasePresenter {

    private ReplyMessageContract.ReplyMessageView view;

    public ReplyMessagePresenter(Context context, ReplyMessageContract.ReplyMessageView view) {
        super(context);
        this.view = view;
    }

    @Override
    public void release() {
        super.release();
        view = null;
    }

    public void loadMessages(final int page, final int pageSize) {
        requestData(new DataRequest<ReplyMessageBean[]>() {
            @Override
            public ResponseData<ReplyMessageBean[]> request() {
                RepositoryExecutor executor = new RepositoryExecutor(context);
                JSONObject requestJson = RequestParams.create(context);
                try {
                    requestJson.put("page", page);
                    requestJson.put("pageSize", pageSize);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return executor.execute(requestJson.toString(), "https://api.gamecenter.example/comment/replymessage", new ResponseParser<ReplyMessageBean[]>() {
                    @Override
                    public ResponseData<ReplyMessageBean[]> parse(String response) {
                        try {
                            return new Gson().fromJson(response, new TypeToken<ResponseData<ReplyMessageBean[]>>() {
                            }.getType());
                        } catch (Exception e) {
                            Log.d(tag, "parse: " + e.getMessage());
                        }
                        return null;
                    }
                });
            }
        }, new BaseCallback<ReplyMessageBean[]>() {
            @Override
            public void onResult(ReplyMessageBean[] data, Object... other) {
                if (view != null) {
                    List<ReplyMessageBean> list = data == null ? null : Arrays.asList(data);
                    view.showMessages(true, list);
                }
            }

            @Override
            public void onError(String msg) {
                if (view != null) {
                    view.showMessages(false, null);
                }
            }
        });
    }
}
