/*
 * A process-wide hub of LiveData channels that carries article moderation events, plate and
 * role-group selections, and comment deletions between screens, plus static helpers that fold one
 * such event into a screen's own LiveData. Publishers call the post and set methods, and observers
 * of the getters receive an ArticleStatus or entity that they pass to the matching static apply,
 * clear or remove helper together with their MutableLiveData. Most helpers do not edit a held list
 * or item: they build a new list, copy each affected element with AppRepository.copyParcelable,
 * and call setValue, so observers get a new reference. Because the helpers call setValue, they
 * must run on the main thread.
 */
package com.galtenor.kxqp.community.helper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.galtenor.kxqp.community.adapter.base.AdapterItem;
import com.galtenor.kxqp.community.model.entity.Article;
import com.galtenor.kxqp.community.model.entity.ArticleStatus;
import com.galtenor.kxqp.community.model.entity.ArticleWithFollowState;
import com.galtenor.kxqp.community.model.entity.CommunityMember;
import com.galtenor.kxqp.community.model.entity.CommunityNotice;
import com.galtenor.kxqp.community.model.entity.CommunityRoleGroup;
import com.galtenor.kxqp.community.model.entity.IArticleHeader;
import com.galtenor.kxqp.community.model.entity.PlanetClassify;
import com.galtenor.kxqp.community.model.entity.Plate;
import com.galtenor.kxqp.repository.AppRepository;

import java.util.ArrayList;
import java.util.List;

public class CommunityStatusHub {
    /**
     * volatile makes sure the double-checked read in getInstance sees a fully constructed hub that
     * another thread published.
     */
    private static volatile CommunityStatusHub instance;

    private CommunityStatusHub() {
    }

    /**
     * Double-checked locking: once the instance exists, the unlocked read skips synchronization;
     * the second null check inside the lock stops two threads that both saw null from each
     * creating a hub.
     */
    public static CommunityStatusHub getInstance() {
        if (instance == null) {
            synchronized (CommunityStatusHub.class) {
                if (instance == null) {
                    instance = new CommunityStatusHub();
                }
            }
        }
        return instance;
    }

    /* article state */
    private final ZmLiveData<ArticleStatus> topStatus = new ZmLiveData<>();
    /**
     * Within this class, each ArticleStatus channel is fed only by its post methods below, and
     * always through postValue, so events may come from any thread; memberStatus is fed only by
     * postDetachIdentity, which also feeds identityStatus.
     */
    private final ZmLiveData<ArticleStatus> digestStatus = new ZmLiveData<>();
    private final ZmLiveData<ArticleStatus> sinkStatus = new ZmLiveData<>();
    private final ZmLiveData<ArticleStatus> classifyStatus = new ZmLiveData<>();
    private final ZmLiveData<ArticleStatus> plateStatus = new ZmLiveData<>();
    private final ZmLiveData<ArticleStatus> identityStatus = new ZmLiveData<>();
    private final ZmLiveData<ArticleStatus> memberStatus = new ZmLiveData<>();
    private final ZmLiveData<ArticleStatus> deleteStatus = new ZmLiveData<>();

    public ZmLiveData<ArticleStatus> getTopStatus() {
        return topStatus;
    }

    public ZmLiveData<ArticleStatus> getSinkStatus() {
        return sinkStatus;
    }

    public ZmLiveData<ArticleStatus> getDigestStatus() {
        return digestStatus;
    }

    public ZmLiveData<ArticleStatus> getClassifyStatus() {
        return classifyStatus;
    }

    public ZmLiveData<ArticleStatus> getPlateStatus() {
        return plateStatus;
    }

    public ZmLiveData<ArticleStatus> getIdentityStatus() {
        return identityStatus;
    }

    public ZmLiveData<ArticleStatus> getMemberStatus() {
        return memberStatus;
    }

    public ZmLiveData<ArticleStatus> getDeleteStatus() {
        return deleteStatus;
    }

    /* plate state */
    private final ZmLiveData<Plate> currentPlate = new ZmLiveData<>();
    private final ZmLiveData<Plate> defaultPlate = new ZmLiveData<>();

    /**
     * Both plate getters expose plain LiveData, so callers holding these references can only
     * observe; writes go through setCurrentPlate and setDefaultPlate.
     */
    public LiveData<Plate> getCurrentPlate() {
        return currentPlate;
    }

    public LiveData<Plate> getDefaultPlate() {
        return defaultPlate;
    }

    /**
     * Unlike currentPlate and defaultPlate, selectedPlate is handed out as ZmLiveData, so callers
     * get the subclass type rather than the read-only LiveData view.
     */
    private final ZmLiveData<Plate> selectedPlate = new ZmLiveData<>();

    //全部分区列表
    private final ZmLiveData<List<Plate>> plateList = new ZmLiveData<>();

    public ZmLiveData<Plate> getSelectedPlate() {
        return selectedPlate;
    }

    /**
     * plateList is written with postValue in setPlateList, so the list may be replaced from a
     * background thread; if two posts happen before the main thread dispatches, observers see only
     * the later list.
     */
    public LiveData<List<Plate>> getPlateList() {
        return plateList;
    }

    /* community role state */
    private final ZmLiveData<CommunityRoleGroup> roleGroup = new ZmLiveData<>();
    /**
     * All three role-group channels are written with setValue, so their setters must be called on
     * the main thread; only roleGroup is exposed as read-only LiveData.
     */
    private final ZmLiveData<CommunityRoleGroup> roleGroupUpdate = new ZmLiveData<>();
    private final ZmLiveData<CommunityRoleGroup> roleGroupSelect = new ZmLiveData<>();

    public LiveData<CommunityRoleGroup> getRoleGroup() {
        return roleGroup;
    }

