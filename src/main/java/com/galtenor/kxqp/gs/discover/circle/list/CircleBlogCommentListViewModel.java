/*
 * Loads a blog's comments ten per page on a private background thread and exposes the growing list
 * through LiveData, with a separate flag for whether more pages exist. Every read and write of the
 * held list and page counter runs as a task on that thread's Handler. Because of this,
 * loadComments, addReply and reset take effect in the order they were called, and results reach
 * observers through postValue. Each change builds a new list before posting, so a list already
 * delivered is not altered afterwards. init must be called before the first load, since the API
 * and Context are only set there.
 */
package com.galtenor.kxqp.gs.discover.circle.list;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.galtenor.kxqp.gs.bean.CircleCommentItem;
import com.galtenor.kxqp.gs.bean.CircleCommentReplyBean;
import com.galtenor.kxqp.gs.api.CommentApi;
import com.galtenor.kxqp.repository.AppRepository;

import java.util.ArrayList;
import java.util.List;

public class CircleBlogCommentListViewModel extends ViewModel {
    /**
     * Next page to request. It starts at 1, is advanced after each non-null page and is set back
     * to 1 by reset.
     */
    private int currentPage = 1;
    private Context context;
    private CommentApi commentApi;
    private Handler handler;
    private MutableLiveData<Boolean> hasMore = new MutableLiveData<>();
    /**
     * The list last posted to observers, touched only on the handler thread.
     */
    private List<CircleCommentItem> comments = new ArrayList<>();
    private CommentLiveData commentsLiveData = new CommentLiveData();


    public CircleBlogCommentListViewModel() {
        Log.d("BlogCommentViewModel", String.format("GamerCircleViewModel/GamerCircleViewModel:thread(%s)", Thread.currentThread().getName()));
        // The thread lives as long as the ViewModel. onCleared quits its looper with quitSafely,
        // letting tasks already due finish.
        HandlerThread handlerThread = new HandlerThread("GamerCircleViewModel", Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        handler.getLooper().quitSafely();
    }

    public void init(CommentApi api, Context context) {
        this.context = context;
        this.commentApi = api;
    }

    public void loadComments(int blogId) {
        Log.d("BlogCommentViewModel", String.format("GamerCircleViewModel/getCircleBlogList:thread(%s)", Thread.currentThread().getName()));
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Fetches page currentPage with page size 10 for the given blog. This runs on the
                // background thread, so a blocking call does not stall the UI.
                List<CircleCommentItem> comments = commentApi.getBlogComments(context, currentPage, 10,blogId);
                // A null response posts nothing. When nothing is held and the page is the first
                // one, the held list is only replaced by a fresh empty list.
                if(comments == null){
                    if((CircleBlogCommentListViewModel.this.comments == null || CircleBlogCommentListViewModel.this.comments.size() == 0) && currentPage == 1){
                        CircleBlogCommentListViewModel.this.comments = new ArrayList<>();
                    }
                }else{
                    Log.e("BlogCommentViewModel", "GamerCircleViewModel/getCircleBlogList run no null");
                    // A page shorter than 10 marks the end. A full page sets hasMore back to
                    // true.
                    if(comments.size() < 10){
                        hasMore.postValue(false);
                    }else{
                        hasMore.postValue(true);
                    }
                    // currentPage is advanced before the check below, so that check holds whenever
                    // the held list is non-empty.
                    currentPage += 1;
                    if(CircleBlogCommentListViewModel.this.comments == null){
                        CircleBlogCommentListViewModel.this.comments = new ArrayList<>();
                    }
                    // Copied so the list already posted to observers is not changed by the removal
                    // and append below.
                    CircleBlogCommentListViewModel.this.comments = new ArrayList<>(CircleBlogCommentListViewModel.this.comments);
                    if(CircleBlogCommentListViewModel.this.comments.size()>0 && currentPage>1){
                        // Drops the same trailing row that addReply drops before appending the new
                        // page. Example: 11 held items and a page of 4 post 10 + 4 = 14 items.
                        CircleBlogCommentListViewModel.this.comments.remove(CircleBlogCommentListViewModel.this.comments.size()-1);
                    }
                    CircleBlogCommentListViewModel.this.comments.addAll(comments);
                    commentsLiveData.postValue(CircleBlogCommentListViewModel.this.comments);
                }
            }
        });
    }

    public LiveData<Boolean> getHasMore() {
        return hasMore;
    }

    public LiveData<List<CircleCommentItem>> getComments() {
        return commentsLiveData;
    }

    public void addReply(int commentPos, CircleCommentReplyBean reply){
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Ignored when commentPos is outside the held list. The reply is added to the list
                // returned by AppRepository.copyParcelables, which then becomes the held list, so
                // the posted list object is replaced rather than edited.
                if(comments != null && comments.size() > commentPos){
                    List<CircleCommentItem> comments = AppRepository.copyParcelables(CircleBlogCommentListViewModel.this.comments);
                    if(comments.get(commentPos).replys == null){
                        comments.get(commentPos).replys = new ArrayList<>();
                    }
                    comments.get(commentPos).replys.add(reply);
                    CircleBlogCommentListViewModel.this.comments = comments;
                    // The last held item is the foot row that CircleCommentAdapter.submitList added
                    // to the delivered list; the adapter adds it again to this one.
                    if(CircleBlogCommentListViewModel.this.comments.size()>0 && currentPage>1){
                        CircleBlogCommentListViewModel.this.comments.remove(CircleBlogCommentListViewModel.this.comments.size()-1);
                    }
                    CircleBlogCommentListViewModel.this.commentsLiveData.postValue(CircleBlogCommentListViewModel.this.comments);
                }
            }
        });
    }

    public void reset(){
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Only the held list and page counter change. hasMore and the last posted value
                // stay as they were until the next load posts.
                if(comments != null){
                    comments = new ArrayList<>();
                }
                currentPage = 1;
            }
        });
    }

    /**
     * LiveData subclass whose only addition is a log line when it gains an active observer.
     */
    class CommentLiveData extends MutableLiveData<List<CircleCommentItem>> {

        public CommentLiveData() {
            super();
        }

        @Override
        protected void onActive() {
            super.onActive();
            Log.d("BlogCommentViewModel", String.format("GamerCircleViewModel/onActive:thread(%s)", Thread.currentThread().getName()));
        }


        @Override
        protected void onInactive() {
            super.onInactive();
        }
    }
}
