/*
 * Loads the two data sets for the frequent-questions page. Each load runs on ThreadPool.io,
 * catches every exception, and posts its outcome to ThreadPool.mainThread, where the view is
 * called with a success flag. Questions come from a Retrofit call with 5000 ms timeouts. QQ groups
 * come from a raw string fetched by NetUtils, passed through TextJoiner.join, and then parsed with
 * Gson.
 */
package com.galtenor.kxqp.gs.ui.feedback.questions;

import android.content.Context;

import com.galtenor.kxqp.api.ApiManager;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.feedback.FeedbackUtils;
import com.galtenor.kxqp.gs.ui.feedback.questions.data.QQGroupBean;
import com.galtenor.kxqp.gs.ui.feedback.questions.data.QuestionCategoryBean;
import com.galtenor.kxqp.gs.util.NetUtils;
import com.galtenor.kxqp.gs.util.TextJoiner;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import retrofit2.Response;

public class QuestionsPresenterImpl implements FeedbackQuestionsContract.QuestionsPresenter{

    private FeedbackQuestionsContract.QuestionsView view;
    private Context context;

    public QuestionsPresenterImpl(Context context, FeedbackQuestionsContract.QuestionsView view) {
        this.context=context;
        this.view = view;
    }

    @Override
    public void initData() {

    }

    @Override
    public void loadQuestions() {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                // The flag turns true only when the HTTP call succeeds and has a body. body.data
                // can still be null, and showCategories treats that as a failure because it checks
                // both.
                boolean data = false;
                List<QuestionCategoryBean> questionCategoryBean = null;
                try {
                    Response<ResponseData<List<QuestionCategoryBean>>> response = ApiManager.getInstance().createCustomApi(
                            context, 5 * 1000L, 5 * 1000L, "https://api.service.example/").getQuestionCategories().execute();
                    if (response.isSuccessful()) {
                        ResponseData<List<QuestionCategoryBean>> body = response.body();
                        if (body != null) {
                            data = true;
                            questionCategoryBean = body.data;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The results are copied into effectively final locals so the main-thread Runnable
                // can capture them.
                boolean finalData = data;
                List<QuestionCategoryBean> finalQuestionCategoryBean = questionCategoryBean;
                ThreadPool.mainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (view != null) {
                            view.showCategories(finalData, finalQuestionCategoryBean);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void loadQqGroup() {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                ResponseData<List<QQGroupBean>> parsed = null;
                try {
                    // Both timeouts here are 10000 ms, twice those of the questions call.
                    String result = NetUtils.getString(FeedbackUtils.qqGroupsUrl, 10000, 10000);
                    String json = TextJoiner.join(result, "DECRYPT_KEY_PLACEHOLDER", "utf-8");
                    parsed = new Gson().fromJson(json, new TypeToken<ResponseData<List<QQGroupBean>>>() {
                    }.getType());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final ResponseData<List<QQGroupBean>> responseData = parsed;
                ThreadPool.mainThread(new Runnable() {
                    @Override
                    public void run() {
                        if(view!=null){
                            // Any exception leaves parsed null. A network, join or parse failure,
                            // and a response without data, all reach the view as false with a null
                            // list.
                            if (responseData != null && responseData.data != null) {
                                view.showQqGroup(true,responseData.data);
                            } else {
                                view.showQqGroup(false,null);
                            }
                        }

                    }
                });
            }
        });
    }
}