    public ZmLiveData<CommunityRoleGroup> getRoleGroupUpdate() {
        return roleGroupUpdate;
    }

    public ZmLiveData<CommunityRoleGroup> getRoleGroupSelect() {
        return roleGroupSelect;
    }

    /* article detail */
    private final ZmLiveData<Article> currentArticle = new ZmLiveData<>();

    /**
     * currentArticle and articleChanged are written with postValue, while the deleted comment and
     * reply ids below use setValue, so only the two id setters need the main thread.
     */
    public ZmLiveData<Article> getCurrentArticle() {
        return currentArticle;
    }

    private final ZmLiveData<Article> articleChanged = new ZmLiveData<>();

    public ZmLiveData<Article> getArticleChanged() {
        return articleChanged;
    }

    private final ZmLiveData<Integer> deletedCommentId = new ZmLiveData<>();

    public ZmLiveData<Integer> getDeletedCommentId() {
        return deletedCommentId;
    }

    private final ZmLiveData<Integer> deletedReplyId = new ZmLiveData<>();

    public ZmLiveData<Integer> getDeletedReplyId() {
        return deletedReplyId;
    }

    /**
     * Each post method wraps its arguments with an ArticleStatus factory and posts the result on
     * one channel; the un- variants carry only the article id, while the others pass the whole
     * Article along.
     */
    public void postDigest(Article article) {
        digestStatus.postValue(ArticleStatus.newDigest(article));
    }

    public void postUnDigest(int articleId) {
        digestStatus.postValue(ArticleStatus.newUnDigest(articleId));
    }

    public void postTop(Article article) {
        topStatus.postValue(ArticleStatus.newTop(article));
    }

    public void postUnTop(int articleId) {
        topStatus.postValue(ArticleStatus.newUnTop(articleId));
    }

    public void postSink(Article article) {
        sinkStatus.postValue(ArticleStatus.newSink(article));
    }

    public void postUnSink(int articleId) {
        sinkStatus.postValue(ArticleStatus.newUnSink(articleId));
    }

    public void postClassify(Article article, PlanetClassify classify) {
        classifyStatus.postValue(ArticleStatus.attachClassify(article, classify));
    }

    public void postPlate(Article article, Plate plate) {
        plateStatus.postValue(ArticleStatus.attachPlate(article, plate));
    }

    public void postDetachPlate(Article article) {
        plateStatus.postValue(ArticleStatus.detachPlate(article));
    }

    /**
     * Posts an identity assignment for member rid in the community; overwriteId is handed to
     * ArticleStatus.attachIdentity, and the header and list helpers below later compare it against
     * originIdentityId.
     */
    public void postIdentity(int communityId, int rid, CommunityRoleGroup roleGroup, int overwriteId) {
        identityStatus.postValue(ArticleStatus.attachIdentity(communityId, rid, roleGroup, overwriteId));
    }

    /**
     * Sends two separate events, an identity detach and then a member removal, each through
     * postValue on its own channel, so observers of identityStatus and memberStatus each get
     * exactly one event and neither waits for the other.
     */
    public void postDetachIdentity(int communityId, int rid, int originIdentityId) {
        identityStatus.postValue(ArticleStatus.detachIdentity(communityId, originIdentityId, rid));
        memberStatus.postValue(ArticleStatus.removeMember(communityId, rid, originIdentityId));
    }

    public void postDeleteArticle(int communityId) {
        deleteStatus.postValue(ArticleStatus.deleteArticle(communityId));
    }

    /**
     * The plate, role-group and comment-id setters use setValue, which dispatches at once to
     * active observers and must run on the main thread; setPlateList, setCurrentArticle and
     * setArticleChanged post instead.
     */
    public void setCurrentPlate(Plate plate) {
        currentPlate.setValue(plate);
    }

    public void setDefaultPlate(Plate plate) {
        defaultPlate.setValue(plate);
    }

    public void setSelectedPlate(Plate plate) {
        selectedPlate.setValue(plate);
    }

    public void setPlateList(List<Plate> list) {
        plateList.postValue(list);
    }

    public void setRoleGroup(CommunityRoleGroup roleGroup) {
        this.roleGroup.setValue(roleGroup);
    }

    public void setRoleGroupUpdate(CommunityRoleGroup roleGroup) {
        roleGroupUpdate.setValue(roleGroup);
    }

    public void setRoleGroupSelect(CommunityRoleGroup roleGroup) {
        roleGroupSelect.setValue(roleGroup);
    }

    public void setCurrentArticle(Article article) {
        this.currentArticle.postValue(article);
    }

    public void setArticleChanged(Article article) {
        this.articleChanged.postValue(article);
    }

    public void setDeletedCommentId(int deletedCommentId) {
        this.deletedCommentId.setValue(deletedCommentId);
    }

    public void setDeletedReplyId(int deletedReplyId) {
        this.deletedReplyId.setValue(deletedReplyId);
    }

