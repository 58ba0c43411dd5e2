/*
 * Drives a paged community article list with a row of plate chips above it. Plates are either
 * fetched on an IO thread or passed in, and both paths put a digest plate first. The full list is
 * kept in rawPlatesLiveData, and buildDisplayList reduces it into classifiedPlatesLiveData. In
 * folded mode that reduction trims the row to fit viewWidth using the charWidth and itemWidth
 * measured by initMetrics, so initMetrics should run before plates arrive. The sort and page
 * setters write into the CommunityHomeRepository made by initRepository, and the remaining methods
 * hand items and pageState to helper classes after article, like and role-group changes.
 */
package com.galtenor.kxqp.community.vm;

import android.app.Application;
import android.graphics.Paint;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.galtenor.kxqp.community.adapter.base.AdapterItem;
import com.galtenor.kxqp.community.helper.DisplayUtils;
import com.galtenor.kxqp.community.helper.LikeStateManager;
import com.galtenor.kxqp.community.helper.CommunityStatusHub;
import com.galtenor.kxqp.community.model.entity.Article;
import com.galtenor.kxqp.community.model.entity.ArticleStatus;
import com.galtenor.kxqp.community.model.entity.CommunityRoleGroup;
import com.galtenor.kxqp.community.model.entity.LikeStatus;
import com.galtenor.kxqp.community.model.entity.Plate;
import com.galtenor.kxqp.community.repository.CommunityListFetcher;
import com.galtenor.kxqp.community.repository.CommunityHomeRepository;
import com.galtenor.kxqp.community.vm.base.PageViewModel;
import com.galtenor.kxqp.gs.thpool.ThreadPool;

import java.util.ArrayList;
import java.util.List;

public class PlanetClassifyViewModel extends PageViewModel<AdapterItem> {
    /**
     * Holds the value given to setPageType, which getPageType returns; loadPlates passes it as the
     * first filter to CommunityListFetcher.loadPlates.
     */
    private int classifiedPlates;
    /**
     * Set only by setSortOrder. A nonzero value marks that an order was applied before, which
     * makes later changes refresh; loadPlates and the status helpers also receive it.
     */
    private int pageType;
    /**
     * Last value from setSortMode; applyArticleStatusForPageSort passes it on to
     * CommunityStatusHub.
     */
    private int sortMode;
    private int viewWidth;
    private float charWidth;
    private int itemWidth;
    /**
     * Starts true, so the first display list is trimmed to a single row; toggleFolded flips it.
     */
    private boolean folded = true;
    private final MutableLiveData<List<Plate>> classifiedPlatesLiveData = new MutableLiveData<>();
    /**
     * The untrimmed plate list, digest included, which is kept so that toggling the fold can
     * rebuild the display list without fetching again.
     */
    private final MutableLiveData<List<Plate>> rawPlatesLiveData = new MutableLiveData<>();

    public PlanetClassifyViewModel(Application application) {
        super(application);
    }

    public LiveData<List<Plate>> getClassifiedPlates() {
        return classifiedPlatesLiveData;
    }

    /**
     * itemWidth is the fixed 40dp added per chip, and charWidth is the average glyph width at
     * 10sp. For example, a sample measuring 140px gives a charWidth of 10px.
     */
    public void initMetrics(int viewWidth) {
        this.viewWidth = viewWidth;
        itemWidth = DisplayUtils.dpToPx(40.0F);
        Paint paint = new Paint();
        paint.setTextSize(DisplayUtils.spToPx(10.0F));
        // 用14个字符的样本文本估算单个字符的平均宽度
        charWidth = paint.measureText("\u82f1\u96c4\u8054\u76df\u554a\u82f1\u96c4\u8054\u76df\u554a\u82f1\u96c4\u8054\u76df")
                / 14;
    }

    /**
     * Rebuilds from the raw list. If no plates have been loaded yet, that value is null,
     * buildDisplayList returns it unchanged, and classifiedPlates receives null.
     */
    public void toggleFolded() {
        folded = !folded;
        classifiedPlatesLiveData.postValue(buildDisplayList(rawPlatesLiveData.getValue()));
    }

