package com.galtenor.kxqp.gs.discover.circle.list;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;

import com.galtenor.kxqp.gs.api.CommentApi;
import com.galtenor.kxqp.gs.bean.CircleBlogBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The game circle's blog list (a circle's blogs of one type, or a user's blogs), page by page on
 * its own background thread. The first page comes through getRefreshBlogs, each further page, with
 * the pages before it, through getMoreBlogs; a page shorter than 10 ends the list (getHasMore
 * false). A blog changed on its detail screen (like, comment count) is posted to blogUpdate; the
 * list holding it takes the change and hands the list again through getBlogs.
 */
public class GamerCircleViewModel extends ViewModel {

    public static final MutableLiveData<CircleBlogBean> blogUpdate = new MutableLiveData<>();

    private static final int PAGE_SIZE = 10;

    private final Handler handler;
    private final HandlerThread handlerThread;
    private Context context;
    private CommentApi commentApi;
    private int currentPage = 1;
    private List<CircleBlogBean> blogs = new ArrayList<>();
    private final MutableLiveData<List<CircleBlogBean>> refreshBlogs = new MutableLiveData<>();
    private final MutableLiveData<List<CircleBlogBean>> changedBlogs = new MutableLiveData<>();
    private final MutableLiveData<List<CircleBlogBean>> moreBlogs = new MutableLiveData<>();
    private final MutableLiveData<Boolean> hasMore = new MutableLiveData<>();

    private final Observer<CircleBlogBean> updateObserver = new Observer<CircleBlogBean>() {
        @Override
        public void onChanged(final CircleBlogBean changed) {
            if (changed == null) {
                return;
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < blogs.size(); i++) {
                        if (blogs.get(i).blogId == changed.blogId) {
                            List<CircleBlogBean> copy = new ArrayList<>(blogs);
                            copy.set(i, changed);
                            blogs = copy;
                            changedBlogs.postValue(blogs);
                            return;
                        }
                    }
                }
            });
        }
    };

    public GamerCircleViewModel() {
        handlerThread = new HandlerThread("GamerCircleViewModel", Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        blogUpdate.observeForever(updateObserver);
    }

    /**
     * Must be called before the blogs are loaded.
     */
    public void init(CommentApi api, Context context) {
        this.commentApi = api;
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** The next load asks for the first page again. */
    public void resetPage() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                currentPage = 1;
            }
        });
    }

    public void loadBlogsByApp(final int appId, final int type) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                onPage(commentApi.getAppBlogs(context, appId, type, currentPage, PAGE_SIZE));
            }
        });
    }

    public void loadBlogsByTarget(final int rid) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                onPage(commentApi.getUserBlogs(context, rid, currentPage, PAGE_SIZE));
            }
        });
    }

    /** On the list's thread. A failed first page hands on an empty list; a failed later page, nothing. */
    private void onPage(List<CircleBlogBean> page) {
        boolean first = currentPage == 1;
        if (page == null) {
            if (first) {
                blogs = new ArrayList<>();
                refreshBlogs.postValue(blogs);
            }
            return;
        }
        if (page.size() < PAGE_SIZE) {
            hasMore.postValue(false);
        }
        List<CircleBlogBean> list = first ? new ArrayList<CircleBlogBean>() : new ArrayList<>(blogs);
        list.addAll(page);
        blogs = list;
        currentPage++;
        if (first) {
            refreshBlogs.postValue(blogs);
        } else {
            moreBlogs.postValue(blogs);
        }
    }

    public LiveData<List<CircleBlogBean>> getRefreshBlogs() {
        return refreshBlogs;
    }

    public LiveData<List<CircleBlogBean>> getBlogs() {
        return changedBlogs;
    }

    public LiveData<List<CircleBlogBean>> getMoreBlogs() {
        return moreBlogs;
    }

    public LiveData<Boolean> getHasMore() {
        return hasMore;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        blogUpdate.removeObserver(updateObserver);
        handlerThread.quitSafely();
    }
}