    /**
     * Applies a top or untop event to a list that may hold both pinned CommunityNotice rows and
     * ordinary Article rows with the same id. A matching notice is kept only while the status is
     * top, and a matching article is copied with the new isTop and tag. When isTop is set and no
     * matching notice was found, a new notice built from the status article is put at the front.
     * For example, [Notice 5, Article 7] with top status for 7 becomes [Notice 7, Notice 5,
     * Article 7 copy].
     */
    public static <T extends AdapterItem> void applyTopToList(ArticleStatus articleStatus, MutableLiveData<List<T>> listLiveData) {
        if (articleStatus == null) return;
        boolean isModified = false;
        List<T> newList = new ArrayList<>();
        List<T> list = listLiveData.getValue();
        if (list != null && !list.isEmpty()) {
            int len = list.size();
            for (int i = 0; i < len; i++) {
                T item = list.get(i);
                // Rows that are not Articles or whose id differs pass through unchanged and keep
                // their order.
                if (!(item instanceof Article) || ((Article) item).id != articleStatus.id) {
                    newList.add(item);
                    continue;
                }
                // A matching notice marks the list as modified whether it is kept or dropped; this
                // is what stops a second notice from being added below.
                if (item instanceof CommunityNotice) {
                    isModified = true;
                    if (articleStatus.isTop) newList.add(item);
                    continue;
                }
                // The matching Article is copied before it is updated.
                Article newModel = AppRepository.copyParcelable((Article) item);
                newModel.isTop = articleStatus.isTop;
                // The tag comes from the status's article, or becomes null when the status carries
                // none.
                newModel.tag = articleStatus.article == null ? null : articleStatus.article.tag;
                newList.add((T) newModel);
            }
        }
        // In this branch the status must carry an article, since its id, title, brief and tag are
        // read to build the new front notice.
        if (!isModified && articleStatus.isTop) {
            CommunityNotice articleClone = new CommunityNotice();
            articleClone.id = articleStatus.article.id;
            articleClone.title = articleStatus.article.title;
            articleClone.brief = articleStatus.article.brief;
            articleClone.isTop = true;
            articleClone.tag = articleStatus.article.tag;
            newList.add(0, (T) articleClone);
        }
        // When the result is empty and no notice was removed, the held list is left as it is.
        if (isModified || !newList.isEmpty()) listLiveData.setValue(newList);
    }

    /**
     * Every Article whose id matches is replaced by a copy carrying the status's isTop value;
     * other rows pass through in order. setValue is skipped when nothing matched, so observers are
     * not woken for an unrelated event.
     */
    public static <T extends AdapterItem> void applyDigestToList(ArticleStatus articleStatus, MutableLiveData<List<T>> listLiveData) {
        if (articleStatus == null) return;
        List<T> list = listLiveData.getValue();
        if (list == null || list.isEmpty()) return;
        int len = list.size();
        List<T> newList = new ArrayList<>(len);
        boolean isModified = false;
        for (int i = 0; i < len; i++) {
            T item = list.get(i);
            if (item instanceof Article && ((Article) item).id == articleStatus.id) {
                isModified = true;
                Article newModel = AppRepository.copyParcelable((Article) item);
                newModel.isTop = articleStatus.isTop;
                newList.add((T) newModel);
            } else {
                newList.add(item);
            }
        }
        if (isModified) listLiveData.setValue(newList);
    }

    /**
     * A null item or a non-Article item fails the instanceof test, so the call returns without
     * touching the LiveData; otherwise a copy with the new isTop replaces the held item.
     */
    public static <T extends AdapterItem> void applyTopToItem(ArticleStatus articleStatus, MutableLiveData<T> itemLiveData) {
        if (articleStatus == null) return;
        T item = itemLiveData.getValue();
        if (!(item instanceof Article) || ((Article) item).id != articleStatus.id) return;
        Article newModel = AppRepository.copyParcelable((Article) item);
        newModel.isTop = articleStatus.isTop;
        itemLiveData.setValue((T) newModel);
    }

    /**
     * Same as applyTopToItem but copies the sink flag, so the held item is replaced only when it
     * is an Article with the status id.
     */
    public static <T extends AdapterItem> void applySinkToItem(ArticleStatus articleStatus, MutableLiveData<T> itemLiveData) {
        if (articleStatus == null) return;
        T item = itemLiveData.getValue();
        if (!(item instanceof Article) || ((Article) item).id != articleStatus.id) return;
        Article newModel = AppRepository.copyParcelable((Article) item);
        newModel.isSink = articleStatus.isSink;
        itemLiveData.setValue((T) newModel);
    }

    /**
     * Every matching Article is copied with the status's isSink value; the list is republished
     * only if at least one row matched.
     */
    public static <T extends AdapterItem> void applySinkToList(ArticleStatus articleStatus, MutableLiveData<List<T>> listLiveData) {
        if (articleStatus == null) return;
        List<T> list = listLiveData.getValue();
        if (list == null || list.isEmpty()) return;
        int len = list.size();
        List<T> newList = new ArrayList<>(len);
        boolean isModified = false;
        for (int i = 0; i < len; i++) {
            T item = list.get(i);
            if (item instanceof Article && ((Article) item).id == articleStatus.id) {
                isModified = true;
                Article newModel = AppRepository.copyParcelable((Article) item);
                newModel.isSink = articleStatus.isSink;
                newList.add((T) newModel);
            } else {
                newList.add(item);
            }
        }
        if (isModified) listLiveData.setValue(newList);
    }

    /**
     * Scans from the end, so only the last Article with the status id is replaced, in place, by a
     * copy with the new digest flag; earlier duplicates are left as they are and the list order
     * does not change.
     */
    public static <T extends AdapterItem> void moveDigestedArticle(ArticleStatus articleStatus, MutableLiveData<List<T>> listLiveData) {
        if (articleStatus == null) return;
        List<T> list = listLiveData.getValue();
        if (list == null || list.isEmpty()) return;
        int len = list.size();
        for (int i = len - 1; i >= 0; i--) {
            T item = list.get(i);
            if (item instanceof Article && ((Article) item).id == articleStatus.id) {
                Article newModel = AppRepository.copyParcelable((Article) item);
                newModel.setDigest(articleStatus.isDigest);
                List<T> newList = new ArrayList<>(len);
                // The new list is the prefix before i, the copy, then the suffix after i; ++i
                // skips the old element. With 5 rows and a match at i = 2, rows 0 and 1, the copy,
                // then rows 3 and 4 are added.
                if (i > 0) newList.addAll(list.subList(0, i));
                newList.add((T) newModel);
                if (++i < len) newList.addAll(list.subList(i, len));
                listLiveData.setValue(newList);
                return;
            }
        }
    }

