/*
 * Sends like and favorite requests for articles, comments and replies to the community server, and
 * pushes the results to observers through one shared LiveData per kind. Requests run on a serial
 * thread pool, so replies are applied one at a time. A successful response is tagged with the
 * target id, parent id and list index, then posted. A failed response shows a toast instead.
 * Screens hold their own list LiveData and pass each posted status to one of the static apply
 * methods, which swap in an updated copy of the matching item.
 */
package com.galtenor.kxqp.community.helper;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;

import com.galtenor.kxqp.community.adapter.base.AdapterItem;
import com.galtenor.kxqp.community.model.api.CommunitySource;
import com.galtenor.kxqp.community.model.entity.Article;
import com.galtenor.kxqp.community.model.entity.ArticleComment;
import com.galtenor.kxqp.community.model.entity.ArticleCommentReply;
import com.galtenor.kxqp.community.model.entity.FavoriteStatus;
import com.galtenor.kxqp.community.model.entity.IFavoriteState;
import com.galtenor.kxqp.community.model.entity.ILikeState;
import com.galtenor.kxqp.community.model.entity.LikeStatus;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.medal.ContextUtils;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.repository.AppRepository;
import com.zero.support.core.AppContext;

import java.util.ArrayList;
import java.util.List;

public class LikeStateManager {
    /**
     * Set by the constructor and read by the background tasks as the context for network calls and
     * toasts.
     */
    private static volatile Application app;
    private static volatile LikeStateManager instance;
    /**
     * Each stream carries the last server-confirmed status of its kind, so every screen observing
     * it sees likes made from any other screen.
     */
    private final ZmLiveData<LikeStatus> articleLikeData = new ZmLiveData<>();
    private final ZmLiveData<LikeStatus> commentLikeData = new ZmLiveData<>();
    private final ZmLiveData<LikeStatus> replyLikeData = new ZmLiveData<>();
    private final ZmLiveData<FavoriteStatus> favoriteData = new ZmLiveData<>();

    private LikeStateManager(Context context) {
        app = (Application) context;
    }

    public ZmLiveData<LikeStatus> getArticleLikeData() {
        return articleLikeData;
    }

    public ZmLiveData<LikeStatus> getCommentLikeData() {
        return commentLikeData;
    }

    public ZmLiveData<LikeStatus> getReplyLikeData() {
        return replyLikeData;
    }

    public ZmLiveData<FavoriteStatus> getFavoriteData() {
        return favoriteData;
    }

    public static LikeStateManager getInstance() {
        return getInstance(AppContext.getApplication());
    }

    /**
     * Double-checked locking on the class monitor, so only one instance is ever built. The
     * volatile field makes the finished object visible to other threads. The context given on the
     * first call is turned into the application context; later callers' contexts are ignored.
     */
    public static LikeStateManager getInstance(Context context) {
        if (instance == null) {
            synchronized (LikeStateManager.class) {
                if (instance == null) {
                    context = ContextUtils.getAppContext(context);
                    instance = new LikeStateManager(context);
                }
            }
        }
        return instance;
    }

    public void like(ILikeState state, int action) {
        like(state, action, 0);
    }

    /**
     * The index is carried through the request unchanged and comes back in the posted status. The
     * apply methods use it as a first guess for where the item sits in a list. Anchor types other
     * than 1, 2 or 3 are silently dropped, and so is a null state.
     */
    public void like(ILikeState state, int action, int index) {
        if (state == null) return;
        // Anchor type: 1 = article, 2 = comment, 3 = reply
        switch (state.getAnchorType()) {
            case 1:
                likeArticle(state, action, index);
                break;
            case 2:
                likeComment(state, action, index);
                break;
            case 3:
                likeReply(state, action, index);
                break;
        }
    }

