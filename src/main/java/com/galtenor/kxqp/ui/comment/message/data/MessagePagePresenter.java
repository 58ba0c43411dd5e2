package com.galtenor.kxqp.ui.comment.message.data;

import android.content.Context;

import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.discover.presenter.BaseCallback;
import com.galtenor.kxqp.gs.discover.presenter.BasePresenter;
import com.galtenor.kxqp.gs.discover.presenter.DataRequest;
import com.galtenor.kxqp.ui.comment.detail.CommentDetailPresenter;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.List;

/**
 * The message pages' presenters: each loads one kind of the signed-in user's comment messages, one page at a
 * time, from the comment server, and hands the page (or the failure) to {@link #onPage}.
 */
public abstract class MessagePagePresenter<T> extends BasePresenter {

    private final Type responseType;
    private final String path;

    protected MessagePagePresenter(Context context, Class<T[]> arrayType, String path) {
        super(context);
        this.responseType = TypeToken.getParameterized(ResponseData.class, arrayType).getType();
        this.path = path;
    }

    protected abstract void onPage(boolean success, List<T> list);

    protected void loadPage(final int page, final int pageSize) {
        requestData(new DataRequest<T[]>() {
            @Override
            public ResponseData<T[]> request() {
                return CommentDetailPresenter.post(context, path, responseType, "page", page, "pageSize", pageSize);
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