    /**
     * Unlike moveDigestedArticle, this replaces every matching Article with a copy carrying the
     * new digest flag.
     */
    public static <T extends AdapterItem> void applyDigestToAll(ArticleStatus articleStatus, MutableLiveData<List<T>> listLiveData) {
        if (articleStatus == null) return;
        List<T> list = listLiveData.getValue();
        if (list == null || list.isEmpty()) return;
        int len = list.size();
        List<T> newList = new ArrayList<>(len);
        boolean isModified = false;
        for (int i = 0; i < len; i++) {
            T item = list.get(i);
            if (item instanceof Article && ((Article) item).id == articleStatus.id) {
                isModified = true;
                Article newModel = AppRepository.copyParcelable((Article) item);
                newModel.setDigest(articleStatus.isDigest);
                newList.add((T) newModel);
            } else {
                newList.add(item);
            }
        }
        if (isModified) listLiveData.setValue(newList);
    }

    /**
     * Updates a list that shows the plate with id plateId after a digest change. The flag think is
     * true when Plate.isDigestPlate(plateId) holds. If the article is in the list, it is copied
     * with the new flag, but it is dropped when think is true and the status is not digest. If it
     * is absent and think and isDigest both hold, a copy of the status article is added at the
     * front. stateLiveData gets 6 when a drop empties the list, and 1 when an insert fills an
     * empty one.
     */
    public static void applyDigestPlateChange(int plateId, ArticleStatus articleStatus, MutableLiveData<List<AdapterItem>> listLiveData, MutableLiveData<Integer> stateLiveData) {
        if (articleStatus == null) return;
        List<AdapterItem> list = listLiveData.getValue();
        boolean think = Plate.isDigestPlate(plateId);
        // A null list gives len 0, so the loop is skipped and list is never read; the later addAll
        // is guarded by len > 0 for the same reason.
        int len = list == null ? 0 : list.size();
        for (int i = len - 1; i >= 0; i--) {
            AdapterItem item = list.get(i);
            if (item instanceof Article && ((Article) item).id == articleStatus.id) {
                List<AdapterItem> newList = new ArrayList<>(len);
                if (i > 0) newList.addAll(list.subList(0, i));
                // Worked case: think true and isDigest false leaves only the prefix and suffix, so
                // the row disappears; think false keeps a copied row whatever the flag.
                if (!think || articleStatus.isDigest) {
                    Article newModel = AppRepository.copyParcelable((Article) item);
                    newModel.setDigest(articleStatus.isDigest);
                    newList.add(newModel);
                }
                if (++i < len) newList.addAll(list.subList(i, len));
                listLiveData.setValue(newList);
                if (newList.isEmpty() && stateLiveData != null) stateLiveData.setValue(6);
                return;
            }
        }
        // Inserting needs the status article, because the list has no row to copy; the new row is
        // given item view type 3.
        if (think && articleStatus.isDigest && articleStatus.article != null) {
            Article newModel = AppRepository.copyParcelable(articleStatus.article);
            newModel.setDigest(articleStatus.isDigest);
            newModel.setItemViewType(3);
            List<AdapterItem> newList = new ArrayList<>(len + 1);
            newList.add(newModel);
            if (len > 0) newList.addAll(list);
            listLiveData.setValue(newList);
            if (len == 0 && stateLiveData != null) stateLiveData.setValue(1);
        }
    }

    /**
     * Replaces the held state only when it is non-null and its id equals the status id, copying it
     * with the new digest flag.
     */
    public static void applyDigestToState(ArticleStatus articleStatus, MutableLiveData<ArticleWithFollowState> itemLiveData) {
        if (articleStatus == null) return;
        ArticleWithFollowState item = itemLiveData.getValue();
        if (item == null || item.id != articleStatus.id) return;
        ArticleWithFollowState newModel = AppRepository.copyParcelable(item);
        newModel.setDigest(articleStatus.isDigest);
        itemLiveData.setValue(newModel);
    }

    /**
     * Copies the matching state with category set to the status's classifyId; a null state or a
     * different id leaves it alone.
     */
    public static void applyClassifyToState(ArticleStatus articleStatus, MutableLiveData<ArticleWithFollowState> itemLiveData) {
        if (articleStatus == null) return;
        ArticleWithFollowState item = itemLiveData.getValue();
        if (item == null || item.id != articleStatus.id) return;
        ArticleWithFollowState newModel = AppRepository.copyParcelable(item);
        newModel.category = articleStatus.classifyId;
        itemLiveData.setValue(newModel);
    }

    /**
     * Copies the matching state with the plate id and plate name taken from the status.
     */
    public static void applyPlateToState(ArticleStatus articleStatus, MutableLiveData<ArticleWithFollowState> itemLiveData) {
        if (articleStatus == null) return;
        ArticleWithFollowState item = itemLiveData.getValue();
        if (item == null || item.id != articleStatus.id) return;
        ArticleWithFollowState newModel = AppRepository.copyParcelable(item);
        newModel.plateId = articleStatus.plateId;
        newModel.plateName = articleStatus.plateName;
        itemLiveData.setValue(newModel);
    }

