package com.galtenor.kxqp.ui.comment.message.data;

import android.content.Context;
import android.util.Log;

import com.galtenor.kxqp.api.RequestParams;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.discover.presenter.BaseCallback;
import com.galtenor.kxqp.gs.discover.presenter.BasePresenter;
import com.galtenor.kxqp.gs.discover.presenter.DataRequest;
import com.galtenor.kxqp.gs.discover.presenter.ResponseParser;
import com.galtenor.kxqp.gs.discover.repository.RepositoryExecutor;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.List;

/**
 * The message pages' presenters: each loads one kind of the signed-in user's comment messages, one page at a
 * time, from the comment server, and hands the page (or the failure) to {@link #onPage}.
 */
public abstract class MessagePagePresenter<T> extends BasePresenter {

    private final Type responseType;
    private final String url;

    protected MessagePagePresenter(Context context, Class<T[]> arrayType, String path) {
        super(context);
        this.responseType = TypeToken.getParameterized(ResponseData.class, arrayType).getType();
        this.url = "https://api.gamecenter.example/comment/" + path;
    }

    protected abstract void onPage(boolean success, List<T> list);

    protected void loadPage(final int page, final int pageSize) {
        requestData(new DataRequest<T[]>() {
            @Override
            public ResponseData<T[]> request() {
                RepositoryExecutor executor = new RepositoryExecutor(context);
                JSONObject requestJson = RequestParams.create(context);
                try {
                    requestJson.put("page", page);
                    requestJson.put("pageSize", pageSize);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return executor.execute(requestJson.toString(), url, new ResponseParser<T[]>() {
                    @Override
                    public ResponseData<T[]> parse(String response) {
                        try {
                            return new Gson().fromJson(response, responseType);
                        } catch (Exception e) {
                            Log.d(tag, "parse: " + e.getMessage());
                        }
                        return null;
                    }
                });
            }
        }, new BaseCallback<T[]>() {
            @Override
            public void onResult(T[] data, Object... other) {
                onPage(true, data == null ? null : Arrays.asList(data));
            }

            @Override
            public void onError(String msg) {
                onPage(false, null);
            }
        });
    }
}