    /**
     * The anchor id is read inside the task, on the pool thread, not at call time. postValue is
     * used because this runs off the main thread. Success needs all three: a response, code 1 and
     * non-null data. Anything else, including a null response, falls to the toast branch.
     */
    private void likeArticle(final ILikeState state, final int action, final int index) {
        ThreadPool.serial(new Runnable() {
            @Override
            public void run() {
                int id = state.getAnchorId();
                ResponseData<LikeStatus> resp = CommunitySource.setArticleLikeStatus(app, id, action);
                if (resp != null && resp.code == 1 && resp.data != null) {
                    final LikeStatus data = resp.data;
                    // The server payload does not carry these fields. They are filled in here so
                    // receivers can find the item that was acted on.
                    data.id = id;
                    data.index = index;
                    articleLikeData.postValue(data);
                    PlanetSignInHelper2.showExpToast(data.toast);
                } else {
                    String msg;
                    // Prefers the server's message and uses a fixed fallback when the response is
                    // missing or its message is empty.
                    if (resp != null && !TextUtils.isEmpty(resp.msg)) {
                        msg = resp.msg;
                    } else {
                        msg = "操作失败";
                    }
                    ToastUtil.showToast(app, msg);
                }
            }
        });
    }

    /**
     * Same flow as the article request, but it also records the parent id as pid. applyLikeStatus
     * and applyArticleLikeStatus match on pid, so a comment is identified by its parent and its
     * own id together.
     */
    private void likeComment(final ILikeState state, final int action, final int index) {
        ThreadPool.serial(new Runnable() {
            @Override
            public void run() {
                int id = state.getAnchorId();
                ResponseData<LikeStatus> resp = CommunitySource.setArticleCommentLikeStatus(app, id, action);
                if (resp != null && resp.code == 1 && resp.data != null) {
                    final LikeStatus data = resp.data;
                    data.pid = state.getParentId();
                    data.id = id;
                    data.index = index;
                    commentLikeData.postValue(data);
                    PlanetSignInHelper2.showExpToast(data.toast);
                } else {
                    String msg;
                    if (resp != null && !TextUtils.isEmpty(resp.msg)) {
                        msg = resp.msg;
                    } else {
                        msg = "操作失败";
                    }
                    ToastUtil.showToast(app, msg);
                }
            }
        });
    }

    /**
     * Same flow as the comment request, posted to the reply stream. Here pid is the reply's parent
     * id, and applyReplyLikeStatus uses it to find the owning comment.
     */
    private void likeReply(final ILikeState state, final int action, final int index) {
        ThreadPool.serial(new Runnable() {
            @Override
            public void run() {
                int id = state.getAnchorId();
                ResponseData<LikeStatus> resp = CommunitySource.setArticleReplyLikeStatus(app, id, action);
                if (resp != null && resp.code == 1 && resp.data != null) {
                    final LikeStatus data = resp.data;
                    data.pid = state.getParentId();
                    data.id = id;
                    data.index = index;
                    replyLikeData.postValue(data);
                    PlanetSignInHelper2.showExpToast(data.toast);
                } else {
                    String msg;
                    if (resp != null && !TextUtils.isEmpty(resp.msg)) {
                        msg = resp.msg;
                    } else {
                        msg = "操作失败";
                    }
                    ToastUtil.showToast(app, msg);
                }
            }
        });
    }

    public void favorite(IFavoriteState state, boolean favorite) {
        favorite(state, favorite, 0);
    }

    /**
     * The login check runs before the null check, so even a null state can lead to a login prompt.
     * The boolean maps to the server's action code: true sends 2, false sends 1. Only favorite
     * type 1 is sent; other types do nothing.
     */
    public void favorite(IFavoriteState state, boolean favorite, int index) {
        if (!LoginHelper.ensureLoggedIn(app)) return;
        if (state == null) return;
        int action = favorite ? 2 : 1;
        if (state.getFavoriteType() == 1) {
            requestFavorite(state, action, index);
        }
    }

    /**
     * Follows the same success and failure rules as the like requests. It does not set pid, so
     * only id and index identify the favorited item.
     */
    private void requestFavorite(final IFavoriteState state, final int action, final int index) {
        ThreadPool.serial(new Runnable() {
            @Override
            public void run() {
                int id = state.getAnchorId();
                ResponseData<FavoriteStatus> resp = CommunitySource.setArticleFavoriteStatus(app, id, action);
                if (resp != null && resp.code == 1 && resp.data != null) {
                    final FavoriteStatus data = resp.data;
                    data.id = id;
                    data.index = index;
                    favoriteData.postValue(data);
                    PlanetSignInHelper2.showExpToast(data.toast);
                } else {
                    String msg;
                    if (resp != null && !TextUtils.isEmpty(resp.msg)) {
                        msg = resp.msg;
                    } else {
                        msg = "操作失败";
                    }
                    ToastUtil.showToast(app, msg);
                }
            }
        });
    }