    /**
     * Every matching Article in the list gets the status's plate id and plate name on a copy; the
     * list is republished only when something matched.
     */
    public static <T extends AdapterItem> void applyPlateToList(ArticleStatus articleStatus, MutableLiveData<List<T>> listLiveData) {
        if (articleStatus == null) return;
        List<T> list = listLiveData.getValue();
        if (list == null || list.isEmpty()) return;
        int len = list.size();
        List<T> newList = new ArrayList<>(len);
        boolean isModified = false;
        for (int i = 0; i < len; i++) {
            T item = list.get(i);
            if (item instanceof Article && ((Article) item).id == articleStatus.id) {
                isModified = true;
                Article newModel = AppRepository.copyParcelable((Article) item);
                newModel.plateId = articleStatus.plateId;
                newModel.plateName = articleStatus.plateName;
                newList.add((T) newModel);
            } else {
                newList.add(item);
            }
        }
        if (isModified) listLiveData.setValue(newList);
    }

    /**
     * Same scan, drop and insert rules as applyDigestPlateChange, keyed on classifies: think is
     * PlanetClassify.isRemote(classifyId), and the article stays or is added only when the list's
     * classifyId equals the status's. Unlike the plate variants, the view type of an inserted row
     * comes from the caller.
     */
    public static void applyClassifyChange(int classifyId, int itemViewType, ArticleStatus articleStatus, MutableLiveData<List<AdapterItem>> listLiveData, MutableLiveData<Integer> stateLiveData) {
        if (articleStatus == null) return;
        List<AdapterItem> list = listLiveData.getValue();
        boolean think = PlanetClassify.isRemote(classifyId);
        int len = list == null ? 0 : list.size();
        for (int i = len - 1; i >= 0; i--) {
            AdapterItem item = list.get(i);
            if (item instanceof Article && ((Article) item).id == articleStatus.id) {
                List<AdapterItem> newList = new ArrayList<>(len);
                if (i > 0) newList.addAll(list.subList(0, i));
                // Example: think true, list classify 4 and status classify 9 drop the row; with
                // status classify 4 the row is copied with category 4.
                if (!think || classifyId == articleStatus.classifyId) {
                    Article newModel = AppRepository.copyParcelable((Article) item);
                    newModel.category = articleStatus.classifyId;
                    newList.add(newModel);
                }
                if (++i < len) newList.addAll(list.subList(i, len));
                listLiveData.setValue(newList);
                if (newList.isEmpty() && stateLiveData != null) stateLiveData.setValue(6);
                return;
            }
        }
        if (think && classifyId == articleStatus.classifyId && articleStatus.article != null) {
            Article newModel = AppRepository.copyParcelable(articleStatus.article);
            newModel.category = articleStatus.classifyId;
            newModel.setItemViewType(itemViewType);
            List<AdapterItem> newList = new ArrayList<>(len + 1);
            newList.add(newModel);
            if (len > 0) newList.addAll(list);
            listLiveData.setValue(newList);
            if (len == 0 && stateLiveData != null) stateLiveData.setValue(1);
        }
    }

    /**
     * Same rules as applyClassifyChange, keyed on plates: think is Plate.isRemotePlate(plateId), a
     * matching row stays only if plateId equals the status plate id, and an inserted row uses view
     * type 3.
     */
    public static void applyPlateChange(int plateId, ArticleStatus articleStatus, MutableLiveData<List<AdapterItem>> listLiveData, MutableLiveData<Integer> stateLiveData) {
        if (articleStatus == null) return;
        List<AdapterItem> list = listLiveData.getValue();
        boolean think = Plate.isRemotePlate(plateId);
        int len = list == null ? 0 : list.size();
        for (int i = len - 1; i >= 0; i--) {
            AdapterItem item = list.get(i);
            if (item instanceof Article && ((Article) item).id == articleStatus.id) {
                List<AdapterItem> newList = new ArrayList<>(len);
                if (i > 0) newList.addAll(list.subList(0, i));
                if (!think || plateId == articleStatus.plateId) {
                    Article newModel = AppRepository.copyParcelable((Article) item);
                    newModel.plateId = articleStatus.plateId;
                    newModel.plateName = articleStatus.plateName;
                    newList.add(newModel);
                }
                if (++i < len) newList.addAll(list.subList(i, len));
                listLiveData.setValue(newList);
                if (newList.isEmpty() && stateLiveData != null) stateLiveData.setValue(6);
                return;
            }
        }
        if (think && plateId == articleStatus.plateId && articleStatus.article != null) {
            Article newModel = AppRepository.copyParcelable(articleStatus.article);
            newModel.plateId = articleStatus.plateId;
            newModel.plateName = articleStatus.plateName;
            newModel.setItemViewType(3);
            List<AdapterItem> newList = new ArrayList<>(len + 1);
            newList.add(newModel);
            if (len > 0) newList.addAll(list);
            listLiveData.setValue(newList);
            if (len == 0 && stateLiveData != null) stateLiveData.setValue(1);
        }
    }

    /**
     * Applies an identity assignment to a single header. The header must have the status rid and
     * community id, and a community id of 0 never matches. The identity id and name are changed on
     * a copy only when the header's current identity equals originIdentityId.
     */
    public static <T extends IArticleHeader> void applyIdentityToHeader(ArticleStatus articleStatus, MutableLiveData<T> itemLiveData) {
        if (articleStatus == null) return;
        T item = itemLiveData.getValue();
        if (item == null || item.getRid() != articleStatus.rid || item.getCommunityId() != articleStatus.communityId || item.getCommunityId() == 0) return;
        // awardIdentityId is written straight onto the held Article with no setValue, so it is
        // stored even when the origin check below returns early, and observers are not told of it
        // by itself.
        if (item instanceof Article) ((Article) item).awardIdentityId = articleStatus.identityId;
        if (item.getIdentityId() != articleStatus.originIdentityId) return;
        IArticleHeader newModel = AppRepository.copyParcelable(item);
        newModel.setIdentityId(articleStatus.identityId);
        newModel.setIdentityName(articleStatus.identityName);
        itemLiveData.setValue((T) newModel);
    }

