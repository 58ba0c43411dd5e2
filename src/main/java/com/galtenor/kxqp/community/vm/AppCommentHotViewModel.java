package com.galtenor.kxqp.community.vm;

import android.app.Application;
import android.text.TextUtils;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.galtenor.kxqp.community.model.api.CommunitySource;
import com.galtenor.kxqp.community.model.entity.AppComment;
import com.galtenor.kxqp.community.model.entity.LikeStatus;
import com.galtenor.kxqp.community.repository.AppCommentHotRepository;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 热门评论列表的基类：子类在 createRepository 中决定取哪一种评论(推荐、最新、某用户的)
 */
public abstract class AppCommentHotViewModel extends AndroidViewModel {

    private final MutableLiveData<List<AppComment>> comments = new MutableLiveData<>();
    private final MutableLiveData<Integer> loadState = new MutableLiveData<>();
    /**
     * The comment repository; subclasses set it in createRepository.
     */
    protected AppCommentHotRepository refreshLayout;

    public AppCommentHotViewModel(Application application) {
        super(application);
        createRepository();
    }

    protected abstract void createRepository();

    public LiveData<List<AppComment>> getComments() {
        return comments;
    }

    public LiveData<Integer> getLoadState() {
        return loadState;
    }

    public void load(final boolean refresh) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                List<AppComment> result = refreshLayout.getComments(refresh);
                if (result == null) {
                    loadState.postValue(refreshLayout.buildLoadState(refresh, false, -1));
                    return;
                }
                List<AppComment> list = new ArrayList<>();
                List<AppComment> current = comments.getValue();
                if (!refresh && current != null) {
                    list.addAll(current);
                }
                list.addAll(result);
                comments.postValue(list);
                loadState.postValue(refreshLayout.buildLoadState(refresh, true, result.size()));
            }
        });
    }

    /**
     * Sends the like state chosen for a comment and applies the server's count to it.
     */
    public void handleAction(final int commentId, final int action) {
        ThreadPool.serial(new Runnable() {
            @Override
            public void run() {
                ResponseData<LikeStatus> response = CommunitySource.setCommentLikeStatus(getApplication(), commentId, action);
                if (response == null || response.code != 1 || response.data == null) {
                    ToastUtil.show(getApplication(), response == null || TextUtils.isEmpty(response.msg)
                            ? ResourceUtil2.getString(getApplication(), "server_busy") : response.msg);
                    return;
                }
                List<AppComment> current = comments.getValue();
                if (current == null) {
                    return;
                }
                List<AppComment> list = new ArrayList<>(current);
                for (AppComment comment : list) {
                    if (comment.id == commentId) {
                        comment.likeStatus = action;
                        comment.likeNum = response.data.likeNum;
                    }
                }
                comments.postValue(list);
            }
        });
    }

    public void removeComment(int position) {
        List<AppComment> current = comments.getValue();
        if (current == null || position < 0 || position >= current.size()) {
            return;
        }
        List<AppComment> list = new ArrayList<>(current);
        list.remove(position);
        comments.setValue(list);
    }
}