    /**
     * First tries the item at status.index. If that slot is out of range, not likeable, or does
     * not match both pid and id, it scans the list from the end instead. The matching item is
     * deep-copied with copyParcelable before it is changed, so the old list and its items stay
     * unchanged. A new list is then set, which lets observers and diffing see a change. setValue
     * must be called on the main thread. If nothing matches, the LiveData is left alone.
     */
    public static <T extends AdapterItem> void applyLikeStatus(LikeStatus status, MutableLiveData<List<T>> inputLive) {
        if (status == null) return;
        List<T> data = inputLive.getValue();
        if (data == null || data.isEmpty()) return;
        final int len = data.size();
        int index = status.index;
        if (index >= 0 && index < len) {
            AdapterItem item = data.get(index);
            if (item instanceof ILikeState) {
                ILikeState target = (ILikeState) item;
                if (target.getParentId() == status.pid && target.getAnchorId() == status.id) {
                    target = AppRepository.copyParcelable(target);
                    target.setLikeCount(status.likeNum);
                    target.setLikeState(status.likeStatus);
                    // Rebuilds the list around the copy. For example, with len 5 and index 2, it
                    // keeps items 0 to 1, adds the copy, then adds items 3 to 4. The result has
                    // the same size and order.
                    List list = new ArrayList<>(len);
                    list.addAll(data.subList(0, index));
                    list.add((T) target);
                    list.addAll(data.subList(index + 1, len));
                    inputLive.setValue(list);
                    return;
                }
            }
        }
        // Fallback scan, run when the index guess fails, for example after items were inserted
        // above the target. Counting down means the match closest to the end wins, and only that
        // one item is replaced.
        int size = len;
        while (--size >= 0) {
            AdapterItem item = data.get(size);
            if (item instanceof ILikeState) {
                ILikeState target = (ILikeState) item;
                if (target.getParentId() == status.pid && target.getAnchorId() == status.id) {
                    target = AppRepository.copyParcelable(target);
                    target.setLikeCount(status.likeNum);
                    target.setLikeState(status.likeStatus);
                    List list = new ArrayList<>(len);
                    list.addAll(data.subList(0, size));
                    list.add((T) target);
                    list.addAll(data.subList(size + 1, len));
                    inputLive.setValue(list);
                    return;
                }
            }
        }
    }

