/*
 * Carries out the detail page's requests. Each public method passes one CollectionRepository call
 * to ThreadPool.io, then posts the result through ThreadPool.mainThread, where it calls one
 * DetailView method. A null response or a non-zero code counts as failure, and code 0 as success.
 * The context is used only to get the repository instance on each call.
 */
package com.galtenor.game.collection.detail;

import android.content.Context;

import com.galtenor.game.collection.bean.CollectionCommentBean;
import com.galtenor.game.collection.bean.CollectionDetailBean;
import com.galtenor.game.collection.repository.CollectionRepository;
import com.galtenor.game.collection.repository.ResponseData;
import com.galtenor.kxqp.gs.thpool.ThreadPool;

import java.util.List;

public class CollectionDetailPresenterImpl implements CollectionDetailPresenter {
    private Context context;
    /**
     * Receives every result, always from inside a runnable posted with ThreadPool.mainThread.
     */
    private DetailContract.DetailView view;

    public CollectionDetailPresenterImpl(Context context, DetailContract.DetailView view) {
        this.context = context;
        this.view = view;
    }

    /**
     * Frees nothing; requests already started still call the view when they finish.
     */
    @Override
    public void release() {

    }

    /**
     * On failure the view gets onDetailLoaded(false, null); on success it gets the response's
     * data.
     */
    public void loadDetail(long id) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                ResponseData<CollectionDetailBean> data = CollectionRepository.getInstance(context).getCollectionDetail(id);
                ThreadPool.mainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (data == null || data.code != 0) {
                            view.onDetailLoaded(false, null);
                        } else {
                            view.onDetailLoaded(true, data.data);
                        }
                    }
                });
            }
        });
    }

    /**
     * The requested favorite flag is passed back in both outcomes, so the view knows which change
     * the result is for.
     */
    public void setFavorite(long id, boolean favorite) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                ResponseData<Object> data = CollectionRepository.getInstance(context).setLiked(id, favorite);
                ThreadPool.mainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (data == null || data.code != 0) {
                            view.onFavoriteChanged(false, favorite);
                        } else {
                            view.onFavoriteChanged(true, favorite);
                        }
                    }
                });
            }
        });
    }

    /**
     * Sends setCollected with the follow flag, which is passed back to onFollowChanged whether or
     * not the call succeeded.
     */
    public void setFollow(long id, boolean follow) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                ResponseData<Object> data = CollectionRepository.getInstance(context).setCollected(id, follow);
                ThreadPool.mainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (data == null || data.code != 0) {
                            view.onFollowChanged(false, follow);
                        } else {
                            view.onFollowChanged(true, follow);
                        }
                    }
                });
            }
        });
    }

    /**
     * page and pageSize are passed through unchanged. On failure the view gets null, a case that
     * the adapter's updateComments and appendComments accept as an empty list.
     */
    public void loadComments(long id, int page, int pageSize) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                ResponseData<List<CollectionCommentBean>> data = CollectionRepository.getInstance(context).getComments(id, page, pageSize);
                ThreadPool.mainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (data == null || data.code != 0) {
                            view.onCommentsLoaded(false, null);
                        } else {
                            view.onCommentsLoaded(true, data.data);
                        }
                    }
                });
            }
        });
    }

    /**
     * Only whether code was 0 reaches the view; the response data is not passed on.
     */
    public void submitComment(long id, String comment, long replyId) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                ResponseData<Object> data = CollectionRepository.getInstance(context).addComment(id, comment, replyId);
                ThreadPool.mainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (data == null || data.code != 0) {
                            view.onCommentSubmitted(false);
                        } else {
                            view.onCommentSubmitted(true);
                        }
                    }
                });
            }
        });
    }

    /**
     * Sends the id list through the repository's updateCollectionApps and hands the same list back
     * to onCommentsDeleted in both outcomes.
     */
    public void deleteComments(long id, List<Integer> ids) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                ResponseData<Object> data = CollectionRepository.getInstance(context).updateCollectionApps(id, ids);
                ThreadPool.mainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (data == null || data.code != 0) {
                            view.onCommentsDeleted(false, ids);
                        } else {
                            view.onCommentsDeleted(true, ids);
                        }
                    }
                });
            }
        });
    }

    /**
     * commentId and the requested like flag are passed back so the view can match the result to
     * one comment.
     */
    public void likeComment(long commentId, boolean like) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                ResponseData<Object> data = CollectionRepository.getInstance(context).setCommentLiked(commentId, like);
                ThreadPool.mainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (data == null || data.code != 0) {
                            view.onCommentLikeChanged(commentId, false, like);
                        } else {
                            view.onCommentLikeChanged(commentId, true, like);
                        }
                    }
                });
            }
        });
    }

    /**
     * Passes commentId back with the result so the view can tell which comment it concerns.
     */
    public void deleteComment(long commentId) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                ResponseData<Object> data = CollectionRepository.getInstance(context).deleteComment(commentId);
                ThreadPool.mainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (data == null || data.code != 0) {
                            view.onCommentDeleted(commentId, false);
                        } else {
                            view.onCommentDeleted(commentId, true);
                        }
                    }
                });
            }
        });
    }
}