    /**
     * Runs the fetch off the main thread, hence postValue. A null or empty remote list still
     * yields a one-item list holding only the digest plate.
     */
    public void loadPlates() {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                List<Plate> plates = new ArrayList<>();
                plates.add(Plate.newDigest());
                List<Plate> remoteList = CommunityListFetcher.loadPlates(getApplication(),
                        classifiedPlates, pageType);
                if (remoteList != null && !remoteList.isEmpty()) {
                    plates.addAll(remoteList);
                }
                rawPlatesLiveData.postValue(plates);
                classifiedPlatesLiveData.postValue(buildDisplayList(plates));
            }
        });
    }

    /**
     * Shapes a caller-supplied list the same way loadPlates shapes a fetched one, without a
     * network call.
     */
    public void setPlates(List<Plate> plates) {
        List<Plate> displayList = new ArrayList<>();
        displayList.add(Plate.newDigest());
        if (plates != null && !plates.isEmpty()) {
            displayList.addAll(plates);
        }
        rawPlatesLiveData.postValue(displayList);
        classifiedPlatesLiveData.postValue(buildDisplayList(displayList));
    }

    /**
     * Null or empty input is returned as is. Folded mode adds name length times charWidth plus
     * itemWidth per plate and stops at the first plate that overflows, putting a fold marker in
     * its place and dropping the rest. For example, with viewWidth 1080, 32dp as 96px, charWidth
     * 30 and itemWidth 120, the available width is 924. Four-character names cost 240 each, so the
     * running widths are 240, 480, 720 and then 960, which exceeds 924: three plates are kept,
     * followed by the fold marker. If every plate fits, no marker is added. Unfolded mode returns
     * all plates plus an unfold marker at the end.
     */
    private List<Plate> buildDisplayList(List<Plate> list) {
        if (list == null || list.isEmpty()) {
            return list;
        }
        List<Plate> plates = new ArrayList<>();
        if (folded) {
            float width = 0;
            float available = viewWidth - DisplayUtils.dpToPx(32.0F) - 2 * charWidth;
            for (Plate plate : list) {
                width += plate.name.length() * charWidth + itemWidth;
                if (width > available) {
                    plates.add(Plate.newFold());
                    return plates;
                } else {
                    plates.add(plate);
                }
            }
            return plates;
        } else {
            plates.addAll(list);
            plates.add(Plate.newUnfold());
            return plates;
        }
    }

    /**
     * The cast expects the CommunityHomeRepository created in initRepository. Only listType
     * changes here; no reload is started.
     */
    public void setSortMode(int mode) {
        this.sortMode = mode;
        CommunityHomeRepository repository = (CommunityHomeRepository) this.repository;
        repository.listType = mode;
    }

    /**
     * Stores the value both as classifiedPlates and as the repository's communityId, without
     * reloading.
     */
    public void setPageType(int plate) {
        this.classifiedPlates = plate;
        CommunityHomeRepository repository = (CommunityHomeRepository) this.repository;
        repository.communityId = plate;
    }

    /**
     * The page the next request will ask for; 0 before a repository exists.
     */
    public int getCurrentPage() {
        return repository != null ? repository.getPage() : 0;
    }

    public int getPageType() {
        return classifiedPlates;
    }

    /**
     * cached is taken before the update. Changing from 0 therefore only stores the value, for
     * example 0 to 2, while a later change such as 2 to 5 also calls refresh. Passing the current
     * value does nothing, and the prefetch flag is left as it was.
     */
    public void setSortOrder(int order, boolean prefetch) {
        boolean cached = this.pageType != 0;
        if (this.pageType != order) {
            this.pageType = order;
            CommunityHomeRepository repository = (CommunityHomeRepository) this.repository;
            repository.page = order;
            repository.prefetchEnabled = prefetch;
            if (cached) {
                refresh();
            }
        }
    }

    /**
     * Returns whatever the repository's updateSortOrder returns for this name.
     */
    public boolean checkName(String name) {
        CommunityHomeRepository repository = (CommunityHomeRepository) this.repository;
        return repository.updateSortOrder(name);
    }

    /**
     * Creates the repository that every cast in this class relies on.
     */
    @Override
    protected void initRepository() {
        repository = new CommunityHomeRepository(getApplication());
    }

    /**
     * Must run on the main thread because items and pageState use setValue. The article goes
     * before the first item whose type is not 26, 28 or 27, and that position is returned. If
     * every item has one of those types, the article goes last and its position is returned. An empty list
     * gets just the article and pageState 1.
     */
    public int insertArticle(Article article) {
        List<AdapterItem> oldList = items.getValue();
        List<AdapterItem> list = new ArrayList<>();
        int index = 0;
        boolean isEmpty = oldList == null || oldList.isEmpty();
        if (!isEmpty) {
            int size = oldList.size();
            for (int i = 0; i < size; i++) {
                AdapterItem adapterItem = oldList.get(i);
                int itemViewType = adapterItem.getItemViewType();
                // 新文章插入到第一个类型不是26、28、27的条目之前
                if (itemViewType == 26
                        || itemViewType == 28
                        || itemViewType == 27) {
                    list.add(adapterItem);
                    continue;
                } else {
                    index = i;
                    list.add(article);
                    list.addAll(oldList.subList(i, size));
                    break;
                }
            }
            // The sizes match only if the loop never broke, because a break adds both the article
            // and the remaining tail, which makes the list one longer than the original.
            if (list.size() == size) {
                list.add(article);
                index = size;
            }
        } else {
            list.add(article);
        }
        if (isEmpty) {
            pageState.setValue(1);
        }
        items.setValue(list);
        return index;
    }

    /**
     * These delegates give the live items, and pageState where a helper needs it, to static
     * helpers that decide how the list changes.
     */
    public void applyLike(LikeStatus status) {
        LikeStateManager.applyLikeStatus(status, items);
    }

    /**
     * Uses applyArticleLikeStatus, which is a different helper from the one applyLike calls.
     */
    public void cancelLike(LikeStatus result) {
        LikeStateManager.applyArticleLikeStatus(result, items);
    }

    public void applyArticleStatus(ArticleStatus result) {
        CommunityStatusHub.applyTopToList(result, items);
    }

    public void applyArticleStatusForPage(final ArticleStatus result) {
        // The helper also receives pageType as context for the change.
        CommunityStatusHub.applyDigestPlateChange(pageType, result, items, pageState);
    }

    public void applyArticleStatusForPageSort(final ArticleStatus result) {
        // Passes both pageType and sortMode so the helper can judge the change against the current
        // page and order.
        CommunityStatusHub.applyClassifyChange(pageType, sortMode, result, items, pageState);
    }

    public void removeArticleStatus(final ArticleStatus result) {
        CommunityStatusHub.applyIdentityToList(result, items);
    }

    public void applyRoleGroup(CommunityRoleGroup group) {
        CommunityStatusHub.applyRoleGroupNameToList(group, items);
    }

    public void revokeRoleGroup(CommunityRoleGroup group) {
        CommunityStatusHub.clearRoleGroupInList(group, items);
    }

    public void applyArticleStatusWithCount(final ArticleStatus result) {
        CommunityStatusHub.removeArticleFromList(result, items, pageState);
    }

    public void clearArticleStatus(ArticleStatus result) {
        CommunityStatusHub.clearIdentityInList(result, items);
    }
}
