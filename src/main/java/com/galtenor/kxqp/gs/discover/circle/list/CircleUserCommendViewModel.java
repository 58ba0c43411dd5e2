/*
 * Pages a user's comments ten at a time on a private background Handler thread and keeps their
 * like state in step with likes set elsewhere. loadComments appends each page to the held list and
 * posts a copy. Once a caller observes getCommentsSource, each value on the static
 * likedCommentTrigger goes to a background task that copies the list, applies the like flag and
 * count, and posts the result. init must run before either path, since it sets the API, the
 * Context and the commentsSource mapping. All list and page changes are queued on the same thread,
 * so they apply in call order.
 */
package com.galtenor.kxqp.gs.discover.circle.list;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.util.Log;

import androidx.arch.core.util.Function;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;

import com.galtenor.kxqp.gs.bean.UserCommentItem;
import com.galtenor.kxqp.gs.api.CommentApi;
import com.galtenor.kxqp.repository.AppRepository;

import java.util.ArrayList;
import java.util.List;

public class CircleUserCommendViewModel extends ViewModel {
    /**
     * Next page to request. It starts at 1, is advanced after each non-null page and is set back
     * to 1 by reset.
     */
    private int currentPage = 1;
    private Context context;
    private CommentApi commentApi;
    private Handler handler;
    private MutableLiveData<Boolean> hasMore = new MutableLiveData<>();
    private List<UserCommentItem> comments = new ArrayList<>();
    private UserCommentLiveData commentsLiveData = new UserCommentLiveData();
    /**
     * Null until init builds it, so init must come before observing getCommentsSource.
     */
    private LiveData commentsSource;


    public CircleUserCommendViewModel() {
        Log.d("GamerCircleViewModel", String.format("GamerCircleViewModel/GamerCircleViewModel:thread(%s)", Thread.currentThread().getName()));
        HandlerThread handlerThread = new HandlerThread("GamerCircleViewModel", Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    public void init(CommentApi api, Context context) {
        this.context = context;
        this.commentApi = api;
        // switchMap subscribes to likedCommentTrigger only while commentsSource has an active
        // observer. While unobserved, only the trigger's latest value is applied once observation
        // begins.
        commentsSource = Transformations.switchMap(likedCommentTrigger, new Function<UserCommentItem, LiveData<List<UserCommentItem>>>() {
            @Override
            public LiveData<List<UserCommentItem>> apply(UserCommentItem input) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The like update works on a copy of the held list, which then replaces
                        // it.
                        updateLikeState(input,AppRepository.copyParcelables(CircleUserCommendViewModel.this.comments));
                    }
                });
                // Returning the same LiveData each time keeps switchMap on one source, and the
                // posted result arrives through it.
                return commentsLiveData;
            }
        });
    }
    public LiveData<List<UserCommentItem>> getCommentsSource() {
        return commentsSource;
    }

    public LiveData<List<UserCommentItem>> getComments() {
        return commentsLiveData;
    }

    public void loadComments(int userId) {
        Log.d("GamerCircleViewModel", String.format("GamerCircleViewModel/getCircleBlogList:thread(%s)", Thread.currentThread().getName()));
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Fetches page currentPage with page size 10 for the given user.
                List<UserCommentItem> comments = commentApi.getUserComments(context, currentPage, 10,userId);
                // A null response posts null only when nothing is held on the first page. After
                // that, a failure leaves the shown list as it is.
                if(comments == null){
                    if((CircleUserCommendViewModel.this.comments == null || CircleUserCommendViewModel.this.comments.size() == 0) && currentPage == 1){
                        CircleUserCommendViewModel.this.comments = new ArrayList<>();
                        CircleUserCommendViewModel.this.commentsLiveData.postValue(null);
                    }
                }else{
                    Log.e("GamerCircleViewModel", "GamerCircleViewModel/getCircleBlogList run no null");
                    // A page shorter than 10 sets hasMore to false.
                    if(comments.size() < 10){
                        hasMore.postValue(false);
                    }
                    currentPage += 1;
                    if(CircleUserCommendViewModel.this.comments == null || currentPage == 1){
                        CircleUserCommendViewModel.this.comments = new ArrayList<>();
                    }
                    CircleUserCommendViewModel.this.comments.addAll(comments);
                    // A copy is posted so that appending the next page to the held list does not
                    // change the list observers already hold.
                    commentsLiveData.postValue(AppRepository.copyParcelables(CircleUserCommendViewModel.this.comments));
                }
            }
        });
    }

    /**
     * Only the first comment with the same positive commentId takes the new like flag and count.
     * With no match, the list is still stored and posted unchanged. A null or empty list posts
     * nothing.
     */
    private void updateLikeState(UserCommentItem item, List<UserCommentItem> comments) {
        if(comments != null && comments.size() > 0){
            if(item != null && item.commentId > 0){
                for (UserCommentItem userCommentItem : comments) {
                    if(userCommentItem.commentId == item.commentId){
                        userCommentItem.isLike = item.isLike;
                        userCommentItem.likeCount = item.likeCount;
                        break;
                    }
                }
            }
            this.comments = comments;
            commentsLiveData.postValue(comments);
        }
    }

    /**
     * Static, so one trigger is shared by every instance of this ViewModel. A value set on it
     * reaches each instance whose commentsSource is observed.
     */
    public static MutableLiveData<UserCommentItem> likedCommentTrigger = new MutableLiveData<>();

    public LiveData<Boolean> getHasMore() {
        return hasMore;
    }

    public void reset(){
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Clears the held list in place and restarts paging at page 1. hasMore keeps its
                // last value.
                if(comments != null){
                    comments.clear();
                }
                CircleUserCommendViewModel.this.currentPage = 1;
            }
        });
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // quitSafely lets tasks already due run, then stops the thread.
        handler.getLooper().quitSafely();
    }

    /**
     * LiveData subclass whose only addition is a log line when it gains an active observer.
     */
    class UserCommentLiveData extends MutableLiveData<List<UserCommentItem>> {

        public UserCommentLiveData() {
            super();
        }

        @Override
        protected void onActive() {
            super.onActive();
            Log.d("GamerCircleViewModel", String.format("GamerCircleViewModel/onActive:thread(%s)", Thread.currentThread().getName()));
        }


        @Override
        protected void onInactive() {
            super.onInactive();
        }
    }

}