    /**
     * Uses the same match rules as applyIdentityToHeader, over every IArticleHeader row; a matched
     * row whose identity differs from originIdentityId passes through unchanged, and
     * awardIdentityId is not touched here.
     */
    public static <T extends AdapterItem> void applyIdentityToList(ArticleStatus articleStatus, MutableLiveData<List<T>> listLiveData) {
        if (articleStatus == null) return;
        List<T> list = listLiveData.getValue();
        if (list == null || list.isEmpty()) return;
        int len = list.size();
        List<T> newList = new ArrayList<>(len);
        boolean isModified = false;
        for (int i = 0; i < len; i++) {
            T item = list.get(i);
            if (item instanceof IArticleHeader) {
                IArticleHeader header = (IArticleHeader) item;
                if (header.getRid() == articleStatus.rid && header.getCommunityId() == articleStatus.communityId && header.getCommunityId() != 0) {
                    if (header.getIdentityId() != articleStatus.originIdentityId) { newList.add(item); continue; }
                    isModified = true;
                    IArticleHeader newModel = AppRepository.copyParcelable(header);
                    newModel.setIdentityId(articleStatus.identityId);
                    newModel.setIdentityName(articleStatus.identityName);
                    newList.add((T) newModel);
                    continue;
                }
            }
            newList.add(item);
        }
        if (isModified) listLiveData.setValue(newList);
    }

    /**
     * Matches on rid and the status identityId only, with no community check, and resets the
     * identity to id 0 and an empty name on a copy.
     */
    public static <T extends IArticleHeader> void clearIdentityOfHeader(ArticleStatus articleStatus, MutableLiveData<T> itemLiveData) {
        if (articleStatus == null) return;
        T item = itemLiveData.getValue();
        if (item == null || item.getRid() != articleStatus.rid || item.getIdentityId() != articleStatus.identityId) return;
        IArticleHeader newModel = AppRepository.copyParcelable(item);
        newModel.setIdentityId(0);
        newModel.setIdentityName("");
        itemLiveData.setValue((T) newModel);
    }

    /**
     * Every IArticleHeader row with the status rid and identityId is copied with identity 0 and an
     * empty name.
     */
    public static <T extends AdapterItem> void clearIdentityInList(ArticleStatus articleStatus, MutableLiveData<List<T>> listLiveData) {
        if (articleStatus == null) return;
        List<T> list = listLiveData.getValue();
        if (list == null || list.isEmpty()) return;
        int len = list.size();
        List<T> newList = new ArrayList<>(len);
        boolean isModified = false;
        for (int i = 0; i < len; i++) {
            T item = list.get(i);
            if (item instanceof IArticleHeader) {
                IArticleHeader header = (IArticleHeader) item;
                if (header.getRid() == articleStatus.rid && header.getIdentityId() == articleStatus.identityId) {
                    isModified = true;
                    IArticleHeader newModel = AppRepository.copyParcelable(header);
                    newModel.setIdentityId(0);
                    newModel.setIdentityName("");
                    newList.add((T) newModel);
                    continue;
                }
            }
            newList.add(item);
        }
        if (isModified) listLiveData.setValue(newList);
    }

    /**
     * Only the first CommunityMember whose id equals rid and whose roleId equals identityId is
     * copied with identity 0 and an empty name, keeping its position; other rows are not scanned
     * after it.
     */
    public static <T extends AdapterItem> void clearMemberIdentity(ArticleStatus articleStatus, MutableLiveData<List<T>> listLiveData) {
        if (articleStatus == null) return;
        List<T> list = listLiveData.getValue();
        if (list == null || list.isEmpty()) return;
        int len = list.size();
        for (int i = 0; i < len; i++) {
            T item = list.get(i);
            if (!(item instanceof CommunityMember)) continue;
            CommunityMember oldModel = (CommunityMember) item;
            if (oldModel.id != articleStatus.rid || oldModel.roleId != articleStatus.identityId) continue;
            List<T> newList = new ArrayList<>(len);
            if (i > 0) newList.addAll(list.subList(0, i));
            CommunityMember newModel = AppRepository.copyParcelable(oldModel);
            newModel.setIdentityId(0);
            newModel.setIdentityName("");
            newList.add((T) newModel);
            if (++i < len) newList.addAll(list.subList(i, len));
            listLiveData.setValue(newList);
            return;
        }
    }

    /**
     * Looks for a role group with the status community id and an id equal to identityId, then for
     * a member whose id equals rid inside it. If that group lacks the member, the outer loop goes
     * on to the next group. The first hit is published as a copied group with that member removed.
     */
    public static <T extends AdapterItem> void removeMemberFromGroup(ArticleStatus articleStatus, MutableLiveData<List<T>> listLiveData) {
        if (articleStatus == null) return;
        List<T> list = listLiveData.getValue();
        if (list == null || list.isEmpty()) return;
        int len = list.size();
        for (int i = 0; i < len; i++) {
            T item = list.get(i);
            if (!(item instanceof CommunityRoleGroup)) continue;
            CommunityRoleGroup oldModel = (CommunityRoleGroup) item;
            if (oldModel.communityId != articleStatus.communityId || oldModel.id != articleStatus.identityId) continue;
            List<CommunityMember> members = oldModel.members;
            if (members == null || members.isEmpty()) continue;
            int count = members.size();
            for (int j = 0; j < count; j++) {
                if (members.get(j).id != articleStatus.rid) continue;
                List<T> newList = new ArrayList<>(len);
                if (i > 0) newList.addAll(list.subList(0, i));
                CommunityRoleGroup newModel = AppRepository.copyParcelable(oldModel);
                // Index j was found in the held group's members, and the removal is applied to the
                // copy's members list.
                newModel.members.remove(j);
                newList.add((T) newModel);
                if (++i < len) newList.addAll(list.subList(i, len));
                listLiveData.setValue(newList);
                return;
            }
        }
    }

