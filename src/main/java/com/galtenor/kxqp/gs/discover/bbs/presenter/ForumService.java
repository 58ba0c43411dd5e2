package com.galtenor.kxqp.gs.discover.bbs.presenter;

import android.content.Context;
import android.util.Log;

import com.galtenor.kxqp.api.RequestParams;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.callback2.ActionCallback;
import com.galtenor.kxqp.gs.discover.DiscoverHelper;
import com.galtenor.kxqp.gs.discover.model.Forum;
import com.galtenor.kxqp.gs.discover.presenter.BasePresenter;
import com.galtenor.kxqp.gs.discover.presenter.DataRequest;
import com.galtenor.kxqp.gs.discover.presenter.ResponseParser;
import com.galtenor.kxqp.gs.discover.repository.RepositoryExecutor;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Type;

/**
 * A forum's own data on the forum server: its detail (counts, moderators, follow state) and following it.
 */
public class ForumService extends BasePresenter {

    public ForumService(Context context) {
        super(context.getApplicationContext());
    }

    public void getForumDetail(final String forumId, ActionCallback<Forum> callback) {
        requestData(new DataRequest<Forum>() {
            @Override
            public ResponseData<Forum> request() {
                JSONObject params = params(forumId);
                return post(params, "detail", new TypeToken<ResponseData<Forum>>() {
                }.getType());
            }
        }, callback);
    }

    /** @param type 1 to follow, 2 to stop following */
    public void follow(final String forumId, final int type, ActionCallback<Object> callback) {
        requestData(new DataRequest<Object>() {
            @Override
            public ResponseData<Object> request() {
                JSONObject params = params(forumId);
                try {
                    params.put("type", type);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return post(params, "follow", new TypeToken<ResponseData<Object>>() {
                }.getType());
            }
        }, callback);
    }

    private JSONObject params(String forumId) {
        JSONObject params = RequestParams.create(context);
        try {
            params.put("userid", DiscoverHelper.getCurrentUserId(context));
            params.put("forumId", forumId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    private <T> ResponseData<T> post(JSONObject params, String path, final Type type) {
        return new RepositoryExecutor(context).execute(params.toString(), TopicListPresenter.FORUM_URL + path,
                new ResponseParser<T>() {
                    @Override
                    public ResponseData<T> parse(String source) {
                        try {
                            return new Gson().fromJson(source, type);
                        } catch (Exception e) {
                            Log.d(tag, "parse: " + e);
                            return null;
                        }
                    }
                });
    }
}
