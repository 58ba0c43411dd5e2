package com.galtenor.kxqp.ui.comment.message.like;

import android.content.Context;
import android.util.Log;

import com.galtenor.kxqp.api.RequestParams;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.discover.presenter.BaseCallback;
import com.galtenor.kxqp.gs.discover.presenter.BasePresenter;
import com.galtenor.kxqp.gs.discover.presenter.DataRequest;
import com.galtenor.kxqp.gs.discover.presenter.ResponseParser;
import com.galtenor.kxqp.gs.discover.repository.RepositoryExecutor;
import com.galtenor.kxqp.ui.comment.message.data.LikeMessageBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;

/**
 * Loads the signed-in user's like messages: who liked the user's comments, one page at a time, from the comment server.
 */
public class LikeMessagePresenter extends BasePresenter {

    private LikeMessageContract.LikeMessageView view;

    public LikeMessagePresenter(Context context, LikeMessageContract.LikeMessageView view) {
        super(context);
        this.view = view;
    }

    @Override
    public void release() {
        super.release();
        view = null;
    }

    public void loadMessages(final int page, final int pageSize) {
        requestData(new DataRequest<LikeMessageBean[]>() {
            @Override
            public ResponseData<LikeMessageBean[]> request() {
                RepositoryExecutor executor = new RepositoryExecutor(context);
                JSONObject requestJson = RequestParams.create(context);
                try {
                    requestJson.put("page", page);
                    requestJson.put("pageSize", pageSize);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return executor.execute(requestJson.toString(), "https://api.gamecenter.example/comment/likemessage", new ResponseParser<LikeMessageBean[]>() {
                    @Override
                    public ResponseData<LikeMessageBean[]> parse(String response) {
                        try {
                            return new Gson().fromJson(response, new TypeToken<ResponseData<LikeMessageBean[]>>() {
                            }.getType());
                        } catch (Exception e) {
                            Log.d(tag, "parse: " + e.getMessage());
                        }
                        return null;
                    }
                });
            }
        }, new BaseCallback<LikeMessageBean[]>() {
            @Override
            public void onResult(LikeMessageBean[] data, Object... other) {
                if (view != null) {
                    List<LikeMessageBean> list = data == null ? null : Arrays.asList(data);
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