    /**
     * Removes only the first CommunityMember with id rid and roleId identityId; nothing is set
     * when none matches.
     */
    public static <T extends AdapterItem> void removeMemberFromList(ArticleStatus articleStatus, MutableLiveData<List<T>> listLiveData) {
        if (articleStatus == null) return;
        List<T> list = listLiveData.getValue();
        if (list == null || list.isEmpty()) return;
        int len = list.size();
        for (int i = 0; i < len; i++) {
            T item = list.get(i);
            if (!(item instanceof CommunityMember)) continue;
            CommunityMember model = (CommunityMember) item;
            if (model.id != articleStatus.rid || model.roleId != articleStatus.identityId) continue;
            List<T> newList = new ArrayList<>(len);
            if (i > 0) newList.addAll(list.subList(0, i));
            if (++i < len) newList.addAll(list.subList(i, len));
            listLiveData.setValue(newList);
            return;
        }
    }

    /**
     * Passing a null callback means the rows after the removed article keep their rankings.
     */
    public static <T extends AdapterItem> void removeArticleFromList(ArticleStatus articleStatus, MutableLiveData<List<T>> listLiveData, MutableLiveData<Integer> stateLiveData) {
        removeArticleWithRanking(articleStatus, listLiveData, stateLiveData, null);
    }

    /**
     * Removes the last Article with the status id and republishes the list; stateLiveData gets 6
     * if the list becomes empty. With a callback, a following row and a positive ranking on the
     * removed article, the Articles after it are renumbered from that ranking upward, and the
     * callback runs when the renumbering never passed 100.
     */
    public static <T extends AdapterItem> void removeArticleWithRanking(ArticleStatus articleStatus, MutableLiveData<List<T>> listLiveData, MutableLiveData<Integer> stateLiveData, Runnable rankingCallback) {
        if (articleStatus == null) return;
        List<T> list = listLiveData.getValue();
        if (list == null || list.isEmpty()) return;
        int len = list.size();
        int length = len - 1;
        for (int i = length; i >= 0; i--) {
            T item = list.get(i);
            if (!(item instanceof Article)) continue;
            Article oldModel = (Article) item;
            if (oldModel.id != articleStatus.id) continue;
            // The new list holds one element fewer than the old, hence capacity len - 1.
            List<T> newList = new ArrayList<>(length);
            if (i > 0) newList.addAll(list.subList(0, i));
            // ++i moves past the removed row; for a match at the last index, subList(len, len) is
            // empty and no renumbering happens.
            List<T> subList = list.subList(++i, len);
            int ranking = oldModel.getRanking();
            if (rankingCallback == null || subList.isEmpty() || ranking <= 0) {
                newList.addAll(subList);
            } else {
                // Non-Article rows are copied through without advancing m. Example: removed
                // ranking 98 followed by three Articles gives 98, 99 and 100, and m reaches 101,
                // so the callback is skipped; with only two followers, m ends at 100 and it runs.
                int m = ranking;
                int size = subList.size();
                for (int j = 0; j < size; j++) {
                    T t = subList.get(j);
                    if (t instanceof Article) {
                        Article newModel = AppRepository.copyParcelable((Article) t);
                        newModel.ranking = m++;
                        newList.add((T) newModel);
                    } else {
                        newList.add(t);
                    }
                    // Once m passes 100, the remaining rows are appended with their old rankings
                    // and renumbering stops.
                    if (m <= 100) continue;
                    if (++j < size) newList.addAll(subList.subList(j, size));
                    break;
                }
                if (m <= 100) rankingCallback.run(); //重新编号后的排名未超过100时才回调
            }
            listLiveData.setValue(newList);
            if (newList.isEmpty() && stateLiveData != null) stateLiveData.setValue(6);
            return;
        }
    }

    /**
     * A null or empty held list is treated as empty, so the new group becomes the only element and
     * the state check below fires.
     */
    public static void addRoleGroup(CommunityRoleGroup roleGroup, MutableLiveData<List<CommunityRoleGroup>> listLiveData, MutableLiveData<Integer> stateLiveData) {
        if (roleGroup == null) return;
        List<CommunityRoleGroup> list = listLiveData.getValue();
        List<CommunityRoleGroup> newList = new ArrayList<>();
        if (list != null && !list.isEmpty()) newList.addAll(list);
        newList.add(roleGroup);
        listLiveData.setValue(newList); //添加的roleGroup放在最后

        if (stateLiveData == null || newList.size() != 1) return;
        stateLiveData.setValue(1); //如果是第一个创建的社群角色
    }

    /**
     * Only the first group with the same id is replaced, by a copy that takes the new name; other
     * fields of the passed group are ignored.
     */
    public static void renameRoleGroup(CommunityRoleGroup roleGroup, MutableLiveData<List<CommunityRoleGroup>> listLiveData) {
        if (roleGroup == null) return;
        List<CommunityRoleGroup> list = listLiveData.getValue();
        if (list == null || list.isEmpty()) return;
        int len = list.size();
        for (int i = 0; i < len; i++) {
            CommunityRoleGroup item = list.get(i);
            if (item.id != roleGroup.id) continue;
            CommunityRoleGroup newModel = AppRepository.copyParcelable(item);
            newModel.name = roleGroup.name;
            List<CommunityRoleGroup> newList = new ArrayList<>(len);
            if (i > 0) newList.addAll(list.subList(0, i));
            newList.add(newModel);
            if (++i < len) newList.addAll(list.subList(i, len));
            listLiveData.setValue(newList);
            return;
        }
    }