    /**
     * Handles likes on comments shown inside an article card. It finds the Article whose id equals
     * status.pid, then the first comment in it whose anchor id equals status.id. First it checks
     * the article at status.index, then it scans the list from the end.
     */
    public static <T extends AdapterItem> void applyArticleLikeStatus(LikeStatus status, MutableLiveData<List<T>> inputLive) {
        if (status == null) return;
        List<T> data = inputLive.getValue();
        if (data == null || data.isEmpty()) return;
        final int len = data.size();
        int index = status.index;
        if (index >= 0 && index < len) {
            AdapterItem item = data.get(index);
            if (item instanceof Article) {
                Article target = (Article) item;
                if (target.id == status.pid) {
                    List<ArticleComment> comments = target.comments;
                    if (comments != null && !comments.isEmpty()) {
                        int listSize = comments.size();
                        for (int k = 0; k < listSize; k++) {
                            ArticleComment comment = comments.get(k);
                            if (comment.getAnchorId() == status.id) {
                                // The whole article is copied, and the comment is fetched again
                                // from the copy's list at the same position k. Changing the
                                // earlier comment reference would alter the article still held by
                                // the old list.
                                target = AppRepository.copyParcelable(target);
                                comment = target.comments.get(k);
                                comment.setLikeCount(status.likeNum);
                                comment.setLikeState(status.likeStatus);
                                List list = new ArrayList<>(len);
                                list.addAll(data.subList(0, index));
                                list.add((T) target);
                                list.addAll(data.subList(index + 1, len));
                                inputLive.setValue(list);
                                return;
                            }
                        }
                    }
                }
            }
        }
        // Runs when the indexed slot is out of range, is not an Article, or has no matching
        // comment. The first qualifying article found from the end is the one replaced.
        int size = len;
        while (--size >= 0) {
            AdapterItem item = data.get(size);
            if (item instanceof Article) {
                Article target = (Article) item;
                if (target.id == status.pid) {
                    List<ArticleComment> comments = target.comments;
                    if (comments != null && !comments.isEmpty()) {
                        int listSize = comments.size();
                        for (int k = 0; k < listSize; k++) {
                            ArticleComment comment = comments.get(k);
                            if (comment.getAnchorId() == status.id) {
                                target = AppRepository.copyParcelable(target);
                                comment = target.comments.get(k);
                                comment.setLikeCount(status.likeNum);
                                comment.setLikeState(status.likeStatus);
                                List list = new ArrayList<>(len);
                                list.addAll(data.subList(0, size));
                                list.add((T) target);
                                list.addAll(data.subList(size + 1, len));
                                inputLive.setValue(list);
                                return;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Updates every likeable item whose anchor id equals status.id, whatever its pid or position.
     * For example, if items 1 and 4 both match, both are replaced by updated copies and the rest
     * are carried over by reference. A new list is set only when at least one item matched.
     */
    public static <T extends AdapterItem> void applyLikeToItems(LikeStatus status, MutableLiveData<List<T>> inputLive) {
        if (status == null) return;
        List<T> data = inputLive.getValue();
        if (data == null || data.isEmpty()) return;
        final int len = data.size();
        List list = new ArrayList<>(len);
        boolean hit = false;
        for (int i = 0; i < len; i++) {
            T item = data.get(i);
            if (item instanceof ILikeState) {
                ILikeState target = (ILikeState) item;
                if (target.getAnchorId() == status.id) {
                    T copy = (T) AppRepository.copyParcelable(target);
                    ILikeState likeCopy = (ILikeState) copy;
                    likeCopy.setLikeCount(status.likeNum);
                    likeCopy.setLikeState(status.likeStatus);
                    list.add(copy);
                    hit = true;
                    continue;
                }
            }
            list.add(item);
        }
        if (hit) {
            inputLive.setValue(list);
        }
    }

    /**
     * Here status.index is a position inside a comment's reply list, not in the outer list. The
     * scan runs from the end, and every outer item is treated as an ArticleComment. The first
     * comment whose anchor id equals status.pid ends the method, whether or not a matching reply
     * is found in it.
     */
    public static <T extends AdapterItem> void applyReplyLikeStatus(LikeStatus status, MutableLiveData<List<T>> inputLive) {
        if (status == null) return;
        List<T> data = inputLive.getValue();
        if (data == null || data.isEmpty()) return;
        final int len = data.size();
        int index = status.index;
        int size = len;
        while (--size >= 0) {
            AdapterItem item = data.get(size);
            ArticleComment target = (ArticleComment) item;
            if (target.getAnchorId() == status.pid) {
                List<ArticleCommentReply> replies = target.reply;
                if (replies != null && !replies.isEmpty()) {
                    int listSize = replies.size();
                    // Fall back to searching by id when the given index does not point at the reply
                    if (index >= 0 && index < listSize) {
                        ArticleCommentReply reply = replies.get(index);
                        if (reply.getAnchorId() != status.id) {
                            index = -1;
                            for (int k = 0; k < listSize; k++) {
                                reply = replies.get(k);
                                if (reply.getAnchorId() == status.id) {
                                    index = k;
                                    break;
                                }
                            }
                        }
                    } else {
                        index = -1;
                        for (int k = 0; k < listSize; k++) {
                            ArticleCommentReply reply = replies.get(k);
                            if (reply.getAnchorId() == status.id) {
                                index = k;
                                break;
                            }
                        }
                    }
                    if (index >= 0) {
                        // The comment is copied, and the reply is taken from the copy so the
                        // comment in the current list stays unchanged. The list is then rebuilt
                        // with the copy at the same outer position.
                        target = AppRepository.copyParcelable(target);
                        ArticleCommentReply replyCopy = target.reply.get(index);
                        replyCopy.setLikeCount(status.likeNum);
                        replyCopy.setLikeState(status.likeStatus);
                        List list = new ArrayList<>(len);
                        list.addAll(data.subList(0, size));
                        list.add((T) target);
                        list.addAll(data.subList(size + 1, len));
                        inputLive.setValue(list);
                    }
                }
                return;
            }
        }
    }
}
