/*
 * Backs a paged list of a user's replies, read through a community-tab repository whose sort type
 * callers set. Like changes are merged into the shared items LiveData by a helper. Two removal
 * methods drop a single reply by id, one for anchor type 0 and one for anchor type 1. Both publish
 * a new list instance instead of editing the current one.
 */
package com.galtenor.kxqp.community.vm;

import android.app.Application;

import com.galtenor.kxqp.community.adapter.base.AdapterItem;
import com.galtenor.kxqp.community.helper.LikeStateManager;
import com.galtenor.kxqp.community.model.entity.ArticleReply;
import com.galtenor.kxqp.community.model.entity.LikeStatus;
import com.galtenor.kxqp.community.repository.CommunityTabRepository;
import com.galtenor.kxqp.community.vm.base.PageViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人主页回复列表ViewModel
 */
public class PersonalArticleReplyViewModel extends PageViewModel<AdapterItem> {

    public PersonalArticleReplyViewModel(Application application) {
        super(application);
    }

    @Override
    protected void initRepository() {
        repository = new CommunityTabRepository(getApplication());
    }

    /**
     * Only sets the sort order on the repository; no request is started here.
     */
    public void loadReplies(int replySort) {
        ((CommunityTabRepository) repository).setSortType(replySort);
    }

    /**
     * 更新回复点赞状态
     */
    public void updateLikeStatus(LikeStatus likeStatus) {
        LikeStateManager.applyLikeStatus(likeStatus, items);
    }


    /**
     * 按 id 移除 anchorType 为 0 的回复
     *
     * @param replyId ID
     */
    public void removeTopReply(int replyId) {
        List<AdapterItem> value = this.items.getValue();
        if (value == null || value.isEmpty()) {
            return;
        }

        final int size = value.size();
        int index = -1;

        // Only the first match is removed. An item that is not an ArticleReply, or that has
        // another anchor type, is skipped even when its id matches.
        for (int i = 0; i < size; i++) {
            final AdapterItem adapterItem = value.get(i);
            if (adapterItem instanceof ArticleReply) {
                ArticleReply item = (ArticleReply) adapterItem;
                if (item.getAnchorType() == 0 && item.id == replyId) {
                    index = i;
                    break;
                }
            }
        }
        if (index != -1) {
            // A fresh list is built so observers get a new instance. For size 5 and index 2, it
            // copies [0,2) and then [3,5), giving 4 items. If nothing matched, items is left
            // untouched.
            final List<AdapterItem> list = new ArrayList<>(size - 1);
            // 0 ~ index-1
            final List<AdapterItem> part1 = value.subList(0, index);
            list.addAll(part1);

            // index+1 ~ size-1
            if (index < size - 1) {
                // When the match is the last element, there is no tail to copy.
                final List<AdapterItem> part2 = value.subList(index + 1, size);
                list.addAll(part2);
            }

            // This uses setValue, so callers must be on the main thread.
            this.items.setValue(list);
        }
    }



    /**
     * 按 id 移除 anchorType 为 1 的回复
     *
     * @param replyId ID
     */
    public void removeSubReply(int replyId) {
        List<AdapterItem> value = this.items.getValue();
        if (value == null || value.isEmpty()) {
            return;
        }

        final int size = value.size();
        int index = -1;

        // Same search as removeTopReply, but for anchor type 1. Again only the first match is
        // removed, and a miss leaves items unchanged.
        for (int i = 0; i < size; i++) {
            final AdapterItem adapterItem = value.get(i);
            if (adapterItem instanceof ArticleReply) {
                ArticleReply item = (ArticleReply) adapterItem;
                if (item.getAnchorType() == 1 && item.id == replyId) {
                    index = i;
                    break;
                }
            }
        }
        if (index != -1) {
            final List<AdapterItem> list = new ArrayList<>(size - 1);
            // 0 ~ index-1
            final List<AdapterItem> part1 = value.subList(0, index);
            list.addAll(part1);

            // index+1 ~ size-1
            if (index < size - 1) {
                final List<AdapterItem> part2 = value.subList(index + 1, size);
                list.addAll(part2);
            }

            this.items.setValue(list);
        }
    }
}