    /**
     * List.remove(Object) drops the first element that equals roleGroup by its equals method; the
     * list is republished even when nothing was removed, and stateLiveData gets 6 once it is
     * empty.
     */
    public static void removeRoleGroup(CommunityRoleGroup roleGroup, MutableLiveData<List<CommunityRoleGroup>> listLiveData, MutableLiveData<Integer> stateLiveData) {
        if (roleGroup == null) return;
        List<CommunityRoleGroup> list = listLiveData.getValue();
        if (list == null || list.isEmpty()) return;

        List<CommunityRoleGroup> newList = new ArrayList<>(list);
        newList.remove(roleGroup);
        listLiveData.setValue(newList);

        if (stateLiveData == null || newList.size() != 0) return;
        stateLiveData.setValue(6);
    }

    /**
     * The parameter named articleStatus is a CommunityRoleGroup; a header whose identity id equals
     * the group id gets the group's name on a copy.
     */
    public static <T extends IArticleHeader> void applyRoleGroupNameToHeader(CommunityRoleGroup articleStatus, MutableLiveData<T> itemLiveData) {
        if (articleStatus == null) return;
        T item = itemLiveData.getValue();
        if (item == null || item.getIdentityId() != articleStatus.id) return;
        IArticleHeader newModel = AppRepository.copyParcelable(item);
        newModel.setIdentityName(articleStatus.name);
        itemLiveData.setValue((T) newModel);
    }

    /**
     * Every IArticleHeader row whose identity id equals the group id is copied with that id and
     * the group's name; the list is republished only if a row matched.
     */
    public static <T extends AdapterItem> void applyRoleGroupNameToList(CommunityRoleGroup articleStatus, MutableLiveData<List<T>> listLiveData) {
        if (articleStatus == null) return;
        List<T> list = listLiveData.getValue();
        if (list == null || list.isEmpty()) return;
        int len = list.size();
        List<T> newList = new ArrayList<>(len);
        boolean isModified = false;
        for (int i = 0; i < len; i++) {
            T item = list.get(i);
            if (item instanceof IArticleHeader) {
                IArticleHeader header = (IArticleHeader) item;
                if (header.getIdentityId() == articleStatus.id) {
                    isModified = true;
                    IArticleHeader newModel = AppRepository.copyParcelable(header);
                    newModel.setIdentityId(articleStatus.id);
                    newModel.setIdentityName(articleStatus.name);
                    newList.add((T) newModel);
                    continue;
                }
            }
            newList.add(item);
        }
        if (isModified) listLiveData.setValue(newList);
    }

    /**
     * A header whose identity id equals the group id is reset on a copy to identity 0 and an empty
     * name.
     */
    public static <T extends IArticleHeader> void clearRoleGroupOfHeader(CommunityRoleGroup articleStatus, MutableLiveData<T> itemLiveData) {
        if (articleStatus == null) return;
        T item = itemLiveData.getValue();
        if (item == null || item.getIdentityId() != articleStatus.id) return;
        IArticleHeader newModel = AppRepository.copyParcelable(item);
        newModel.setIdentityId(0);
        newModel.setIdentityName("");
        itemLiveData.setValue((T) newModel);
    }

    /**
     * Resets every header row tied to the group to identity 0 and an empty name, republishing only
     * when at least one row matched.
     */
    public static <T extends AdapterItem> void clearRoleGroupInList(CommunityRoleGroup articleStatus, MutableLiveData<List<T>> listLiveData) {
        if (articleStatus == null) return;
        List<T> list = listLiveData.getValue();
        if (list == null || list.isEmpty()) return;
        int len = list.size();
        List<T> newList = new ArrayList<>(len);
        boolean isModified = false;
        for (int i = 0; i < len; i++) {
            T item = list.get(i);
            if (item instanceof IArticleHeader) {
                IArticleHeader header = (IArticleHeader) item;
                if (header.getIdentityId() == articleStatus.id) {
                    isModified = true;
                    IArticleHeader newModel = AppRepository.copyParcelable(header);
                    newModel.setIdentityId(0);
                    newModel.setIdentityName("");
                    newList.add((T) newModel);
                    continue;
                }
            }
            newList.add(item);
        }
        if (isModified) listLiveData.setValue(newList);
    }

    /**
     * A state on the given plate, matched by plate id, is copied with plate id 0 and an empty
     * plate name.
     */
    public static void clearPlateOfState(Plate articleStatus, MutableLiveData<ArticleWithFollowState> itemLiveData) {
        if (articleStatus == null) return;
        ArticleWithFollowState item = itemLiveData.getValue();
        if (item == null || item.plateId != articleStatus.id) return;
        ArticleWithFollowState newModel = AppRepository.copyParcelable(item);
        newModel.plateId = 0;
        newModel.plateName = "";
        itemLiveData.setValue(newModel);
    }

    /**
     * Every Article row whose plate id equals the plate's id is copied with plate id 0 and an
     * empty name; non-Article rows and other plates pass through.
     */
    public static <T extends AdapterItem> void clearPlateInList(Plate articleStatus, MutableLiveData<List<T>> listLiveData) {
        if (articleStatus == null) return;
        List<T> list = listLiveData.getValue();
        if (list == null || list.isEmpty()) return;
        int len = list.size();
        List<T> newList = new ArrayList<>(len);
        boolean isModified = false;
        for (int i = 0; i < len; i++) {
            T item = list.get(i);
            if (item instanceof Article) {
                Article oldModel = (Article) item;
                if (oldModel.plateId == articleStatus.id) {
                    isModified = true;
                    Article newModel = AppRepository.copyParcelable(oldModel);
                    newModel.plateId = 0;
                    newModel.plateName = "";
                    newList.add((T) newModel);
                    continue;
                }
            }
            newList.add(item);
        }
        if (isModified) listLiveData.setValue(newList);
    }
}
